/*
 * Builds the URLs for the backend, Disqus and Google Maps geocoder calls from string resources,
 * and sends typed Volley requests through one shared queue, passing each result to the caller's
 * callback. URL builders are static and read resources through
 * FranceMasterApplication.getContext(), so the application context must exist before any call.
 * Request methods wrap the callback in a Volley Listener and ErrorListener, and most backend
 * success handlers look up a stored last-modified value in FTVSharedPreference, keyed by the
 * request URL, then hand it to the callback with the parsed response. Many requests get a
 * RequestGroup tag so that cancelRequets can cancel a whole group at once. List paging reads next
 * and previous URLs from JSON stored in preferences per region and tag.
 */
package fr.telrobex.regionsoutremer.backend;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.RequestQueue.RequestFilter;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import fr.telrobex.regionsoutremer.FranceMasterApplication;
import fr.telrobex.regionsoutremer.R;
import fr.telrobex.regionsoutremer.backend.callback.disqus.DetailsCallback;
import fr.telrobex.regionsoutremer.backend.callback.disqus.ListPostsCallback;
import fr.telrobex.regionsoutremer.backend.callback.disqus.PostCommentCallback;
import fr.telrobex.regionsoutremer.backend.callback.google.GeocoderCallback;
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
import fr.telrobex.regionsoutremer.backend.model.Region;
import fr.telrobex.regionsoutremer.backend.model.Tag;
import fr.telrobex.regionsoutremer.backend.model.disqus.Details;
import fr.telrobex.regionsoutremer.backend.model.disqus.ListPosts;
import fr.telrobex.regionsoutremer.backend.model.disqus.PostDetail;
import fr.telrobex.regionsoutremer.backend.model.google.maps.GeocodingResult;
import fr.telrobex.regionsoutremer.backend.request.ActuQuestionsRequest;
import fr.telrobex.regionsoutremer.backend.request.EStatRequest;
import fr.telrobex.regionsoutremer.backend.request.ItemDetailsRequest;
import fr.telrobex.regionsoutremer.backend.request.ListItemRequest;
import fr.telrobex.regionsoutremer.backend.request.LivesInfosRequest;
import fr.telrobex.regionsoutremer.backend.request.LivesRequest;
import fr.telrobex.regionsoutremer.backend.request.MeteosHomeRequest;
import fr.telrobex.regionsoutremer.backend.request.MeteosRequest;
import fr.telrobex.regionsoutremer.backend.request.NewscastsRequest;
import fr.telrobex.regionsoutremer.backend.request.NewsletterRequest;
import fr.telrobex.regionsoutremer.backend.request.PostActuAnswerRequest;
import fr.telrobex.regionsoutremer.backend.request.TagsRequest;
import fr.telrobex.regionsoutremer.backend.request.callback.ActuQuestionRequestCallback;
import fr.telrobex.regionsoutremer.backend.request.callback.ItemDetailsRequestCallback;
import fr.telrobex.regionsoutremer.backend.request.callback.ListItemRequestCallback;
import fr.telrobex.regionsoutremer.backend.request.callback.LiveInfoRequestCallback;
import fr.telrobex.regionsoutremer.backend.request.callback.LiveRequestCallback;
import fr.telrobex.regionsoutremer.backend.request.callback.MeteoHomeRequestCallback;
import fr.telrobex.regionsoutremer.backend.request.callback.MeteoRequestCallback;
import fr.telrobex.regionsoutremer.backend.request.callback.NewscastRequestCallback;
import fr.telrobex.regionsoutremer.backend.request.callback.NewsletterRequestCallback;
import fr.telrobex.regionsoutremer.backend.request.callback.PostAnswerRequestCallback;
import fr.telrobex.regionsoutremer.backend.request.callback.TagsRequestCallback;
import fr.telrobex.regionsoutremer.backend.request.disqus.PostCommentRequest;
import fr.telrobex.regionsoutremer.backend.request.disqus.ThreadDetailsRequest;
import fr.telrobex.regionsoutremer.backend.request.disqus.ThreadListPostsRequest;
import fr.telrobex.regionsoutremer.backend.request.google.maps.GeocoderRequest;
import fr.telrobex.regionsoutremer.backend.utils.preferences.FTVSharedPreference;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

