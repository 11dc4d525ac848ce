/*
 * Gson cue point model whose equality and hash depend only on the time TimeUtil.formatTime parses
 * from timecode, so timecodes giving the same time compare equal.
 */
package fr.telrobex.player.webservice.model

import com.google.gson.annotations.Expose
import fr.telrobex.player.util.TimeUtil
import java.io.Serializable

data class CuePoint(@Expose
                    val timecode: String) : Serializable {

    val time : Int
        get() = TimeUtil.formatTime(timecode)

    override fun equals(other: Any?): Boolean {
        return other is CuePoint && time == other.time
    }

    override fun hashCode(): Int {
        return time
    }
}
