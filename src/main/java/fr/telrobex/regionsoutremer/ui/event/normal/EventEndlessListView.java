/*
 * Narrows the endless list's adapter to an EventAdapter and passes new items and tweet statuses
 * straight to it.
 */
package fr.telrobex.regionsoutremer.ui.event.normal;

import android.content.Context;
import android.util.AttributeSet;

import fr.telrobex.regionsoutremer.backend.model.Item;
import fr.telrobex.regionsoutremer.ui.utils.endless.EndlessListView;

import java.util.List;

import twitter4j.Status;

public class EventEndlessListView extends EndlessListView {

    public EventEndlessListView(Context context) {
        super(context);
    }

    public EventEndlessListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EventEndlessListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The cast fails if a non-EventAdapter was set through the parent's setter.
     */
    public EventAdapter getAdapter() {
        return (EventAdapter) super.getAdapter();
    }

    public void setAdapter(EventAdapter adapter) {
        super.setAdapter(adapter);
    }

    /**
     * Requires an adapter to be set first, as getAdapter returns it unchecked.
     */
    public boolean isTwitter() {
        return getAdapter().isTwitter();
    }

    /**
     * Appends through the adapter's update, which also covers the no-header case after the first
     * page.
     */
    public void addNewData(List<Item> articles, List<Item> videos) {
        getAdapter().update(articles, videos);
    }

    public void addNewStatuses(List<Status> statuses) {
        getAdapter().update(statuses);
    }
}