/**
 * Single shared instance reached through getInstance; it owns the Volley queue, while the static
 * url methods can be used without an instance.
 */
public class RequestManager {
    
    /**
     * Compared case-insensitively with tag.name in requestListItem, so a tag named "Home" or
     * "HOME" puts its list request in the HOME group.
     */
    private static final String TAG_HOME_KEY = "home";
    /**
     * Same case-insensitive match as the home key, mapping a tag named "meteo" in any case to the
     * METEO group.
     */
    private static final String TAG_METEO_KEY = "meteo";

    /**
     * Created on the first getInstance call and reused by every later call.
     */
    private static RequestManager instance = null;
    /**
     * Created in the constructor; addRequest builds a new one if it is null, but cancelRequets
     * reads it directly.
     */
    private RequestQueue queue = null;
    
    /**
     * Returns null when region is null; otherwise region.idRegion is put into the format resource
     * by getString's format arguments.
     */
    public static String urlTVProgram(Region region) {
        String urlTV = null;
        if (region != null) {
            urlTV = FranceMasterApplication.getContext().getResources().getString(R.string.backend_url_tv_program, region.idRegion);
        }
        return urlTV;
    }
    
    public static String urlBase() {
        return  FranceMasterApplication.getContext().getResources().getString(R.string.backend_base_url);
    }
    
    public static String urlAppMobile() {
        return FranceMasterApplication.getContext().getResources().getString(R.string.backend_url_app);
    }
    
    /**
     * Also the key under which requestLive looks up the stored last-modified value, so changing
     * this resource changes which stored value is read.
     */
    public static String urlLive() {
        return FranceMasterApplication.getContext().getResources().getString(R.string.backend_url_live);
    }
    
    /**
     * Also the last-modified lookup key used by requestLiveInfo.
     */
    public static String urlLiveInfos() {
        return FranceMasterApplication.getContext().getResources().getString(R.string.backend_url_live_infos);
    }
    
    /**
     * Also the last-modified lookup key used by requestActuQuestion.
     */
    public static String urlActuQuestions() {
        return FranceMasterApplication.getContext().getResources().getString(R.string.backend_url_actu_question);
    }
    
    /**
     * Also the last-modified lookup key used by requestMeteo.
     */
    public static String urlMeteo() {
        return FranceMasterApplication.getContext().getResources().getString(R.string.backend_url_meteo);
    }

    /**
     * Also the last-modified lookup key used by requestMeteoHome.
     */
    public static String urlMeteoHome() {
        return FranceMasterApplication.getContext().getResources().getString(R.string.backend_url_meteo_home);
    }
    
