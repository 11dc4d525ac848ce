/*
 * Shows one news article inside a fragment: it looks up the region and item by the ids passed in
 * its arguments, asks ObjectStore for the item's details, and fills the title, image, author
 * caption, HTML body, tag button and linked-article views from the callback. Tablets also make
 * three list requests: articles with the same main tag, most-read articles and most-recent
 * articles. Each response refills the list views. A shared request counter keeps the content
 * hidden behind a loading view until every pending request has answered. Users can step the body's
 * font through five sizes, and a local broadcast announces the article's share URL once details
 * arrive.
 */
package fr.telrobex.regionsoutremer.ui.article;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import fr.telrobex.regionsoutremer.FranceMasterApplication;
import fr.telrobex.regionsoutremer.R;
import fr.telrobex.regionsoutremer.backend.DBManager;
import fr.telrobex.regionsoutremer.backend.ObjectStore;
import fr.telrobex.regionsoutremer.backend.RequestManager;
import fr.telrobex.regionsoutremer.backend.callback.ItemDetailsCallback;
import fr.telrobex.regionsoutremer.backend.callback.ListItemCallback;
import fr.telrobex.regionsoutremer.backend.model.Item;
import fr.telrobex.regionsoutremer.backend.model.ItemDetails;
import fr.telrobex.regionsoutremer.backend.model.ListItem;
import fr.telrobex.regionsoutremer.backend.model.Region;
import fr.telrobex.regionsoutremer.backend.model.Tag;
import fr.telrobex.regionsoutremer.backend.utils.FontUtilsKt;
import fr.telrobex.regionsoutremer.ui.FTVActivity;
import fr.telrobex.regionsoutremer.ui.WebViewSettingsFactory;
import fr.telrobex.regionsoutremer.ui.event.EventActivity;
import fr.telrobex.regionsoutremer.ui.image.ImageDetailActivity;
import fr.telrobex.regionsoutremer.ui.image.PicassoImageLoader;
import fr.telrobex.regionsoutremer.ui.newsfeed.NewsFeedActivity;
import fr.telrobex.regionsoutremer.ui.video.VideoEnabledWebChromeClient;

import java.util.ArrayList;

/**
 * Implements View.OnClickListener only for taps on the article image; every other view gets its
 * own anonymous listener.
 */
