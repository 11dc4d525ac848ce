/*
 * Builds an HTTP Basic authentication header from the fixed username and password and stores it in
 * a caller's header map.
 */
package fr.telrobex.regionsoutremer.backend

import android.util.Base64

object AuthenticationRequestHeader {

    private const val AUTHENTICATION_TYPE = "Basic"
    const val AUTHORIZATION = "Authorization"
    const val USERNAME = "lapicoutremer"
    const val PASSWORD = "YOUR_API_PASSWORD"

    fun addAuthenticationHeader(map: MutableMap<String, String>) {
        val credentials = String.format("%s:%s", USERNAME, PASSWORD)
        // NO_WRAP keeps the Base64 text on one line, because a line break would corrupt the header
        // value.
        val authenticationHeader =
                AUTHENTICATION_TYPE + " " + Base64.encodeToString(credentials.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
        // Replaces any Authorization value already in the map.
        map[AUTHORIZATION] = authenticationHeader
    }
}