    /**
     * Region must be non-null since idRegion is read without a check. The resource must hold no
     * query of its own, because "?region=" starts one; an endpoint "E" gives "E?region=" followed
     * by the region id. requestNewscast uses this same URL as its last-modified key.
     */
    public static String urlNewscast(Region region) {
        String newscastURL =  FranceMasterApplication.getContext().getResources().getString(R.string.backend_url_newscast);
        newscastURL = newscastURL.concat("?region=" + region.idRegion);
        return newscastURL;
    }
    
    
    /**
     * Picks one of three URL shapes: a URL built from the list item endpoint when tag.url is null,
     * tag.url plus the region for a topic, or tag.url unchanged. pageNumber only reaches the URL
     * in the first case. tag is dereferenced at once, so it must be non-null here.
     */
    public static String urlListItem(String TAG, Region region, Tag tag, int pageNumber) {
        String urlListItemToReturn = null;
        
        // Without a tag url, build it from the list item endpoint
        if (tag.url == null) {
            String urlListItem = FranceMasterApplication.getContext().getResources().getString(R.string.backend_url_list_item);
            StringBuilder urlListItemStringBuilder = new StringBuilder(urlListItem);
            // region is dereferenced here, so only the built-URL branch and the topic branch need
            // a non-null region.
            urlListItemStringBuilder.append("?region=");
            urlListItemStringBuilder.append(region.idRegion);
            
            urlListItemStringBuilder.append("&current=");
            // Page numbers start at 1, as urlListItemInit passes; callers wanting a later page
            // pass its number.
            urlListItemStringBuilder.append(pageNumber);
            
            urlListItemStringBuilder.append("&limit=");
            // Page size is fixed at 15 items per request.
            urlListItemStringBuilder.append(15);
            
            urlListItemStringBuilder.append("&image_style=");
            urlListItemStringBuilder.append(FranceMasterApplication.getContext().getResources().getString(R.string.thumbnail_type));
            
            urlListItemStringBuilder.append("&version=");
            // Every built URL carries version=3; URLs taken from tag.url carry whatever they
            // already hold.
            urlListItemStringBuilder.append(3);
            
            try {
                // Form encoding with UTF-8: spaces become '+' and non-ASCII characters become %XX
                // bytes, so a name "sport et loisirs" is sent as page=sport+et+loisirs.
                String encodeName = URLEncoder.encode(tag.name, "UTF-8");
                
                // used encoded name request
                urlListItemStringBuilder.append("&page=");
                urlListItemStringBuilder.append(encodeName);
                
                // This value only feeds the log below; it is replaced at the end of the branch
                // once the optional time parameter is added.
                urlListItemToReturn = urlListItemStringBuilder.toString();
                
                Log.d(TAG, "Tag `" + tag.name + "` url is null. Computed url: " + urlListItemToReturn);
            } catch (Exception e) {
                urlListItemStringBuilder.append("&page=");
                urlListItemStringBuilder.append(tag.name);
                
                urlListItemToReturn = urlListItemStringBuilder.toString();
                Log.d(TAG, "Could not encode url for Tag `" + tag.name + "`. URL to encode: " + urlListItemToReturn);
            }

            // Add time for force request
            if (FranceMasterApplication.isForceSyncEnabled()) {
                urlListItemStringBuilder.append("&time=");
                Date date = new Date();
                long time = date.getTime();
                urlListItemStringBuilder.append(time);
            }

            // Rebuilt here so the returned URL includes the time parameter when it was added.
            urlListItemToReturn = urlListItemStringBuilder.toString();
        } else if (tag.isTopic) {
            // Topic URLs get "&region=" appended, so tag.url must already hold a query string. The
            // region must not be null.
            urlListItemToReturn = tag.url.concat("&region=").concat(region.idRegion);
            Log.d(TAG, "Topic `"+ tag.name + "'. Computed url: " + urlListItemToReturn);
        } else {
            // Plain tags use their stored URL exactly as given, with no region or page number
            // added.
            urlListItemToReturn = tag.url;
            Log.d(TAG, "Tag `"+ tag.name + "'. Computed tag url: " + urlListItemToReturn);
        }
        
        return urlListItemToReturn;
    }
    
    /**
     * First page of a list: the same URL as urlListItem with pageNumber 1.
     */
    public static String urlListItemInit(String TAG, Region region, Tag tag) {
        return RequestManager.urlListItem(TAG, region, tag, 1);
    }
    
    /**
     * Returns the "next" URL from the paging JSON stored for this region and tag, or null when
     * there is none. Any exception while parsing or reading the field, such as no stored JSON or
     * no "next" key, gives null, so callers can treat null as the last page.
     */
    public static String urlListItemNext(String TAG, Region region, Tag tag) {
        
        String nextUrl = null;
        // Get json from pref
        String pagingJSON = FTVSharedPreference.getPagingJSON(region, tag);
    
        // compute next url
        try {
            JSONObject jsonObject = new JSONObject(pagingJSON);
            // getString throws when the key is absent, which the catch below turns into null.
            nextUrl = jsonObject. getString("next");
            
            Log.d(TAG, "Tag `" + tag.name + "`. Computed url next: " + nextUrl.toString());
        } catch (Exception e) {
            // No next url found
            nextUrl = null;
        }
      
        return nextUrl;
    }

