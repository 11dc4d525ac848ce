/*
 * Serializable description of a video to play: a Type (ID, PATH, LOCAL or OFFLINE) and a value
 * whose meaning depends on that type. Static factories build the ID, PATH and LOCAL subclasses,
 * and each instance gets a random UUID whose first six characters appear in toString. After
 * construction, setters fill in the metadata, the extracted Media and the InfoOeuvre content.
 * refreshExpirationTime sets a ten-minute deadline that isExpired checks. needToken combines
 * content type, video type and the token of the stored content.
 */
package fr.telrobex.player.core.init;

import fr.telrobex.player.core.video.ContentType;
import fr.telrobex.player.util.TextUtils;
import fr.telrobex.player.webservice.model.InfoOeuvre;

import java.io.Serializable;
import java.util.UUID;

/**
 * Class that represents a video to play
 */
public abstract class FtvVideo implements Serializable {

    private static final int MAX_STRING_LENGTH = 20;
    private static final int MAX_ID_LENGTH = 6;
    /**
     * Ten minutes: 1000 ms * 60 * 10 = 600000 ms, added to the current time by
     * refreshExpirationTime.
     */
    private static final long ITEM_EXPIRATION_TIME_MS = 1000 * 60 * 10;
    private static final long serialVersionUID = -812472516423591712L;

    public final Type type;
    /**
     * Not final: when a 4xx gateway reply carries an id, ContentRetriever overwrites this value
     * with it.
     */
    public String value;
    private ContentType contentType;

    private String title;
    private String description;
    private String subtitle;
    private String previewUrl;

    public final String gioUrl;
    public final UUID uniqueId;

    private InfoOeuvre mContent;

    private Media mMedia;

    /**
     * Zero until refreshExpirationTime is first called, so isExpired returns true for a video that
     * was never refreshed.
     */
    private long mGlobalExpirationTimeMs;

    public boolean mPrerollIsPlayed;
    public boolean mLaunched;

    protected FtvVideo(Type type, String title, String value, ContentType contentType, String gioUrl) {
        this.uniqueId = UUID.randomUUID();
        this.type = type;
        this.title = title;
        this.value = value;
        this.contentType = contentType;
        this.gioUrl = gioUrl;
    }

    protected FtvVideo(Type type, String title, String value, String gioUrl) {
        // Delegates with ContentType.DEFAULT, the only content type for which needToken can return
        // true.
        this(type, title, value, ContentType.DEFAULT, gioUrl);
    }

    public static FtvVideoId createFromId(String value) {
        return new FtvVideoId(null, value, null);
    }

    public static FtvVideoId createFromId(String title, String value) {
        return new FtvVideoId(title, value, null);
    }

    public static FtvVideoId createFromId(String title, String value, String gioUrl) {
        return new FtvVideoId(title, value, gioUrl);
    }

    public static FtvVideoPath createFromPath(String value) {
        return new FtvVideoPath(null, value);
    }

    public static FtvVideoPath createFromPath(String title, String value) {
        return new FtvVideoPath(title, value);
    }

    public static FtvVideoLocal createFromLocalPath(String value) {
        return new FtvVideoLocal(null, value);
    }

    public static FtvVideoLocal createFromLocalPath(String title, String value) {
        return new FtvVideoLocal(title, value);
    }

    @Override
    public String toString() {
        // ID values are never shortened; other values longer than 20 characters keep their first
        // 20 characters followed by "...", and titles are shortened the same way.
        String truncatedValue = (!Type.ID.equals(type) && value.length() > MAX_STRING_LENGTH)
                ? value.substring(0, MAX_STRING_LENGTH) + "..."
                : value;
        String truncatedTitle = (title != null && title.length() > MAX_STRING_LENGTH)
                ? title.substring(0, MAX_STRING_LENGTH) + "..."
                : title;

        // For example, a PATH video yields [PATH:<value>(<first 6 uuid chars>)] "<title>"; a null
        // title prints as "null".
        return "[" + type.name() + ":" + truncatedValue + "(" + uniqueId.toString().substring(0, MAX_ID_LENGTH) + ")] \"" + truncatedTitle + "\"";
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    public ContentType getContentType() {
        return contentType;
    }

    public Media getMedia() {
        return mMedia;
    }

    public void setMedia(Media media) {
        this.mMedia = media;
    }

    public boolean isLive() {
        // mMedia stays null until setMedia is called, so calling this earlier throws a
        // NullPointerException.
        return mMedia.getLive();
    }

    public void setContent(InfoOeuvre mContent) {
        this.mContent = mContent;
    }

    public InfoOeuvre getInfoOeuvre() {
        return mContent;
    }

    public long getGlobalExpirationTimeMs() {
        return mGlobalExpirationTimeMs;
    }

    public void refreshExpirationTime() {
        mGlobalExpirationTimeMs = System.currentTimeMillis() + ITEM_EXPIRATION_TIME_MS;
    }

    public boolean isExpired() {
        // Strictly later than the stored deadline; while the deadline is still zero, this is true.
        return System.currentTimeMillis() > mGlobalExpirationTimeMs;
    }

    /**
     * Only DEFAULT content of type ID or PATH can need a token, and only once content with a
     * non-empty token has been set.
     */
    public boolean needToken() {
        if (!ContentType.DEFAULT.equals(contentType)) {
            return false;
        } else if (Type.LOCAL == type || Type.OFFLINE == type) {
            return false;
        } else {
            return mContent != null && !TextUtils.isEmpty(mContent.getToken());
        }
    }

    public enum Type {
        ID,
        PATH,
        LOCAL,
        OFFLINE
    }
}
