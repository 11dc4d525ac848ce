/*
 * Keeps a list of pending notification messages as a JSON array of strings under one key in the
 * app's private "PREFS" shared preferences. A manager holds only the context, so all instances
 * from with() read and write the same stored list. addNotification reads the list, appends one
 * message and writes the whole list back, while clearNotifications stores null so the next read
 * gives null again.
 */
package fr.telrobex.regionsoutremer.backend.notifications

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class GCNotificationManager private constructor(private val context: Context) {
    /**
     * Reads preferences again on every access, returning null when nothing is stored or the list
     * Gson parses from the stored JSON.
     */
    private val pendingNotifications: MutableList<String>?
        get() {
            val sharedPrefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

            val notifications = sharedPrefs.getString(PREF_NOTIFICATIONS, null)

            var notificationsList: MutableList<String>? = null
            if (notifications != null) {

                val gson = Gson()
                // The anonymous TypeToken subclass keeps the generic List<String> type, which Gson
                // needs to build a list of strings.
                val type = object : TypeToken<List<String>>() {

                }.type
                notificationsList = gson.fromJson<MutableList<String>>(notifications, type)
            }

            return notificationsList
        }

    fun addNotification(message: String): List<String> {
        // For example, a stored ["a"] and message "b" store and return ["a","b"], and with nothing
        // stored they give ["b"].
        var messages = pendingNotifications
        if (messages == null) {
            messages = ArrayList()
        }

        messages.add(message)

        setNotifications(messages)
        return messages
    }

    private fun setNotifications(msg: List<String>?) {

        val sharedPrefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

        val edit = sharedPrefs.edit()
        if (msg == null) {
            edit.putString(PREF_NOTIFICATIONS, null)
        } else {
            val gson = Gson()
            val json = gson.toJson(msg)
            edit.putString(PREF_NOTIFICATIONS, json)
        }

        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a later read in the same process sees the change.
        edit.apply()
    }

    fun clearNotifications() {
        setNotifications(null)
    }

    companion object {

        private val PREF_NOTIFICATIONS = "PREF_NOTIFICATIONS"
        private val PREFS = "PREFS"


        /**
         * Builds a new manager on each call, and no instance is cached.
         */
        fun with(context: Context): GCNotificationManager {
            return GCNotificationManager(context)
        }
    }
}