    /**
     * Same as urlListItemNext but reads the "previous" key; a missing key or unreadable stored
     * JSON gives null.
     */
    public static String urlListItemPrevious(String TAG, Region region, Tag tag) {
        String previousUrl = null;
        // Get paging json from pref
        String pagingJSON = FTVSharedPreference.getPagingJSON(region, tag);

        // compute previous url
        try {
            JSONObject jsonObject = new JSONObject(pagingJSON);
            previousUrl = jsonObject.getString("previous");
        } catch (Exception e) {
            // No previous url found
             previousUrl = null;
        }
        return previousUrl;
    }

    /**
     * Builds the article URL from item.idItem and the main_type image style; item must be
     * non-null. requestItemDetails rebuilds this same URL as its last-modified key, so both must
     * keep producing the same text for one item.
     */
    public static String urlArticle(String TAG, Item item) {
        String articleURL = null;
        
        Log.d(TAG, "Compute articleURL for item:" + item.idItem + ". STARTED");
        String article = FranceMasterApplication.getContext().getResources().getString(R.string.backend_url_article);
        StringBuilder articleStringBuilder = new StringBuilder(article);
        articleStringBuilder.append("?id_article=");
        articleStringBuilder.append(item.idItem);

        articleStringBuilder.append("&image_style=");
        articleStringBuilder.append(FranceMasterApplication.getContext().getResources().getString(R.string.main_type));
        
        articleURL = articleStringBuilder.toString();
        Log.d(TAG, "Item `" + item.idItem + "` ressource url is null. Computed URL: " + articleURL);
        
        Log.d(TAG, "Compute articleURL for item:" + item.idItem + ". RESULT: " + articleURL);
        Log.d(TAG, "Compute articleURL for item:" + item.idItem + ". FINISHED");
        
        return articleURL;
    }
    
    
    /**
     * Also the last-modified lookup key used by requestTags, with no region in it.
     */
    public static String urlTags() {
        return FranceMasterApplication.getContext().getResources().getString(R.string.backend_url_tags);
    }
    
    public static String urlNewsletter() {
        return FranceMasterApplication.getContext().getResources().getString(R.string.backend_url_newsletter);
    }
    
    /**
     * Values are appended as given, with no URL encoding, so any '&', '=' or space in them must be
     * encoded by the caller or it will split the query.
     */
    public static String urlDisqusThreadDetails(String apiKey, String threadId, String forum) {
        StringBuilder urlRequest = new StringBuilder(FranceMasterApplication.getContext().getResources().getString(R.string.disqus_threads_details_url));
        urlRequest.append("?api_key=");
        urlRequest.append(apiKey);
        urlRequest.append("&thread=");
        urlRequest.append(threadId);
        urlRequest.append("&forum=");
        urlRequest.append(forum);
        return urlRequest.toString();
    }

    /**
     * Asks for at most 50 posts per call; apiKey and threadId are appended without encoding.
     */
    public static String urlDisqusThreadListPosts(String apiKey, String threadId) {
        StringBuilder urlRequest = new StringBuilder(FranceMasterApplication.getContext().getResources().getString(R.string.disqus_threads_list_posts_url));
        urlRequest.append("?api_key=");
        urlRequest.append(apiKey);
        urlRequest.append("&thread=");
        urlRequest.append(threadId);
        urlRequest.append("&limit=50");
        return urlRequest.toString();
    }

    public static String urlDisqusCreatePost() {
        return FranceMasterApplication.getContext().getResources().getString(R.string.disqus_posts_create_url);
    }

    /**
     * Takes longitude first but writes latitude first, as the geocoder's latlng parameter expects
     * "latitude,longitude"; longitude 55.45 and latitude -20.88 give "latlng=-20.88,55.45".
     * Replies are asked for in French.
     */
    public static String urlGoogleMapsGeocoder(double longitude, double latitude) {
        StringBuilder urlRequest = new StringBuilder(FranceMasterApplication.getContext().getResources().getString(R.string.google_maps_geocode_url));
        urlRequest.append("?");
        urlRequest.append("latlng=");
        urlRequest.append(latitude);
        urlRequest.append(",");
        urlRequest.append(longitude);
        urlRequest.append("&");
        urlRequest.append("sensor=false");
        urlRequest.append("&");
        urlRequest.append("language=fr");
        return urlRequest.toString();
    }

