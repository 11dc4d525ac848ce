/*
 * An endless list view whose adapter is typed as AbstractEventAdapter: getAdapter casts the
 * parent's adapter, and setAdapter accepts only that type. addNewData passes newly loaded articles
 * and videos to the adapter's update.
 */
package fr.telrobex.regionsoutremer.ui.event;

import android.content.Context;
import android.util.AttributeSet;

import fr.telrobex.regionsoutremer.backend.model.Article;
import fr.telrobex.regionsoutremer.backend.model.Video;
import fr.telrobex.regionsoutremer.ui.event.large.AbstractEventAdapter;
import fr.telrobex.regionsoutremer.ui.utils.endless.EndlessListView;

import java.util.List;

public class EventItemEndlessListView extends EndlessListView {

    public EventItemEndlessListView(Context context) {
        super(context);
    }

    public EventItemEndlessListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EventItemEndlessListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public AbstractEventAdapter getAdapter() {
        // Throws ClassCastException if some other adapter was set through the parent's setters.
        return (AbstractEventAdapter) super.getAdapter();
    }

    public void setAdapter(AbstractEventAdapter adapter) {
        super.setAdapter(adapter);
    }

    public void addNewData(List<Article> articles, List<Video> videos) {
        // An adapter must already be set; otherwise getAdapter returns null and this call fails.
        getAdapter().update(articles, videos);
    }
}
