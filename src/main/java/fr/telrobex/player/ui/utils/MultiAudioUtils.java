/*
 * Stores the chosen audio track as id and language in its own private SharedPreferences, with its
 * own keys and sentinel, so it never shares entries with the subtitle storage. A null selection is
 * written as the sentinel and read back as null. With nothing saved, the read returns a track with
 * null id and language, since there is no device fallback. Errors are logged as warnings, and a
 * failed read returns null.
 */
package fr.telrobex.player.ui.utils;

import android.content.Context;
import android.content.SharedPreferences;

import fr.telrobex.player.core.video.TrackFormat;
import fr.telrobex.player.util.logger.Log;

public abstract class MultiAudioUtils {

    private static final String LOG_TAG = MultiAudioUtils.class.getSimpleName();

    private static final String PREFS_NAME = "fr.telrobex.player.multiaudio";
    private static final String PREFS_MULTIAUDIO_SELECTED_TRACK_ID = "fr.telrobex.player.multiaudio.selected.track.id";
    private static final String PREFS_MULTIAUDIO_SELECTED_TRACK_LANG = "fr.telrobex.player.multiaudio.selected.track.lang";
    private static final String NO_TRACK_SELECTED = "ftv-multiaudio-none";

    /**
     * Save locally the code of the track selected
     * @param context
     * @param trackSelected
     */
    public static void recordSelectedTrack(Context context, TrackFormat trackSelected) {
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
            // A null selection writes the sentinel to both keys.
            editor.putString(PREFS_MULTIAUDIO_SELECTED_TRACK_ID, trackSelected != null ? trackSelected.getId() : NO_TRACK_SELECTED);
            editor.putString(PREFS_MULTIAUDIO_SELECTED_TRACK_LANG, trackSelected != null ? trackSelected.getLang() : NO_TRACK_SELECTED);
            editor.apply();
        } catch (Exception e) {
            Log.w(LOG_TAG, "Error while recordign track selected code.", e);
        }
    }

    /**
     * Get locally the code of the track previously selected
     */
    public static TrackFormat getSelectedTrack(Context context) {
        try {
            SharedPreferences pref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            String selectedTrackCode = pref.getString(PREFS_MULTIAUDIO_SELECTED_TRACK_ID, null);
            String selectedTrackLang = pref.getString(PREFS_MULTIAUDIO_SELECTED_TRACK_LANG, null);
            // Only the id is compared with the sentinel, so a missing id, read as null, still
            // produces a track.
            return !NO_TRACK_SELECTED.equals(selectedTrackCode) ? new TrackFormat(selectedTrackCode, selectedTrackLang, 1) : null;
        } catch (Exception e) {
            Log.w(LOG_TAG, "Error while getting selected track code, return null.", e);
            return null;
        }
    }

    /**
     * Erase all informations of the track previously selected
     */
    public static void clearSelectedTrack(Context context) {
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
            // Removes both keys; the next read then returns a track with null fields, not null.
            editor.clear();
            editor.apply();
        } catch (Exception e) {
            Log.w(LOG_TAG, "Error while clearing track selected code.", e);
        }
    }

}