    public static String attributeGoogleMapsGeocoder() {
        return FranceMasterApplication.getContext().getResources().getString(R.string.google_maps_geocode_identifier);
    }

    /**
     * Creates the instance on first use, which also creates the request queue.
     */
    public static RequestManager getInstance() {
        if (instance == null) {
            instance = new RequestManager();
        }
        return instance;
    }
    
    /**
     * Private so instances are only made by getInstance; the queue uses the application context,
     * not an activity context.
     */
    private RequestManager() {
        queue = Volley.newRequestQueue(FranceMasterApplication.getContext());
    }

    /**
     * Rebuilds the queue if it is null before adding, and returns what queue.add returns for the
     * request.
     */
    private Request<?> addRequest(Request<?> request) {
        if (queue == null) {
            queue = Volley.newRequestQueue(FranceMasterApplication.getContext());
        }
        return queue.add(request);
    }
    
    
    /**
     * Cancels every queued or running request whose tag is this RequestGroup. Requests whose tag
     * is not a RequestGroup are never matched, and requestApp, requestPostAnswer, the Disqus
     * methods, requestNewsletter and requestGeocodingResult set no group here.
     */
    public void cancelRequets(final RequestGroup groupType) {
        queue.cancelAll(new RequestFilter() {
            
            @Override
            public boolean apply(Request<?> request) {
                boolean result = false;
                Object object = request.getTag();
                if (object instanceof RequestGroup) {
                    RequestGroup group = (RequestGroup)object;
                    // Enum constants are single instances, so identity comparison matches exactly
                    // one group.
                    if (group == groupType) {
                        result = true;
                    }
                }
                return result;
            }
        });
    }
    
    
    // //////////////////////////////////////////////////
    // APP MOBILE
    // //////////////////////////////////////////////////
    public void requestApp(final String TAG) {
        // Sent with an error listener only, so nothing is reported back to the caller; failures
        // are logged and nothing else happens.
        addRequest(new EStatRequest(new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Request AppMobile error: " + error.getMessage());
            }
        }));
    }
    
    // //////////////////////////////////////////////////
    // LIST ITEM
    // //////////////////////////////////////////////////
    
    /*
     * Request ListItem, requestGroup is HOME if tag is "home", METEO if tag is "meteo", else LIST_ITEM
     * tag can be null
     */
    public void requestListItem(final String TAG, final Region region, final Tag tag, final int pageNumber, final ListItemRequestCallback callback) {

        // One-element array so the listener, created before the request exists, can reach the
        // request once it is sent; it is filled just before the request is enqueued.
        final ListItemRequest[] sentRequest = new ListItemRequest[1];
        ListItemRequest listItem = new ListItemRequest(TAG, region, tag, pageNumber, new Listener<ListItem>() {

            public void onResponse(ListItem response) {
                Log.d(TAG, "Request ListItem succeded");
                // The last-modified value is looked up under the URL this request was sent with,
                // cut before "&time" as when it was stored.
                String lastModified = FTVSharedPreference.getLastModifiedForUrl(sentRequest[0].storedUrlKey());
                // tell callback we got the listItem
                if (response != null) {
                    // A null parsed response is reported through onError, not silently ignored as
                    // in requestTags or requestLive.
                    callback.onReceveidListItem(response, tag, region, lastModified);
                } else {
                    callback.onError();
                }
            }
        }, new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Request ListItem error: " + error.getMessage() + " for tag (" + tag + ")");
                callback.onError();
            }
        });

        
        
        // Group choice: a tag named "Meteo" goes to METEO, "home" to HOME, and any other name, a
        // null name or a null tag goes to LIST_ITEM.
        if ((tag != null) && (tag.name != null)) {
            if (tag.name.equalsIgnoreCase(TAG_HOME_KEY)) {
                listItem.setTag(RequestGroup.HOME);
            } else if (tag.name.equalsIgnoreCase(TAG_METEO_KEY)){
                listItem.setTag(RequestGroup.METEO);
            } else {
                listItem.setTag(RequestGroup.LIST_ITEM);
            }
        } else {
            listItem.setTag(RequestGroup.LIST_ITEM);
        }

        // Set before addRequest so that sentRequest[0] is already filled when the response
        // listener runs.
        sentRequest[0] = listItem;
        addRequest(listItem);
    }
    
    // //////////////////////////////////////////////////
    // ITEM DETAILS
    // //////////////////////////////////////////////////
    
    public void requestItemDetails(final String TAG, final Item item, final ItemDetailsRequestCallback callback) {
        
        ItemDetailsRequest request = new ItemDetailsRequest(TAG, item, new Listener<ItemDetails>() {

            public void onResponse(ItemDetails response) {
                Log.d(TAG, "Request ItemDetails succeded");
                // The last-modified key is rebuilt from the item with urlArticle, not read from
                // the request, so it stays tied to that builder's output.
                String url = urlArticle(TAG, item);
                String lastModified = FTVSharedPreference.getLastModifiedForUrl(url);
                // tell callback we got the item details
                if (response != null) {
                    callback.onReceveidItemDetails(response, lastModified);
                }
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Request ItemDetails error: " + error.getMessage());
                callback.onError();
            }
        });
        // Tagged ITEM_DETAILS so cancelRequets(ITEM_DETAILS) can drop pending article loads.
        request.setTag(RequestGroup.ITEM_DETAILS);
        addRequest(request);
    }
        
    // //////////////////////////////////////////////////
    // TAGS
    // //////////////////////////////////////////////////

    public void requestTags(final String TAG, final Region region, final TagsRequestCallback callback) {

        TagsRequest tags = new TagsRequest(TAG, new Listener<ListTag>() {

            public void onResponse(ListTag response) {
                Log.d(TAG, "Request Tags succeded");
                // The lookup key has no region in it even though the region is passed on to the
                // callback.
                String url = urlTags();
                String lastModified = FTVSharedPreference.getLastModifiedForUrl(url);
                // tell callback we got the tags
                if (response != null) {
                    callback.onReceveidTags(response, region, lastModified);
                }
            }
        }, new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Request Tags error: " + error.getMessage());
                callback.onError();
            }
        });
        // Grouped under HOME, so cancelling HOME also cancels the tag list load.
        tags.setTag(RequestGroup.HOME);

        addRequest(tags);
    }
    
    
    
    // //////////////////////////////////////////////////
    // NEWSCAST
    // //////////////////////////////////////////////////
    public void requestNewscast(final String TAG, final Region region, final NewscastRequestCallback callback) {

        NewscastsRequest tags = new NewscastsRequest(TAG, region, new Listener<ListNewscastCategory>() {
            public void onResponse(ListNewscastCategory response) {
                Log.d(TAG, "Request Newscast succeded");
                // Key depends on the region, so each region's newscast list has its own
                // last-modified value; region must be non-null here.
                String url = urlNewscast(region);
                String lastModified = FTVSharedPreference.getLastModifiedForUrl(url);
                if (response != null) {
                    callback.onReceveidNewscast(response, region, lastModified);
                }
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Request Newscast error: " + error.getMessage());
                callback.onError();
            }
        });
        // Tagged NEWSCAST so these loads can be cancelled on their own.
        tags.setTag(RequestGroup.NEWSCAST);
        addRequest(tags);
    }
    
    
    // //////////////////////////////////////////////////
    // LIVE
    // //////////////////////////////////////////////////
    public void requestLive(final String TAG, final LiveRequestCallback callback) {

        LivesRequest request = new LivesRequest(TAG, new Listener<ArrayList<Live>>() {
            public void onResponse(ArrayList<Live> response) {
                Log.d(TAG, "Request Live succeded");
                String url = urlLive();
                String lastModified = FTVSharedPreference.getLastModifiedForUrl(url);
                // A null response calls neither callback method.
                if (response != null) {
                    callback.onReceveidLive(response, lastModified);
                }
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Request Live error: " + error.getMessage());
                callback.onError();
            }
        });
        // Grouped under HOME with the other home screen loads.
        request.setTag(RequestGroup.HOME);
        addRequest(request);
    }
    
    
    // //////////////////////////////////////////////////
    // LIVE INFO
    // //////////////////////////////////////////////////
    public void requestLiveInfo(final String TAG, final LiveInfoRequestCallback callback) {

        LivesInfosRequest request = new LivesInfosRequest(TAG, new Listener<ArrayList<LiveInfo>>() {
            public void onResponse(ArrayList<LiveInfo> response) {
                Log.d(TAG, "Request LiveInfo succeded");
                String url = urlLiveInfos();
                String lastModified = FTVSharedPreference.getLastModifiedForUrl(url);
                if (response != null) {
                    callback.onReceveidLiveInfos(response, lastModified);
                }
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Request LiveInfo error: " + error.getMessage());
                callback.onError();
            }
        });
        // Grouped under HOME, so cancelling HOME drops live info loads too.
        request.setTag(RequestGroup.HOME);
        addRequest(request);
    }
    

    // //////////////////////////////////////////////////
    // Meteo
    // //////////////////////////////////////////////////
    public void requestMeteo(final String TAG, final MeteoRequestCallback callback) {

        MeteosRequest request = new MeteosRequest(TAG, new Listener<ArrayList<MeteoRegion>>() {
            public void onResponse(ArrayList<MeteoRegion> response) {
                Log.d(TAG, "Request Meteo succeded");
                String url = urlMeteo();
                String lastModified = FTVSharedPreference.getLastModifiedForUrl(url);
                if (response != null) {
                    callback.onReceveidMeteo(response, lastModified);
                }
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Request Meteo error: " + error.getMessage());
                callback.onError();
            }
        });
        // Grouped under METEO, the same group requestListItem gives a list tag named "meteo".
        request.setTag(RequestGroup.METEO);
        addRequest(request);
    }

    // //////////////////////////////////////////////////
    // Meteo Home
    // //////////////////////////////////////////////////
    public void requestMeteoHome(final String TAG, final MeteoHomeRequestCallback callback) {

        MeteosHomeRequest request = new MeteosHomeRequest(TAG, new Listener<ArrayList<MeteoHome>>() {
            public void onResponse(ArrayList<MeteoHome> response) {
                Log.d(TAG, "Request MeteoHome succeded");
                String url = urlMeteoHome();
                String lastModified = FTVSharedPreference.getLastModifiedForUrl(url);
                if (response != null) {
                    callback.onReceveidMeteoHome(response, lastModified);
                }
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Request MeteoHome error: " + error.getMessage());
                callback.onError();
            }
        });
        // Grouped under HOME, not METEO, so cancelling METEO leaves this request running.
        request.setTag(RequestGroup.HOME);
        addRequest(request);
    }
    
    // //////////////////////////////////////////////////
    // ActuQuestion
    // //////////////////////////////////////////////////
    public void requestActuQuestion(final String TAG, final ActuQuestionRequestCallback callback) {

        ActuQuestionsRequest request = new ActuQuestionsRequest(TAG, new Listener<ArrayList<ActuQuestion>>() {
            public void onResponse(ArrayList<ActuQuestion> response) {
                Log.d(TAG, "Request ActuQuestion succeded");
                String url = urlActuQuestions();
                String lastModified = FTVSharedPreference.getLastModifiedForUrl(url);
                if (response != null) {
                    callback.onReceveidActuQuestion(response, lastModified);
                } else {
                    callback.onError();
                }
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Request ActuQuestion error: " + error.getMessage());
                callback.onError();
            }
        });
        // Tagged HOME, so cancelRequets(ACTU_QUESTION) does not reach this request.
        request.setTag(RequestGroup.HOME);
        addRequest(request);
    }

    // //////////////////////////////////////////////////
    // POST ACTU QUESTION ANSWER
    // //////////////////////////////////////////////////
    public void requestPostAnswer(int postId, String actuQuestion, String answer,
                                    final PostAnswerRequestCallback callback) {

        // Not given a group tag, so cancelRequets never cancels it; the raw response string is
        // passed on as the acknowledgement.
        PostActuAnswerRequest request = new PostActuAnswerRequest(postId, actuQuestion, answer, new Listener<String>() {
            @Override
            public void onResponse(String response) {
                callback.onReceveidAcknowledge(response);
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("requestPostComment", "Disqus post comment request error: " + error.getMessage());
                callback.onError();
            }
        });

        addRequest(request);
    }

    // //////////////////////////////////////////////////
    // DISQUS
    // //////////////////////////////////////////////////
    /*
     * --------------------------------------------------------------------------
     * ------- Disqs Thread Details
     * --------------------------------------------------
     * --------------------------
     */
    public void requestTreadDetails(String disqusKey, String articleId, final DetailsCallback callback) {

        // The key and article id go to ThreadDetailsRequest; the response is passed on as parsed,
        // null included.
        ThreadDetailsRequest request = new ThreadDetailsRequest(disqusKey, articleId, new Listener<Details>() {
            public void onResponse(Details response) {
                callback.onReceivedDetails(response);
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("requestTreadDetails", "Disqus details request error: " + error.getMessage());
                callback.onError();
            }
        });

        addRequest(request);
    }

    /*
     * --------------------------------------------------------------------------
     * ------- Disqs Thread List Posts
     * ------------------------------------------------
     * ----------------------------
     */
    public void requestThreadListPosts(String articleId, final ListPostsCallback callback) {

        // Only the article id is given; the response is handed to the callback with no null check.
        ThreadListPostsRequest request = new ThreadListPostsRequest(articleId, new Listener<ListPosts>() {
            public void onResponse(ListPosts response) {
                callback.onReceivedListPosts(response);
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("requestThreadListPosts", "Disqus list posts request error: " + error.getMessage());
                callback.onError();
            }
        });

        addRequest(request);
    }
    
    /*
     * --------------------------------------------------------------------------
     * ------- Disqs Post
     * ---------------------------------------------------------
     * ----------------------------
     */
    public void requestPostComment(boolean post, String disqusKeyReq, String messageReq, String threadReq,
            final PostCommentCallback callback) {

        // Has no group tag, so it cannot be cancelled through cancelRequets; the post flag,
        // message and thread id go to the request.
        PostCommentRequest request = new PostCommentRequest(post, messageReq, threadReq, new Listener<PostDetail>() {
            @Override
            public void onResponse(PostDetail response) {
                callback.onReceivedPostDetail(response);
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("requestPostComment", "Disqus post comment request error: " + error.getMessage());
                callback.onError();
            }
        });

        addRequest(request);
    }
    
    
    // //////////////////////////////////////////////////
    // Newsletter
    // //////////////////////////////////////////////////
    public void requestNewsletter(Region region, NewsletterRequest.Action action, final NewsletterRequestCallback callback) {

        // region must be non-null; the email comes from preferences when this method is called, so
        // a later change in preferences does not affect a request already built.
        NewsletterRequest request = new NewsletterRequest(region.idRegion, action, FTVSharedPreference.getEmailForNewsletterPush(), new Listener<String>() {
            public void onResponse(String response) {
                callback.onReceivedAcknowledge(response);
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("requestNewsletter", "Newsletter subscribe request error: " + error.getMessage());
                callback.onError();
            }
        });
    
        addRequest(request);
    }
    
    

    // //////////////////////////////////////////////////
    // Google Maps
    // //////////////////////////////////////////////////

    /*
     * --------------------------------------------------------------------------
     * ------- Geocoder
     * ---------------------------------------------------------
     * ----------------------------
     */
    public void requestGeocodingResult(double longitude, double latitude, final GeocoderCallback callback) {

        // Coordinates go in longitude-then-latitude order, the same order urlGoogleMapsGeocoder
        // takes; the parsed result goes to the callback without a null check.
        GeocoderRequest request = new GeocoderRequest(longitude, latitude, new Listener<GeocodingResult>() {
            @Override
            public void onResponse(GeocodingResult response) {
                callback.onReceveidGeocodingResult(response);
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("requestGeocodingResult", "Google Maps Geocoder request error: " + error.getMessage());
                callback.onError();
            }
        });

        addRequest(request);
    }
    
    

    /**
     * Set as Volley request tags so cancelRequets can cancel one group by identity; a request may
     * hold only one group at a time.
     */
    public enum RequestGroup {
        UNKNOW,
        HOME,
        LIST_ITEM,
        ITEM_DETAILS,
        NEWSCAST,
        ACTU_QUESTION,
        METEO
    }
}
