/*
 * Defines only public static final String constants, used as broadcast action names and as keys
 * for extras, plus int constants used as values for some of those extras. Each constant is a
 * compile-time constant, so Java copies its value into every class that reads it, and changing a
 * value means recompiling those readers too. No state or methods live here; which action travels
 * with which extra is settled by the code that sends and receives the broadcasts.
 */
package fr.telrobex.player.core.broadcast.constants;

/**
 * Holds only broadcast action names, extra keys and int codes. Every string starts with
 * "fr.telrobex.player." so these actions and keys stay distinct from those of other apps. The
 * class is abstract so it is not instantiated directly, and unused-member warnings are suppressed
 * for its constants.
 */
@SuppressWarnings("unused")
public abstract class FtvPlayerBroadcast {


    //general player
    public static final String ACTION_PLAYER_ON_ERROR = "fr.telrobex.player.ACTION_PLAYER_ON_ERROR";
    /**
     * The error keys are separate strings tied to ACTION_PLAYER_ON_ERROR only by name, so a
     * receiver must read them with these exact constants; nothing here fixes the type stored under
     * each key.
     */
    public static final String EXTRA_PLAYER_ON_ERROR_CODE = "fr.telrobex.player.EXTRA_PLAYER_ON_ERROR_CODE";
    public static final String EXTRA_PLAYER_ON_ERROR_MESSAGE = "fr.telrobex.player.EXTRA_PLAYER_ON_ERROR_MESSAGE";
    public static final String EXTRA_PLAYER_ON_ERROR_STACKTRACE = "fr.telrobex.player.EXTRA_PLAYER_ON_ERROR_STACKTRACE";
    public static final String EXTRA_PLAYER_ON_ERROR_EXO = "fr.telrobex.player.EXTRA_PLAYER_ON_ERROR_EXO";
    public static final String EXTRA_PLAYER_ON_ERROR_DETAILS = "fr.telrobex.player.EXTRA_PLAYER_ON_ERROR_DETAILS";
    public static final String EXTRA_PLAYER_ON_ERROR_RETRY = "fr.telrobex.player.EXTRA_PLAYER_ON_ERROR_RETRY";

    /**
     * These three keys sit apart from any action, so the constants alone do not say which
     * broadcasts carry them.
     */
    public static final String EXTRA_FTV_VIDEO = "fr.telrobex.player.EXTRA_FTV_VIDEO";
    public static final String EXTRA_PLAYER_TRACKING_DATA = "fr.telrobex.player.EXTRA_PLAYER_TRACKING_DATA";
    public static final String EXTRA_PLAYER_TRACKING_EXTRA_DATA = "fr.telrobex.player.EXTRA_PLAYER_TRACKING_EXTRA_DATA";

    /**
     * The value ends in AUDIO_TRACK_DETECTED, singular, while the field says TRACKS; anything
     * matching on the literal instead of this constant must use the singular form.
     */
    public static final String ACTION_AUDIO_TRACKS_DETECTED = "fr.telrobex.player.ACTION_AUDIO_TRACK_DETECTED";
    public static final String ACTION_AUDIO_TRACK_SELECTED = "fr.telrobex.player.ACTION_AUDIO_TRACK_SELECTED";

    /**
     * Extra keys for the audio actions above; the code only names them, it does not define the
     * list or format layout.
     */
    public static final String EXTRA_AUDIO_TRACK_CODES_LIST = "fr.telrobex.player.EXTRA_AUDIO_TRACK_CODES_LIST";
    public static final String EXTRA_AUDIO_TRACK_FORMAT = "fr.telrobex.player.EXTRA_AUDIO_TRACK_FORMAT";

    /**
     * As with audio, the value reads SUBTITLES_TRACK_DETECTED, singular, unlike the field name.
     */
    public static final String ACTION_SUBTITLES_TRACKS_DETECTED = "fr.telrobex.player.ACTION_SUBTITLES_TRACK_DETECTED";
    public static final String ACTION_SUBTITLES_TRACK_SELECTED = "fr.telrobex.player.ACTION_SUBTITLES_TRACK_SELECTED";

