/*
 * Portrait version of the right-hand home list. It reuses the superclass data and listeners. When
 * there is a question and at least one article, the question gets its own row at position 1 and
 * every later article moves down one row. Each row view contains both an article group and a Q&A
 * group; loadArticles shows one, hides the other and fills it with the superclass's fillQA or
 * fillArticle. Child views are found once per row view and cached on that view's tag.
 */
package fr.telrobex.regionsoutremer.ui.home.large.portrait;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import fr.telrobex.regionsoutremer.R;
import fr.telrobex.regionsoutremer.backend.model.ActuQuestion;
import fr.telrobex.regionsoutremer.backend.model.Item;
import fr.telrobex.regionsoutremer.backend.model.Region;
import fr.telrobex.regionsoutremer.ui.FTVItemListAdapter;
import fr.telrobex.regionsoutremer.ui.home.large.AbstractItemRightAdapter;
import fr.telrobex.regionsoutremer.ui.utils.listeners.OnItemClickedListener;
import fr.telrobex.regionsoutremer.ui.utils.listeners.OnLiveClickedListener;
import fr.telrobex.regionsoutremer.ui.utils.listeners.OnMeteoClickedListener;
import fr.telrobex.regionsoutremer.ui.utils.listeners.OnNewscastClickedListener;
import fr.telrobex.regionsoutremer.ui.utils.listeners.OnQuestionClickedListener;

import java.util.List;

public class ItemRightPortraitAdapter extends AbstractItemRightAdapter {

    public ItemRightPortraitAdapter(Region region, List<Item> items, ActuQuestion actuQuestion, OnItemClickedListener itemCallBack,
                                    OnQuestionClickedListener qaCallBack, OnLiveClickedListener liveCallBack, OnNewscastClickedListener newscastCallBack,
                                    OnMeteoClickedListener meteoCallBack) {
        super(region, items, actuQuestion, itemCallBack, qaCallBack, liveCallBack, newscastCallBack, meteoCallBack);
    }

    /**
     * Position 1 maps to items.get(0), and position 4 maps to items.get(3). With a question, row 1
     * is the question and the articles start at position 2.
     */
    @Override
    public Item getItem(int position) {
        // Skip the MEA
        return items.get(position - 1 - (hasQuestion() && position > 1 ? 1 : 0));
    }

    /**
     * The question takes a row of its own, as in landscape where it takes a slot.
     */
    @Override
    public int getCount() {
        // One extra row for the question; without it the last article, shifted down by the
        // question row, would fall outside the count.
        return super.getCount() + (hasQuestion() ? 1 : 0);
    }

    /**
     * A question only counts with a non-empty list and a non-null, non-empty text, so an empty
     * article list never shows the question row.
     */
    private boolean hasQuestion() {
        return !items.isEmpty() && actuQuestion != null && actuQuestion.question != null && !actuQuestion.question.equals("");
    }

    @Override
    protected FTVItemListAdapter.ViewHolder createArticleViewHolder(View convertView) {
        ArticleViewHolder holder = new ArticleViewHolder();
        // Both lookups go through the same per-view cache, so a recycled row view reuses the
        // groups found the first time.
        holder.article = (ViewGroup) ArticleViewHolder.get(convertView, R.id.home_line_article);
        holder.qa = ((ViewGroup) ArticleViewHolder.get(convertView, R.id.home_line_qa));
        return holder;
    }

    @Override
    protected void loadArticles(FTVItemListAdapter.ViewHolder holder, int position) {
        // Example with a question: position 1 shows the question, and position 2 shows getItem(2),
        // which is items.get(0).
        if (position == 1 && hasQuestion()) {
            ((ArticleViewHolder) holder).article.setVisibility(View.GONE);
            ((ArticleViewHolder) holder).qa.setVisibility(View.VISIBLE);
            fillQA(actuQuestion, ((ArticleViewHolder) holder).qa);
        } else {
            ((ArticleViewHolder) holder).article.setVisibility(View.VISIBLE);
            ((ArticleViewHolder) holder).qa.setVisibility(View.GONE);
            fillArticle(getItem(position), ((ArticleViewHolder) holder).article);
        }
    }

    @Override
    protected int getLiveBackground() {
        return R.drawable.fond_tv_portrait;
    }

    @Override
    protected int getNewscastBackground() {
        return R.drawable.fond_jt_portrait;
    }

    private static class ArticleViewHolder implements FTVItemListAdapter.ViewHolder {

        ViewGroup article;
        ViewGroup qa;

        /**
         * Returns the child with the given id and searches the view tree only on the first request
         * for it; the row view's tag must be null or this cache, otherwise the cast fails.
         */
        @SuppressWarnings("unchecked")
        public static <T extends View> T get(View view, int id) {
            SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
            if (viewHolder == null) {
                viewHolder = new SparseArray<>();
                view.setTag(viewHolder);
            }
            View childView = viewHolder.get(id);
            if (childView == null) {
                childView = view.findViewById(id);
                viewHolder.put(id, childView);
            }
            return (T) childView;
        }

    }

}
