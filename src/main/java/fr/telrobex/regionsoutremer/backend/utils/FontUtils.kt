/*
 * Loads the app's bundled Brown bold and regular font resources as Typefaces, using the given
 * Context to reach them.
 */
package fr.telrobex.regionsoutremer.backend.utils

import android.content.Context
import android.graphics.Typeface
import androidx.core.content.res.ResourcesCompat
import fr.telrobex.regionsoutremer.R

/**
 * The result is nullable, so callers must cope with a font that could not be loaded.
 */
fun getBrownBold(context: Context): Typeface? {
    return ResourcesCompat.getFont(context, R.font.brown_bold)
}

fun getBrownRegular(context: Context): Typeface? {
    return ResourcesCompat.getFont(context, R.font.brown_regular)
}