    /**
     * This action sits among the subtitle constants, but by name its extra is
     * EXTRA_SPRITE_SHEET_LIST, declared a few lines below.
     */
    public static final String ACTION_SPRITE_SHEET_LIST_UPDATED = "fr.telrobex.player.ACTION_SPRITE_SHEET_LIST_UPDATED";


    public static final String EXTRA_SUBTITLES_TRACK_CODES_LIST = "fr.telrobex.player.EXTRA_SUBTITLES_TRACK_CODES_LIST";
    public static final String EXTRA_SUBTITLES_TRACK_FORMAT = "fr.telrobex.player.EXTRA_SUBTITLES_TRACK_FORMAT";

    public static final String EXTRA_SPRITE_SHEET_LIST = "fr.telrobex.player.EXTRA_SPRITE_SHEET_LIST";

    /**
     * Player state has changed
     */
    public static final String ACTION_PLAYER_STATE_CHANGED = "fr.telrobex.player.ACTION_PLAYER_STATE_CHANGED";
    /**
     * Key for the state value sent with ACTION_PLAYER_STATE_CHANGED; its type and range are left
     * to sender and receiver.
     */
    public static final String EXTRA_PLAYER_STATE_VALUE = "fr.telrobex.player.EXTRA_PLAYER_STATE_VALUE";


    /**
     * Player set a new video
     */
    public static final String ACTION_NEW_VIDEO_SET = "fr.telrobex.player.ACTION_NEW_VIDEO_SET";

    //media player
    /**
     * Media player is stopped
     */
    public static final String ACTION_MEDIA_IS_STOP = "fr.telrobex.player.ACTION_MEDIA_IS_STOP";
    /**
     * Key whose int value is meant to be one of the EXTRA_MEDIA_ON_STOP_CAUSE_BY_* codes that
     * follow.
     */
    public static final String EXTRA_MEDIA_ON_STOP_CAUSE_BY = "fr.telrobex.player.EXTRA_MEDIA_ON_STOP_CAUSE_BY";
    /**
     * Stop causes use 1 and 3 through 7; 2 is not assigned here, so a receiver switching on these
     * codes has no named case for it.
     */
    public static final int EXTRA_MEDIA_ON_STOP_CAUSE_BY_USER_ACTION_STOP = 1;
    public static final int EXTRA_MEDIA_ON_STOP_CAUSE_BY_ACTIVITY_IS_PAUSED = 3;
    public static final int EXTRA_MEDIA_ON_STOP_CAUSE_BY_VIDEO_END_REACHED = 4;
    public static final int EXTRA_MEDIA_ON_STOP_CAUSE_BY_REINIT = 5;
    public static final int EXTRA_MEDIA_ON_STOP_CAUSE_BY_PLAYER_DETACHED = 6;
    public static final int EXTRA_MEDIA_ON_STOP_CAUSE_BY_PLAYER_CONTROL_TAKEN = 7;

    /**
     * Media player is paused
     */
    public static final String ACTION_MEDIA_IS_PAUSED = "fr.telrobex.player.ACTION_MEDIA_IS_PAUSED";
    /**
     * Key whose int value is meant to be one of the EXTRA_MEDIA_ON_PAUSE_CAUSE_BY_* codes below.
     */
    public static final String EXTRA_MEDIA_ON_PAUSE_CAUSE_BY = "fr.telrobex.player.EXTRA_MEDIA_ON_PAUSE_CAUSE_BY";
    /**
     * Pause causes reuse the numbers of the matching stop causes (1 user action, 3 activity
     * paused, 7 control taken), so one number means the same cause under either key; the two sets
     * are separate fields and must be kept in step by hand.
     */
    public static final int EXTRA_MEDIA_ON_PAUSE_CAUSE_BY_USER_ACTION_PAUSE = 1;
    public static final int EXTRA_MEDIA_ON_PAUSE_CAUSE_BY_ACTIVITY_PAUSED = 3;
    public static final int EXTRA_MEDIA_ON_PAUSE_CAUSE_BY_PLAYER_CONTROL_TAKEN = 7;
    /**
     * No cause key is declared for the resume action.
     */
    public static final String ACTION_MEDIA_IS_RESUMED = "fr.telrobex.player.ACTION_MEDIA_IS_RESUMED";

