/*
 * Fragment for a region event screen that splits loaded items into articles and videos, shows them
 * in a portrait or landscape layout, and adds a tweet list. load either hands the list item to
 * loadEvent or shows the no-feed view; loadEvent picks loadPortrait or loadLandscape by
 * orientation and starts the tweet list once. The list view fields survive between loads, so later
 * loads reuse the same adapters unless the inherited isNewTag flag is set or the adapter type
 * differs. The start and stop loader methods toggle the loading row of whichever lists exist and
 * keep the inherited loader view hidden.
 */
package fr.telrobex.regionsoutremer.ui.event.large;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import fr.telrobex.regionsoutremer.FranceMasterApplication;
import fr.telrobex.regionsoutremer.R;
import fr.telrobex.regionsoutremer.backend.model.ActuQuestion;
import fr.telrobex.regionsoutremer.backend.model.Article;
import fr.telrobex.regionsoutremer.backend.model.Item;
import fr.telrobex.regionsoutremer.backend.model.ListItem;
import fr.telrobex.regionsoutremer.backend.model.Region;
import fr.telrobex.regionsoutremer.backend.model.Tag;
import fr.telrobex.regionsoutremer.backend.model.Video;
import fr.telrobex.regionsoutremer.ui.event.AbstractEventFragment;
import fr.telrobex.regionsoutremer.ui.event.large.landscape.ArticleEndlessListView;
import fr.telrobex.regionsoutremer.ui.event.large.landscape.EventArticleAdapter;
import fr.telrobex.regionsoutremer.ui.event.large.landscape.EventArticleFeedAdapter;
import fr.telrobex.regionsoutremer.ui.event.large.portrait.EventLargeAdapter;
import fr.telrobex.regionsoutremer.ui.socialnetworks.twitter.timeline.TwitterStatusAdapter;
import fr.telrobex.regionsoutremer.ui.socialnetworks.twitter.timeline.TwitterStatusEndlessListView;

import java.util.ArrayList;
import java.util.List;

import twitter4j.Status;

/**
 * Home event fragment
 */

public class EventLargeFragment extends AbstractEventFragment {
    /**
     * Set only by the landscape layout; portrait sets it to null.
     */
    private ArticleEndlessListView listArticles;
    /**
     * In portrait this is the main list under the home_event_article_list id; in landscape it is
     * the right-hand feed under home_event_feed_list.
     */
    private ArticleFeedEndlessListView listArticleFeed;
    private TwitterStatusEndlessListView listTweets;
    private View viewNoFeed;

    /**
     * Stores the region uri and tag under the "region" and "tag" keys of the arguments bundle.
     */
    public static EventLargeFragment newInstance(String uri, String szTag) {

        EventLargeFragment eventLargeFragment = new EventLargeFragment();
        Bundle bundle = new Bundle();

        bundle.putString("region", uri);
        bundle.putString("tag", szTag);

        eventLargeFragment.setArguments(bundle);

        return eventLargeFragment;
    }

