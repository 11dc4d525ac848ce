/*
 * Reports whether the device runs Android 8.0 (Oreo, API 26) or newer.
 */
package fr.telrobex.regionsoutremer.backend.utils

import android.os.Build

fun isAndroidOreo(): Boolean {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
}
