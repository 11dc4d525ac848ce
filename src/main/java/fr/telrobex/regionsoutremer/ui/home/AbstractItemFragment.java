/*
 * Base fragment for a region feed that loads a paged item list for a region and tag and, on the
 * home tag, a news question, then hands both to the subclass through load. requestDatas asks
 * ObjectStore for occurs × 15 items and, on the first home page only, for the question.
 * onReceivedListItem and onReceveidActuQuestion store the answers and call loadItems, which
 * rebuilds the article list, calls load and stops the loaders. onListEnded adds one page at a time
 * up to MAX_OCCURS, while refresh reloads the pages already shown. Item clicks open the matching
 * screen and mark the item as read.
 */
package fr.telrobex.regionsoutremer.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import fr.telrobex.regionsoutremer.FranceMasterApplication;
import fr.telrobex.regionsoutremer.R;
import fr.telrobex.regionsoutremer.backend.DBManager;
import fr.telrobex.regionsoutremer.backend.ObjectStore;
import fr.telrobex.regionsoutremer.backend.callback.ActuQuestionCallback;
import fr.telrobex.regionsoutremer.backend.callback.ListItemCallback;
import fr.telrobex.regionsoutremer.backend.model.ActuQuestion;
import fr.telrobex.regionsoutremer.backend.model.Item;
import fr.telrobex.regionsoutremer.backend.model.ListItem;
import fr.telrobex.regionsoutremer.backend.model.Region;
import fr.telrobex.regionsoutremer.backend.model.Tag;
import fr.telrobex.regionsoutremer.backend.model.Video;
import fr.telrobex.regionsoutremer.backend.utils.preferences.FTVSharedPreference;
import fr.telrobex.regionsoutremer.ui.FTVActivity;
import fr.telrobex.regionsoutremer.ui.FTVRegionFragment;
import fr.telrobex.regionsoutremer.ui.article.ArticleActivity;
import fr.telrobex.regionsoutremer.ui.event.EventActivity;
import fr.telrobex.regionsoutremer.ui.newsquestion.NewsQuestionActivity;
import fr.telrobex.regionsoutremer.ui.socialnetworks.twitter.TwitterActivity;
import fr.telrobex.regionsoutremer.ui.socialnetworks.twitter.reply.OnReplyListener;
import fr.telrobex.regionsoutremer.ui.socialnetworks.twitter.reply.TwitterReplyDialogFragment;
import fr.telrobex.regionsoutremer.ui.socialnetworks.twitter.retweet.OnRetweetListener;
import fr.telrobex.regionsoutremer.ui.socialnetworks.twitter.retweet.TwitterRetweetDialogFragment;
import fr.telrobex.regionsoutremer.ui.utils.endless.EndlessListener;
import fr.telrobex.regionsoutremer.ui.utils.listeners.OnItemClickedListener;
import fr.telrobex.regionsoutremer.ui.utils.listeners.OnQuestionClickedListener;
import fr.telrobex.regionsoutremer.ui.video.VideoPlayerActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import twitter4j.Status;

public abstract class AbstractItemFragment extends FTVRegionFragment implements OnItemClickedListener, OnQuestionClickedListener, OnReplyListener, OnRetweetListener, EndlessListener, ListItemCallback, ActuQuestionCallback {

    /**
     * Cap on the 15-item pages that onListEnded may ask for, so scrolling stops requesting at 60
     * items.
     */
    protected static final int MAX_OCCURS = 4;
    private static final String TAG = "AbstractItemFragment";
    /**
     * Request code passed to the Twitter login screen when a retweet or reply is tried without a
     * logged-in user.
     */
    private static final int TWITTER_LOGIN_REQUEST_CODE = 1000;

    protected Region region;
    protected Tag tag;
    protected ActuQuestion actuQuestion;
    protected ListItem listItem;
    protected Item articleMea;
    /**
     * Set false on creation and true when update switches to another tag.
     */
    protected boolean isNewTag;

    /**
     * Article items of the current list, the MEA item first when it is an article; ArticleActivity
     * receives this list so the user can page through articles.
     */
    protected List<Item> articles = new ArrayList<>();

    protected View rootView;
    protected View loader;

