/*
 * Brings cached data and network data together for the app's screens: items, tags, newscasts,
 * lives, weather, bookmarks and social feeds. The cache-first getters (item details, tags,
 * newscast, live info, weather, home weather) read a stored copy from DBManager or from JSON saved
 * in FTVSharedPreference in a background AsyncTask. They hand that copy to the callback in
 * onPostExecute, then ask RequestManager for fresh data. The fresh data reaches the callback only
 * when its Last-Modified date is later than the one stored for the URL, or when either date can't
 * be parsed, so one call can reach a callback twice. The Page variants and getActuQuestion go to
 * the network only, and each call logs under an "objectstore_request_N" tag from computeTAG unless
 * the caller passes its own.
 */
package fr.telrobex.regionsoutremer.backend;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import fr.telrobex.regionsoutremer.FranceMasterApplication;
import fr.telrobex.regionsoutremer.backend.callback.ActuQuestionCallback;
import fr.telrobex.regionsoutremer.backend.callback.BookmarkedRegionsCallback;
import fr.telrobex.regionsoutremer.backend.callback.ItemDetailsCallback;
import fr.telrobex.regionsoutremer.backend.callback.ListItemCallback;
import fr.telrobex.regionsoutremer.backend.callback.LiveCallback;
import fr.telrobex.regionsoutremer.backend.callback.LiveInfoCallback;
import fr.telrobex.regionsoutremer.backend.callback.MeteoCallback;
import fr.telrobex.regionsoutremer.backend.callback.MeteoHomeCallback;
import fr.telrobex.regionsoutremer.backend.callback.NewscastCallback;
import fr.telrobex.regionsoutremer.backend.callback.SNSDicoCallback;
import fr.telrobex.regionsoutremer.backend.callback.TagsCallback;
import fr.telrobex.regionsoutremer.backend.model.ActuQuestion;
import fr.telrobex.regionsoutremer.backend.model.Item;
import fr.telrobex.regionsoutremer.backend.model.ItemDetails;
import fr.telrobex.regionsoutremer.backend.model.ListItem;
import fr.telrobex.regionsoutremer.backend.model.ListNewscastCategory;
import fr.telrobex.regionsoutremer.backend.model.ListTag;
import fr.telrobex.regionsoutremer.backend.model.Live;
import fr.telrobex.regionsoutremer.backend.model.LiveInfo;
import fr.telrobex.regionsoutremer.backend.model.MeteoHome;
import fr.telrobex.regionsoutremer.backend.model.MeteoRegion;
import fr.telrobex.regionsoutremer.backend.model.MeteoVille;
import fr.telrobex.regionsoutremer.backend.model.Newscast;
import fr.telrobex.regionsoutremer.backend.model.NewscastCategory;
import fr.telrobex.regionsoutremer.backend.model.Region;
import fr.telrobex.regionsoutremer.backend.model.Tag;
import fr.telrobex.regionsoutremer.backend.parser.ListItemParser;
import fr.telrobex.regionsoutremer.backend.parser.LivesInfosParser;
import fr.telrobex.regionsoutremer.backend.parser.LivesParser;
import fr.telrobex.regionsoutremer.backend.parser.MeteosHomeParser;
import fr.telrobex.regionsoutremer.backend.parser.MeteosParser;
import fr.telrobex.regionsoutremer.backend.parser.NewscastParser;
import fr.telrobex.regionsoutremer.backend.request.callback.ActuQuestionRequestCallback;
import fr.telrobex.regionsoutremer.backend.request.callback.ItemDetailsRequestCallback;
import fr.telrobex.regionsoutremer.backend.request.callback.ListItemRequestCallback;
import fr.telrobex.regionsoutremer.backend.request.callback.LiveInfoRequestCallback;
import fr.telrobex.regionsoutremer.backend.request.callback.LiveRequestCallback;
import fr.telrobex.regionsoutremer.backend.request.callback.MeteoHomeRequestCallback;
import fr.telrobex.regionsoutremer.backend.request.callback.MeteoRequestCallback;
import fr.telrobex.regionsoutremer.backend.request.callback.NewscastRequestCallback;
import fr.telrobex.regionsoutremer.backend.request.callback.TagsRequestCallback;
import fr.telrobex.regionsoutremer.backend.utils.preferences.FTVSharedPreference;
import fr.telrobex.regionsoutremer.ui.utils.ModuleUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.impl.cookie.DateUtils;

/**
 * Singleton, reached only through getInstance because the constructor is private. Work done in
 * AsyncTask subclasses reports back in onPostExecute on the main thread. Network callbacks run
 * wherever RequestManager invokes them.
 */
public class ObjectStore {

    public static final int WS_VERSION = 3;

    /**
     * The key and the SharedPreferences file name are the same string. The file name goes to
     * getSharedPreferences, and the key goes to getString and putString.
     */
    private static final String BOOKMARK_REGION_KEY = "bookmarked_regions";
    private static final String BOOKMARK_REGION_FILENAME = "bookmarked_regions";

    /**
     * Fixed names of the built-in tags, passed to DBManager.fetchTag. The home name is compared
     * exactly in getItemFromCacheOrDB, while the topic names are compared ignoring case in
     * reorderTopic.
     */
    public static final String TAG_HOME_NAME = "home";
    public static final String TAG_LES_PLUS_LUS_NAME = "les plus lus";
    public static final String TAG_LES_PLUS_PARTAGES_NAME = "les plus partagés";
    public static final String TAG_SPORT_NAME = "sport";
    public static final String TAG_CULTURE_NAME = "culture";
    public static final String TAG_METEO_NAME = "météo";
    public static final String TAG_FAITS_DIVERS = "faits divers";

    /**
     * Page size used to turn an item position into the page number sent to RequestManager.
     */
    public static final int ITEM_PER_PAGE = 15;

    /**
     * Shared base so each background job has the shape AsyncTask<Void, Void, Object>: what
     * doInBackground returns is what onPostExecute receives on the main thread. Being an inner
     * class, each subclass can call this store's private helpers such as computeLastModified and
     * getEmbeddedTags.
     */
    private abstract class ObjectStoreAsyncTask extends AsyncTask<Void, Void, Object> {
    }

    /**
     * Set once by getInstance and never reset within this class.
     */
    private static ObjectStore instance = null;
    /**
     * Shared by every call to computeTAG. It starts at 0, so the first tag produced ends in "_1".
     */
    private static int requestNumber = 0;
    /**
     * Item lists kept in memory, keyed by computeKey. Filled only from the database in
     * getItemFromCacheOrDB. An entry is dropped only when that method is called with reload set to
     * true.
     */
    private HashMap<String, ArrayList<Item>> tagsItems = null;

