/*
 * Each constructor registers the list as its own scroll listener. On every scroll callback it
 * checks whether the last adapter row is on screen and no load is running, and if so it calls
 * onListEnded. Callers must call startLoading before fetching a page and stopLoading once the page
 * is in. If they don't, the end is never reported again.
 */
package fr.telrobex.regionsoutremer.ui.utils.endless;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import fr.telrobex.regionsoutremer.ui.FTVItemListAdapter;

/**
 * A list that tells its listener when its last row comes into view, once per loading: between
 * startLoading and stopLoading the end is not reported again, and an FTVItemListAdapter shows its
 * loader row meanwhile.
 */
public class EndlessListView<A extends ListAdapter> extends ListView implements AbsListView.OnScrollListener {

    protected EndlessListener listener;
    /**
     * onScroll runs on every scroll step, so without this flag one reached end would be reported
     * many times in a row.
     */
    private boolean loading;

    public EndlessListView(Context context) {
        super(context);
        // A ListView holds a single scroll listener, so a caller who sets its own listener
        // replaces this one and the end reports stop.
        setOnScrollListener(this);
    }

    public EndlessListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
    }

    public EndlessListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOnScrollListener(this);
    }

    @SuppressWarnings("unchecked")
    @Override
    public A getAdapter() {
        // Unchecked cast: an adapter of another type only fails, with ClassCastException, where
        // the result is used as A.
        return (A) super.getAdapter();
    }

    public void setListener(EndlessListener listener) {
        this.listener = listener;
    }

    public void startLoading() {
        loading = true;
        if (getAdapter() instanceof FTVItemListAdapter) {
            ((FTVItemListAdapter) getAdapter()).startUpdate();
        }
    }

    public void stopLoading() {
        loading = false;
        if (getAdapter() instanceof FTVItemListAdapter) {
            ((FTVItemListAdapter) getAdapter()).stopUpdate();
        }
    }

    public boolean isLoading() {
        return loading;
    }

    protected void onListEnded() {
        if (listener != null) {
            listener.onListEnded();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: with 20 rows, the first visible at 15 and 5 visible, 15 + 5 = 20 reaches the
        // total, so the end is reported. The zero checks keep an empty list, or one not laid out
        // yet, from reporting.
        if (!loading && totalItemCount > 0 && visibleItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
            onListEnded();
        }
    }
}
