/*
 * Represents a news tag or topic parsed from JSON and stored through the database manager, and the
 * instance copies the stored tag's id and reference count. Display names for a fixed set of
 * built-in topic names come from app string resources. These load once when the class initializes,
 * so the application context must be available by then.
 */
package fr.telrobex.regionsoutremer.backend.model;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import fr.telrobex.regionsoutremer.FranceMasterApplication;
import fr.telrobex.regionsoutremer.R;
import fr.telrobex.regionsoutremer.backend.DBManager;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONObject;

public class Tag implements Serializable {
    private static final String TAG = "Tag";

    private static final String NAME_KEY = "name";
    private static final String URL_KEY = "url";
    private static final String IS_EVENT_KEY = "is_event";

    /**
     * Stays -1 when the JSON constructor fails to parse.
     */
    public int id = -1;
    public Integer refCount = 1;
    public String name;
    public String url;
    public boolean isTopic = false;
    public boolean isEvent = false;
    public boolean isDisplayed = true;
    public String idRegion = null;
    public String backname;

    public Tag() { }

    /**
     * Copies the fields of the tag returned by the database layer; if parsing or storage fails,
     * the instance keeps its defaults with a null name. idRegion is taken from the region
     * argument, and backname is not copied.
     */
    public Tag(String logKey, JSONObject obj, Region region, boolean isTopic) {
        Tag tag = parseJSON(logKey, obj, region, isTopic);
        if(tag != null) {
            this.id = tag.id;
            this.refCount = tag.refCount;
            this.isTopic = tag.isTopic;
            this.isEvent = tag.isEvent;
            this.isDisplayed = tag.isDisplayed;
            this.name = tag.name;
            this.url = tag.url;
            this.idRegion = region.idRegion;
        }
    }

    @Override
    public String toString() {
        String out = "";
        out += "name : " + this.name + "\n";
        out += "url : " + this.url + "\n";
        return out;
    }

    /**
     * Names match ignoring case, and both URLs must be non-null and match ignoring case; this
     * tag's name must be non-null.
     */
    public boolean isEqual(Tag tag) {
        return this.name.equalsIgnoreCase(tag.name)
                && this.url != null && tag.url != null && this.url.equalsIgnoreCase(tag.url);

    }

    // Localized display names for the built-in topics
    private static final HashMap<String, String> embeddedName = new HashMap<String, String>(){

        private static final long serialVersionUID = -3193158393628446264L;

        {
            Context ctx = FranceMasterApplication.getContext();
            Resources res = ctx.getResources();
            put("home", res.getString(R.string.a_la_une));
            put("meteo", res.getString(R.string.votre_meteo));
            put("faits divers", res.getString(R.string.faits_divers));
            put("culture", res.getString(R.string.culture));
            put("sport", res.getString(R.string.sport));
            put("les plus lus", res.getString(R.string.les_plus_lus));
            put("les plus partagés", res.getString(R.string.les_plus_partages));
        }
    };

    /**
     * Falls back to the raw name when it has no built-in entry, including when name is null.
     */
    public String getDisplayName(){
        String result = embeddedName.get(this.name);
        if( result == null ){
            result = this.name;
        }
        return result;
    }

    /**
     * Any exception, including a missing key or a failure in insertOrUpdateTag, is logged and
     * gives a null result.
     */
    private static Tag parseJSON(String logKey, JSONObject obj, Region region, boolean isTopic) {
        Log.d(logKey, "Parsing tag json:" + obj.toString());
        Tag tag = new Tag();
        try {
            tag.name = obj.getString(NAME_KEY);
            tag.url = obj.getString(URL_KEY);
            tag.isTopic = isTopic;
            tag.isEvent = obj.getBoolean(IS_EVENT_KEY);

            return DBManager.getInstance().insertOrUpdateTag(logKey, tag, region);
        } catch (Exception e) {
            Log.e(logKey, "Error while parsing tag json: " + e.getMessage());
        }
        return null;
    }
}
