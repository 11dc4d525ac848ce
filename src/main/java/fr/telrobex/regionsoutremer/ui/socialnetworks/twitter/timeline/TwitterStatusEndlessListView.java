package fr.telrobex.regionsoutremer.ui.socialnetworks.twitter.timeline;

import android.content.Context;
import android.util.AttributeSet;

import fr.telrobex.regionsoutremer.ui.utils.endless.EndlessListView;

import java.util.List;

import twitter4j.Status;

/**
 * Liste de tweets sans fin.
 * Cette implémentation utilise {@link fr.telrobex.regionsoutremer.ui.socialnetworks.twitter.timeline.TwitterStatusEndlessListener}
 * pour informer que la fin de la liste est atteinte.
 *
 */
public class TwitterStatusEndlessListView extends EndlessListView {

    /**
     * Notifié lorsque la fin de la liste est atteinte
     */
    protected TwitterStatusEndlessListener twitterListener;

    public TwitterStatusEndlessListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TwitterStatusEndlessListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TwitterStatusEndlessListView(Context context) {
        super(context);
    }

    @Override
    public TwitterStatusAdapter getAdapter() {
        // The cast fails unless the adapter set is a TwitterStatusAdapter.
        return (TwitterStatusAdapter) super.getAdapter();
    }

    public void setAdapter(TwitterStatusAdapter adapter) {
        super.setAdapter(adapter);
    }

    /**
     * Installe le listener twitter et enlève le listener générique
     */
    public void setTwitterListener(TwitterStatusEndlessListener twitterListener) {
        // Clears the generic listener, so from here on only the Twitter listener is notified
        // unless another is set later.
        super.listener = null;
        this.twitterListener = twitterListener;
    }

    /**
     * Rajoute de nouvelles données à l'adapter
     */
    public void addNewData(List<Status> data) {
        // update replaces the displayed tweets instead of appending, so data must hold the full
        // list.
        getAdapter().update(data);
    }

    @Override
    protected void onListEnded() {
        // Both listeners are checked, and either may be null.
        if (twitterListener != null) {
            twitterListener.onStatusesEnded();
        }
        if (listener != null) {
            listener.onListEnded();
        }
    }
}
