/*
 * Styles a SubtitleView from the system captioning settings and stores the chosen subtitle track
 * as id and language in private SharedPreferences. A null selection is written as a sentinel, so a
 * read can return null for "none". On KitKat and later, unsaved entries fall back to the device
 * caption language. With captions on in English and nothing saved, the read returns a track whose
 * id and language are both "en". Every storage method catches all exceptions and logs a warning;
 * the read then returns null.
 */
package fr.telrobex.player.ui.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.accessibility.CaptioningManager;

import com.google.android.exoplayer2.ui.CaptionStyleCompat;
import com.google.android.exoplayer2.ui.SubtitleView;

import fr.telrobex.player.core.video.TrackFormat;
import fr.telrobex.player.util.DeviceUtil;
import fr.telrobex.player.util.logger.Log;

public abstract class CaptionUtils {

    private static final String LOG_TAG = CaptionUtils.class.getSimpleName();

    private static final String PREFS_NAME = "fr.telrobex.player.subtitle";
    private static final String PREFS_SUBTITLE_SELECTED_TRACK_ID = "fr.telrobex.player.subtitle.selected.track.id";
    private static final String PREFS_SUBTITLE_SELECTED_TRACK_LANG = "fr.telrobex.player.subtitle.selected.track.lang";
    /**
     * Written to both keys for a null selection; getSelectedTrack compares only the id key with
     * it.
     */
    private static final String NO_TRACK_SELECTED = "ftv-subtitle-none";

    @SuppressLint("NewApi")
    public static void configureSubtitleView(Context context, SubtitleView subtitleView) {
        CaptionStyleCompat subtitleBlackBackgroundStyle;
        float fontScale;
        if (DeviceUtil.hasKitkat()) {
            subtitleBlackBackgroundStyle = getUserCaptionStyleV19(context);
            fontScale = getUserCaptionFontScaleV19(context);
        } else {
            subtitleBlackBackgroundStyle = CaptionStyleCompat.DEFAULT;
            fontScale = 1;
        }
        subtitleView.setStyle(subtitleBlackBackgroundStyle);
        subtitleView.setFractionalTextSize(SubtitleView.DEFAULT_TEXT_SIZE_FRACTION * fontScale);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static float getUserCaptionFontScaleV19(Context context) {
        CaptioningManager captioningManager =
                (CaptioningManager) context.getSystemService(Context.CAPTIONING_SERVICE);
        return captioningManager.getFontScale();
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static CaptionStyleCompat getUserCaptionStyleV19(Context context) {
        CaptioningManager captioningManager =
                (CaptioningManager) context.getSystemService(Context.CAPTIONING_SERVICE);
        return CaptionStyleCompat.createFromCaptionStyle(captioningManager.getUserStyle());
    }

    /**
     * Save locally the code of the track selected
     * @param context
     * @param trackSelected
     */
    public static void recordSelectedTrack(Context context, TrackFormat trackSelected) {
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
            editor.putString(PREFS_SUBTITLE_SELECTED_TRACK_ID, trackSelected != null ? trackSelected.getId() : NO_TRACK_SELECTED);
            editor.putString(PREFS_SUBTITLE_SELECTED_TRACK_LANG, trackSelected != null ? trackSelected.getLang() : NO_TRACK_SELECTED);
            // apply writes in the background, but reads through the same preferences see the new
            // values at once.
            editor.apply();
        } catch (Exception e) {
            Log.w(LOG_TAG, "Error while recording track selected code.", e);
        }
    }

    /**
     * Erase all informations of the track previously selected
     */
    public static void clearSelectedTrack(Context context) {
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
            // Removes both keys, so the next read falls back to the device preference instead of
            // returning "none".
            editor.clear();
            editor.apply();
        } catch (Exception e) {
            Log.w(LOG_TAG, "Error while clearing track selected code.", e);
        }
    }

    /**
     * Get locally the code of the track previously selected
     */
    public static TrackFormat getSelectedTrack(Context context) {
        try {
            SharedPreferences pref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

            // use the default system caption preference if it's not already recorded
            String defaultCaptionLanguagePreference = DeviceUtil.hasKitkat() ? getDeviceCaptionLanguagePreference(context) : null;
            String selectedTrackCode = pref.getString(PREFS_SUBTITLE_SELECTED_TRACK_ID, defaultCaptionLanguagePreference);
            String selectedTrackLang = pref.getString(PREFS_SUBTITLE_SELECTED_TRACK_LANG, defaultCaptionLanguagePreference);
            return !NO_TRACK_SELECTED.equals(selectedTrackCode) ? new TrackFormat(selectedTrackCode, selectedTrackLang, 1) : null;
        } catch (Exception e) {
            Log.w(LOG_TAG, "Error while getting selected track code, return null.", e);
            return null;
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static String getDeviceCaptionLanguagePreference(Context context) {
        String deviceCaptionLanguagePreference = null;

        CaptioningManager captioningManager =
                (CaptioningManager) context.getSystemService(Context.CAPTIONING_SERVICE);

        if (captioningManager != null && captioningManager.isEnabled()) {
            // Without a caption locale the fallback is "fr"; a locale such as en_US gives "en".
            deviceCaptionLanguagePreference = captioningManager.getLocale() == null ? "fr" : captioningManager.getLocale().getLanguage();
        }

        return deviceCaptionLanguagePreference;
    }
}