    /**
     * Creates the cache map once per process, since the singleton means this constructor runs a
     * single time.
     */
    private ObjectStore() {
        tagsItems = new HashMap<>();
    }

    /**
     * The null check and the creation sit inside a lock on the class, so threads racing on the
     * first call end up with one shared instance. The read on return is outside the lock, but
     * instance is never changed after it is set.
     */
    public static ObjectStore getInstance() {
        synchronized (ObjectStore.class) {
            if (instance == null) {
                instance = new ObjectStore();
            }
        }
        return instance;
    }

    /**
     * Parses an HTTP date string, such as a Last-Modified header value, with Apache DateUtils. Any
     * exception, including one for a missing or badly formed string, is logged and gives null. The
     * freshness checks below treat null as "unknown" and then always accept the network data.
     */
    private Date computeLastModified(String TAG, String lastModifiedStr) {
        Date lastModifiedDate = null;
        try {
            lastModifiedDate = DateUtils.parseDate(lastModifiedStr);
        } catch (Exception e) {
            Log.d(TAG, "Could not convert Last-Modified '" + lastModifiedStr + "' to Date object:" + e.getCause());
        }
        return lastModifiedDate;
    }

    /**
     * Cache key made of the region id and the tag name joined by an underscore. For example,
     * region id "r1" with tag "sport" gives "r1_sport".
     */
    private String computeKey(Region region,
            Tag tag) {
        return region.idRegion + "_" + tag.name;
    }

    /**
     * Returns up to limit items for the region and tag. A limit of 0 or less returns a new empty
     * list without touching the cache. If the database has nothing, an empty list is returned and
     * nothing is cached, so the next call queries the database again. The cached list object
     * itself is returned unless it is trimmed.
     */
    private ArrayList<Item> getItemFromCacheOrDB(String TAG, Region region,
            Tag currentTag, int limit, boolean reload) {
        if (limit <= 0) {
            return new ArrayList<Item>();
        }
        ArrayList<Item> _items = null;
        String tag = computeKey(region, currentTag);
        Log.d(TAG,
                "Interrogating items cache for tag: " + currentTag.name + ", region: "
                        + region.idRegion + ". Started");
        // Forces a database read by dropping the cached entry before the lookup.
        if (reload) {
            tagsItems.remove(tag);
        }
        _items = tagsItems.get(tag);
        if (_items != null) {
            Log.d(TAG, "Retrieved items from CACHE for key: " + tag);
        } else {
            _items = DBManager.getInstance().fetchItems(TAG, region, currentTag);
            if (_items == null) {
                Log.d(TAG, "No items found from database for tag: " + currentTag.name + ", region: "
                        + region.idRegion);
                return new ArrayList<Item>();
            } else {
                tagsItems.put(tag, _items);
                Log.d(TAG,
                        "Retrieved items from DATABASE for tag: " + currentTag.name + ", region: "
                                + region.idRegion);
            }
        }
        // The home tag is never trimmed and always returns the whole list. For other tags, a
        // cached list of 40 with limit 15 yields a new list of the first 15 items, while the cache
        // still holds all 40.
        if (!currentTag.name.equals(TAG_HOME_NAME) && _items.size() >= limit) {
            // Reduce the items size
            _items = new ArrayList<Item>(_items.subList(0, limit));
        }
        Log.d(TAG,
                "Interrogating items cache for tag: " + currentTag.name + ", region: "
                        + region.idRegion + ". Finished");

        return _items;
    }

    /**
     * This lookup and the six below differ only in the fixed name they pass to DBManager.fetchTag
     * for the region. What comes back when the tag is absent is decided by DBManager.
     */
    public Tag getHomeTag(String TAG, Region region) {
        return DBManager.getInstance().fetchTag(TAG, TAG_HOME_NAME, region);
    }

    public Tag getLesPlusLusTag(String TAG, Region region) {
        return DBManager.getInstance().fetchTag(TAG, TAG_LES_PLUS_LUS_NAME, region);
    }

    public Tag getLesPlusPartagerTag(String TAG, Region region) {
        return DBManager.getInstance().fetchTag(TAG, TAG_LES_PLUS_PARTAGES_NAME, region);
    }

    public Tag getSportTag(String TAG, Region region) {
        return DBManager.getInstance().fetchTag(TAG, TAG_SPORT_NAME, region);
    }

    public Tag getCultureTag(String TAG, Region region) {
        return DBManager.getInstance().fetchTag(TAG, TAG_CULTURE_NAME, region);
    }

    public Tag getMeteoTag(String TAG, Region region) {
        return DBManager.getInstance().fetchTag(TAG, TAG_METEO_NAME, region);
    }

    public Tag getFaitsDiversTag(String TAG, Region region) {
        return DBManager.getInstance().fetchTag(TAG, TAG_FAITS_DIVERS, region);
    }

    /**
     * Looks up the five built-in topics in a fixed order: faits divers, culture, sport, les plus
     * partagés, les plus lus. This is the same order that reorderTopic appends them in. Each
     * lookup result is added whether or not a tag was found, so the list always has five entries.
     */
    private ArrayList<Tag> getEmbeddedTopic(String TAG, Region region) {
        Log.d(TAG, "Retrieving embedded topic. STARTED");

        String[] idTags = {
                TAG_FAITS_DIVERS,
                TAG_CULTURE_NAME,
                TAG_SPORT_NAME,
                TAG_LES_PLUS_PARTAGES_NAME,
                TAG_LES_PLUS_LUS_NAME
        };

        ArrayList<Tag> topics = new ArrayList<Tag>();
        for (int i = 0; i < idTags.length; i++) {
            String idTag = idTags[i];
            Tag topic = DBManager.getInstance().fetchTag(TAG, idTag, region);
            topics.add(topic);
        }

        Log.d(TAG, "Retrieving embedded topic. FINISHED");

        return topics;
    }

    /**
     * Gives seven entries: home, météo, then the five built-in topics. getTags uses them so that
     * deleteAllTagsExcept keeps the built-in tags of every region.
     */
    private ArrayList<Tag> getEmbeddedTags(String TAG, Region region) {
        ArrayList<Tag> tags = new ArrayList<Tag>();

        Tag homeTag = getHomeTag(TAG, region);
        Tag meteoTag = getMeteoTag(TAG, region);
        ArrayList<Tag> topics = getEmbeddedTopic(TAG, region);

        tags.add(homeTag);
        tags.add(meteoTag);
        tags.addAll(topics);

        return tags;
    }

