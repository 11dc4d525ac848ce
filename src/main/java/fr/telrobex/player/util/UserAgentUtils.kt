package fr.telrobex.player.util

import android.content.Context
import android.os.Build

/**
 * Class for generating user agent string based on app name and version.
 */
object UserAgentUtils {

    const val USER_AGENT = "User-Agent"

    /**
     * Gets the user agent used by the player.
     */
    @JvmStatic
    fun getUserAgent(context: Context): String {
        var packageName: String
        var versionName: String
        try {
            packageName = context.packageName
            versionName = context.packageManager.getPackageInfo(packageName, 0).versionName
        } catch (e: Exception) {
            packageName = "fr.telrobex.player"
            versionName = "?"
        }
        // Format: "package/version (Linux; Android release; model Build/id)" followed by the
        // library tags.
        return packageName + "/" + versionName + " (Linux; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + " Build/" + Build.ID + ") ExoPlayerLib/2.8.1 FtvPlayerLib/5.1.0"
    }
}
