/*
 * Runs the phone home screen of one region, optionally filtered by a tag. For the home tag, or no
 * tag, a HomeTask fetches the featured article, list, question, weather and live data, and
 * onHomeLoaded builds a HomeItemAdapter and pushes the header data into it. For other tags, the
 * action bar shows the tag name and the superclass request runs. load() then picks the featured
 * item and hands the rest to a HomeItemAdapter or a NewsFeedAdapter. Reaching the end of the list
 * fetches further pages with LoadArticlesTasks, and pull to refresh runs the request again.
 */
package fr.telrobex.regionsoutremer.ui.home.normal;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import fr.telrobex.regionsoutremer.FranceMasterApplication;
import fr.telrobex.regionsoutremer.R;
import fr.telrobex.regionsoutremer.backend.model.ActuQuestion;
import fr.telrobex.regionsoutremer.backend.model.Item;
import fr.telrobex.regionsoutremer.backend.model.ListItem;
import fr.telrobex.regionsoutremer.backend.model.Live;
import fr.telrobex.regionsoutremer.backend.model.LiveInfo;
import fr.telrobex.regionsoutremer.backend.model.MeteoHome;
import fr.telrobex.regionsoutremer.backend.model.Newscast;
import fr.telrobex.regionsoutremer.backend.model.Region;
import fr.telrobex.regionsoutremer.backend.model.Tag;
import fr.telrobex.regionsoutremer.backend.tasks.HomeTask;
import fr.telrobex.regionsoutremer.backend.tasks.LoadArticlesTasks;
import fr.telrobex.regionsoutremer.backend.utils.preferences.FTVSharedPreference;
import fr.telrobex.regionsoutremer.ui.home.AbstractHomeRegionFragment;
import fr.telrobex.regionsoutremer.ui.newsfeed.normal.NewsFeedAdapter;
import fr.telrobex.regionsoutremer.ui.utils.endless.ItemEndlessListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HomeRegionNormalFragment extends AbstractHomeRegionFragment implements HomeTask.HomeTaskCallBack, LoadArticlesTasks.LoadArticlesTasksCallBack {

    private static final String TAG = HomeRegionNormalFragment.class.toString();

    /**
     * Region and tag go into the arguments bundle, which Android restores when it re-creates the
     * fragment, unlike constructor parameters.
     */
    public static HomeRegionNormalFragment newInstance(String region, String tag) {
        HomeRegionNormalFragment fragment = new HomeRegionNormalFragment();

        Bundle args = new Bundle();
        args.putString("region", region);
        args.putString("tag", tag);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected ViewGroup createView(LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState) {
        return (ViewGroup) inflater.inflate(R.layout.home_region, root, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Préparation du pull to refresh
        refresher = (SwipeRefreshLayout) view.findViewById(R.id.home_region_refresher);

        // View no feed
        viewNoFeed = view.findViewById(R.id.home_no_feed);

        // Préparation de la liste
        listView = (ItemEndlessListView) view.findViewById(R.id.home_region_list);
        // Registers this fragment so the list reports its end through onListEnded.
        listView.setListener(this);
        listView.setVerticalScrollBarEnabled(false);
        // Clicks are forwarded to a HomeItemAdapter; loadArticlesFeed replaces this listener when
        // a NewsFeedAdapter is used.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((HomeItemAdapter) adapter).onItemClick(position);
            }
        });
        loader = view.findViewById(R.id.loader);
        displayFeed();

        // Préparation du pull to refresh
        refresher.setRefreshing(false);
        refresher.setColorSchemeResources(R.color.primary_color);
        refresher.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestDatas();
            }
        });
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void requestDatas() {
        if (tag == null || tag.name.equals("home")) {
            new HomeTask(region, this).execute();
        } else {
            // getActivity is null once the fragment is detached; the title is then not set, but
            // the request still runs.
            if (getActivity() != null)
                ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(tag.name);
            super.requestDatas();
        }
    }

    private void stopRefresh() {
        // Records the current time in milliseconds as this region's last home sync before hiding
        // the refresh spinner.
        FTVSharedPreference.setHomeSyncTime(region, new Date().getTime());
        refresher.setRefreshing(false);
    }

    @Override
    protected void receiveNewscast(Newscast data) {
        // Only a HomeItemAdapter has a header that shows the newscast; with any other adapter the
        // data is only logged.
        if (adapter != null && adapter instanceof HomeItemAdapter) {
            Log.d(TAG + "-receiveNewscast:" + region.idRegion, "newscast:" + (data != null ? data.titre : null));
            ((HomeItemAdapter) adapter).updateNewscast(data);
        } else {
            Log.d(TAG + "-receiveNewscast:" + region.idRegion, "adapter not found");
        }

        isLoading = false;
    }

    @Override
    public void onListEnded() {
        dataOccurs++;

        // The counter grows on every end of list, even when nothing is requested, and is passed as
        // the page to load. Pages stop after 4 or once isMaxOccursAcheived is set.
        if (dataOccurs <= 4 && !isMaxOccursAcheived) {
            Log.d(TAG + ":" + region.idRegion, "Load data for occurs " + dataOccurs);
            new LoadArticlesTasks(region, dataOccurs, this).execute();
        }
    }

    // Callback from the task HomeTask
    //region Callback HomeTask
    @Override
    public void onHomeTaskStarted() {
        // The full list loader only appears when no articles are shown yet, so a refresh keeps the
        // current list visible.
        if (articles == null || articles.isEmpty()) {
            startItemLoader();
        }
    }

    @Override
    public void onHomeTaskFinished() {
        // Hides both loaders and the refresh spinner, stores the sync time, then asks for the last
        // newscast.
        stopItemLoader();
        stopLoader();
        stopRefresh();
        requestLastNewscast();
    }

    @Override
    public void onHomeLoaded(Item articleMea, ListItem listItem, ActuQuestion actuQuestion, MeteoHome meteoHome, Live live, LiveInfo liveInfo) {
        Log.d(TAG, "onHomeLoaded");
        // Without both a list and a featured article nothing changes, and the previous adapter
        // stays in place.
        if (listItem != null && articleMea != null) {
            this.articles = listItem.items;
            this.articleMea = articleMea;

            this.live = live;
            this.liveInfo = liveInfo;

            this.actuQuestion = actuQuestion;

            this.meteoHome = meteoHome;

            // A new adapter replaces the old one on each home load. onLoadArticlesReceived later
            // appends to this.articles and only notifies the adapter, so appended rows show up
            // only if the adapter keeps this same list.
            adapter = new HomeItemAdapter(region, this.articleMea, articles, this.actuQuestion, this, this, this, this, this);
            listView.setAdapter(adapter);
            ((HomeItemAdapter) adapter).updateMeteoInfo(this.meteoHome);
            ((HomeItemAdapter) adapter).updateLive(this.live);
            ((HomeItemAdapter) adapter).updateLiveInfo(this.liveInfo);
        }
    }

    @Override
    public void onHomeError() {
        Log.e(TAG, "onHomeError");
        displayNoFeed();
    }
    //endregion

    // Callback from LoadArticlesTasks
    //region Callback LoadArticlesTasks
    @Override
    public void onLoadArticlesTaskStarted() {
        // Shows the loader row at the end of the list while the next page loads; the finished
        // callback removes it.
        if (adapter != null) {
            ((HomeItemAdapter) adapter).enableLoader(true);
        }
    }

    @Override
    public void onLoadArticlesTaskFinished() {
        if (adapter != null) {
            ((HomeItemAdapter) adapter).enableLoader(false);
        }
    }

    @Override
    public void onLoadArticlesReceived(ListItem listItem) {
        // If any part is null, the page is dropped and the list stays unchanged.
        if (adapter != null && articles != null && listItem != null && listItem.items != null) {
            articles.addAll(listItem.items);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLoadArticlesError() {

    }
    //endregion

    @Override
    protected void load(Tag tag, Region region, ListItem listItem, ActuQuestion actuQuestion) {
        if (listItem != null) {
            startLoader();
            Item item;
            List<Item> items;
            // Choosing the featured item: when itemMEA is set, or the list is empty, both are used
            // as they are; otherwise the first item becomes featured and the rest become the list.
            // Example: itemMEA null and items [a, b, c] give featured a and list [b, c]. itemMEA
            // null and an empty list give null, which leads to the no feed view.
            if (listItem.itemMEA != null || listItem.items.size() <= 0) {
                item = listItem.itemMEA;
                items = listItem.items;
            } else {
                item = listItem.items.get(0);
                items = new ArrayList<>();

                for (int i = 1; i < listItem.items.size(); i++) {
                    items.add(listItem.items.get(i));
                }
            }

            if (item != null) {
                displayFeed();
                listView.setVerticalScrollBarEnabled(false);

                // The branch reads the fragment's own tag field: a name of home gets the home
                // adapter with the question, and any other name gets the news feed.
                if (this.tag.name.equals("home")) {
                    loadArticles(item, items, actuQuestion);
                } else {
                    loadArticlesFeed(item, items);
                }
            } else {
                // A NullPointerException from showing the no feed view is logged, and load still
                // goes on to stop the loaders.
                try {
                    Log.d(TAG + "-load:" + region.idRegion, "Display no feed no item focus");
                    displayNoFeed();
                } catch (NullPointerException e) {
                    Log.d(TAG + "-load:" + region.idRegion, e.toString());
                }
            }

            stopLoader();
            stopRefresh();
        } else {
            // Here stopLoader and stopRefresh sit inside the try, so a NullPointerException in
            // displayNoFeed skips them.
            try {
                Log.d(TAG + "-load:" + region.idRegion, "Display no feed no items");
                displayNoFeed();
                stopLoader();
                stopRefresh();
            } catch (NullPointerException e) {
                Log.d(TAG + "-load:" + region.idRegion, e.toString());
            }
        }
    }

    private void loadArticles(Item item, List<Item> items, ActuQuestion actuQuestion) {

        // With a home adapter already in place, only the new items are appended through
        // addNewData; the featured item and question passed here are then ignored.
        if (listView.getAdapter() != null && listView.getAdapter() instanceof HomeItemAdapter) {
            listView.addNewData(items);
        } else {
            adapter = new HomeItemAdapter(region, item, items, actuQuestion, this, this, this, this, this);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ((HomeItemAdapter) adapter).onItemClick(position);
                }
            });
            listView.setListener(this);
        }

        // Header data is requested only for the first page. Live and live info are requested when
        // live is enabled both globally and for this region, otherwise the last newscast; weather
        // is requested in both cases.
        if (dataOccurs == 1) {
            if (FranceMasterApplication.isLiveEnabled() && FranceMasterApplication.isLiveEnabledForRegion(region)) {
                requestLive();
                requestLiveInfos();
            } else {
                requestLastNewscast();
            }
            requestMeteoInfos();
        }

        // Marks the tag as loaded, so loadArticlesFeed appends to an existing news feed instead of
        // rebuilding it.
        isNewTag = false;
    }

    private void loadArticlesFeed(Item item, List<Item> items) {
        // The condition reduces to: the list already has a NewsFeedAdapter and the tag is not new.
        // A new tag therefore always gets a fresh adapter.
        if (listView.getAdapter() != null && listView.getAdapter() instanceof NewsFeedAdapter && !(listView.getAdapter() instanceof NewsFeedAdapter && isNewTag)) {
            listView.addNewData(items);
        } else {
            // This local adapter shadows the adapter field, which keeps its earlier value; the
            // click listener uses the local one.
            final NewsFeedAdapter adapter = new NewsFeedAdapter(item, items, this);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    adapter.onItemClick(position);
                }
            });
            listView.setListener(this);
        }

        isNewTag = false;
    }
}