    /**
     * Keeps the topics that are not built-in in their incoming order, then appends the five
     * built-in slots in fixed order. A slot with no matching input is appended as null, so the
     * output always has five more entries than the number of non-built-in inputs. If two inputs
     * share a built-in name, only the later one is kept. For example, [sport, X, culture] becomes
     * [X, null, culture, sport, null, null].
     */
    private ArrayList<Tag> reorderTopic(String TAG, ArrayList<Tag> topics) {
        Log.d(TAG, "Reordoring topic. STARTED");
        ArrayList<Tag> reordredTopic = new ArrayList<Tag>();
        Tag faitsDivers = null;
        Tag culture = null;
        Tag sport = null;
        Tag lesPlusPartages = null;
        Tag lesPlusLus = null;
        for (Tag tag : topics) {
            if (tag.name.equalsIgnoreCase(TAG_FAITS_DIVERS)) {
                faitsDivers = tag;
            } else if (tag.name.equalsIgnoreCase(TAG_CULTURE_NAME)) {
                culture = tag;
            } else if (tag.name.equalsIgnoreCase(TAG_SPORT_NAME)) {
                sport = tag;
            } else if (tag.name.equalsIgnoreCase(TAG_LES_PLUS_PARTAGES_NAME)) {
                lesPlusPartages = tag;
            } else if (tag.name.equalsIgnoreCase(TAG_LES_PLUS_LUS_NAME)) {
                lesPlusLus = tag;
            } else {
                reordredTopic.add(tag);
            }
        }
        reordredTopic.add(faitsDivers);
        reordredTopic.add(culture);
        reordredTopic.add(sport);
        reordredTopic.add(lesPlusPartages);
        reordredTopic.add(lesPlusLus);
        Log.d(TAG, "Reordoring topic. FINISHED");
        return reordredTopic;
    }

    /**
     * Same as the overload below, under a freshly numbered log tag.
     */
    public void getListItem(Region region, Tag tag, int position, ListItemCallback callback) {
        String TAG = computeTAG();
        getListItem(TAG, region, tag, position, callback);
    }

    /**
     * Network only, and page is sent as given with no conversion from a position. Unlike
     * getListItem, a null list, or a list whose items are null, is reported through
     * onListItemError. The requested tag is forwarded instead of currentTag.
     */
    public void getListItemPage(String TAG, Region region, Tag tag, int page,
            ListItemCallback callback) {
        Log.d(TAG, "getListItem for tag: " + tag.name + ", region: " + region.idRegion
                + ". Started. Page: " + page);
        ListItemRequestCallback requestCallback = new ListItemRequestCallback() {

            @Override
            public void onReceveidListItem(ListItem listItem, Tag currentTag,
                    Region currentRegion, String lastModified) {
                if (listItem != null && listItem.items != null) {
                    callback.onReceivedListItem(listItem, tag, currentRegion);
                } else {
                    onError();
                }
            }

            @Override
            public void onError() {
                callback.onListItemError();
            }
        };
        RequestManager.getInstance().requestListItem(TAG, region, tag, page, requestCallback);
    }

    /**
     * Network only. position counts the items wanted; it asks for the 1-based page that holds the
     * last of them, so positions 1 to 15 ask for page 1 and 30 for page 2. The list is forwarded as
     * received, with the requested tag rather than currentTag.
     */
    public void getListItem(String TAG, Region region, Tag tag, int position,
            ListItemCallback callback) {
        // Integer ceiling division: position 16 gives (16 + 14) / 15 = 2. Position 0 gives page 0.
        int page = (position + ITEM_PER_PAGE - 1) / ITEM_PER_PAGE;
        ListItemRequestCallback requestCallback = new ListItemRequestCallback() {

            @Override
            public void onReceveidListItem(ListItem listItem, Tag currentTag,
                    Region currentRegion, String lastModified) {
                Log.d(TAG, "getListItem for tag: " + tag.name + ", region: "
                        + currentRegion.idRegion + ". Callback request");
                // No null check here: whatever RequestManager delivered, including a null list,
                // reaches the caller unchanged.
                callback.onReceivedListItem(listItem, tag, currentRegion);
            }

            @Override
            public void onError() {
                callback.onListItemError();
            }
        };
        RequestManager.getInstance().requestListItem(TAG, region, tag, page, requestCallback);
    }

    /**
     * Same as the overload below, under a freshly numbered log tag.
     */
    public void getItemDetail(final Item item, final ItemDetailsCallback callback) {
        String TAG = computeTAG();
        getItemDetail(TAG, item, callback);
    }

    /**
     * Runs in two stages. A background read loads the stored details by idItem. On the main thread
     * the stored copy is delivered if one exists, and the article request is then sent. The
     * network copy is delivered only if it passes the Last-Modified check, so a caller that
     * already has the database copy gets no second call when the server data is not newer.
     */
    public void getItemDetail(final String TAG, final Item item, final ItemDetailsCallback callback) {
        AsyncTask<Void, Void, Object> task = new ObjectStoreAsyncTask() {

            @Override
            protected Object doInBackground(Void... params) {
                Log.d(TAG, "getItemDetail for item: " + item.idItem + ". Started");
                ItemDetails itemDetails = DBManager.getInstance().fetchItemDetails(TAG, item.idItem);
                return itemDetails;
            }

            @Override
            protected void onPostExecute(Object result) {
                // Only a real ItemDetails from the database is delivered. Nothing found means no
                // call at this stage.
                if (result != null && result instanceof ItemDetails) {
                    Log.d(TAG, "getItemDetail for item: " + item.idItem + ". Callback database");
                    callback.onReceveidItemDetails((ItemDetails) result);
                }
                // The previous date is read before the request is sent, so it reflects what was
                // stored for this article URL at that moment.
                final String url = RequestManager.urlArticle(TAG, item);
                String lastModifiedForUrl = FTVSharedPreference.getLastModifiedForUrl(url);
                final Date previousLastModified = computeLastModified(TAG, lastModifiedForUrl);
                ItemDetailsRequestCallback requestCallback = new ItemDetailsRequestCallback() {

                    @Override
                    public void onReceveidItemDetails(ItemDetails newItem, String lastModified) {
                        Date currentLastModified = computeLastModified(TAG, lastModified);
                        // Freshness rule shared by the cache-first getters: accept the network
                        // data when either date is unknown or when the server date is strictly
                        // later. Equal dates count as unchanged. For example, stored 10:00 with
                        // server 10:00 is skipped, while server 10:05 is delivered.
                        if (previousLastModified == null || currentLastModified == null
                                || previousLastModified.before(currentLastModified)) {
                            Log.d(TAG, "getItemDetail for item: " + item.idItem
                                    + ". Callback request");
                            callback.onReceveidItemDetails(newItem);
                        } else {
                            Log.d(TAG, "getItemDetail for item: " + item.idItem
                                    + ". Data from database is still valid for url: " + url);
                        }
                    }

                    @Override
                    public void onError() {
                        callback.onError();
                    }
                };
                RequestManager.getInstance().requestItemDetails(TAG, item, requestCallback);
            }

        };
        task.execute();
    }