    /**
     * Set once a non-empty item list has arrived for the current request; onListItemError shows
     * the empty state only while it is false.
     */
    protected boolean isItemDownloaded = false;
    /**
     * True once the question has arrived, or from the start when no question is requested (a tag
     * other than home, or a page after the first).
     */
    protected boolean isQADownloaded = false;
    protected boolean isLoading = false;
    /**
     * Count of non-null list responses, reset to zero after each getListItem call.
     */
    protected int nbTimeDataReceived;
    /**
     * Number of 15-item pages requested; onReceivedListItem recomputes it from the size of each
     * list received.
     */
    protected int dataOccurs = 1;
    /**
     * Set when a page after the first comes back empty; it blocks further onListEnded requests and
     * makes later list responses be dropped through unload.
     */
    protected boolean isMaxOccursAcheived = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // The region and tag are looked up by the names in the arguments; a null tag is replaced
        // by the home tag in requestDatas.
        String regionName = args.getString("region");
        String tagName = args.getString("tag");
        region = DBManager.getInstance().fetchRegion("tag", regionName);
        tag = DBManager.getInstance().fetchTag(
                TAG,
                tagName,
                region
        );
        isNewTag = false;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The shared container holds the subclass view and the loader view; rootView keeps its own
        // layout params when added.
        FrameLayout layout = (FrameLayout) inflater.inflate(R.layout.home_region_container, null);
        rootView = createView(inflater, container, savedInstanceState);
        layout.addView(rootView, rootView.getLayoutParams());
        loader = layout.findViewById(R.id.home_loader);
        return layout;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // First load, starting from one page with the question and list cleared.
        requestDatas();
    }

    protected abstract View createView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);

    protected void startLoader() {
        Log.d(TAG + ":" + region.idRegion, "Start Loader");
        // The full-screen loader, which hides rootView, is shown only for the first page; later
        // pages use only the subclass item loader so the list already shown stays visible.
        if ((dataOccurs == 1) && !isMaxOccursAcheived){
            startMainLoader();
        }
        startItemLoader();
    }

    protected void stopLoader(){
        Log.d(TAG + ":" + region.idRegion, "Stop Loader");
        if ((dataOccurs == 1) && !isMaxOccursAcheived) {
            stopMainLoader();
        }
        stopItemLoader();
    }

    protected void startMainLoader(){
        rootView.setVisibility(View.GONE);
        loader.setVisibility(View.VISIBLE);
    }

    protected void stopMainLoader(){
        rootView.setVisibility(View.VISIBLE);
        loader.setVisibility(View.GONE);
    }

    protected abstract void startItemLoader();

    protected abstract void stopItemLoader();

    protected void requestDatas() {
        dataOccurs = 1;
        isMaxOccursAcheived = false;
        // Clearing listItem makes the next response replace the feed whatever it holds, since
        // shouldRefresh is true for a null listItem.
        listItem = null;
        actuQuestion = null;
        requestDatas(1);
    }

    protected void requestDatas(int occurs) {
        Log.d(TAG + ":" + region.idRegion, "requestDatas for occur " + occurs);
        startLoader();

        boolean homeTag = true;
        // A null tag falls back to the home tag; only the home tag gets the news question.
        if(tag == null){
            tag = DBManager.getInstance().fetchTag(
                    TAG + ":" + region.idRegion,
                    "home",
                    region
            );
        } else {
            homeTag = tag.name.equals("home");
        }

        isItemDownloaded = false;
        // The question is fetched only for the home tag's first page, so every other case marks it
        // as already there. Example: home tag with dataOccurs 2 gives true and no question
        // request.
        isQADownloaded = !homeTag || (dataOccurs > 1);
        // One request covers all pages loaded so far: occurs 3 asks for 45 items, not just the
        // third page.
        ObjectStore.getInstance().getListItem(TAG + "-ListItem:" + region.idRegion, region, tag, occurs * 15, this);
        nbTimeDataReceived = 0;
        if (homeTag && (dataOccurs == 1)) {
            ObjectStore.getInstance().getActuQuestion(TAG + "-ActuQuestion:" + region.idRegion, region, this);
        }
    }

    /**
     * Stops both loaders and forgets the list and question, so the next response is treated as a
     * new feed.
     */
    private void unload() {
        stopLoader();
        isItemDownloaded = false;
        listItem = null;
        isQADownloaded = false;
        actuQuestion = null;
    }

    @Override
    public void update(Tag tag) {
        // Only a different tag name triggers a reload from page one; the current tag's name is
        // read first, so this.tag must be set.
        if(tag != null && !this.tag.name.equals(tag.name)) {
            displayFeed();
            isNewTag = true;
            this.tag = DBManager.getInstance().fetchTag(
                    TAG,
                    tag.name,
                    region
            );
            requestDatas();
        }
    }

    @Override
    public void refresh(RefreshListener refreshListener) {
        // Without a region no request can be built, so the refresh is dropped and the listener is
        // never told it started.
        if(region == null){
            return;
        }
        this.refreshListener = refreshListener;
        boolean homeTag = true;
        if(tag == null){
            tag = DBManager.getInstance().fetchTag(
                    TAG,
                    "home",
                    region
            );
        } else {
            homeTag = tag.name.equals("home");
        }

        isItemDownloaded = false;
        // Unlike requestDatas, the list and dataOccurs are kept, so a refresh reloads as many
        // pages as are shown: with 2 pages loaded it asks for 30 items and skips the question.
        isQADownloaded = !homeTag || (dataOccurs > 1);
        isMaxOccursAcheived = false;
        if(this.refreshListener != null){
            this.refreshListener.onRefreshStarted();
        }
        ObjectStore.getInstance().getListItem(TAG + "-ListItem:" + region.idRegion, region, tag, dataOccurs * 15, this);
        nbTimeDataReceived = 0;
        if (homeTag && (dataOccurs == 1)) {
            ObjectStore.getInstance().getActuQuestion(TAG + "-ActuQuestion:" + region.idRegion, region, this);
        }
    }

    private void loadItems() {
        // Rebuilt from scratch on each load so the article pager matches the list just received.
        articles = new ArrayList<>();
        if (listItem.itemMEA != null && listItem.itemMEA.type == Item.NewsItemType.ARTICLE) {
            articles.add(listItem.itemMEA);
        }
        for (Item item : listItem.items) {
            if (item.type == Item.NewsItemType.ARTICLE) {
                articles.add(item);
            }
        }
        load(tag, region, listItem, actuQuestion);
        stopLoader();
        if(refreshListener != null){
            refreshListener.onRefreshFinished();
        }
    }

    @Override
    public void onListEnded(){
        // Asks for one more page while under MAX_OCCURS and no empty page has ended the list.
        // Example: dataOccurs 3 leads to requestDatas(4) for 60 items; at 4 nothing more is asked.
        if(dataOccurs + 1 <= MAX_OCCURS && !isMaxOccursAcheived){
            Log.d(TAG + ":" + region.idRegion, "Load data for occurs " + dataOccurs);
            // The pre-increment stores the new page count before the request, so requestDatas(int)
            // sees dataOccurs above 1 and skips the question.
            requestDatas(++dataOccurs);
        }
    }

    @Override
    public void onItemClicked(Item item) {
        if(item == null || item.type == null){
            return;
        }
        // Offline, an item opens only if it was read before.
        if(FranceMasterApplication.checkConnectionStatus() || FTVSharedPreference.isAlreadyRead(item.idItem)){
            Log.d(TAG + ":" + region.idRegion, "Connection is OK or the article is already read");
            switch (item.type) {
                case ARTICLE:
                    Log.d(TAG + ":" + region.idRegion, "Item with id=" + item.idItem + " is ARTICLE");
                    // An article missing from the list built by loadItems opens nothing and shows
                    // no message.
                    if (articles.contains(item)) {
                        int newArticleIndex = findPositionOfArticleWithOnlyArticlesElements(item);
                        if (newArticleIndex >= 0) {
                            ArticleActivity.show(getActivity(), null, articles, newArticleIndex, region);
                        } else {
                            Toast.makeText(getActivity(), R.string.article_not_contained, Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                case VIDEO:
                    Log.d(TAG + ":" + region.idRegion, "Item with id=" + item.idItem + " is VIDEO");
                    try {
                        FTVActivity.Companion.pauseAudioService();
                        // A VIDEO item that is not a Video instance only logs the cast failure and
                        // opens nothing.
                        Video video = (Video) item;
                        VideoPlayerActivity.Companion.show(getActivity(),
                                video.urlRessource,
                                video.idSiVideo,
                                video.uiLevel1,
                                video.uiLevel2,
                                video.uiLevel3,
                                video.uiLevel4,
                                video.uiLevel5,
                                video.videoName
                        );
                    } catch (ClassCastException e) {
                        Log.d(TAG + ":" + region.idRegion, e.toString());
                    }
                    break;
                case EVENT:
                    Log.d(TAG + ":" + region.idRegion, "Item with id=" + item.idItem + " is EVENT");
                    Tag tag;
                    // With no main tag, a tag used only for this screen is built from the item's
                    // title and URL, flagged as an event and not displayed.
                    if(item.mainTag == null || item.mainTag.length() == 0){
                        tag = new Tag();
                        tag.isDisplayed = false;
                        tag.isEvent = true;
                        tag.isTopic = false;
                        tag.idRegion = region.idRegion;
                        tag.name = item.title;
                        tag.url = item.urlRessource;
                    } else {
                        tag = DBManager.getInstance().fetchTag(TAG + ":" + region.idRegion, item.mainTag, region);
                    }
                    EventActivity.show(getActivity(), region, tag);
                    break;
                // LIVE falls through to EXTERN: both open the item's URL in WebViewLoaderActivity
                // under the "url" extra.
                case LIVE:
                case EXTERN:
                    Log.d(TAG + ":" + region.idRegion, "Item with id=" + item.idItem + " is EXTERN");
                    Intent intent = new Intent(getActivity(), WebViewLoaderActivity.class);
                    intent.putExtra("url", item.urlRessource);
                    getActivity().startActivity(intent);
                    break;
                case UNKNOWN:
                    Log.d(TAG + ":" + region.idRegion, "Item with id=" + item.idItem + " is UNKNOWN");
                    break;
            }
            // Every handled type, UNKNOWN and skipped articles included, is stored as read with
            // the current time, which lets it open offline later.
            FTVSharedPreference.addItem(item.idItem, new Date());
        } else {
            Log.d(TAG + ":" + region.idRegion, "Connection is NOT OK or the article is not read yet");
            // The connection message needs the hosting FTVActivity, so it is shown only while the
            // fragment is attached.
            if(isAdded()){
                ((FTVActivity) getActivity()).showConnectionStatus();
            }
        }
    }

    /**
     * Since the article MEA item can be also an article, we want to open only the list of
     * items which are ARTICLE.
     * We need to find the position of the selected item in this filtered list, to display the article
     * relevant.
     *
     * @param selectedArticle The article that must be opened.
     * @return The position of the article. -1 if not found.
     */
    private int findPositionOfArticleWithOnlyArticlesElements(Item selectedArticle) {
        List<Item> articlesOnly = new ArrayList<>();
        for(Item article : articles){
            if(article.type == Item.NewsItemType.ARTICLE){
                articlesOnly.add(article);
            }
        }
        // indexOf matches the selected item by equals within the filtered list.
        return articlesOnly.indexOf(selectedArticle);
    }

    protected abstract void load(Tag tag, Region region, ListItem listItem, ActuQuestion actuQuestion);

    @Override
    public void onQuestionClicked(ActuQuestion question) {
        // Offline, the question screen opens only if a stored answer exists for this question and
        // isMoreThanOneDay is false for it.
        if(FranceMasterApplication.checkConnectionStatus() ||
                (FTVSharedPreference.getAnswerAt(question.idQuestion) != null && !FTVSharedPreference.isMoreThanOneDay(question.idQuestion))){
            NewsQuestionActivity.show(getActivity(), region.idRegion);
        } else {
            if(isAdded()){
                ((FTVActivity) getActivity()).showConnectionStatus();
            }
        }
    }

    @Override
    public void onRetweet(Status tweet) {
        // Without a Twitter login the user gets a message and the login screen, started for a
        // result with TWITTER_LOGIN_REQUEST_CODE.
        if (!FTVSharedPreference.isLoginAtTwitter()) {
            Toast.makeText(getActivity(), R.string.twitter_no_logged_user, Toast.LENGTH_SHORT).show();
            TwitterActivity.showForLoginForResult(getActivity(), TWITTER_LOGIN_REQUEST_CODE);
        } else {
            TwitterRetweetDialogFragment
                    .newInstance(tweet.getId())
                    .show(getChildFragmentManager(), "Twitter Retweet");
        }
    }

    @Override
    public void onReply(Status tweet) {
        // Same login check as onRetweet before the reply dialog opens for the tweet's id.
        if (!FTVSharedPreference.isLoginAtTwitter()) {
            Toast.makeText(getActivity(), R.string.twitter_no_logged_user, Toast.LENGTH_SHORT).show();
            TwitterActivity.showForLoginForResult(getActivity(), TWITTER_LOGIN_REQUEST_CODE);
        } else {
            TwitterReplyDialogFragment
                    .newInstance(tweet.getId())
                    .show(getChildFragmentManager(), "Twitter Reply");
        }
    }

    protected abstract void displayFeed();

    protected abstract void displayNoFeed();

    //Object store callbacks
    @Override
    public void onReceivedListItem(ListItem receivedListItem, Tag tag, Region region) {
        Log.i(TAG, "received list item : " + receivedListItem);
        if(receivedListItem != null){
            nbTimeDataReceived++;
            Log.d(TAG + ":" + region.idRegion, "nb time : " + nbTimeDataReceived);
            // Once an empty page has ended the list, any later response is dropped and the state
            // cleared by unload.
            if(isMaxOccursAcheived){
                unload();
                return;
            }
            if(receivedListItem.items != null && receivedListItem.items.size() > 0){
                isItemDownloaded = true;
                // Page count derived from the items received at 15 per page: 30 items give 31 / 15
                // = 2, 44 give 3, and 13 give 0, raised to 1 below.
                dataOccurs = (receivedListItem.items.size() + 1) / 15;
                if(dataOccurs == 0){
                    dataOccurs = 1;
                }
                // The feed is redrawn when nothing is shown yet, when the new list is longer, or
                // when its first item's id differs; a list no longer than the current one with the
                // same first item is not redrawn.
                boolean shouldRefresh = (listItem == null)
                        || (listItem.items.size() < receivedListItem.items.size())
                        || (listItem.items.size() >= receivedListItem.items.size() && listItem.items.get(0).idItem != receivedListItem.items.get(0).idItem);
                if(listItem == null || shouldRefresh){
                    listItem = receivedListItem;
                    loadItems();
                }
            } else {
                isItemDownloaded = false;
                // An empty page after the first marks the end. dataOccurs goes back to the pages
                // loaded, and the flag stops onListEnded from asking again.
                if (dataOccurs > 1) {
                    isMaxOccursAcheived = true;
                    dataOccurs = dataOccurs - 1;
                }
            }
        } else {
            // A null list stops the loaders and clears the question. Items already shown are kept.
            ListItem shownListItem = listItem;
            unload();
            if(shownListItem == null){
                displayNoFeed();
            } else {
                listItem = shownListItem;
                isItemDownloaded = true;
                loadItems();
            }
        }
    }

    @Override
    public void onReceveidActuQuestion(ActuQuestion question, Region region) {
        actuQuestion = question;
        isQADownloaded = true;
        // If the list is already here the feed is drawn again so load receives the question;
        // otherwise the list response draws it later.
        if (isItemDownloaded && listItem != null) {
            Log.d(TAG + ":" + region.idRegion, "Calling loadItems with nbItems:" + listItem.items.size());
            loadItems();
        }
    }

    @Override
    public void onActuQuestionError() {
    }

    @Override
    public void onListItemError() {
        // The empty state appears only when no list arrived for this request; a list already drawn
        // stays on screen.
        if(!isItemDownloaded){
            unload();
            displayNoFeed();
        }
        // The refresh listener is told the refresh ended even on error, so its indicator does not
        // stay on.
        if(refreshListener != null){
            refreshListener.onRefreshFinished();
        }
        // The connection message is shown only when the error comes with no connection and the
        // fragment is still attached.
        if(isAdded() && !FranceMasterApplication.checkConnectionStatus()){
            ((FTVActivity) getActivity()).showConnectionStatus();
        }
    }
}
