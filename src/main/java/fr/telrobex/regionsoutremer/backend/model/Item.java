/*
 * Models one news item shared by every item kind, and turns a JSON object into the matching
 * subclass. parseJSON reads the type key to pick Article, Event, ArticleExtern, Video, ArticleLive
 * or a plain Item. It then copies the common string fields whose keys exist, hands the item to
 * DBManager's insertOrUpdateItem, and returns whatever that call gives back. Any failure along the
 * way yields null instead of an exception. equals and hashCode rest on idItem alone, while isEqual
 * compares content field by field.
 */
package fr.telrobex.regionsoutremer.backend.model;

import android.util.Log;

import fr.telrobex.regionsoutremer.backend.DBManager;

import java.io.Serializable;

import org.json.JSONObject;

public class Item implements Serializable {

    // ----------------------------------------
    // Types d'item :
    // ----------------------------------------
    public enum NewsItemType {
        // Attributs
        ARTICLE("article"), EVENT("event"), EXTERN("externe"), LIVE("live"), VIDEO("video"), UNKNOWN("");

        // Value
        private String value;

        // Default Constructor
        private NewsItemType(String value) {
            this.value = value;
        }

        // Getter
        public String getValue() {
            return value;
        }

        // Setter
        public void setValue(String value) {
            // Changes the string for this constant everywhere in the process, which also changes
            // what create and parseJSON match against.
            this.value = value;
        }

        // toString
        public String toString() {
            // Returns the raw value rather than the constant name, so EXTERN prints as externe.
            return value;
        }

        // Create type
        public static NewsItemType create(String value) {
            // Matches ignoring case, so "Article" gives ARTICLE; a null or unmatched value falls
            // through to UNKNOWN.
            for (NewsItemType type : values()) {
                if (type.getValue().equalsIgnoreCase(value)) {
                    return type;
                }
            }
            return UNKNOWN;
        }

    } // NewsItemType

    // ----------------------------------------
    // Keys
    // ----------------------------------------
    private static String ID = "id";
    private static String TITLE = "title";
    private static String DESCRIPTION = "description";
    private static String URL_THUMBNAIL = "url_thumbnail";
    private static String URL_RESSOURCE = "url_ressource";
    private static String MAIN_TAG = "main_tag";
    private static String URL_PICTO = "url_picto";
    private static String CREDITS = "credits";
    private static String TYPE = "type";

    /**
     * Keys read only for video items: the taggage object and the fields inside it.
     */
    private static String TAGGAGE = "taggage";
    private static String UILEVEL1 = "UILevel1";
    private static String UILEVEL2 = "UILevel2";
    private static String UILEVEL3 = "UILevel3";
    private static String UILEVEL4 = "UILevel4";
    private static String UILEVEL5 = "UILevel5";
    private static String VIDEO_NAME = "VideoName";
    private static String ID_SI_VIDEO = "id_sivideo";
    private static final String TAG = "Item";

    // ----------------------------------------
    // Atributs
    // ----------------------------------------
    public String title = null;
    public String description = null;
    public String urlThumbnail = null;
    public String urlRessource = null;
    public String mainTag = null;
    public String urlPicto = null;
    public String credits = null;
    /**
     * Starts as UNKNOWN, though the no-argument constructor then overwrites it with null.
     */
    public NewsItemType type = NewsItemType.UNKNOWN;
    /**
     * Stays -1 when the JSON has no id key or parsing fails; equals and hashCode depend on it.
     */
    public int idItem = -1;
    /**
     * Starts at 1 and is copied by the JSON constructor; nothing in this class changes it or uses
     * it in comparisons or toString.
     */
    public Integer refCount = 1;

    // ----------------------------------------
    // Constructeurs
    // ----------------------------------------
    public Item() {
        super();
        this.title = null;
        this.description = null;
        this.urlThumbnail = null;
        this.urlRessource = null;
        this.mainTag = null;
        this.urlPicto = null;
        // Type is left null here; each subclass sets its own, and a plain Item stays null until
        // parseJSON or a caller assigns one.
        this.type = null;
    }

    public Item(String title, String description, String urlThumbnail, String urlRessource, String mainTag,
            String urlPicto, NewsItemType type) {
        this.title = title;
        this.description = description;
        this.urlThumbnail = urlThumbnail;
        this.urlRessource = urlRessource;
        this.mainTag = mainTag;
        this.urlPicto = urlPicto;
        this.type = type;
    }