    /**
     * By name, the four keys that follow go with ACTION_MEDIA_STARTED; the constants themselves do
     * not enforce that pairing.
     */
    public static final String ACTION_MEDIA_STARTED = "fr.telrobex.player.ACTION_MEDIA_STARTED";
    public static final String EXTRA_MEDIA_VIDEO_PATH = "fr.telrobex.player.EXTRA_MEDIA_VIDEO_PATH";
    public static final String EXTRA_MEDIA_STARTED_PLAY_WHEN_READY = "fr.telrobex.player.EXTRA_MEDIA_STARTED_PLAY_WHEN_READY";
    public static final String EXTRA_MEDIA_IS_LIVE = "fr.telrobex.player.EXTRA_MEDIA_IS_LIVE";
    public static final String EXTRA_MEDIA_UNIQUE_ID = "fr.telrobex.player.EXTRA_MEDIA_UNIQUE_ID";


    /**
     * These three actions have no extras declared beside them; the duration and position keys
     * appear further down.
     */
    public static final String ACTION_MEDIA_PLAYING_STARTED = "fr.telrobex.player.ACTION_MEDIA_PLAYING_STARTED";
    public static final String ACTION_MEDIA_PLAYING_COMPLETED = "fr.telrobex.player.ACTION_MEDIA_PLAYING_COMPLETED";
    public static final String ACTION_MEDIA_POSITION_UPDATED = "fr.telrobex.player.ACTION_MEDIA_POSITION_UPDATED";

    /**
     * The field ends in UNKNOW, but its value ends in UNKNOWN; code matching the literal must use
     * the value's spelling.
     */
    public static final String EXTRA_MEDIA_ADS_COUNTDOWN_DURATION_SEC = "fr.telrobex.player.EXTRA_MEDIA_ADS_COUNTDOWN_DURATION_SEC";
    public static final String EXTRA_MEDIA_ADS_COUNTDOWN_UNKNOW = "fr.telrobex.player.EXTRA_MEDIA_ADS_COUNTDOWN_UNKNOWN";
    public static final String EXTRA_MEDIA_AD_CLICK_THROUGH_URL = "fr.telrobex.player.EXTRA_MEDIA_AD_CLICK_THROUGH_URL";
    /**
     * The value spells CLICKTHROUGH as one word, unlike the field, so the literal and the field
     * name differ.
     */
    public static final String ACTION_PLAYER_SHOW_AD_CLICK_THROUGH = "fr.telrobex.player.ACTION_PLAYER_SHOW_AD_CLICKTHROUGH";

    /**
     * These three keys are not bound to one action here and may be read from any broadcast that
     * its sender fills with them.
     */
    public static final String EXTRA_MEDIA_DURATION_SEC = "fr.telrobex.player.EXTRA_MEDIA_DURATION_SEC";
    public static final String EXTRA_MEDIA_POSITION_SEC = "fr.telrobex.player.EXTRA_MEDIA_POSITION_SEC";
    public static final String EXTRA_MEDIA_PREROLL = "fr.telrobex.player.EXTRA_MEDIA_PREROLL";

    /**
     * Key for the control event code, meant to hold one of the EXTRA_CONTROL_EVENT_VALUE_* ints
     * below; the seek keys carry the from and to positions.
     */
    public static final String ACTION_CONTROL_EVENT = "fr.telrobex.player.ACTION_CONTROL_EVENT";
    public static final String EXTRA_CONTROL_EVENT_KEY = "fr.telrobex.player.EXTRA_CONTROL_EVENT_KEY";
    public static final String EXTRA_CONTROL_EVENT_SEEK_FROM_POS_SEC = "fr.telrobex.player.EXTRA_CONTROL_EVENT_SEEK_FROM_POS_SEC";
    public static final String EXTRA_CONTROL_EVENT_SEEK_TO_POS_SEC = "fr.telrobex.player.EXTRA_CONTROL_EVENT_SEEK_TO_POS_SEC";