    public void getTags(Region region, TagsCallback callback) {
        String TAG = computeTAG();
        getTags(TAG, region, callback);
    }

    /**
     * The background step builds the database view: the home tag first, then the displayed tags
     * split into tags and topics, with the topics reordered. onPostExecute delivers it and then
     * asks for the tag list. When that list is newer, a second background task prunes the stored
     * tags of every known region. Its onPostExecute then delivers lists built from the response
     * for the region the response names.
     */
    public void getTags(final String TAG, final Region region, final TagsCallback callback) {
        AsyncTask<Void, Void, Object> task = new ObjectStoreAsyncTask() {

            // Fields of the task are filled in doInBackground and read in onPostExecute. AsyncTask
            // makes the background writes visible to the main thread.
            private ArrayList<Tag> tags = new ArrayList<Tag>();

            private ArrayList<Tag> topics = new ArrayList<Tag>();


            @Override
            protected Object doInBackground(Void... params) {
                Log.d(TAG, "getTags for region: " + region.idRegion + ". Started");
                Tag homeTag = getHomeTag(TAG, region);
                tags.add(homeTag);
                // When the database returns null, the result is just the home tag plus the five
                // built-in topic slots from reorderTopic.
                ArrayList<Tag> databaseTags = DBManager.getInstance().fetchTags(TAG, region);
                if (databaseTags != null) {
                    for (Tag tag : databaseTags) {
                        // Tags not marked displayed are left out of both lists. Among displayed
                        // ones, isTopic decides which list a tag joins.
                        if (tag.isDisplayed) {
                            if (tag.isTopic) {
                                topics.add(tag);
                            } else {
                                tags.add(tag);
                            }
                        }
                    }
                }
                topics = reorderTopic(TAG, topics);
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                // Both lists are created with the task and topics is replaced by the new list from
                // reorderTopic, so this branch is taken on every run. The callback therefore
                // always receives the database view first, even if it holds only the home tag.
                if (tags != null && topics != null) {
                    Log.d(TAG, "getTags for region: " + region.idRegion + ". Callback database");
                    callback.onReceivedTags(tags, topics, region);
                }

                final String url = RequestManager.urlTags();
                String lastModifiedForUrl = FTVSharedPreference.getLastModifiedForUrl(url);
                final Date previousLastModified = computeLastModified(TAG, lastModifiedForUrl);
                TagsRequestCallback requestCallback = new TagsRequestCallback() {

                    @Override
                    public void onReceveidTags(final ListTag listTag, final Region currentRegion,
                            String lastModified) {
                        Date currentLastModified = computeLastModified(TAG, lastModified);
                        if (previousLastModified == null || currentLastModified == null
                                || previousLastModified.before(currentLastModified)) {
                            // Pruning touches the database for all regions, so it runs off the
                            // main thread. The callback is held back until the pruning has
                            // finished.
                            AsyncTask<Void, Void, Object> cleanForRegion = new ObjectStoreAsyncTask() {
                                @Override
                                protected Object doInBackground(Void... params) {
                                    ArrayList<Region> allKnownRegion =
                                            DBManager.getInstance().fetchRegions();
                                    // The loop variable hides the outer region parameter. Every
                                    // region the database knows is pruned, using that region's own
                                    // tags and topics from listTag.
                                    for (Region region : allKnownRegion) {
                                        ArrayList<Tag> tagsToKeep = new ArrayList<Tag>();
                                        ArrayList<Tag> tags = listTag.findTagsForRegion(region);
                                        if (tags != null && tags.size() > 0) {
                                            tagsToKeep.addAll(tags);
                                        }
                                        ArrayList<Tag> topics = listTag.findTopicsForRegion(region);
                                        if (topics != null && topics.size() > 0) {
                                            tagsToKeep.addAll(topics);
                                        }
                                        // The built-in tags are added to the keep list so
                                        // deleteAllTagsExcept never removes them, even when the
                                        // response doesn't mention them.
                                        ArrayList<Tag> embeddedTags = getEmbeddedTags(TAG, region);
                                        if (embeddedTags != null && embeddedTags.size() > 0) {
                                            tagsToKeep.addAll(embeddedTags);
                                        }
                                        // Every stored tag of this region that is not in
                                        // tagsToKeep is deleted.
                                        DBManager.getInstance().deleteAllTagsExcept(tagsToKeep,
                                                region);
                                    }
                                    return null;
                                }

                                @Override
                                protected void onPostExecute(Object result) {
                                    // Unlike the database path, these lists come straight from the
                                    // response. They are not filtered on isDisplayed and the
                                    // topics are not reordered. The embedded topics go after the
                                    // server topics.
                                    ArrayList<Tag> tags = new ArrayList<Tag>();
                                    Tag homeTag = getHomeTag(TAG, currentRegion);
                                    tags.add(homeTag);
                                    ArrayList<Tag> tmpTags =
                                            listTag.findTagsForRegion(currentRegion);
                                    if (tmpTags != null && tmpTags.size() > 0) {
                                        tags.addAll(tmpTags);
                                    }
                                    ArrayList<Tag> topics =
                                            listTag.findTopicsForRegion(currentRegion);
                                    // A null topic list becomes empty so the embedded topics can
                                    // still be appended.
                                    if (topics == null) {
                                        topics = new ArrayList<Tag>();
                                    }

                                    ArrayList<Tag> embeddedTopics = getEmbeddedTopic(TAG, currentRegion);
                                    topics.addAll(embeddedTopics);

                                    Log.d(TAG, "getTags for region: " + currentRegion.idRegion
                                            + ". Callback request");
                                    callback.onReceivedTags(tags, topics, currentRegion);
                                }
                            };
                            cleanForRegion.execute();
                        } else {
                            Log.d(TAG, "getTags for region: " + currentRegion.idRegion
                                    + ". Data from database is still valid for url: " + url);
                        }
                    }

                    @Override
                    public void onError() {
                        callback.onError();
                    }
                };
                RequestManager.getInstance().requestTags(TAG, region, requestCallback);

            }

        };
        task.execute();

    }

    public void getNewscast(Region region, NewscastCallback callback) {
        String TAG = computeTAG();
        getNewscast(TAG, region, callback);
    }