    public Item(String logTag, JSONObject json, Tag mainTag, int positionItem) {
        // Runs the full parse, including the database insert, then copies the common fields from
        // the returned item. The object built here is always a plain Item, so subclass-only data
        // such as a Video's fields are not carried over.
        Item item = parseJSON(logTag, json, mainTag, positionItem);
        // When parsing fails, this instance keeps its field initializers: null strings, type
        // UNKNOWN, idItem -1 and refCount 1.
        if (null != item) {
            this.title = item.title;
            this.description = item.description;
            this.urlThumbnail = item.urlThumbnail;
            this.urlRessource = item.urlRessource;
            this.mainTag = item.mainTag;
            this.urlPicto = item.urlPicto;
            this.credits = item.credits;
            this.type = item.type;
            this.idItem = item.idItem;
            this.refCount = item.refCount;
        }
    }

    // ----------------------------------------
    // toString
    // ----------------------------------------
    public String toString() {
        // Omits credits and refCount.
        String strResult = "";
        strResult += "id_item: " + idItem + "\n";
        strResult += "title : " + title + "\n";
        strResult += "description : " + description + "\n";
        strResult += "url_thumbnail : " + urlThumbnail + "\n";
        strResult += "url_ressource : " + urlRessource + "\n";
        strResult += "url_picto : " + urlPicto + "\n";
        strResult += "main tag : " + mainTag + "\n";
        strResult += "type : " + type + "\n";
        return (strResult);
    }

    // ----------------------------------------
    // Compares item
    // ----------------------------------------
    public boolean isEqual(Item item) {
        // Comparaison des champs
        boolean isEqual = true;
        // Unlike equals, this compares content case-insensitively. The item argument must not be
        // null; a null title or mainTag matches only a null one.
        isEqual = (this.idItem == item.idItem) ? true : false;
        isEqual = isEqual && (null == this.title ? null == item.title : this.title.equalsIgnoreCase(item.title));
        // Unlike title, description and the three URL fields compare as unequal when either side
        // is null, even if both are; e.g. two items with id 3, the same title and both
        // descriptions null are not equal.
        isEqual = (null != this.description && null != item.description && isEqual) ? this.description
                .equalsIgnoreCase(item.description) : false;
        isEqual = (null != this.urlThumbnail && null != item.urlThumbnail && isEqual) ? this.urlThumbnail
                .equalsIgnoreCase(item.urlThumbnail) : false;
        isEqual = (null != this.urlRessource && null != item.urlRessource && isEqual) ? this.urlRessource
                .equalsIgnoreCase(item.urlRessource) : false;
        isEqual = (null != this.urlPicto && null != item.urlPicto && isEqual) ? this.urlPicto
                .equalsIgnoreCase(item.urlPicto) : false;
        isEqual = (isEqual && (null == this.mainTag ? null == item.mainTag : this.mainTag.equalsIgnoreCase(item.mainTag)));

        // Comparaison du type
        isEqual = isEqual && (this.type == item.type);

        // credits and refCount play no part in the result.
        return (isEqual);
    }

