/*
 * Lays out items three per row for landscape, with article rows starting at position 1. A
 * non-empty question card takes the center slot of the first article row. getCount and
 * loadArticles share the question test, so the extra slot the question adds to the count is
 * matched by a one-item shift in later rows. createArticleViewHolder caches each row's three
 * article slots and its question slot, and the two background overrides return landscape
 * drawables.
 */
package fr.telrobex.regionsoutremer.ui.home.large.landscape;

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

/**
 * Adapter to display in landscape all the items in a three-items line
 */
public class ItemRightLandscapeAdapter extends AbstractItemRightAdapter {

    public ItemRightLandscapeAdapter(Region region,
            List<Item> items, ActuQuestion actuQuestion, OnItemClickedListener listener, OnQuestionClickedListener mOnQuestionClickListener, OnLiveClickedListener mOnLiveClickListener, OnNewscastClickedListener mOnNewscastClickListener, OnMeteoClickedListener mOnMeteoClickListener) {
        super(region, items, actuQuestion, listener, mOnQuestionClickListener, mOnLiveClickListener, mOnNewscastClickListener, mOnMeteoClickListener);
    }

    /**
     * Gets the size of the element.
     * Depends on the number of 3-articles-line
     */
    @Override
    public int getCount() {
        // The question takes one slot only when there is at least one item. Example: 5 items and a
        // question give 6 slots.
        int slots = items.size() + ((!items.isEmpty() && actuQuestion != null && actuQuestion.question != null && !actuQuestion.question.equals("")) ? 1 : 0);
        // Rows are ceil(slots / 3), plus one leading row at position 0 that loadArticles never
        // maps to items, plus a loader row while isLoading is set. Example: 6 slots give 6 / 3 + 1
        // = 3 rows, and 5 slots without a question give 5 / 3 + 2 = 3 rows.
        if (slots % 3 == 0)
            return (slots / 3) + 1 +(isLoading ? 1 : 0);
        else
            return  (slots / 3) + 2 +(isLoading ? 1 : 0);
    }

    @Override
    protected FTVItemListAdapter.ViewHolder createArticleViewHolder(View convertView) {
        ArticleViewHolder holder = new ArticleViewHolder();
        // Each get call caches the child in a SparseArray kept in convertView's tag.
        holder.articleLeft = ArticleViewHolder.get(convertView, R.id.home_line_article_left);
        holder.articleCenter = ArticleViewHolder.get(convertView, R.id.home_line_article_center);
        holder.articleRight = ArticleViewHolder.get(convertView, R.id.home_line_article_right);
        holder.qaCenter = ArticleViewHolder.get(convertView, R.id.home_line_qa_center);
        return holder;
    }

    @Override
    protected void loadArticles(FTVItemListAdapter.ViewHolder holder, int position) {
        // index of the item depends on the presence of a Q&A and the shift created by it
        int shift = (actuQuestion != null && actuQuestion.question != null && !actuQuestion.question.equals("") && position > 1) ? 1 : 0;
        // Example with a question: position 1 gives index 0 (items 0 and 1 around the question),
        // and position 2 gives 3 - 1 = 2 (items 2, 3 and 4).
        int index = ((position - 1) * 3) - shift;
        Item itemLeft = items.get(index);
        fillArticle(itemLeft, ((ArticleViewHolder)holder).articleLeft);
        // A final partial row fills only the left slot, or the left and center slots. The missing
        // slots are hidden.
        if (index + 1 < items.size()) {
            // The question shows only when row 1 has at least two items, because this test sits
            // inside the index + 1 check; with a single item the row takes the last branch and
            // hides the question.
            if (position == 1 && actuQuestion != null && actuQuestion.question != null && !actuQuestion.question.equals("")) {
                ((ArticleViewHolder) holder).articleCenter.setVisibility(View.GONE);
                ((ArticleViewHolder) holder).qaCenter.setVisibility(View.VISIBLE);
                fillQA(actuQuestion,((ArticleViewHolder)holder).qaCenter);
                Item itemRight = items.get(index +1);
                fillArticle(itemRight, ((ArticleViewHolder)holder).articleRight);
                ((ArticleViewHolder) holder).articleRight.setVisibility(View.VISIBLE);
            } else {
                ((ArticleViewHolder) holder).articleCenter.setVisibility(View.VISIBLE);
                ((ArticleViewHolder) holder).qaCenter.setVisibility(View.GONE);
                // A recycled row may carry a hidden center slot and a visible question, so both
                // are reset before the center item is filled.
                Item itemCenter = items.get(index +1);
                fillArticle(itemCenter, ((ArticleViewHolder) holder).articleCenter);
                // With two items left, the right slot is hidden but keeps its space.
                if (index + 2 < items.size()) {
                    Item itemRight = items.get(index + 2);
                    fillArticle(itemRight, ((ArticleViewHolder) holder).articleRight);
                    ((ArticleViewHolder) holder).articleRight.setVisibility(View.VISIBLE);
                } else {
                    ((ArticleViewHolder) holder).articleRight.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            ((ArticleViewHolder) holder).articleCenter.setVisibility(View.INVISIBLE);
            ((ArticleViewHolder) holder).qaCenter.setVisibility(View.GONE);
            ((ArticleViewHolder) holder).articleRight.setVisibility(View.INVISIBLE);
        }
    }

    // View to hold three items
    private static class ArticleViewHolder implements FTVItemListAdapter.ViewHolder {
        /**
         * Declared as ViewGroup, so the views that get finds for these ids must be ViewGroups, or
         * the assignment throws a ClassCastException.
         */
        ViewGroup articleLeft;
        ViewGroup articleCenter;
        ViewGroup articleRight;
        ViewGroup qaCenter;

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

    @Override
    protected int getLiveBackground() {
        // The landscape variant of the live background; the newscast override below does the same.
        return R.drawable.fond_tv_landscape;
    }

    @Override
    protected int getNewscastBackground() {
        return R.drawable.fond_jt_landscape;
    }
}
