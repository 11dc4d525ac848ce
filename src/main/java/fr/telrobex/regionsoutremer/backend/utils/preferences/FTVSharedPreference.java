/*
 * Keeps the app's persisted state as entries in the default SharedPreferences: cached JSON blocks
 * keyed by region and tag or by URL, social login flags and tokens, per-question answers, per-item
 * read dates, and the user's selected regions with their alert flags. Structured records go
 * through the JSON round-trips of NewsAnswer, ReadItem and RegionProperty and are stored as
 * strings under a prefix plus an id. Region slots live under "region_property_<index>", and the
 * list views scan every preference key for that prefix, then re-fetch each region from DBManager.
 * A separate "MIGRATION" preferences file holds one-shot migration flags.
 */
package fr.telrobex.regionsoutremer.backend.utils.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.SparseArray;

import fr.telrobex.regionsoutremer.FranceMasterApplication;
import fr.telrobex.regionsoutremer.R;
import fr.telrobex.regionsoutremer.backend.DBManager;
import fr.telrobex.regionsoutremer.backend.model.Region;
import fr.telrobex.regionsoutremer.backend.model.Tag;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class FTVSharedPreference {
    private static final String TAG = "FTVSharedPreference";
    private static final String SUFFIX_JSON = "_json";
    private static final String SUFFIX_LAST_MODIFIED = "_last_modified";

    private static final String GOOGLE_PLUS_ACCESS_TOKEN = "plus_access_token";
    private static final String GOOGLE_PLUS_LOGIN = "plus_isLogedIn";

    private static final String DISQUS_ACCESS_TOKEN = "disqus_access_token";

    private static final String TWITTER_OAUTH_TOKEN = "twitter_oauth_token";
    private static final String TWITTER_OAUTH_SECRET = "twitter_oauth_token_secret";
    private static final String TWITTER_LOGIN = "twitter_isLogedIn";
    private static final String TWITTER_STATUS_ID_TEST = "twitter_status_id_test";
    private static final String TWITTER_STATUS_USER_TEST = "twitter_status_user_test";

    private static final String NEWSLETTER_PUSH_EMAIL = "newsletter_push_email";

    private static final String READ_ITEM_PREFIX = "read_item_";
    private static final String NEWS_ANSWER_PREFIX = "news_answer_";

    private static final String REGION_PROPERTY_PREFIX = "region_property_";

    /**
     * Every accessor goes through this call; writes use commit, which blocks until stored, except
     * removePropertyForRegion and hasBeenMigrate, which use apply.
     */
    private static SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(FranceMasterApplication.getContext());
    }

    /**
     * The key is the bare region id with no prefix, so it shares the key space with every other
     * entry in this file.
     */
    public static void setHomeSyncTime(Region region, long time) {
        getPreferences().edit().putLong(region.idRegion, time).commit();
        Log.d(TAG, "Saving last sync time for region: " + region.idRegion);
    }

    public static long getHomeSyncTime(Region region) {
        // A missing key and a stored 0 both yield the current time, so callers never receive 0.
        long date =  getPreferences().getLong(region.idRegion, new Date().getTime());
        if (date == 0) {
            date = (new Date()).getTime();
        }
        Log.d(TAG, "Retrieving last sync time for region: " + region.idRegion);
        return date;
    }

    public static void setMeaJSON(Region region, Tag tag, String json) {
        StringBuilder sb = new StringBuilder();
        // Key format is "mea_<tag name>_<region id>", e.g. tag name "a" and region id "b" give
        // "mea_a_b"; getMeaJSON and removeMeaJSON rebuild the same key and must stay in step with
        // this one.
        sb.append("mea").append("_").append(tag.name).append("_").append(region.idRegion);
        getPreferences().edit().putString(sb.toString(), json).commit();
        Log.d(TAG, "Saving MEA JSON block for tag: " + tag.name + ", region: " + region.idRegion);
    }

    public static String getMeaJSON(Region region, Tag tag) {
        StringBuilder sb = new StringBuilder();
        sb.append("mea").append("_").append(tag.name).append("_").append(region.idRegion);
        // Null when nothing has been stored for this tag and region.
        String json = getPreferences().getString(sb.toString(), null);
        Log.d(TAG, "Retrieving MEA JSON block for tag: " + tag.name + ", region: " + region.idRegion);
        return json;
    }

    public static void removeMeaJSON(Region region, Tag tag) {
        StringBuilder sb = new StringBuilder();
        sb.append("mea").append("_").append(tag.name).append("_").append(region.idRegion);
        getPreferences().edit().remove(sb.toString()).commit();
        Log.d(TAG, "Removed previous MEA JSON block for tag: " + tag.name + ", region: " + region.idRegion);
    }

    public static void setSNSJSON(Region region, Tag tag, String json) {
        StringBuilder sb = new StringBuilder();
        // Same key scheme as the MEA block but with the "sns" prefix, so the two never collide.
        sb.append("sns").append("_").append(tag.name).append("_").append(region.idRegion);
        getPreferences().edit().putString(sb.toString(), json).commit();
        Log.d(TAG, "Saving SNS JSON block for tag: " + tag.name + ", region: " + region.idRegion);
    }

    public static String getSNSJSON(Region region, Tag tag) {
        StringBuilder sb = new StringBuilder();
        sb.append("sns").append("_").append(tag.name).append("_").append(region.idRegion);
        String json = getPreferences().getString(sb.toString(), null);
        Log.d(TAG, "Retrieving SNS JSON block for tag: " + tag.name + ", region: " + region.idRegion);
        return json;
    }

    public static String getDescription(Region region, Tag tag) {
        StringBuilder sb = new StringBuilder();
        // "event_description" prefix with the tag and region suffix; returns null when unset.
        sb.append("event_description").append("_").append(tag.name).append("_").append(region.idRegion);
        String json = getPreferences().getString(sb.toString(), null);
        Log.d(TAG, "Retrieving description for tag: " + tag.name + ", region: " + region.idRegion);
        return json;
    }

    public static void setDescription(Region region, Tag tag, String description) {
        StringBuilder sb = new StringBuilder();
        sb.append("event_description").append("_").append(tag.name).append("_").append(region.idRegion);
        getPreferences().edit().putString(sb.toString(), description).commit();
        Log.d(TAG, "Saving description for tag: " + tag.name + ", region: " + region.idRegion);
    }

    public static void setPagingJSON(Region region, Tag tag, String json) {
        StringBuilder sb = new StringBuilder();
        // "paging" prefix with the tag and region suffix, read back by getPagingJSON.
        sb.append("paging").append("_").append(tag.name).append("_").append(region.idRegion);
        getPreferences().edit().putString(sb.toString(), json).commit();
        Log.d(TAG, "Saving Paging JSON block for tag: " + tag.name + ", region: " + region.idRegion);
    }

    public static String getPagingJSON(Region region, Tag tag) {
        StringBuilder sb = new StringBuilder();
        sb.append("paging").append("_").append(tag.name).append("_").append(region.idRegion);
        String json = getPreferences().getString(sb.toString(), null);
        Log.d(TAG, "Retrieving Paging JSON block for tag: " + tag.name + ", region: " + region.idRegion);
        return json;
    }

    public static void setLastModifiedOfUrl(String url, String lastModified) {
        // The key is the URL plus "_last_modified", kept next to the URL's cached JSON under URL
        // plus "_json".
        String key = url + SUFFIX_LAST_MODIFIED;
        getPreferences().edit().putString(key, lastModified).commit();
        Log.d(TAG, "Saving LastModified for url: " + url + ", last-modified: " + lastModified);
    }

    public static String getLastModifiedForUrl(String url) {
        String key = url + SUFFIX_LAST_MODIFIED;
        String lastModified = getPreferences().getString(key, null);
        Log.d(TAG, "Retrieving LastModified for url: " + url + ", last-modified: " + lastModified);
        return lastModified;
    }

    public static void setJsonOfUrl(String url, String json) {
        String key = url + SUFFIX_JSON;
        // A null value removes the entry, so getJsonForUrl returns null afterwards rather than a
        // stale body.
        if (json == null) {
            getPreferences().edit().remove(key).commit();
        } else {
            getPreferences().edit().putString(key, json).commit();
        }
        Log.d(TAG, "Saving JSON for url: " + url + ", json: " + json);
    }

    public static String getJsonForUrl(String url) {
        String key = url + SUFFIX_JSON;
        String json = getPreferences().getString(key, null);
        Log.d(TAG, "Retrieving JSON for url: " + url + ", json: " + json);
        return json;
    }

    public static void setLoginForGooglePlus(boolean isLogin) {
        getPreferences().edit().putBoolean(GOOGLE_PLUS_LOGIN, isLogin).commit();
    }

    /**
     * Login flags default to false when never set.
     */
    public static boolean isLoginForGooglePlus() {
        return getPreferences().getBoolean(GOOGLE_PLUS_LOGIN, false);
    }

    public static void setAccessTokenForGooglePlus(String token) {
        getPreferences().edit().putString(GOOGLE_PLUS_ACCESS_TOKEN, token).commit();
    }

    public static String getAccessTokenOfGooglePlus() {
        // Token and user getters return an empty string rather than null when unset.
        return getPreferences().getString(GOOGLE_PLUS_ACCESS_TOKEN, "");
    }

    public static void setAccessTokenForDisqus(String token) {
        getPreferences().edit().putString(DISQUS_ACCESS_TOKEN, token).commit();
    }

    public static String getAccessTokenOfDisqus() {
        return getPreferences().getString(DISQUS_ACCESS_TOKEN, "");
    }

    public static void setAccessTokenForTwitter(String token) {
        getPreferences().edit().putString(TWITTER_OAUTH_TOKEN, token).commit();
    }

    public static String getAccessTokenOfTwitter() {
        return getPreferences().getString(TWITTER_OAUTH_TOKEN, "");
    }

    public static void setAccessTokenSecretForTwitter(String secret) {
        getPreferences().edit().putString(TWITTER_OAUTH_SECRET, secret).commit();
    }

    public static String getAccessTokenSecretOfTwitter() {
        return getPreferences().getString(TWITTER_OAUTH_SECRET, "");
    }

    public static void setLoginAtTwitter(boolean isLogin) {
        getPreferences().edit().putBoolean(TWITTER_LOGIN, isLogin).commit();
    }

    public static boolean isLoginAtTwitter() {
        return getPreferences().getBoolean(TWITTER_LOGIN, false);
    }

    public static void setStatusIdForTwitter(long id) {
        getPreferences().edit().putLong(TWITTER_STATUS_ID_TEST, id).commit();
    }

    public static long getStatusIdOfTwitter() {
        // Returns 0 when no status id has been saved.
        return getPreferences().getLong(TWITTER_STATUS_ID_TEST, 0);
    }

    public static void setStatusUserForTwitter(String screen_name) {
        getPreferences().edit().putString(TWITTER_STATUS_USER_TEST, screen_name).commit();
    }

    public static String getStatusUserOfTwitter() {
        return getPreferences().getString(TWITTER_STATUS_USER_TEST, "");
    }

    /**
     * One record per question id under "news_answer_<id>"; a later answer to the same question
     * overwrites the earlier one, and a serialization error is only logged.
     */
    public static void addAnswer(int idQuestion, String idAnswer, Date dateResponse) {
        try {
            NewsAnswer q = new NewsAnswer();
            q.idQuestion = idQuestion;
            q.idAnswer = idAnswer;
            q.dateResponse = dateResponse;
            getPreferences().edit().putString(NEWS_ANSWER_PREFIX +idQuestion, q.toJson()).commit();
        } catch (JSONException e) {
            Log.d(TAG, "Error addAnswer for (" +idQuestion+ ") : "+e.toString());
        }
    }

    public static String getAnswerAt(int idQuestion) {
        try {

            // A missing record returns null, and so does an unparsable one through the catch.
            String s = getPreferences().getString(NEWS_ANSWER_PREFIX +idQuestion, "");
            if (s.equals(""))
                return null ;
            NewsAnswer q = NewsAnswer.fromJson(s);
            return q.idAnswer;
        } catch (JSONException e){
            return null;
        }
    }

    public static void removeAnswerFor(int idQuestion) {
        getPreferences().edit().remove(NEWS_ANSWER_PREFIX +idQuestion).commit();
    }

    /**
     * True when there is no record, it cannot be parsed, or the answer time is more than 300,000
     * ms away from now; the absolute value makes a future timestamp count too.
     */
    public static boolean isMoreThanFiveMinutes(int idQuestion) {
        try {
            String s = getPreferences().getString(NEWS_ANSWER_PREFIX +idQuestion, "");
            if (s==null || s.equals("")) {
                return true;
            }
            NewsAnswer q = NewsAnswer.fromJson(s);
            return Math.abs(new Date().getTime() - q.dateResponse.getTime()) > 5 * 60 * 1000;
        } catch (JSONException e){
            return true;
        }
    }

    public static boolean isMoreThanOneDay(int idQuestion) {
        try {
            String s = getPreferences().getString(NEWS_ANSWER_PREFIX +idQuestion, "");
            if (s==null || s.equals("")) {
                return true;
            }
            NewsAnswer q = NewsAnswer.fromJson(s);
            // Integer division truncates to whole days, so this is true only from two full days
            // on: 36 h gives 1, which is false, and 48 h gives 2, which is true; a future date
            // gives a negative count, which is false.
            return ((new Date().getTime() - q.dateResponse.getTime()) / (60 * 60 * 24 * 1000)) > 1;
        } catch (JSONException e){
            return true;
        }
    }

    /**
     * One record per item id under "read_item_<id>"; reading again overwrites the date.
     */
    public static void addItem(int idItem, Date d) {
        try {
            ReadItem q = new ReadItem();
            q.idItem = idItem;
            q.readingDate = d;
            getPreferences().edit().putString(READ_ITEM_PREFIX +idItem, q.toJson()).commit();
        } catch (JSONException e) {
            Log.d(TAG, "addItem for (" +idItem+ ") : "+e.toString());
        }
    }

    /**
     * Returns the stored reading date, or null when it is missing or unparsable.
     */
    public static Date getItem(int idItem) {
        try {
            String s = getPreferences().getString(READ_ITEM_PREFIX +idItem, "");
            if (s.equals(""))
                return null;
            ReadItem q = ReadItem.fromJson(s);
            return q.readingDate;
        } catch (JSONException e){
            return null;
        }
    }

    public static void removeItem(int idItem) {
        getPreferences().edit().remove(READ_ITEM_PREFIX +idItem).commit();
    }

    public static boolean isAlreadyRead(int idItem) {
        try {

            String s = getPreferences().getString(READ_ITEM_PREFIX +idItem, "");
            if (s==null || s.equals("")) {
                return false;
            }
            ReadItem i = ReadItem.fromJson(s);
            // True only within the first day: 23 h gives 0 and passes, while 24 h gives 1 and
            // fails; a missing or unparsable record counts as not read.
            return ((new Date().getTime() - i.readingDate.getTime()) / (60 * 60 * 24 * 1000)) < 1;
        } catch (JSONException e){
            return false;
        }
    }

    public static void setEmailForNewsletterPush(String email) {
        getPreferences().edit().putString(NEWSLETTER_PUSH_EMAIL, email).commit();
    }

    public static String getEmailForNewsletterPush() {
        return getPreferences().getString(NEWSLETTER_PUSH_EMAIL, null);
    }

    /**
     * The slot key is "region_property_<index>", so writing the same index again replaces whatever
     * region was stored in that slot.
     */
    public static void addPropertyForRegion(int index, Region region, boolean isInfoAlert, boolean isNewsletterAlert) {
        try {
            RegionProperty property = new RegionProperty();
            property.index = index;
            property.region = region;
            property.isInfoAlert = isInfoAlert;
            property.isNewsletterAlert = isNewsletterAlert;
            getPreferences().edit().putString(REGION_PROPERTY_PREFIX +index, property.toJson()).commit();
        } catch (JSONException e) {
            Log.d(TAG, "addPropertyForRegion ("+region.idRegion+") : "+e.toString());
        }
    }

    public static void removePropertyAt(int index) {
        getPreferences().edit().remove(REGION_PROPERTY_PREFIX +index).commit();
    }

    /**
     * Parses every key containing the prefix and removes those whose region equals the argument;
     * if any entry fails to parse, the scan stops at that point and the error is only logged.
     */
    public static void removePropertyForRegion(Region region) {
        try {
            Map<String, ?> prefsMap = getPreferences().getAll();
            for (String key : prefsMap.keySet()) {
                if (key.contains(REGION_PROPERTY_PREFIX)) {
                    String s = getPreferences().getString(key, "");
                    RegionProperty p = RegionProperty.fromJson(s);
                    if (p!=null && p.region.equals(region)) {
                        getPreferences().edit().remove(key).apply();
                    }
                }
            }
        } catch (JSONException e) {
            Log.d(TAG, "removePropertyForRegion "+region.idRegion+" : "+e.toString());
        }
    }

    /**
     * When several slots hold the same region, the last match in map iteration order wins; returns
     * null when none matches or when any entry fails to parse.
     */
    public static RegionProperty getPropertyForRegion(Region region) {
        try {
            RegionProperty result = null;
            Map<String, ?> prefsMap = getPreferences().getAll();
            for (String key : prefsMap.keySet()) {
                if (key.contains(REGION_PROPERTY_PREFIX)) {
                    String s = getPreferences().getString(key, "");
                    RegionProperty p = RegionProperty.fromJson(s);
                    if (p!=null && p.region.equals(region)) {
                        result = p;
                    }
                }
            }
            return result;
        } catch (JSONException e) {
            Log.d(TAG, "getPropertyForRegion "+region.idRegion+" : "+e.toString());
            return null;
        }
    }

    public static RegionProperty getPropertyForRegionAt(int index) {
        try {
            // A missing slot yields "", which JSONObject rejects with a JSONException, so an empty
            // slot returns null.
            String s = getPreferences().getString(REGION_PROPERTY_PREFIX +index, "");
            return RegionProperty.fromJson(s);
        } catch (JSONException e) {
            Log.d(TAG, "getPropertyForRegionAt "+index+" : "+e.toString());
            return null;
        }
    }

    /**
     * A missing property makes the dereference throw, and the catch turns that into the default:
     * info alerts are on unless stored otherwise.
     */
    public static boolean isAlertInfoForRegion(Region region) throws NullPointerException {
        try {
            return getPropertyForRegion(region).isInfoAlert;
        } catch (NullPointerException e) {
            return true;
        }
    }

    public static boolean isAlertInfoForRegionAt(int index) {
        try {
            return getPropertyForRegionAt(index).isInfoAlert;
        } catch (NullPointerException e) {
            return true;
        }
    }

    /**
     * Newsletter alerts default to off when no property exists, unlike info alerts.
     */
    public static boolean isAlertNewsletterForRegion(Region region) {
        try {
            return getPropertyForRegion(region).isNewsletterAlert;
        } catch (NullPointerException e) {
            return false;
        }
    }

    public static boolean isAlertNewsletterForRegionAt(int index) {
        try {
            return getPropertyForRegionAt(index).isNewsletterAlert;
        } catch (NullPointerException e) {
            return false;
        }
    }

    /**
     * SparseArray keys are the stored indexes, so regions come out sorted by ascending index and
     * only the last region seen per index is kept; a parse failure in the first loop returns an
     * empty list.
     */
    public static List<Region> getSelectedRegions() {
        List<Region> regions = new ArrayList<Region>();
        try {
            SparseArray<Region> sparseArray = new SparseArray<Region>();
            Map<String, ?> prefsMap = getPreferences().getAll();
            for (String key : prefsMap.keySet()) {
                if (key.contains(REGION_PROPERTY_PREFIX)) {
                    String s = getPreferences().getString(key, "");
                    RegionProperty property = RegionProperty.fromJson(s);
                    sparseArray.put(property.index, property.region);
                }
            }
            for (int i = 0; i < sparseArray.size(); i++) {
                // Each region is re-fetched by id so the returned objects carry database data; ids
                // the database no longer has are dropped.
                Region r = DBManager.getInstance().fetchRegion("FTVSharedPreference", sparseArray.valueAt(i).idRegion);
                if (r!=null) {
                    // The rename applies only to the object returned here, not to what is stored.
                    if(r.name.equals("Centre")) {
                        r.name = "Centre-Val de Loire";
                    }
                    regions.add(r);
                }
            }
        } catch (JSONException e) {
            Log.d(TAG, "getSelectedRegions : "+e.toString());
        }

        return regions;
    }

    /**
     * Removes every slot key, each with its own commit.
     */
    public static void clearRegions() {
        Map<String, ?> prefsMap = getPreferences().getAll();
        for (String key : prefsMap.keySet()) {
            if (key.contains(REGION_PROPERTY_PREFIX)) {
                getPreferences().edit().remove(key).commit();
            }
        }

    }

    /**
     * Fetches one region per name in the string-array resource, in array order; a name the
     * database lacks still adds a null, so positions line up with the array.
     */
    public static List<Region> getAllRegions() {

        List<Region> regions = new ArrayList<Region>();

        for (String name : FranceMasterApplication.getContext().getResources().getStringArray(R.array.regions_array)) {
            Log.d("Region", name);
            Region r = DBManager.getInstance().fetchRegion("FTVSharedPreference", name );
            if(r==null) {
                 Log.d("Region", name + " is null");
            } else {
                 Log.d("Region", r.toString() );
            }
            regions.add(r);
        }
        return regions;

    }

    /**
     * Keeps the non-null regions from getAllRegions that equal none of the selected ones;
     * getSelectedRegions runs again for each region, rereading the preferences and the database
     * every time.
     */
    public static List<Region> getToSelectRegions() {
        List<Region> toSelect = new ArrayList<Region>() ;
        List<Region> all = getAllRegions() ;

        for (Region r : all) {
            if (r!=null) {
                boolean contain = false;
                for (Region s : getSelectedRegions()) {
                    if (r.equals(s)) {
                        contain = true;
                    }
                }
                if (!contain ) {
                    toSelect.add(r);
                }
            }
        }
        return toSelect ;
    }

    /**
     * Flags live in a separate "MIGRATION" file, one per database name; the first call returns
     * false and sets the flag, and every later call returns true, so calling it also marks the
     * migration as done.
     */
    public static boolean hasBeenMigrate(Context context, String dataBaseName) {
        boolean result = context.getSharedPreferences("MIGRATION", Context.MODE_PRIVATE).getBoolean(dataBaseName, false);
        if (result == false) {
            context.getSharedPreferences("MIGRATION", Context.MODE_PRIVATE).edit().putBoolean(dataBaseName, true).apply();
        }
        return result;
    }
}
