/*
 * Narrows an endless list view to EventArticleAdapter: getAdapter casts whatever adapter the
 * parent holds back to that type, and addNewData hands a batch of articles to that adapter's
 * update. An EventArticleAdapter must be set before addNewData is called, since the cast in
 * getAdapter fails for any other adapter class.
 */
package fr.telrobex.regionsoutremer.ui.event.large.landscape;

import android.content.Context;
import android.util.AttributeSet;

import fr.telrobex.regionsoutremer.backend.model.Article;
import fr.telrobex.regionsoutremer.ui.utils.endless.EndlessListView;

import java.util.List;

public class ArticleEndlessListView extends EndlessListView {

    public ArticleEndlessListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ArticleEndlessListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ArticleEndlessListView(Context context) {
        super(context);
    }

    @Override
    public EventArticleAdapter getAdapter() {
        return (EventArticleAdapter)super.getAdapter();
    }


    public void setAdapter(EventArticleAdapter adapter) {
        super.setAdapter(adapter);
    }

    public void addNewData(List<Article> data) {
        getAdapter().update(data);
    }

}
