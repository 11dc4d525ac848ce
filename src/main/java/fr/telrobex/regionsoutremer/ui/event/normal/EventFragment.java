/*
 * Shows an event's items in an endless list, or a placeholder view when there is no feed.
 * createView inflates the layout and shows the list; the parent class then calls load, which
 * splits the items into articles and videos. The first load or a tag change builds a new adapter
 * and asks for tweet statuses; later loads append to the current adapter. Statuses arrive through
 * loadStatuses, and item and tweet loading both drive the list's single loading row.
 */
package fr.telrobex.regionsoutremer.ui.event.normal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import fr.telrobex.regionsoutremer.R;
import fr.telrobex.regionsoutremer.backend.model.ActuQuestion;
import fr.telrobex.regionsoutremer.backend.model.Item;
import fr.telrobex.regionsoutremer.backend.model.ListItem;
import fr.telrobex.regionsoutremer.backend.model.Region;
import fr.telrobex.regionsoutremer.backend.model.Tag;
import fr.telrobex.regionsoutremer.ui.event.AbstractEventFragment;

import java.util.ArrayList;
import java.util.List;

public class EventFragment extends AbstractEventFragment {

    private EventEndlessListView listView;
    private View viewNoFeed;


    public EventFragment() {
    }

    /**
     * Region and tag id travel in the arguments bundle under the keys "region" and "tag", which
     * Android keeps when it recreates the fragment, unlike constructor parameters.
     */
    public static EventFragment newInstance(String region, String tagId) {
        EventFragment f = new EventFragment();

        Bundle args = new Bundle();
        args.putString("region", region);
        args.putString("tag", tagId);
        f.setArguments(args);

        return f;
    }

    protected ViewGroup createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.home_event_region, container, false);
        listView = (EventEndlessListView) rootView.findViewById(R.id.home_event_list);
        viewNoFeed = rootView.findViewById(R.id.home_no_feed);
        // The list starts visible; load switches to the placeholder if no items arrive.
        displayFeed();
        return rootView;
    }


    @Override
    protected void load(Tag tag, Region region, ListItem list, ActuQuestion featQuestion) {
        // get items and loadEvent it to the view
        if (list == null || list.items == null) {
            // A null list or a null item list both count as no feed.
            displayNoFeed();

        } else {
            displayFeed();

            listView.setVerticalScrollBarEnabled(false);

            // The fragment registers itself as the list's listener so the endless list can reach
            // it for more data.
            listView.setListener(this);

            // The dedicated itemMEA is preferred, and mea is used only when itemMEA is null.
            Item itemMEA = list.itemMEA != null ? list.itemMEA : list.mea;
            loadEvent(list.description, itemMEA, list.items);
        }

    }

    /**
     * Items that are neither ARTICLE nor VIDEO are dropped, so they never reach the adapter.
     */
    private void loadEvent(String header, Item headerItem ,List<Item> items) {
        final List<Item> articles = new ArrayList<>();
        final List<Item> videos = new ArrayList<>();

        for (Item item : items) {
            if (Item.NewsItemType.ARTICLE.equals(item.type)) {
                articles.add(item);
            } else if (Item.NewsItemType.VIDEO.equals(item.type)) {
                videos.add(item);
            }

        }

        // First load or new tag: create the adapter, otherwise append data
        if (listView.getAdapter() == null || isNewTag) {
            final EventAdapter adapter = new EventAdapter(header,headerItem, articles, videos, this, this, this);
            listView.setAdapter(adapter);
            // Clicks forward only the row position, and the adapter maps it back to its item.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    adapter.onItemClick(i);
                }
            });

            // load twitter feed
            requestStatuses();

        } else {
            listView.addNewData(articles, videos);
        }

    }

    protected void loadStatuses(List<twitter4j.Status> statuses) {
        // Statuses can arrive before createView has set listView, so they are ignored in that
        // case.
        if (this.listView != null) {
            this.listView.addNewStatuses(statuses);
        }
    }


    protected void displayNoFeed() {
        viewNoFeed.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
    }

    protected void displayFeed() {
        listView.setVisibility(View.VISIBLE);
        viewNoFeed.setVisibility(View.GONE);
    }

    @Override
    protected void startItemLoader() {
        listView.startLoading();
    }

    @Override
    protected void stopItemLoader() {
        listView.stopLoading();
    }

    @Override
    protected void startTwitterLoading() {
        // Tweet loading reuses the same loading row as item loading, so either one can start or
        // stop it.
        startItemLoader();
    }

    @Override
    protected void stopTwitterLoading() {
        stopItemLoader();
    }
}
