/*
 * Turns an ExoPlayer Format into a parcelable track entry holding an id, a language and a 0/1
 * default flag, so tracks can be sorted with default ones first and shown by a French display
 * name.
 */
package fr.telrobex.player.core.video

import android.os.Parcelable
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.Format
import kotlinx.android.parcel.Parcelize
import java.util.Locale

/**
 * Parcelable class to identify track format in order to propose choice to the user
 */
@Parcelize
data class TrackFormat(val id: String?, val lang: String?, private val selectionFlag: Int) : Parcelable, Comparable<TrackFormat> {

    /**
     * A missing id or language falls back to "fr"; the flag is 1 only when the format has the
     * SELECTION_FLAG_DEFAULT bit set.
     */
    constructor(mediaFormat: Format) : this(
            mediaFormat.id ?: DEFAULT_ID,
            mediaFormat.language ?: DEFAULT_LANG,
            if (mediaFormat.selectionFlags and C.SELECTION_FLAG_DEFAULT != 0) 1 else 0
    )

    companion object {
        const val VALUE_QAA = "qaa" // Version originale
        const val VALUE_QAD = "qad" // Audio description
        const val VALUE_QTZ = "qtz" // Audio description
        const val NAME_QAA = "Version originale"
        const val NAME_QAD = "Audio description"
        const val DEFAULT_LANG = "fr"
        const val DEFAULT_ID = "fr"
    }

    // Default-selected tracks come first
    override fun compareTo(other: TrackFormat): Int {
        // Both flags are 0 or 1, so the result is -1, 0 or 1; for example, this=0 and other=1
        // gives 1, which sorts this after other.
        return other.selectionFlag - selectionFlag
    }

    /**
     * Any language code other than the three special ones is shown by its Locale display name in
     * French, capitalized.
     */
    val name: String get() = when (lang) {
        VALUE_QAD,
        VALUE_QTZ -> NAME_QAD
        VALUE_QAA -> NAME_QAA
        else -> Locale(lang).getDisplayName(Locale.FRENCH).capitalize()
    }
}
