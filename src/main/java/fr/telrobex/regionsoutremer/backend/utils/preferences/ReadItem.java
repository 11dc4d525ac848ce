/*
 * Pairs an item id with the time it was read and converts both to and from a JSON string with the
 * keys id_item and date (epoch milliseconds), for FTVSharedPreference's read tracking.
 */
package fr.telrobex.regionsoutremer.backend.utils.preferences;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ReadItem {
    private static final String ID_ITEM = "id_item";
    private static final String DATE = "date";

    protected int idItem;
    protected Date readingDate;

    /**
     * Throws JSONException on invalid text or a missing key, which the read-tracking callers treat
     * as no record.
     */
    public static  ReadItem fromJson(String jsonObject) throws JSONException {
        ReadItem n = new ReadItem();
        JSONObject jpath = new JSONObject(jsonObject);
        n.idItem = jpath.getInt(ID_ITEM);
        n.readingDate = new Date(jpath.getLong(DATE));
        return n;
    }

    public String toJson() throws JSONException {
        JSONObject object = new JSONObject();
        object.put(ID_ITEM, idItem);
        object.put(DATE, readingDate.getTime());
        return object.toString();
    }

}