    /**
     * Same cache-first pattern for the newscast. The stored JSON for the region's URL is parsed in
     * the background and delivered only if both the highlighted newscast and the categories came
     * out.
     */
    public void getNewscast(final String TAG, final Region region, final NewscastCallback callback) {
        AsyncTask<Void, Void, Object> task = new ObjectStoreAsyncTask() {

            // Filled on the background thread and read in onPostExecute. Both stay null when
            // parsing fails.
            private ArrayList<NewscastCategory> newscastCategories = null;
            private Newscast newscastMEA = null;

            @Override
            protected Object doInBackground(Void... params) {
                Log.d(TAG, "getNewscast for region: " + region.idRegion + ". Started");
                String url = RequestManager.urlNewscast(region);
                // The stored JSON is keyed by the URL without its time part. substring(0, idxTS -
                // 1) drops "&time" and everything after it, plus the one character just before it.
                // For example, "a?b=1x&time=5" becomes "a?b=1". A URL without "&time" is used
                // unchanged.
                if (url.contains("&time")) {
                    int idxTS = url.indexOf("&time");
                    url = url.substring(0, idxTS - 1);
                }
                // A missing or unreadable JSON makes the parser throw. The exception is logged and
                // both fields stay null, so the database stage delivers nothing.
                String json = FTVSharedPreference.getJsonForUrl(url);
                NewscastParser parser = new NewscastParser();
                try {
                    parser.parseJSON(TAG, json);
                    newscastCategories = parser.getNewscastsCategory();
                    newscastMEA = parser.getNewscastMEA();
                } catch (Exception e) {
                    Log.d(TAG, "Could not retrieve Newscast from local storage:" + e.getCause());
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                // Both parts are required before the stored newscast is delivered.
                if (newscastMEA != null && newscastCategories != null) {
                    Log.d(TAG, "getNewscast for region: " + region.idRegion + ". Callback database");
                    callback.onReceivedNewscast(newscastMEA, newscastCategories, region);
                }
                // This is the full URL, time part included, so the stored Last-Modified is looked
                // up under a different key than the stored JSON.
                final String url = RequestManager.urlNewscast(region);
                String lastModifiedForUrl = FTVSharedPreference.getLastModifiedForUrl(url);
                final Date previousLastModified = computeLastModified(TAG, lastModifiedForUrl);
                NewscastRequestCallback requestCallback = new NewscastRequestCallback() {

                    @Override
                    public void onReceveidNewscast(ListNewscastCategory listNewscastCategory,
                            Region currentRegion, String lastModified) {
                        Date currentLastModified = computeLastModified(TAG, lastModified);
                        if (previousLastModified == null || currentLastModified == null
                                || previousLastModified.before(currentLastModified)) {
                            Log.d(TAG, "getNewscast for region: " + currentRegion.idRegion
                                    + ". Callback request");
                            // The two parts of the response are forwarded as they are, together
                            // with the region the response names.
                            callback.onReceivedNewscast(listNewscastCategory.newscastMEA,
                                    listNewscastCategory.newscastCategories, currentRegion);
                        } else {
                            Log.d(TAG, "getNewscast for region: " + currentRegion.idRegion
                                    + ". Data from database is still valid for url: " + url);
                        }
                    }

                    @Override
                    public void onError() {
                        callback.onError();
                    }
                };
                RequestManager.getInstance().requestNewscast(TAG, region, requestCallback);
            }
        };
        task.execute();
    }

    /**
     * Same as the overload below, under a freshly numbered log tag.
     */
    public void getLive(Region region, String regionOrigin, LiveCallback callback) {
        String TAG = computeTAG();
        getLive(TAG, region, regionOrigin, callback);
    }

    /**
     * Returns the first live whose region equals the region's id, ignoring case, or null when none
     * matches.
     */
    private static Live extractLiveWithRegion(ArrayList<Live> lives, Region region) {
        for (Live live : lives) {
            if (live.region.equalsIgnoreCase(region.idRegion)) {
                return live;
            }
        }
        return null;
    }

    /**
     * Same first-match search, but against a raw region string, as used when the app runs as the
     * regions module.
     */
    private static Live extractLiveWithRegion(ArrayList<Live> lives, String regionOrigin) {
        for (Live live : lives) {
            if (live.region.equalsIgnoreCase(regionOrigin)) {
                return live;
            }
        }
        return null;
    }


    /**
     * Differs from the other cache-first getters: the stored live is parsed in the background but
     * is not delivered up front. When the network answer is newer, or a date is unknown, the fresh
     * live is picked and delivered. Otherwise the stored copy is delivered, which may be null. A
     * network error reaches only onError. In both modules the callback gets the region parameter,
     * even when matching used regionOrigin.
     */
    public void getLive(final String TAG, final Region region, String regionOrigin,
            final LiveCallback callback) {
        AsyncTask<Void, Void, Live> task = new AsyncTask<Void, Void, Live>() {

            @Override
            protected Live doInBackground(Void... params) {
                Log.d(TAG, "getLive for region: " + regionOrigin + ". Started");
                String url = RequestManager.urlLive();
                if (url.contains("&time")) {
                    int idxTS = url.indexOf("&time");
                    url = url.substring(0, idxTS - 1);
                }
                try {
                    String json = FTVSharedPreference.getJsonForUrl(url);
                    LivesParser parser = new LivesParser();
                    ArrayList<Live> lives = parser.parseJSON(TAG, json).getLives();
                    // In the regions module the live is chosen by the regionOrigin string.
                    // Otherwise it is chosen by the Region's id. The network branch below makes
                    // the same choice.
                    if (ModuleUtils.INSTANCE.isRegionsModule()) {
                        return extractLiveWithRegion(lives, regionOrigin);
                    } else {
                        return extractLiveWithRegion(lives, region);
                    }
                } catch (Exception e) {
                    // Any failure, including missing JSON, logs and leaves localCache null.
                    Log.e(TAG, "Could not retrieve Live from local storage:" + e.getCause(), e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(final Live localCache) {
                // As in getNewscast, the date is looked up under the full live URL, while the JSON
                // was read under the stripped one.
                String lastModifiedForUrl =
                        FTVSharedPreference.getLastModifiedForUrl(RequestManager.urlLive());
                final Date previousLastModified = computeLastModified(TAG, lastModifiedForUrl);
                LiveRequestCallback requestCallback = new LiveRequestCallback() {

                    @Override
                    public void onReceveidLive(ArrayList<Live> lives, String lastModified) {
                        Date currentLastModified = computeLastModified(TAG, lastModified);
                        if (previousLastModified == null || currentLastModified == null
                                || previousLastModified.before(currentLastModified)) {
                            Live live;
                            if (ModuleUtils.INSTANCE.isRegionsModule()) {
                                live = extractLiveWithRegion(lives, regionOrigin);
                            } else {
                                live = extractLiveWithRegion(lives, region);
                            }
                            Log.d(TAG, "getLive for region: " + region.idRegion
                                    + ". Callback request");
                            callback.onReceivedLive(live, region);
                        } else {
                            Log.d(TAG, "getLive for region: " + region.idRegion
                                    + ". Data from database is still valid");
                            callback.onReceivedLive(localCache, region);
                        }
                    }

                    @Override
                    public void onError() {
                        callback.onError();
                    }
                };
                RequestManager.getInstance().requestLive(TAG, requestCallback);
            }
        };
        task.execute();
    }

    /**
     * Network only, with no date check. The live is always chosen by region id, never by
     * regionOrigin, and no match is turned into onError.
     */
    public void getLivePage(String TAG, final Region region, final LiveCallback callback) {
        LiveRequestCallback requestCallback = new LiveRequestCallback() {

            @Override
            public void onReceveidLive(ArrayList<Live> lives, String lastModified) {
                Live live = extractLiveWithRegion(lives, region);
                Log.d(TAG, "getLive for region: " + region.idRegion + ". Callback request");
                if (live == null) {
                    onError();
                } else {
                    callback.onReceivedLive(live, region);
                }
            }

            @Override
            public void onError() {
                callback.onError();
            }
        };
        RequestManager.getInstance().requestLive(TAG, requestCallback);
    }

    public void getLiveInfos(Region region, LiveInfoCallback callback) {
        String TAG = computeTAG();
        getLiveInfos(TAG, region, callback);
    }

    /**
     * Cache-first live info for one region. The stored list is searched for the first entry whose
     * region matches the region id, ignoring case. A network answer that passes the freshness rule
     * is searched the same way.
     */
    public void getLiveInfos(final String TAG, final Region region,
            final LiveInfoCallback callback) {
        AsyncTask<Void, Void, Object> task = new ObjectStoreAsyncTask() {

            @Override
            protected Object doInBackground(Void... params) {
                Log.d(TAG, "getLiveInfos for region: " + region.idRegion + ". Started");
                String url = RequestManager.urlLiveInfos();
                if (url.contains("&time")) {
                    int idxTS = url.indexOf("&time");
                    url = url.substring(0, idxTS - 1);
                }
                String json = FTVSharedPreference.getJsonForUrl(url);
                LivesInfosParser parser = new LivesInfosParser();
                LiveInfo liveInfoForRegion = null;
                try {
                    parser.parseJSON(TAG, json);
                    ArrayList<LiveInfo> liveInfos = parser.getLivesInfos();
                    for (LiveInfo currentLiveInfo : liveInfos) {
                        if (currentLiveInfo.region.equalsIgnoreCase(region.idRegion)) {
                            liveInfoForRegion = currentLiveInfo;
                            break;
                        }
                    }
                } catch (Exception e) {
                    // Parsing failures leave liveInfoForRegion null, so no database call is made.
                    Log.d(TAG, "Could not retrieve LiveInfos from local storage:" + e.getCause());
                }
                return liveInfoForRegion;
            }

            @Override
            protected void onPostExecute(Object result) {
                // Only a LiveInfo found for the region is delivered at this stage.
                if (result instanceof LiveInfo && result != null) {
                    Log.d(TAG, "getLiveInfos for region: " + region.idRegion + ". Callback database");
                    callback.onReceivedLiveInfo((LiveInfo) result, region);
                }
                final String url = RequestManager.urlLiveInfos();
                String lastModifiedForUrl = FTVSharedPreference.getLastModifiedForUrl(url);
                final Date previousLastModified = computeLastModified(TAG, lastModifiedForUrl);
                LiveInfoRequestCallback requestCallback = new LiveInfoRequestCallback() {

                    @Override
                    public void onReceveidLiveInfos(ArrayList<LiveInfo> listLiveInfo,
                            String lastModified) {
                        Date currentLastModified = computeLastModified(TAG, lastModified);
                        if (previousLastModified == null || currentLastModified == null
                                || previousLastModified.before(currentLastModified)) {
                            // When the response has no entry for the region, the callback receives
                            // null rather than onError.
                            LiveInfo result = null;
                            for (LiveInfo liveInfo : listLiveInfo) {
                                if (liveInfo.region.equalsIgnoreCase(region.idRegion)) {
                                    result = liveInfo;
                                    break;
                                }
                            }
                            Log.d(TAG, "getLiveInfos for region: " + region.idRegion
                                    + ". Callback request");
                            callback.onReceivedLiveInfo(result, region);
                        } else {
                            Log.d(TAG, "getLiveInfos for region: " + region.idRegion
                                    + ". Data from database is still valid for url: " + url);
                        }
                    }

                    @Override
                    public void onError() {
                        callback.onError();
                    }
                };
                RequestManager.getInstance().requestLiveInfo(TAG, requestCallback);
            }
        };
        task.execute();
    }

    /**
     * Network only, with no date check. A region missing from the response is delivered as null,
     * unlike getLivePage and getMeteoHomePage, which call onError.
     */
    public void getLiveInfosPage(String TAG, final Region region, final LiveInfoCallback callback) {
        LiveInfoRequestCallback requestCallback = new LiveInfoRequestCallback() {

            @Override
            public void onReceveidLiveInfos(ArrayList<LiveInfo> listLiveInfo, String lastModified) {
                LiveInfo result = null;
                for (LiveInfo liveInfo : listLiveInfo) {
                    if (liveInfo.region.equalsIgnoreCase(region.idRegion)) {
                        result = liveInfo;
                        break;
                    }
                }
                Log.d(TAG, "getLiveInfos for region: " + region.idRegion + ". Callback request");
                callback.onReceivedLiveInfo(result, region);
            }

            @Override
            public void onError() {
                callback.onError();
            }
        };
        RequestManager.getInstance().requestLiveInfo(TAG, requestCallback);
    }

    public void getMeteo(Region region, MeteoCallback callback) {
        String TAG = computeTAG();
        getMeteo(TAG, region, callback);
    }

    /**
     * Cache-first weather. The result is the city list of the first MeteoRegion whose region
     * matches the region id, ignoring case, taken first from the stored JSON and then from the
     * network.
     */
    public void getMeteo(final String TAG, final Region region, final MeteoCallback callback) {
        AsyncTask<Void, Void, Object> task = new ObjectStoreAsyncTask() {

            @Override
            protected Object doInBackground(Void... params) {
                Log.d(TAG, "getMeteo for region: " + region.idRegion + ". Started");
                String url = RequestManager.urlMeteo();
                if (url.contains("&time")) {
                    int idxTS = url.indexOf("&time");
                    url = url.substring(0, idxTS - 1);
                }
                String json = FTVSharedPreference.getJsonForUrl(url);
                MeteosParser parser = new MeteosParser();
                ArrayList<MeteoVille> meteoVilles = null;
                try {
                    parser.parseJSON(TAG, json);
                    ArrayList<MeteoRegion> meteoRegions = parser.getMeteos();
                    for (MeteoRegion meteoRegion : meteoRegions) {
                        if (meteoRegion.region.equalsIgnoreCase(region.idRegion)) {
                            meteoVilles = meteoRegion.meteosVilles;
                            break;
                        }
                    }
                } catch (Exception e) {
                    Log.d(TAG, "Could not retrieve Meteo from local storage:" + e.getCause());
                }
                return meteoVilles;
            }

            @Override
            protected void onPostExecute(Object result) {
                // The list comes from doInBackground, which returns only the city list or null, so
                // this unchecked cast holds.
                if (result != null && result instanceof ArrayList<?>) {
                    Log.d(TAG, "getMeteo for region: " + region.idRegion + ". Callback database");
                    callback.onReceivedMeteo((ArrayList<MeteoVille>) result, region);
                }
                final String url = RequestManager.urlMeteo();
                String lastModifiedForUrl = FTVSharedPreference.getLastModifiedForUrl(url);
                final Date previousLastModified =
                        computeLastModified(TAG, lastModifiedForUrl);
                MeteoRequestCallback requestCallback = new MeteoRequestCallback() {
                    @Override
                    public void onReceveidMeteo(ArrayList<MeteoRegion> listMeteoRegion,
                            String lastModified) {
                        Date currentLastModified = computeLastModified(TAG, lastModified);
                        if (previousLastModified == null || currentLastModified == null
                                || previousLastModified.before(currentLastModified)) {
                            // If no region in the response matches, null is delivered as the city
                            // list.
                            ArrayList<MeteoVille> res = null;
                            for (MeteoRegion meteoRegion : listMeteoRegion) {
                                if (meteoRegion.region.equalsIgnoreCase(region.idRegion)) {
                                    res = meteoRegion.meteosVilles;
                                    break;
                                }
                            }
                            Log.d(TAG, "getMeteo for region: " + region.idRegion
                                    + ". Callback request");
                            callback.onReceivedMeteo(res, region);
                        } else {
                            Log.d(TAG, "getMeteo for region: " + region.idRegion
                                    + ". Data from database is still valid for url: " + url);
                        }
                    }

                    @Override
                    public void onError() {
                        callback.onError();
                    }
                };
                RequestManager.getInstance().requestMeteo(TAG, requestCallback);
            }
        };
        task.execute();
    }

    public void getMeteoHome(Region region, MeteoHomeCallback callback) {
        String TAG = computeTAG();
        getMeteoHome(TAG, region, callback);
    }

    /**
     * Cache-first home weather for one region. The first stored MeteoHome whose region matches the
     * region id is delivered, then the network list is searched the same way when it passes the
     * freshness rule.
     */
    public void getMeteoHome(final String TAG, final Region region,
            final MeteoHomeCallback callback) {
        AsyncTask<Void, Void, Object> task = new ObjectStoreAsyncTask() {

            // Holds the stripped URL used to read the stored JSON. The local url in onPostExecute
            // hides it and holds the full URL for the date lookup.
            private String url;

            @Override
            protected Object doInBackground(Void... params) {
                Log.d(TAG, "getMeteoHome for region: " + region.idRegion + ". Started");
                MeteoHome result = null;
                url = RequestManager.urlMeteoHome();
                if (url.contains("&time")) {
                    int idxTS = url.indexOf("&time");
                    url = url.substring(0, idxTS - 1);
                }
                String json = FTVSharedPreference.getJsonForUrl(url);
                MeteosHomeParser parser = new MeteosHomeParser();
                try {
                    parser.parseJSON(TAG, json);
                    ArrayList<MeteoHome> meteoHomes = parser.getMeteos();
                    for (MeteoHome currentMeteoHome : meteoHomes) {
                        if (currentMeteoHome.region.equalsIgnoreCase(region.idRegion)) {
                            result = currentMeteoHome;
                            break;
                        }
                    }
                    Log.d(TAG, "getMeteoHome for region: " + region.idRegion
                            + ". Callback database");
                } catch (Exception e) {
                    Log.d(TAG, "Could not retrieve MeteoHome from local storage:" + e.getCause());
                }
                return result;
            }

            @Override
            protected void onPostExecute(Object result) {
                // Only a MeteoHome found for the region is delivered from storage.
                if (result instanceof MeteoHome && result != null) {
                    Log.d(TAG, "getMeteoHome for region: " + region.idRegion
                            + ". Callback database");
                    callback.onReceivedMeteoHome((MeteoHome) result, region);
                }
                final String url = RequestManager.urlMeteoHome();
                String lastModifiedForUrl = FTVSharedPreference.getLastModifiedForUrl(url);
                final Date previousLastModified = computeLastModified(TAG, lastModifiedForUrl);
                MeteoHomeRequestCallback requestCallback = new MeteoHomeRequestCallback() {

                    @Override
                    public void onReceveidMeteoHome(ArrayList<MeteoHome> listMeteoHome,
                            String lastModified) {
                        Date currentLastModified = computeLastModified(TAG, lastModified);
                        if (previousLastModified == null || currentLastModified == null
                                || previousLastModified.before(currentLastModified)) {
                            // No match in the response delivers null to the callback.
                            MeteoHome result = null;
                            for (MeteoHome currentMeteoHome : listMeteoHome) {
                                if (currentMeteoHome.region.equalsIgnoreCase(region.idRegion)) {
                                    result = currentMeteoHome;
                                    break;
                                }
                            }
                            Log.d(TAG, "getMeteoHome for region: " + region.idRegion
                                    + ". Callback request");
                            callback.onReceivedMeteoHome(result, region);
                        } else {
                            Log.d(TAG, "getMeteoHome for region: " + region.idRegion
                                    + ". Data from database is still valid for url: " + url);
                        }
                    }

                    @Override
                    public void onError() {
                        callback.onError();
                    }
                };
                RequestManager.getInstance().requestMeteoHome(TAG, requestCallback);
            }
        };
        task.execute();
    }

    /**
     * Network only, with no date check. Entries that are null or have no region are skipped, and
     * no match is turned into onError.
     */
    public void getMeteoHomePage(String TAG, final Region region, final MeteoHomeCallback callback) {
        MeteoHomeRequestCallback requestCallback = new MeteoHomeRequestCallback() {

            @Override
            public void onReceveidMeteoHome(ArrayList<MeteoHome> listMeteoHome, String lastModified) {
                MeteoHome result = null;
                for (MeteoHome currentMeteoHome : listMeteoHome) {
                    if (currentMeteoHome != null && currentMeteoHome.region != null && currentMeteoHome.region
                            .equalsIgnoreCase(region.idRegion)) {
                        result = currentMeteoHome;
                        break;
                    }
                }
                Log.d(TAG, "getMeteoHome for region: " + region.idRegion + ". Callback request");
                if (result == null) {
                    onError();
                } else {
                    callback.onReceivedMeteoHome(result, region);
                }
            }

            @Override
            public void onError() {
                callback.onError();
            }
        };
        RequestManager.getInstance().requestMeteoHome(TAG, requestCallback);
    }

    public void getActuQuestion(Region region, ActuQuestionCallback callback) {
        String TAG = computeTAG();
        getActuQuestion(TAG, region, callback);
    }

    /**
     * Network only, with no stored copy and no date check. The first question whose region matches
     * the region id is delivered and the search stops there.
     */
    public void getActuQuestion(final String TAG,
            final Region region,
            final ActuQuestionCallback callback) {
        ActuQuestionRequestCallback requestCallback =
                new ActuQuestionRequestCallback() {

                    @Override
                    public void onReceveidActuQuestion(ArrayList<ActuQuestion> listActuQuestion,
                            String lastModified) {
                        for (ActuQuestion currentActuQuestion : listActuQuestion) {
                            if (currentActuQuestion.region.equalsIgnoreCase(region.idRegion)) {
                                Log.d(TAG, "getActuQuestion for region: " + region.idRegion
                                        + ". Callback request");
                                callback.onReceveidActuQuestion(currentActuQuestion, region);
                                return;
                            }
                        }
                        // A response without this region is reported through the same error
                        // callback as a failed request.
                        Log.d(TAG, "getActuQuestion - we didnt fount the region from the response");
                        callback.onActuQuestionError();
                    }

                    @Override
                    public void onError() {
                        Log.e(TAG, "getActuQuestion - error");
                        callback.onActuQuestionError();
                    }
                };
        RequestManager.getInstance().requestActuQuestion(TAG, requestCallback);
    }

    /**
     * Passes the group straight to RequestManager, which decides which pending requests it covers.
     */
    public void cancelRequest(RequestManager.RequestGroup group) {
        RequestManager.getInstance().cancelRequets(group);
    }

    /**
     * Reads the comma-separated id list saved by saveBookmarkedRegion and looks each id up in the
     * database in the background, skipping ids with no stored region. For example, "a,b" with only
     * "a" known gives [a].
     */
    public void getBookmarkedRegion(String TAG, BookmarkedRegionsCallback callback) {
        AsyncTask<Void, Void, Object> task = new ObjectStoreAsyncTask() {
            @Override
            protected Object doInBackground(Void... params) {
                Context context = FranceMasterApplication.getContext();
                SharedPreferences sharedPreferences =
                        context.getSharedPreferences(BOOKMARK_REGION_FILENAME, Context.MODE_PRIVATE);
                String bookmarkedIds = sharedPreferences.getString(BOOKMARK_REGION_KEY, null);
                if (bookmarkedIds != null) {
                    ArrayList<Region> regions = new ArrayList<Region>();
                    String[] ids = bookmarkedIds.split(",");
                    for (int i = 0; i < ids.length; i++) {
                        String regionId = ids[i];
                        Region region = DBManager.getInstance().fetchRegion(TAG, regionId);
                        if (region != null) {
                            regions.add(region);
                        }
                    }
                    // When nothing resolves, or no list was ever saved, the callback receives null
                    // rather than an empty list.
                    if (regions.size() > 0) {
                        Log.d(TAG, "Retrieved bookmared regions: " + bookmarkedIds);
                        return regions;
                    } else {
                        Log.d(TAG, "No bookmared regions was retrieved");
                    }
                } else {
                    Log.d(TAG, "No bookmared regions was retrieved");
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                // The result is either the list built above or null, so this unchecked cast holds.
                ArrayList<Region> bookmarked = (ArrayList<Region>) result;
                callback.onReceivedBookmarked(bookmarked);
            }
        };
        task.execute();
    }

    /**
     * Joins the region ids with commas and no trailing comma, so regions r1, r2 and r3 become
     * "r1,r2,r3". getBookmarkedRegion reads them back in the same order.
     */
    public void saveBookmarkedRegion(String TAG, ArrayList<Region> bookmarkedId) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < bookmarkedId.size(); i++) {
            builder.append(bookmarkedId.get(i).idRegion);
            if (i < bookmarkedId.size() - 1) {
                builder.append(",");
            }
        }
        Context context = FranceMasterApplication.getContext();
        SharedPreferences sharedPreferences =
                context.getSharedPreferences(BOOKMARK_REGION_FILENAME, Context.MODE_PRIVATE);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a following getBookmarkedRegion already sees the new list.
        sharedPreferences.edit().putString(BOOKMARK_REGION_KEY, builder.toString()).apply();
        Log.d(TAG, "Saving bookmarked regions: " + builder.toString());
    }

    /**
     * Parses the stored social-feed JSON for an event tag in the region. The callback is always
     * invoked: with null when the region or tag is null, or when the tag is not an event.
     */
    public void getSNSDico(final String TAG,
            final Region region, final Tag tag, final SNSDicoCallback snsDicoCallback) {
        AsyncTask<Void, Void, Object> task = new ObjectStoreAsyncTask() {
            @Override
            protected Object doInBackground(Void... params) {
                if (region != null && tag != null) {
                    if (tag.isEvent) {
                        // The parser is built with the tag, the region and 0, and only its
                        // parseSNS result is used here.
                        ListItemParser parser = new ListItemParser(tag, region, 0);
                        String json = FTVSharedPreference.getSNSJSON(region, tag);
                        return parser.parseSNS(TAG, json);
                    } else {
                        Log.e(TAG, "Error, can't retrieve SNS dico for tag which is not an event: "
                                + tag.name);
                    }
                } else {
                    Log.e(TAG, "Error, can't retrieve SNS dico. Region or Tag is null");
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                // The raw ArrayList cast passes null through unchanged in the error cases.
                snsDicoCallback.onReceivedSNSDico(region, tag, (ArrayList) result);
            }
        };
        task.execute();
    }


    /**
     * Increments the shared counter first, so successive calls give "objectstore_request_1",
     * "objectstore_request_2" and so on. The tag then labels every log line of that call.
     */
    public String computeTAG() {
        requestNumber++;
        return "objectstore_request_" + String.valueOf(requestNumber);
    }

    /**
     * Passes straight to DBManager. The in-memory item cache in tagsItems is not cleared here.
     */
    public void cleanDatabase() {
        DBManager.getInstance().cleanDatabase();
    }
}
