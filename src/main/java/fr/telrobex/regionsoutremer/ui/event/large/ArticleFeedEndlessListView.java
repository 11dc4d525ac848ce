/*
 * List view for the large event feed that accepts only an AbstractEventAdapter and passes new
 * article and video lists to that adapter's update, which replaces the rows shown.
 */
package fr.telrobex.regionsoutremer.ui.event.large;

import android.content.Context;
import android.util.AttributeSet;

import fr.telrobex.regionsoutremer.backend.model.Article;
import fr.telrobex.regionsoutremer.backend.model.Video;
import fr.telrobex.regionsoutremer.ui.utils.endless.EndlessListView;

import java.util.List;

/**
 * ArticleFeedEndlessListView
 */

public class ArticleFeedEndlessListView extends EndlessListView {

    public ArticleFeedEndlessListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ArticleFeedEndlessListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ArticleFeedEndlessListView(Context context) {
        super(context);
    }

    @Override
    public AbstractEventAdapter getAdapter() {
        // Casts the stored adapter, so it throws ClassCastException if an adapter of another type
        // was set some other way.
        return (AbstractEventAdapter) super.getAdapter();
    }

    public void setAdapter(AbstractEventAdapter adapter) {
        super.setAdapter(adapter);
    }

    public void addNewData(List<Article> articles, List<Video> videos) {
        // An adapter must be set first, or getAdapter() returns null here.
        getAdapter().update(articles, videos);
    }

}