public class ArticleFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "ArticleFragment";

    /**
     * Argument keys for newInstance; onCreateView reads these same keys back, so renaming one must
     * change both places.
     */
    private static final String ID_ITEM_KEY = "ID_ITEM_KEY";
    private static final String REGION_KEY = "REGION_KEY";

    private FragmentManager fragmentManager = null;

    private Region region = null;
    private Item item = null;

    /**
     * Public fields so a host can read the loaded details, the body WebView and the
     * fullscreen-aware chrome client; itemDetails stays null until the details callback has run.
     */
    public ItemDetails itemDetails = null;

    private TextView titleTextView = null;
    private ImageView imageView = null;
    private TextView authorTextView = null;
    private final TextView descriptionTextView = null;
    public WebView bodyWebView = null;
    private TextView linkedArticleTextView = null;
    private TextView tagButton = null;
    private LinearLayout loadingView = null;
    private View contentView = null;

    // sameTagsArticleListView is used for smartphone and tablette.
    // But, smartphone has no MISC ARTICLE section
    // For tablette, sameTagsArticleListView is used to display "SAME TAGS ARTICLE"
    // then miscArticleListView displays "POPULAR ARTICLE" and "RECENTS ARTICLE"
    private LinearLayout articleConnexeView = null;
    private LinearLayout articleVideoView = null;
    private ListView sameTagsArticleListView = null;
    private ListView miscArticleListView = null;

    /**
     * Number of loading requests that are still open; showLoadingView adds one and hideLoadingView
     * removes one, and content is shown again only when it returns to zero.
     */
    private int nbObjectStoreRequest = 0;

    private static final boolean USE_DUMMY_LINKED_ARTICLE = false;

    /**
     * The three lists stay null until their request answers; each one holds only items other than
     * the article being shown.
     */
    private ArrayList<Item> sameTagsItems = null;

    private ArrayList<Item> mostReadItems = null;

    private ArrayList<Item> mostRecentItems = null;

    public VideoEnabledWebChromeClient chromeClient = null;

    /**
     * Font steps given as a percentage of normal text size; reloadWebView multiplies the
     * percentage by the system font scale and passes it to the WebView as a text zoom.
     */
    public enum FontSize {
        XSMALL(50),
        SMALL(75),
        MEDIUM(100),
        LARGE(125),
        XLARGE(150);

        private int percent = 0;

        FontSize(int size) {
            percent = size;
        }

        public int getValue() {
            return percent;
        }

        /**
         * Maps each percentage back to its constant's name, and returns an empty string for any
         * other value.
         */
        public String toString() {
            if (percent == 50) return "XSMALL";
            if (percent == 75) return "SMALL";
            if (percent == 100) return "MEDIUM";
            if (percent == 125) return "LARGE";
            if (percent == 150) return "XLARGE";
            return "";
        }
    }

    /**
     * Current font step, kept as a field so the size chosen with grow/shrink stays in use when the
     * body is reloaded.
     */
    private FontSize currentFontSize = FontSize.MEDIUM;

    /**
     * Only the item id and region id go into the arguments; onCreateView reads both records back
     * from DBManager. With a null item the id key is left out, so getInt later returns 0. The
     * region must not be null, because its id is read here.
     */
    public static ArticleFragment newInstance(Item item, Region region) {

        ArticleFragment fragment = new ArticleFragment();

        Bundle args = new Bundle();
        if(item != null) {
            args.putInt(ID_ITEM_KEY, item.idItem);
        }
        args.putString(REGION_KEY,region.idRegion);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance alive across configuration changes, so fields such as
        // currentFontSize persist; onCreateView still runs again and repeats the detail request.
        setRetainInstance(true);
        fragmentManager = getChildFragmentManager();
    }

    /**
     * Kept as a field because addParallax, called from setupView, looks up its views through this
     * field rather than a parameter.
     */
    View view;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.article_page,container,false);

        // Must come after the field assignment above: setupView calls addParallax, which reads the
        // field view.
        setupView(view);

        String idRegion = getArguments().getString(REGION_KEY);
        region = DBManager.getInstance().fetchRegion(TAG,idRegion);
        int idItem = getArguments().getInt(ID_ITEM_KEY);
        // An item id of 0 (no item passed to newInstance) is looked up like any other; when the
        // lookup returns null, no details are requested and the loading state is left as it is.
        item = DBManager.getInstance().fetchItem(TAG,idItem);

        if(item != null)
        {
            String itemId = String.valueOf(item.idItem);
            // The callback may arrive after the user has left, so each branch checks that the
            // activity still exists and is not finishing before it touches views.
            ObjectStore.getInstance().getItemDetail(itemId, item,  new ItemDetailsCallback() {
                @Override
                public void onReceveidItemDetails(ItemDetails details) {

                    Activity activity = getActivity();
                    if(activity != null && !activity.isFinishing()) {
                        // Stored before notifyItemDetailsUpdated and the reload methods run,
                        // because they read the field, not the callback argument.
                        itemDetails = details;

                        notifyItemDetailsUpdated();

                        if(FranceMasterApplication.isTablet()) {
                            reloadDataTablet(itemDetails);
                        } else {
                            reloadDataSmartphone(itemDetails);
                        }

                    }
                }

                @Override
                public void onError() {
                    Activity activity = getActivity();
                    if(activity != null && !activity.isFinishing()) {

                    }
                }

            });
        }

        return  view;
    }

    /**
     * Runs once per created view: binds every view field, sets up the body WebView and parallax,
     * and prepares the fullscreen video handling used while an embedded video plays.
     */
    private void setupView(View view) {
        titleTextView = view.findViewById(R.id.article_title_textview);
        imageView = view.findViewById(R.id.article_imageview);
        authorTextView = view.findViewById(R.id.article_author_textview);
        bodyWebView = view.findViewById(R.id.article_body_webview);
        WebChromeClient webChromeClient = new WebChromeClient() {
            public boolean onConsoleMessage(ConsoleMessage cm) {
                Log.d("MyApplication", cm.message() + " -- From line "
                        + cm.lineNumber() + " of "
                        + cm.sourceId() );
                return true;
            }
        };
        // A WebView has a single chrome client, so the VideoEnabledWebChromeClient set further
        // down replaces this console-logging one.
        bodyWebView.setWebChromeClient(webChromeClient);
        WebViewSettingsFactory.INSTANCE.createInternalWebViewSettings(bodyWebView);
        addParallax();

        linkedArticleTextView = view.findViewById(R.id.article_linked_article_textview);
        // The linked-article heading is a string resource holding HTML markup, so it is parsed
        // into styled text before being shown.
        Spanned html = Html.fromHtml(view.getContext().getResources().getString(R.string.article_linked_article_text));
        linkedArticleTextView.setText(html);
        linkedArticleTextView.setTypeface(FontUtilsKt.getBrownRegular(view.getContext()));

        tagButton = view.findViewById(R.id.article_tag_button);
        loadingView = view.findViewById(R.id.article_page_loading_view);
        contentView = view.findViewById(R.id.article_page_content_view);
        articleConnexeView = view.findViewById(R.id.article_connexe_container);
        sameTagsArticleListView = view.findViewById(R.id.article_page_same_tag_article_listview);
        miscArticleListView = view.findViewById(R.id.article_page_misc_article_listview);
        articleVideoView = view.findViewById(R.id.article_page_video_view);
        // The video client gets both the normal content view and the video container so that it
        // can swap between them when a video enters or leaves fullscreen.
        chromeClient = new VideoEnabledWebChromeClient(contentView, articleVideoView);
        chromeClient.setOnToggledFullscreen(new VideoEnabledWebChromeClient.ToggledFullscreenCallback() {
            @Override
            public void toggledFullscreen(boolean fullscreen) {
                // Assumes the hosting activity is an FTVActivity with a support action bar; the
                // bar is hidden during fullscreen video and shown again afterwards.
                FTVActivity activity = (FTVActivity) getActivity();

                // full screen
                if(fullscreen) {
                    activity.getSupportActionBar().hide();
                }
                // leaving full screen
                else {
                    activity.getSupportActionBar().show();
                }

            }
        });
        bodyWebView.setWebChromeClient(this.chromeClient);

        // Tapping the image opens a detail screen using the title and thumbnail from the stored
        // item, not from the loaded details.
        imageView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the article image registers this listener, so any other id is ignored.
        if(v.getId() == R.id.article_imageview) {
            ImageDetailActivity.show(getActivity(), v, item.title, item.urlThumbnail);
        }

    }

    /**
     * Parallax effect: when scrolling the scrollview, the article image moves at half speed
     */
    ScrollView articleContentScrollView;
    int lastTopValueAssigned = 0;
    /**
     * Does nothing when the layout has no article_content_scrollview. When it exists, the image
     * moves by half the scrolled distance: if the container's visible rect starts 200 px below its
     * top, the image is set to y = 100.
     */
    private void addParallax() {

        articleContentScrollView = view.findViewById(R.id.article_content_scrollview);
        if(articleContentScrollView != null) {
            final View articleImageContainer = view.findViewById(R.id.article_imageview_container);
            articleContentScrollView.getViewTreeObserver().addOnScrollChangedListener(
                new ViewTreeObserver.OnScrollChangedListener()
                {
                    @Override
                    public void onScrollChanged()
                    {
                        if(articleImageContainer != null) {
                            Rect scrollBounds = new Rect();
                            articleImageContainer.getLocalVisibleRect(scrollBounds);
                            if(imageView != null) {
                                // Skips setY when the top edge has not moved, because scroll
                                // callbacks often repeat the same value.
                                if(lastTopValueAssigned != scrollBounds.top)
                                {
                                    lastTopValueAssigned = scrollBounds.top;
                                    imageView.setY(scrollBounds.top / 2.0F);
                                }
                            }
                        }
                    }
                });

        }
    }


    /**
     * Reloads the whole body HTML on each call so a new text zoom takes effect. Example: MEDIUM
     * (100) with a system fontScale of 1.15 gives a zoom of 115; LARGE (125) with a scale of 1.3
     * gives 162.5, cut to 162 by the int cast.
     */
    private void reloadWebView(FontSize fontSize) {

        // Reached when the font buttons are pressed before details have arrived; the user sees a
        // short loading toast instead.
        if(itemDetails == null) {
            Log.e(TAG, "Item details is null");
            Toast.makeText(getActivity(), getResources().getString(R.string.article_is_loading), Toast.LENGTH_SHORT).show();
        } else {
            String urlBase = RequestManager.urlBase();
            // The base URL makes relative links and resources in the body resolve against the
            // backend's address.
            bodyWebView.loadDataWithBaseURL(urlBase, itemDetails.body, "text/html", "UTF-8", null);

            float scale = getActivity().getResources().getConfiguration().fontScale;
            int newScale = (int)(fontSize.getValue() * scale);
            bodyWebView.getSettings().setTextZoom(newScale);
            Log.d(TAG, "Webview using font:" + fontSize);
        }
    }

    /*
     * Update view
     */
    private void reloadCommon(final ItemDetails itemDetails) {

        // Details that are missing or have id 0 leave the page as it is. The log tag reads
        // item.idItem, so item must not be null here, which holds because details are only
        // requested when item exists.
        if(itemDetails == null || itemDetails.idItem == 0) {
            Log.d(String.valueOf(item.idItem), "Could not reload data because itemDetails is null for idItem: " + getArguments().getInt(ID_ITEM_KEY));
            return;
        }

        Log.d(String.valueOf(item.idItem), "Reload data for idItem: " + this.itemDetails.idItem + ". STARTED");

        setupTextView(titleTextView, itemDetails.title);
        titleTextView.setTypeface(FontUtilsKt.getBrownBold(getContext()));

        if(imageView != null) {

            // Image
            if (itemDetails.imageUrl != null && !itemDetails.imageUrl.isEmpty()) {
                PicassoImageLoader.INSTANCE.load(this.contentView.getContext(), itemDetails.imageUrl, imageView);
                imageView.setVisibility(View.VISIBLE);
            } else {
                imageView.setVisibility(View.GONE);
            }
        }

        // An empty caption hides the author view, because setupTextView hides a view on null or
        // empty text.
        String authorCaption = computeAuthorCaption(itemDetails);
        setupTextView(authorTextView, authorCaption);

        setupTextView(descriptionTextView, itemDetails.shortTitle);

        reloadWebView(currentFontSize);

        // Tag button
        if(itemDetails.mainTag != null && itemDetails.mainTag.length() > 0) {
            tagButton.setText(itemDetails.mainTag);
            tagButton.setVisibility(View.VISIBLE);
        } else {
            tagButton.setVisibility(View.GONE);
        }
        // The listener is set even when the button is hidden. A tap builds a Tag from the main
        // tag's name and URL, stores or updates it with DBManager, and asks for a list of that
        // tag's articles.
        tagButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "loadSameTagsItems. SMARTPHONE. STARTED");
                // Hidden again in each branch of the callback below, as long as the activity is
                // alive, so the counter returns to its previous value.
                showLoadingView();

                Tag tag = new Tag();
                tag.isDisplayed = false;
                tag.isEvent = false;
                tag.isTopic = false;
                tag.idRegion = region.idRegion;
                tag.name = ArticleFragment.this.itemDetails.mainTag;
                tag.url = ArticleFragment.this.itemDetails.urlMainTag;
                Tag tagInDb = DBManager.getInstance().insertOrUpdateTag("loadSameTagsItems. SMARTPHONE.", tag, region);

                // need update tag
                ObjectStore.getInstance().getListItem(region, tagInDb, 4, new ListItemCallback() {
                    @Override
                    public void onReceivedListItem(ListItem listItem, Tag tag, Region region) {
                        // An empty or missing result opens no screen; it only clears the loading
                        // view.
                        if(listItem.items != null && listItem.items.size() != 0) {
                            Activity activity = getActivity();
                            if(activity != null && !activity.isFinishing()) {
                                // Uses the Tag handed back by the callback, not the one built
                                // above, to decide between the event screen and the region news
                                // feed.
                                if(tag.isEvent) {
                                    EventActivity.show(activity, ArticleFragment.this.region, tag);
                                } else {
                                    NewsFeedActivity.showForOnlyRegion(activity,ArticleFragment.this.region,tag);
                                }
                                hideLoadingView();
                            }
                            Log.d(TAG, "loadSameTagsItems. FINISHED");
                        } else {
                            Activity activity = getActivity();
                            if(activity != null && !activity.isFinishing()) {
                                hideLoadingView();
                            }
                        }
                    }
                    @Override
                    public void onListItemError() {
                        Activity activity = getActivity();
                        if(activity != null && !activity.isFinishing()) {
                            hideLoadingView();
                        }
                        Log.d(TAG, "loadSameTagsItems. SMARTPHONE. FINISHED");
                    }
                });
            }
        });

        // Fill linked articles
        // Start to remove all views
        articleConnexeView.removeAllViews();
        if(this.itemDetails.linkedArticles == null || this.itemDetails.linkedArticles.size() <= 0) {
            // no connexe article
            linkedArticleTextView.setVisibility(View.GONE);

            Log.d(String.valueOf(item.idItem), "Reload data for idItem: " + this.itemDetails.idItem + ". NO ARTICLE CONNEXES");
        } else {
            // yes connexe article
            linkedArticleTextView.setVisibility(View.VISIBLE);

            int idLayoutArticle;
            int cptLinkedArticle = 0;
            for (Item linkedArticle : this.itemDetails.linkedArticles) {
                if(linkedArticle.urlThumbnail != null && linkedArticle.urlThumbnail.length() > 0) {
                    idLayoutArticle = R.layout.home_article_with_image;
                } else {
                    idLayoutArticle = R.layout.home_article;
                }

                View linkedArticleView = getLinkedArticleView(linkedArticle);
                // The view's tag records its position in linkedArticles. Example: the third linked
                // article gets tag 2, and its click opens ArticleActivity at index 2 of the same
                // list, so the user can swipe through the others.
                linkedArticleView.setTag(cptLinkedArticle);
                cptLinkedArticle++;

                linkedArticleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // go to article activity
                        Integer cpt = (Integer)v.getTag();
                        ArticleActivity.show(getActivity(), itemDetails.title, itemDetails.linkedArticles, cpt, region);

                    }
                });

                // Set here because getLinkedArticleView inflates without a parent, so the layout's
                // own root params are not applied; rows fill the width and wrap their height.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                linkedArticleView.setLayoutParams(layoutParams);

                articleConnexeView.addView(linkedArticleView);
            }
        }

        Log.d(String.valueOf(item.idItem), "Reload data for idItem: " + this.itemDetails.idItem + ". FINISHED");
    }

    /**
     * Inflates with the application context and no parent. On tablets a single cell layout shows
     * only the title. On phones the layout with an image is chosen when a thumbnail URL is
     * non-empty; the phone rows also show the main tag and load the thumbnail when the layout has
     * an image view.
     */
    private static View getLinkedArticleView(Item linkedArticle) {
        View linkedArticleView;
        if(FranceMasterApplication.isTablet()) {
            int articleCell = R.layout.article_linked_article_cell;
            LayoutInflater tabletteLI = LayoutInflater.from(FranceMasterApplication.getContext());
            linkedArticleView = tabletteLI.inflate(articleCell, null);

            // Title
            TextView articleTextView = linkedArticleView.findViewById(R.id.article_text);
            articleTextView.setText(linkedArticle.title);
        }
        else {
            int idLayoutArticle;
            if(linkedArticle.urlThumbnail != null && linkedArticle.urlThumbnail.length() > 0) {
                idLayoutArticle = R.layout.home_article_with_image;
            } else {
                idLayoutArticle = R.layout.home_article;
            }

            LayoutInflater smartphoneLI = LayoutInflater.from(FranceMasterApplication.getContext());
            linkedArticleView = smartphoneLI.inflate(idLayoutArticle, null);

            TextView articleTextView = (TextView)linkedArticleView.findViewById(R.id.article_text);
            articleTextView.setText(linkedArticle.title);

            // Tag
            TextView titleTextView = (TextView)linkedArticleView.findViewById(R.id.article_tag);
            titleTextView.setText(linkedArticle.mainTag);

            // Picture
            ImageView linkedArticleImageView = (ImageView)linkedArticleView.findViewById(R.id.article_img);
            // Guards against a phone layout that has no article_img view, as may be true for the
            // layout without an image.
            if(linkedArticleImageView != null) {
                if(linkedArticle.urlThumbnail != null && linkedArticle.urlThumbnail.length() > 0) {
                    PicassoImageLoader.INSTANCE.load(linkedArticleImageView.getContext(), linkedArticle.urlThumbnail, linkedArticleImageView);
                }
            }
        }

        return linkedArticleView;
    }

    /*
     * Update view for smartphone
     */
    private void reloadDataSmartphone(final ItemDetails itemDetails) {

        showLoadingView();

        reloadCommon(itemDetails);

        hideLoadingView();
    }

    /*
     * Update view for tablette except listview
     */
    private void reloadDataTablet(final ItemDetails _itemDetails) {

        showLoadingView();

        loadSameTagsItems();
        loadMostReadItems();
        loadMostRecentItems();

        reloadCommon(_itemDetails);

        hideLoadingView();
    }


    /**
     * Called after each list request answers, so it can run while other lists are still null; the
     * adapters get whatever has arrived so far. The layout decides the mode: with no misc list
     * view, all three groups share one list.
     */
    private void reloadListView() {
        if(miscArticleListView == null) {
            // smartphone : both sections "SAME TAGS" and "POPULAR AND RECENTS ARTICLE" have same adapter.
            // They will be displayed in only one listview
            ArticleTagsAdapter adapter = new ArticleTagsAdapter(sameTagsItems, mostReadItems, mostRecentItems);
            sameTagsArticleListView.setAdapter(adapter);

            sameTagsArticleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    if(ArticleFragment.this == null || ArticleFragment.this.getActivity() == null || ArticleFragment.this.getActivity().isFinishing()) {
                        return;
                    }

                    ArticleTagsAdapter.ItemEntry itemEntry = (ArticleTagsAdapter.ItemEntry) sameTagsArticleListView.getItemAtPosition(position);
                    if( itemEntry.item != null && itemEntry.item.get() != null) {
                        Item item = itemEntry.item.get();

                        // Find where item is located
                        ArrayList<Item> listItems = null;
                        int selectedPostion = 0;
                        // The three checks run in order and a later match replaces an earlier one.
                        // An item found in both sameTagsItems and mostReadItems therefore opens
                        // within mostReadItems. An item found in none leaves a null list and
                        // position 0.
                        if(findItem(item,sameTagsItems) != null) {
                            // findItem matches on idItem, while indexOf uses Item.equals to get
                            // the position within the matching list.
                            selectedPostion = sameTagsItems.indexOf(item);
                            listItems = sameTagsItems;
                        }
                        if(findItem(item,mostRecentItems) != null) {
                            selectedPostion = mostRecentItems.indexOf(item);
                            listItems = mostRecentItems;
                        }
                        if(findItem(item,mostReadItems) != null) {
                            selectedPostion = mostReadItems.indexOf(item);
                            listItems = mostReadItems;
                        }

                        // Start article with list of items to be able to swipe to next articles
                        ArticleActivity.show(ArticleFragment.this.getActivity(), itemDetails.mainTag, listItems, selectedPostion, region);
                    }
                }
            });
        } else {
            // tablette : same tags are in listview 1, popular and recents are in listview 2.
            ArticleTagsAdapter adapter = new ArticleTagsAdapter(sameTagsItems, null, null);
            sameTagsArticleListView.setAdapter(adapter);

            ArticleTagsAdapter adapter2 = new ArticleTagsAdapter(null, mostReadItems, mostRecentItems);
            miscArticleListView.setAdapter(adapter2);

            /// when user clicks on item on listview 1
            sameTagsArticleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    if(ArticleFragment.this == null || ArticleFragment.this.getActivity() == null || ArticleFragment.this.getActivity().isFinishing()) {
                        return;
                    }

                    ArticleTagsAdapter.ItemEntry itemEntry = (ArticleTagsAdapter.ItemEntry) sameTagsArticleListView.getItemAtPosition(position);
                    if( itemEntry.item != null && itemEntry.item.get() != null) {
                        Item item = itemEntry.item.get();
                        // This list only holds same-tag items, so the position is taken directly
                        // from sameTagsItems without the search used for the other list.
                        int selectedIndex = sameTagsItems.indexOf(item);
                        ArticleActivity.show(ArticleFragment.this.getActivity(),itemDetails.mainTag, sameTagsItems,selectedIndex, region);
                    }
                }
            });

            /// when user clicks on item on listview 2
            miscArticleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    if(ArticleFragment.this == null || ArticleFragment.this.getActivity() == null || ArticleFragment.this.getActivity().isFinishing()) {
                        return;
                    }

                    ArticleTagsAdapter.ItemEntry itemEntry = (ArticleTagsAdapter.ItemEntry) miscArticleListView.getItemAtPosition(position);
                    if( itemEntry.item != null && itemEntry.item.get() != null) {
                        Item item = itemEntry.item.get();

                        // Find where item is located
                        ArrayList<Item> listItems = null;
                        int selectedPostion = 0;
                        // Same order rule as the phone list: most-read wins over most-recent when
                        // an item is in both.
                        if(findItem(item,mostRecentItems) != null) {
                            selectedPostion = mostRecentItems.indexOf(item);
                            listItems = mostRecentItems;
                        }
                        if(findItem(item,mostReadItems) != null) {
                            selectedPostion = mostReadItems.indexOf(item);
                            listItems = mostReadItems;
                        }

                        // Start article with list of items to be able to swipe to next articles
                        ArticleActivity.show(ArticleFragment.this.getActivity(), itemDetails.mainTag, listItems, selectedPostion, region);
                    }
                }
            });
        }
    }

    /**
     * Builds a Tag from the main tag of the details, stores or updates it in DBManager, and
     * requests 5 articles for it. The result is trimmed to items other than the current one, up to
     * 10. Needs itemDetails to be non-null, which holds because it is only called after details
     * arrive.
     */
    private void loadSameTagsItems() {
        final String TAG_CALLBACK = "loadSameTagsItems";
        Log.d(TAG, TAG_CALLBACK + ". STARTED");

        showLoadingView();

        Tag tag = new Tag();
        tag.isDisplayed = false;
        tag.isEvent = false;
        tag.isTopic = false;
        tag.idRegion = this.region.idRegion;
        tag.name = itemDetails.mainTag;
        tag.url = itemDetails.urlMainTag;
        Tag tagInDb = DBManager.getInstance().insertOrUpdateTag(TAG_CALLBACK, tag, this.region);

        // need update tag
        ObjectStore.getInstance().getListItem(this.region, tagInDb, 5, new ListItemCallback() {
            @Override
            public void onReceivedListItem(ListItem listItem, Tag tag, Region region) {
                Activity activity = getActivity();
                if (activity != null && !activity.isFinishing()) {
                    // The callback reads itemDetails at answer time to drop the article being
                    // shown from its own related list.
                    sameTagsItems = getListItemWithoutItem(listItem.items, itemDetails.idItem, 10);

                    reloadListView();
                    hideLoadingView();
                }
                Log.d(TAG, TAG_CALLBACK + ". FINISHED");
            }

            @Override
            public void onListItemError() {

                // On error the same-tag list stays null, and the adapters are built with whatever
                // other lists have loaded.
                Log.d(TAG_CALLBACK, "ERROR!");

                Activity activity = getActivity();
                if (activity != null && !activity.isFinishing()) {
                    hideLoadingView();
                }
                Log.d(TAG, TAG_CALLBACK + ". FINISHED");
            }
        });
    }

    /**
     * Requests 5 articles from the region's most-read tag supplied by ObjectStore, and keeps at
     * most 4 that are not the current article.
     */
    private void loadMostReadItems() {
        showLoadingView();

        Tag tag = ObjectStore.getInstance().getLesPlusLusTag(TAG, this.region);
        ObjectStore.getInstance().getListItem(this.region, tag, 5, new ListItemCallback() {
            @Override
            public void onReceivedListItem(ListItem listItem, Tag tag, Region region) {
                Activity activity = getActivity();
                if (activity != null && !activity.isFinishing()) {
                    mostReadItems = getListItemWithoutItem(listItem.items, itemDetails.idItem, 4);

                    reloadListView();
                    hideLoadingView();
                }
            }

            @Override
            public void onListItemError() {
                Activity activity = getActivity();
                if (activity != null && !activity.isFinishing()) {
                    hideLoadingView();
                }
            }
        });
    }

    /**
     * Requests 11 articles from the region's home tag; even when the current article is among
     * them, up to 10 remain after it is removed.
     */
    private void loadMostRecentItems() {
        showLoadingView();

        Tag tag = ObjectStore.getInstance().getHomeTag(TAG, this.region);
        ObjectStore.getInstance().getListItem(this.region, tag, 11, new ListItemCallback() {
            @Override
            public void onReceivedListItem(ListItem listItem, Tag tag, Region region) {
                Activity activity = getActivity();
                if (activity != null && !activity.isFinishing()) {
                    mostRecentItems = getListItemWithoutItem(listItem.items, itemDetails.idItem, 10);

                    reloadListView();
                    hideLoadingView();
                }
            }

            @Override
            public void onListItemError() {

                Activity activity = getActivity();
                if (activity != null && !activity.isFinishing()) {
                    hideLoadingView();
                }
            }
        });
    }

    /**
     * Hides the view for null or empty text rather than showing a blank line; a null view is
     * skipped.
     */
    private static void setupTextView(TextView v, String content) {
        if (v != null) {
            if (content == null || content.isEmpty()) {
                v.setVisibility(View.GONE);
            } else {
                v.setText(content);
                v.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The caption for the article's author is made of 1-3 parts:
     * - the author's name.
     * - the article's publication date.
     * - the article's modification date, if any.
     */
    private static String computeAuthorCaption(ItemDetails details) {

        if(details == null) return null;

        StringBuilder builder = new StringBuilder();
        if (details.author != null && !details.author.isEmpty()) {
            builder.append(details.author);
        }
        if (details.publicationDate != null && !details.publicationDate.isEmpty()) {
            if(builder.length() > 0) {
                builder.append(" / publi\u00e9 le ");
            }
            builder.append(details.publicationDate);
        }
        if (details.modificationDate != null && !details.modificationDate.isEmpty()) {
            if(builder.length() > 0) {
                builder.append(" / mis " + '\u00E0' + " jour le ");
            }
            builder.append(details.modificationDate);
        }

        return builder.toString();
    }

    /**
     * Each call must be matched by exactly one hideLoadingView call. The content is made INVISIBLE
     * rather than GONE, so it keeps its place in the layout while the loading view covers it.
     */
    private void showLoadingView() {
        /*
        1. call showLoadingView() for each pending request
        2. call hideLoadingView() when each request finishes
        3. display article content only when nbObjectStoreRequest = 0
         */

        nbObjectStoreRequest++;

        loadingView.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.INVISIBLE);
    }

    private void hideLoadingView()  {
        nbObjectStoreRequest--;

        // Only the drop to exactly zero shows the content. A pending request whose callback skips
        // the hide, as when the activity is finishing, keeps the content hidden.
        if(nbObjectStoreRequest == 0) {
            loadingView.setVisibility(View.INVISIBLE);
            contentView.setVisibility(View.VISIBLE);
        }
    }

    // Find the item in given listItems, return null if not found
    private static Item findItem(Item selectedItem,  ArrayList<Item> listItems) {
        if(listItems != null) {
            for (Item item : listItems) {
                if(item != null && selectedItem != null && item.idItem == selectedItem.idItem) {
                    return item;
                }
            }
        }

        return null;
    }

    /**
     * Grows the font size of the article.
     */
    public void growFontSize() {

        if(bodyWebView == null) return;

        FontSize newFontSize = increaseFont(currentFontSize);
        if(newFontSize == currentFontSize) {
            return;
        }
        currentFontSize = newFontSize;
        reloadWebView(currentFontSize);
    }

    /**
     * Lower the font size of the article.
     */
    public void shrinkFontSize() {

        if(bodyWebView == null) return;

        FontSize newFontSize = decreaseCurrentFont(currentFontSize);
        if(newFontSize == currentFontSize) {
            return;
        }
        currentFontSize = newFontSize;
        reloadWebView(currentFontSize);
    }

    /**
     * Moves one step up the five sizes and stays at XLARGE when already there.
     */
    private static FontSize increaseFont(FontSize size) {
        switch (size) {
            case XSMALL: return (FontSize.SMALL);
            case SMALL: return (FontSize.MEDIUM);
            case MEDIUM: return (FontSize.LARGE);
            case LARGE: return (FontSize.XLARGE);
            case XLARGE: return (FontSize.XLARGE);
        }

        return FontSize.MEDIUM;
    }

    /**
     * Moves one step down and stays at XSMALL when already there.
     */
    private static FontSize decreaseCurrentFont(FontSize size) {
        switch(size) {
            case XSMALL: return (FontSize.XSMALL);
            case SMALL: return (FontSize.XSMALL);
            case MEDIUM: return (FontSize.SMALL);
            case LARGE: return (FontSize.MEDIUM);
            case XLARGE: return (FontSize.LARGE);
        }

        return FontSize.MEDIUM;
    }

    /**
     * Groups the five steps into the three WebView TextSize values: the two smallest become
     * SMALLER, MEDIUM stays NORMAL and the two largest become LARGER.
     */
    private static WebSettings.TextSize fontSizeToTextSize(FontSize size) {
        switch(size) {
            case XSMALL: return (WebSettings.TextSize.SMALLER);
            case SMALL: return (WebSettings.TextSize.SMALLER);
            case MEDIUM: return (WebSettings.TextSize.NORMAL);
            case LARGE: return (WebSettings.TextSize.LARGER);
            case XLARGE: return (WebSettings.TextSize.LARGER);
        }
        return WebSettings.TextSize.NORMAL;
    }

    /**
     * Sends a local broadcast with the action "BROADCAST_FILTER", carrying the article id and its
     * share URL. Receivers must register for that action with LocalBroadcastManager in the same
     * process. Nothing is sent when the share URL is null or the fragment has no activity.
     */
    private void notifyItemDetailsUpdated(){
        if(getActivity() != null) {
            if(itemDetails.urlPartage != null){
                Log.d(TAG, "Broadcasting message");
                Intent intent = new Intent("BROADCAST_FILTER");
                intent.putExtra("ARTICLE_ID", itemDetails.idItem);
                intent.putExtra("ARTICLE_URL_PARTAGE",itemDetails.urlPartage);
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
            } else {
                Log.d(TAG, "Nothing to broadcast because url partage is null");
            }
        } else {
            Log.d(TAG, "Can't broadcast because activity is null");
        }
    }
    /**
     * Returns a list of at most maxCount elements from list items. The returned list doesn't contain
     * idArticle -- which is the id of the article currently being displayed.
     */
    private static ArrayList<Item> getListItemWithoutItem(ArrayList<Item> items, int idArticle, int maxCount) {

        ArrayList<Item> listItemWithoutItem = new ArrayList<>();

        for(Item item: items) {
            if(listItemWithoutItem.size() == maxCount) {
                break;
            }
            if(item.idItem != idArticle) {
                listItemWithoutItem.add(item);
            }
        }

        return listItemWithoutItem;
    }

}
