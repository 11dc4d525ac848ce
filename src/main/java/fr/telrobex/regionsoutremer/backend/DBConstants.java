/*
 * Table and column names for the local SQLite database, shared between queries and DBHelper's
 * update code. They are plain static String fields rather than final constants, so readers see
 * whatever value a field currently holds. Several column names, such as "name", "title",
 * "description", "main_tag" and "ref_count", repeat across tables, so queries joining those tables
 * must qualify them with the table name.
 */
package fr.telrobex.regionsoutremer.backend;

public class DBConstants {

    /**
     * Region table, keyed by id_region; DBHelper.updateRegionOutremerName writes the name column
     * here, filtered on id_region.
     */
    public static String TABLE_REGION = "t_regions";
    public static String COLUMN_REGION_ID_REGION = "id_region";
    public static String COLUMN_REGION_NAME = "name";
    public static String COLUMN_REGION_ID_ATINTERNET = "id_atinternet";
    public static String COLUMN_REGION_DISQUS_FORUM = "disqus_forum";

    /**
     * Tag table; fk_id_region holds the id of the owning region row, and the is_* columns are
     * flags stored per tag.
     */
    public static String TABLE_TAGS = "t_tags";
    public static String COLUMN_TAG_FK_ID_REGION = "fk_id_region";
    public static String COLUMN_TAG_ID_TAG = "id_tag";
    public static String COLUMN_TAG_NAME = "name";
    public static String COLUMN_TAG_URL = "url";
    public static String COLUMN_TAG_REFCOUNT = "ref_count";
    public static String COLUMN_TAG_IS_EVENT = "is_event";
    public static String COLUMN_TAG_IS_TOPIC = "is_topic";
    public static String COLUMN_TAG_IS_DISPLAYED = "is_displayed";

    /**
     * Item table; fk_item_detail refers to a row of t_item_detail, and uilevel1 to uilevel5 are
     * five separate columns of the same row.
     */
    public static String TABLE_ITEMS = "t_items";
    public static String COLUMN_ITEM_ID_ITEM = "id_item";
    public static String COLUMN_ITEM_TITLE = "title";
    public static String COLUMN_ITEM_TYPE = "type";
    public static String COLUMN_ITEM_MAIN_TAG = "main_tag";
    public static String COLUMN_ITEM_DESCRIPTION = "description";
    public static String COLUMN_ITEM_URL_PICTO = "url_picto";
    public static String COLUMN_ITEM_URL_THUMBNAIL = "url_thumbnail";
    public static String COLUMN_ITEM_URL_RESSOURCE = "url_ressource";
    public static String COLUMN_ITEM_REFCOUNT = "ref_count";
    public static String COLUMN_ITEM_CREDITS = "credits";
    public static String COLUMN_ITEM_FK_ITEM_DETAIL = "fk_item_detail";
    public static String COLUMN_ITEM_UILEVEL1 = "uilevel1";
    public static String COLUMN_ITEM_UILEVEL2 = "uilevel2";
    public static String COLUMN_ITEM_UILEVEL3 = "uilevel3";
    public static String COLUMN_ITEM_UILEVEL4 = "uilevel4";
    public static String COLUMN_ITEM_UILEVEL5 = "uilevel5";
    public static String COLUMN_ITEM_VIDEO_NAME = "video_name";

    /**
     * Link table between tags and items: each row pairs fk_id_tag with fk_id_item and stores an
     * item_index value with its own id column.
     */
    public static String TABLE_ITEMS_TAGS = "l_items_tags";
    public static String COLUMN_ITEMS_TAGS_ID = "id";
    public static String COLUMN_ITEMS_TAGS_FK_ID_TAG = "fk_id_tag";
    public static String COLUMN_ITEMS_TAGS_FK_ID_ITEM = "fk_id_item";
    public static String COLUMN_ITEMS_TAGS_ITEM_INDEX = "item_index";

    /**
     * Detail rows joined to items through id_item; they carry the full article fields that the
     * item table lacks.
     */
    public static String TABLE_ITEM_DETAIL = "t_item_detail";
    public static String COLUMN_ITEM_DETAIL_ID_DISQUS = "id_disqus";
    public static String COLUMN_ITEM_DETAIL_ID_ITEM = "id_item";
    public static String COLUMN_ITEM_DETAIL_SHORT_TITLE = "short_title";
    public static String COLUMN_ITEM_DETAIL_TITLE = "title";
    public static String COLUMN_ITEM_DETAIL_AUTHOR = "author";
    public static String COLUMN_ITEM_DETAIL_BODY = "body";
    public static String COLUMN_ITEM_DETAIL_DESCRIPTION = "description";
    public static String COLUMN_ITEM_DETAIL_PUBLICATION_DATE = "publication_date";
    public static String COLUMN_ITEM_DETAIL_MODIFICATION_DATE = "modification_date";
    public static String COLUMN_ITEM_DETAIL_MAIN_TAG = "main_tag";
    public static String COLUMN_ITEM_DETAIL_COPYRIGHT_IMAGE = "copyright_image";
    public static String COLUMN_ITEM_DETAIL_CAPTION_IMAGE = "caption_image";
    public static String COLUMN_ITEM_DETAIL_URL_IMAGE = "url_image";
    public static String COLUMN_ITEM_DETAIL_URL_MAIN_TAG = "url_main_tag";
    public static String COLUMN_ITEM_DETAIL_URL_PARTAGE = "url_partage";
    public static String COLUMN_ITEM_DETAIL_IS_MAIN_TAG_EVENT = "is_main_tag_event";

    /**
     * Link table tying an item detail (fk_item_detail) to another item (fk_id_item), one row per
     * pair.
     */
    public static String TABLE_ITEM_DETAIL_ITEMS = "l_items_detail_connex";
    public static String COLUMN_ITEM_DETAIL_ITEMS_ID = "id";
    public static String COLUMN_ITEM_DETAIL_ITEMS_FK_ID_ITEM = "fk_id_item";
    public static String COLUMN_ITEM_DETAIL_ITEMS_FK_ID_ITEM_DETAIL = "fk_item_detail";

}