    /**
     * Control codes run 1 to 8, then 12 and 16, leaving numbers unassigned in between; a new code
     * must take a number not used here, because two equal values would look the same to any
     * receiver comparing ints.
     */
    public static final int EXTRA_CONTROL_EVENT_VALUE_PLAY = 1;
    public static final int EXTRA_CONTROL_EVENT_VALUE_PAUSE = 2;
    public static final int EXTRA_CONTROL_EVENT_VALUE_STOP = 3;
    public static final int EXTRA_CONTROL_EVENT_VALUE_FULLSCREEN_IN = 4;
    public static final int EXTRA_CONTROL_EVENT_VALUE_FULLSCREEN_OUT = 5;
    public static final int EXTRA_CONTROL_EVENT_VALUE_SEEKING_START = 6;
    public static final int EXTRA_CONTROL_EVENT_VALUE_SEEKING_END = 7;
    public static final int EXTRA_CONTROL_EVENT_VALUE_JUMP_TO = 8;
    public static final int EXTRA_CONTROL_EVENT_VALUE_REPLAY = 12;
    public static final int EXTRA_CONTROL_EVENT_VALUE_SETTINGS = 16;


    /**
     * CONTROLL is spelled the same in field and value, so both must change together if either is
     * renamed.
     */
    public static final String ACTION_PLAYER_UI_CONTROLL_IS_SHOWN = "fr.telrobex.player.ACTION_PLAYER_UI_CONTROLL_IS_SHOWN";
    public static final String ACTION_PLAYER_UI_CONTROLL_IS_HIDDEN = "fr.telrobex.player.ACTION_PLAYER_UI_CONTROLL_IS_HIDDEN";
    public static final String ACTION_PLAYER_ESTAT_EVENT_TRACKED = "fr.telrobex.player.ACTION_PLAYER_ESTAT_EVENT_TRACKED";
    public static final String ACTION_PLAYER_WATCHED_DURATION_UPDATED = "fr.telrobex.player.ACTION_PLAYER_WATCHED_DURATION_UPDATED";

    /**
     * A paired freeze and unfreeze action with no extras declared alongside.
     */
    public static final String ACTION_CONTROL_UNFREEZE_UI_AUTO_HIDE = "fr.telrobex.player.ACTION_CONTROL_UNFREEZE_UI_AUTO_HIDE";
    public static final String ACTION_CONTROL_FREEZE_UI_AUTO_HIDE = "fr.telrobex.player.ACTION_CONTROL_FREEZE_UI_AUTO_HIDE";


    /**
     * By name these keys belong to ACTION_PLAYER_BACKGROUND_IMAGE_UDAPTE, declared below.
     */
    public static final String EXTRA_PLAYER_BACKGROUND_IMAGE_URL = "fr.telrobex.player.EXTRA_PLAYER_BACKGROUND_IMAGE_URL";
    public static final String EXTRA_PLAYER_BACKGROUND_IMAGE_TRANSITION = "fr.telrobex.player.EXTRA_PLAYER_BACKGROUND_IMAGE_TRANSITION";


    /**
     * Key with no action declared next to it; by name it accompanies
     * ACTION_PLAYER_WATCHED_DURATION_UPDATED above.
     */
    public static final String EXTRA_PLAYER_WATCHED_DURATION = "fr.telrobex.player.EXTRA_PLAYER_WATCHED_DURATION";

    public static final String EXTRA_PLAYER_VIDEO_TITLE = "fr.telrobex.player.EXTRA_PLAYER_VIDEO_TITLE";
    /**
     * UDAPTE is spelled identically in field and value; senders and receivers should use the
     * constant instead of retyping it.
     */
    public static final String ACTION_PLAYER_VIDEO_TITLE_UDAPTE = "fr.telrobex.player.ACTION_PLAYER_VIDEO_TITLE_UDAPTE";
    public static final String ACTION_PLAYER_BUFFERING_START = "fr.telrobex.player.ACTION_PLAYER_BUFFERING_START";
    public static final String ACTION_PLAYER_BUFFERING_END = "fr.telrobex.player.ACTION_PLAYER_BUFFERING_END";