    // ----------------------------------------
    // Parse json
    // ----------------------------------------
    /**
     * Parse JSON and add items in database.
     * 
     * @param logTag
     *            Log tag
     * @param json
     *            JSON element.
     * @param positionItem
     *            Item Position.
     */
    public static Item parseJSON(String logTag, JSONObject json, Tag mainTag, int positionItem) {
        Item result = null;

        // Every JSONException, including a missing type key, aborts the parse and returns null
        // through the catch below.
        try {

            Log.d(logTag, "Parsing item json: " + json);

            // Create the item type from his value
            String typeValue = json.getString(TYPE);

            // Type strings are compared case-sensitively here, unlike NewsItemType.create, so
            // "Article" falls to the plain Item branch.
            if (typeValue.equals(NewsItemType.ARTICLE.getValue())) {
                result = new Article();
                result.type = NewsItemType.ARTICLE;
            } else if (typeValue.equals(NewsItemType.EVENT.getValue())) {
                result = new Event();
                result.type = NewsItemType.EVENT;
            } else if (typeValue.equals(NewsItemType.EXTERN.getValue())) {
                result = new ArticleExtern();
                result.type = NewsItemType.EXTERN;
            } else if (typeValue.equals(NewsItemType.VIDEO.getValue())) {
                Video video = new Video();
                result = video;
                result.type = NewsItemType.VIDEO;
                // Required: unlike the common fields, a missing id_sivideo throws and the whole
                // item comes back null.
                video.idSiVideo = json.getString(ID_SI_VIDEO);
                // Taggage
                if (json.has(TAGGAGE) && !json.isNull(TAGGAGE)) {
                    // The taggage block is optional, but once it is present every one of its six
                    // keys must exist, otherwise the parse fails.
                    JSONObject taggage = json.getJSONObject(TAGGAGE);
                    video.uiLevel1 = taggage.getString(UILEVEL1);
                    video.uiLevel2 = taggage.getString(UILEVEL2);
                    video.uiLevel3 = taggage.getString(UILEVEL3);
                    video.uiLevel4 = taggage.getString(UILEVEL4);
                    video.uiLevel5 = taggage.getString(UILEVEL5);
                    video.videoName = taggage.getString(VIDEO_NAME);
                }
            } else if (typeValue.equals(NewsItemType.LIVE.getValue())) {
                result = new ArticleLive();
                result.type = NewsItemType.LIVE;
            } else {
                // Unrecognised types still produce an item, as a plain Item marked UNKNOWN, rather
                // than a failure.
                result = new Item();
                result.type = NewsItemType.UNKNOWN;
            }

            // Id item
            if (json.has(ID)) {
                // getInt also accepts a numeric string such as "42"; a non-numeric value throws
                // and ends the parse.
                result.idItem = json.getInt(ID);
            } else {
                Log.w(logTag, "Key '" + ID + "' does not exist.");
            }
            // Title
            if (json.has(TITLE)) {
                // Each optional field below follows one pattern: read it if the key exists,
                // otherwise log a warning and keep the null default.
                result.title = json.getString(TITLE);
            } else {
                Log.w(logTag, "Key '" + TITLE + "' does not exist.");
            }
            // Description
            if (json.has(DESCRIPTION)) {
                result.description = json.getString(DESCRIPTION);
            } else {
                Log.w(logTag, "Key '" + DESCRIPTION + "' does not exist.");
            }
            // UrlThumbnail
            if (json.has(URL_THUMBNAIL)) {
                result.urlThumbnail = json.getString(URL_THUMBNAIL);
            } else {
                Log.w(logTag, "Key '" + URL_THUMBNAIL + "' does not exist.");
            }
            // UrlRessource
            if (json.has(URL_RESSOURCE)) {
                result.urlRessource = json.getString(URL_RESSOURCE);
            } else {
                Log.w(logTag, "Key '" + URL_RESSOURCE + "' does not exist.");
            }
            // Main Tag
            if (json.has(MAIN_TAG)) {
                result.mainTag = json.getString(MAIN_TAG);
            } else {
                Log.w(logTag, "Key '" + MAIN_TAG + "' does not exist.");
            }
            // Url Picto
            if (json.has(URL_PICTO)) {
                result.urlPicto = json.getString(URL_PICTO);
            } else {
                Log.w(logTag, "Key '" + URL_PICTO + "' does not exist.");
            }
            // Credits
            if (json.has(CREDITS)) {
                result.credits = json.getString(CREDITS);
            } else {
                Log.w(logTag, "Key '" + CREDITS + "' does not exist.");
            }
            // Insert or update item
            result = DBManager.getInstance().insertOrUpdateItem(logTag, result, mainTag, positionItem);

        } catch (Exception e) {
            // Reached for JSON errors and for anything thrown by the database call; the error is
            // logged and the caller gets null.
            Log.e(logTag, "Error while parsing item json: " + e.getMessage());
            result = null;
        }
        return (result);
    }// parseJSON

    // ----------------------------------------
    // Getters
    // ----------------------------------------

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getUrlThumbnail() {
        return urlThumbnail;
    }

    public String getUrlRessource() {
        return urlRessource;
    }

    public String getMainTag() {
        return mainTag;
    }

    public String getUrlPicto() {
        return urlPicto;
    }

    public String getCredits() {
        return credits;
    }

    public NewsItemType getType() {
        return type;
    }

    public int getIdItem() {
        return idItem;
    }

    public Integer getRefCount() {
        return refCount;
    }

    // ----------------------------------------
    // HashCode/Equals
    // ----------------------------------------

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Requires an exact class match, so an Article and an Event with the same idItem are
        // unequal, though their hash codes match.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Item item = (Item) o;

        // Only idItem counts: two Articles with idItem 7 are equal even if every other field
        // differs, and all unparsed items of one class share -1.
        return !(idItem != item.idItem);

    }

    @Override
    public int hashCode() {
        // Consistent with equals, since both use only idItem.
        return idItem;
    }

} // Item