    @Override
    protected ViewGroup createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        return (ViewGroup)inflater.inflate(R.layout.home_event_region, container, false);
    }

    @Override
    protected void load(Tag tagDetail, Region region, ListItem listItem, ActuQuestion question) {
        // A null list item leaves nothing to show, so the no-feed view replaces the lists.
        if (listItem != null) {
            loadEvent(listItem.description, listItem.itemMEA, listItem.items);
        } else {
            displayNoFeed();
        }
    }

    private void initStatuses() {
        // Starts with an empty adapter; loadStatuses later passes fetched statuses to this list's
        // addNewData.
        listTweets = (TwitterStatusEndlessListView) rootView.findViewById(R.id.home_event_twitter_list);
        listTweets.setVisibility(View.VISIBLE);
        listTweets.setVerticalScrollBarEnabled(false);
        listTweets.setAdapter(new TwitterStatusAdapter(new ArrayList<Status>(), this, this));
        requestStatuses();
    }

    @Override
    protected void loadStatuses(List<Status> statuses) {
        // listTweets is set only by initStatuses, so this needs loadEvent to have run at least
        // once.
        listTweets.addNewData(statuses);
    }

    private void loadPortrait(String event, Item itemMEA, List<Article> articles, List<Video> videos) {

        // Views are looked up once, on the first portrait load; listArticles is set to null
        // because portrait uses only the single feed list, and the loader methods check it for
        // null.
        if (listArticleFeed == null) {
            listArticles = null;
            listArticleFeed = (ArticleFeedEndlessListView) rootView.findViewById(R.id.home_event_article_list);
            viewNoFeed = rootView.findViewById(R.id.home_no_feed);

            viewNoFeed.setVisibility(View.GONE);

            listArticleFeed.setVisibility(View.VISIBLE);

            listArticleFeed.setListener(this);

            listArticleFeed.setVerticalScrollBarEnabled(false);
        }

        // A new EventLargeAdapter is made when none exists, when the current adapter is of another
        // type, or when the tag changed; otherwise addNewData replaces the existing adapter's
        // lists.
        if (listArticleFeed.getAdapter() == null || !(listArticleFeed.getAdapter() instanceof EventLargeAdapter) || isNewTag) {
            listArticleFeed.setAdapter(new EventLargeAdapter(event, itemMEA, articles, videos, this));
        } else {
            listArticleFeed.addNewData(articles, videos);
        }
    }

    private void loadLandscape(String event, Article itemMEA, List<Article> articles, List<Video> videos) {

        // Views are rebound when either list is missing or the tag changed; the transparent footer
        // is visible only when there are videos, and INVISIBLE keeps its space in the layout.
        if (listArticles == null || listArticleFeed == null || isNewTag) {
            listArticles = (ArticleEndlessListView) rootView.findViewById(R.id.home_event_article_list);
            listArticleFeed = (ArticleFeedEndlessListView) rootView.findViewById(R.id.home_event_feed_list);
            viewNoFeed = rootView.findViewById(R.id.home_no_feed);

            View transparentFooter = rootView.findViewById(R.id.home_event_feed_list_video);
            if (videos.size() == 0) {
                transparentFooter.setVisibility(View.INVISIBLE);
            } else {
                transparentFooter.setVisibility(View.VISIBLE);
            }

            viewNoFeed.setVisibility(View.GONE);

            listArticles.setVisibility(View.VISIBLE);
            listArticleFeed.setVisibility(View.VISIBLE);

            listArticles.setListener(this);
            listArticleFeed.setListener(this);

            listArticles.setVerticalScrollBarEnabled(false);
            listArticleFeed.setVerticalScrollBarEnabled(false);
        }

        // Articles are split in groups of three: two go to the left list, one to the right feed
        List<Article> sublistArticleLeft = new ArrayList<Article>();
        List<Article> sublistArticleRight = new ArrayList<Article>();
        // With 7 articles, i=0 sends 0 and 1 left and 2 right, and i=3 sends 3 and 4 left and 5
        // right. i=6 sends 6 left while j reaches 8, so nothing goes right, leaving 5 on the left
        // and 2 on the right.
        for (int i = 0; i < articles.size(); i += 3) {
            int j = i;
            while (j < i + 2) {
                if (j < articles.size()) {
                    sublistArticleLeft.add(articles.get(j));
                }
                j++;
            }
            if (j < articles.size()) {
                sublistArticleRight.add(articles.get(j));
            }
        }

        // Both adapters are recreated together when the left list has none and the feed lacks an
        // EventArticleFeedAdapter, or when the tag changed; otherwise the new sublists go to the
        // existing adapters.
        if ((listArticles.getAdapter() == null && (listArticleFeed.getAdapter() == null || !(listArticleFeed.getAdapter() instanceof EventArticleFeedAdapter))) || isNewTag) {
            listArticles.setAdapter(new EventArticleAdapter(event, itemMEA, sublistArticleLeft, this));
            listArticleFeed.setAdapter(new EventArticleFeedAdapter(sublistArticleRight, videos, this));
        } else {
            listArticles.addNewData(sublistArticleLeft);
            listArticleFeed.addNewData(sublistArticleRight, videos);
        }
    }

    private void loadEvent(String event, Item itemMEA, List<Item> items) {

        Log.d("EventLargeFragment", "items size : " + items.size());

        List<Article> articles = new ArrayList<Article>();
        List<Video> videos = new ArrayList<Video>();
        for (Item item : items) {
            Log.d("EventLargeFragment", "item title : " + item.title);
            Log.d("EventLargeFragment", "item type : " + item.type);
            // An item is kept only when its type value and its runtime class agree; everything
            // else, including other item types, is dropped.
            if (item.type == Item.NewsItemType.ARTICLE && item instanceof Article) {
                articles.add((Article) item);
            } else if (item.type == Item.NewsItemType.VIDEO && item instanceof Video) {
                videos.add((Video) item);
            }
        }

        Article article = null;
        // The highlighted item is copied into a new Article so that both layouts receive an
        // Article; a null item stays null.
        if (itemMEA != null) {
            article = new Article(Integer.valueOf(itemMEA.idItem), itemMEA.title, itemMEA.description, itemMEA.urlThumbnail, itemMEA.urlRessource, itemMEA.mainTag, itemMEA.urlPicto, itemMEA.type);
        }

        if (FranceMasterApplication.isLandscape()) {
            loadLandscape(event, article, articles, videos);
        } else {
            loadPortrait(event, article, articles, videos);
        }

        // The tweet list is set up only once; later loads leave it as it is.
        if (listTweets == null) {
            initStatuses();
        }
    }

    @Override
    protected void displayNoFeed() {
        // Looks up views by id instead of using the fields, because load can call this before any
        // load has bound them; each lookup is null-checked. Landscape also hides the right feed
        // list.
        if (FranceMasterApplication.isLandscape()) {
            ListView listArticles = (ListView) rootView.findViewById(R.id.home_event_article_list);
            ListView listVideos = (ListView) rootView.findViewById(R.id.home_event_feed_list);
            ListView listTweets = (ListView) rootView.findViewById(R.id.home_event_twitter_list);
            View viewNoEvent = rootView.findViewById(R.id.home_no_feed);

            if (viewNoEvent != null) {
                viewNoEvent.setVisibility(View.VISIBLE);
            }

            if (listArticles != null) {
                listArticles.setVisibility(View.GONE);
            }

            if (listVideos != null) {
                listVideos.setVisibility(View.GONE);
            }

            if (listTweets!= null) {
                listTweets.setVisibility(View.GONE);
            }
        } else {
            ListView listArticles = (ListView) rootView.findViewById(R.id.home_event_article_list);
            ListView listTweets = (ListView) rootView.findViewById(R.id.home_event_twitter_list);
            View viewNoEvent = rootView.findViewById(R.id.home_no_feed);

            if (viewNoEvent != null) {
                viewNoEvent.setVisibility(View.VISIBLE);
            }

            if (listArticles != null) {
                listArticles.setVisibility(View.GONE);
            }

            if (listTweets!= null) {
                listTweets.setVisibility(View.GONE);
            }
        }

        // The inherited loader view is hidden in every case.
        if (loader != null) {
            loader.setVisibility(View.GONE);
        }
    }

    @Override
    protected void startItemLoader() {
        // Each list is null-checked because the fields are set only by the first load, and
        // listArticles stays null in portrait.
        if (listArticles != null) {
            listArticles.startLoading();
        }

        if (listArticleFeed != null) {
            listArticleFeed.startLoading();
        }

        if (loader != null) {
            loader.setVisibility(View.GONE);
        }
    }

    @Override
    protected void stopItemLoader() {
        if (listArticles != null) {
            listArticles.stopLoading();
        }
        if (listArticleFeed != null) {
            listArticleFeed.stopLoading();
        }

        if (loader != null) {
            loader.setVisibility(View.GONE);
        }
    }

    @Override
    protected void startTwitterLoading() {
        // listTweets stays null until loadEvent has run initStatuses.
        if (listTweets != null) {
            listTweets.startLoading();
        }

        if (loader != null) {
            loader.setVisibility(View.GONE);
        }
    }

    @Override
    protected void stopTwitterLoading() {
        if (listTweets != null) {
            listTweets.stopLoading();
        }

        if (loader != null) {
            loader.setVisibility(View.GONE);
        }
    }

    @Override
    protected void displayFeed() {

    }
}