    /**
     * The value reads PREVIEW_UDAPTE, not BACKGROUND_IMAGE, so the field name and the literal
     * differ.
     */
    public static final String ACTION_PLAYER_BACKGROUND_IMAGE_UDAPTE = "fr.telrobex.player.ACTION_PLAYER_PREVIEW_UDAPTE";
    /**
     * Key declared on its own; no action here names it.
     */
    public static final String EXTRA_PLAYER_UUID = "fr.telrobex.player.EXTRA_PLAYER_UUID";


    public static final String ACTION_CONTROL_AD_MORE_INFOS_ON_CLICK = "fr.telrobex.player.ACTION_CONTROL_AD_MORE_INFOS_ON_CLICK";

    /**
     * Two preroll actions with no extras declared beside them.
     */
    public static final String ACTION_AD_PREROLL_PLAY_CALL = "fr.telrobex.player.ACTION_AD_PREROLL_PLAY_CALL";
    public static final String ACTION_AD_PREROLL_PLAY_STARTED = "fr.telrobex.player.ACTION_AD_PREROLL_PLAY_STARTED";

    /**
     * Five keys whose suffixes SFID, AFID, CSID and CAID are used as they stand; by name they go
     * with ACTION_SCHEDULER_AD_PREROLL_PLAN_CALL.
     */
    public static final String EXTRA_AD_PLAN_CALL_DURATION = "fr.telrobex.player.EXTRA_AD_PLAN_CALL_DURATION";
    public static final String EXTRA_AD_PLAN_CALL_SFID = "fr.telrobex.player.EXTRA_AD_PLAN_CALL_SFID";
    public static final String EXTRA_AD_PLAN_CALL_AFID = "fr.telrobex.player.EXTRA_AD_PLAN_CALL_AFID";
    public static final String EXTRA_AD_PLAN_CALL_CSID = "fr.telrobex.player.EXTRA_AD_PLAN_CALL_CSID";
    public static final String EXTRA_AD_PLAN_CALL_CAID = "fr.telrobex.player.EXTRA_AD_PLAN_CALL_CAID";

    /**
     * Four scheduler actions, none with extras declared next to them here.
     */
    public static final String ACTION_SCHEDULER_AD_PREROLL_PLAN_CALL = "fr.telrobex.player.ACTION_SCHEDULER_AD_PREROLL_PLAN_CALL";
    public static final String ACTION_SCHEDULER_CONTENT_RETRIEVED = "fr.telrobex.player.ACTION_SCHEDULER_CONTENT_RETRIEVED";
    public static final String ACTION_SCHEDULER_CONTENT_VIDEO_EXTRACTED = "fr.telrobex.player.ACTION_SCHEDULER_CONTENT_VIDEO_EXTRACTED";
    public static final String ACTION_SCHEDULER_URL_TOKENIZED = "fr.telrobex.player.ACTION_SCHEDULER_URL_TOKENIZED";

    /**
     * Three midroll keys not bound here to any action.
     */
    public static final String EXTRA_PLAYER_MIDROLL_TO_REQUEST = "fr.telrobex.player.EXTRA_PLAYER_MIDROLL_TO_REQUEST";
    public static final String EXTRA_PLAYER_MIDROLL_RETURNED = "fr.telrobex.player.EXTRA_PLAYER_MIDROLL_RETURNED";
    public static final String EXTRA_PLAYER_MIDROLL_CAPPING = "fr.telrobex.player.EXTRA_PLAYER_MIDROLL_CAPPING";


    /**
     * ACTION_RETRY_LIVE has no extras; the display mode action is followed by its two keys.
     */
    public static final String ACTION_RETRY_LIVE = "fr.telrobex.player.ACTION_RETRY_LIVE";
    public static final String ACTION_PLAYER_ON_DISPLAY_MODE_CHANGE = "fr.telrobex.player.ACTION_PLAYER_ON_DISPLAY_MODE_CHANGE";
    public static final String EXTRA_PLAYER_DISPLAY_MODE = "fr.telrobex.player.EXTRA_PLAYER_DISPLAY_MODE";
    public static final String EXTRA_PLAYER_DISPLAY_MODE_FORCED = "fr.telrobex.player.EXTRA_PLAYER_DISPLAY_MODE_FORCED";



}
