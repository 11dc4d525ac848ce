/*
 * Shows items as a grid of list rows: a heading row first, then rows of three items, then a
 * loading row while isLoading is set. setupItems rewrites the item list so the optional focus item
 * follows the first two items, and update repeats that after each refresh. getView inflates one of
 * three row layouts and caches its children in a holder. It then binds up to three items per row,
 * and the third slot shows either an article view or a video view.
 */
package fr.telrobex.regionsoutremer.ui.meteo.large.landscape;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.telrobex.regionsoutremer.FranceMasterApplication;
import fr.telrobex.regionsoutremer.R;
import fr.telrobex.regionsoutremer.backend.model.Item;
import fr.telrobex.regionsoutremer.ui.FTVItemListAdapter;
import fr.telrobex.regionsoutremer.ui.home.AbstractItemAdapter;
import fr.telrobex.regionsoutremer.ui.utils.listeners.OnItemClickedListener;

import java.util.ArrayList;
import java.util.List;

public class MeteoLargeLandscapeAdapter extends AbstractItemAdapter {

    /**
     * View type ids must run from 0 to getViewTypeCount() - 1 for row recycling, which
     * TYPE_MAX_COUNT (3) covers.
     */
    private static final int TYPE_ARTICLES = 0;
    private static final int TYPE_TITLE = 1;
    private static final int TYPE_LOADER = 2;
    private static final int TYPE_MAX_COUNT = TYPE_LOADER + 1;
    /**
     * Optional. When it is non-null, setupItems inserts it into the list and the third heading is
     * shown.
     */
    private final Item itemFocus;

    public MeteoLargeLandscapeAdapter(Item itemFocus, List<Item> items, OnItemClickedListener listener) {
        super(items, listener);
        this.itemFocus = itemFocus;
        setupItems();
    }

    @Override
    public int getItemViewType(int position) {
        // Uses the same isLoading value as getCount. With 4 items and loading on, getCount is 4,
        // so row 0 is the title, rows 1 and 2 hold articles and row 3 is the loader.
        if (position == 0) {
            return TYPE_TITLE;
        } else if (isLoading && position == getCount() - 1) {
            return TYPE_LOADER;
        }
        return TYPE_ARTICLES;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_MAX_COUNT;
    }

    @Override
    public int getCount() {
        // Includes the title row and the optional loader. E.g. 8 items give 1 + (8+2)/3 = 4 rows:
        // titles plus three article rows covering items 0 to 7.
        return 1 + (items.size() + 2) / 3 + (isLoading ? 1 : 0);
    }

    @Override
    public Item getItem(int position) {
        // A row holds up to three items, so no single item is returned for a position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        int type = getItemViewType(position);

        FTVItemListAdapter.ViewHolder holder = null;
        if (convertView == null) {
            switch (type) {
                case TYPE_TITLE:
                    convertView = LayoutInflater.from(FranceMasterApplication.getContext()).inflate(R.layout.meteo_titles_row, parent, false);
                    holder = new TitleViewHolder();
                    ((TitleViewHolder)holder).title1 = TitleViewHolder.get(convertView, R.id.title1);
                    ((TitleViewHolder)holder).title2 = TitleViewHolder.get(convertView, R.id.title2);
                    ((TitleViewHolder)holder).title3 = TitleViewHolder.get(convertView, R.id.title3);
                    break;
                case TYPE_ARTICLES:
                    convertView = LayoutInflater.from(FranceMasterApplication.getContext()).inflate(R.layout.meteo_multiple_articles_cell, parent, false);
                    holder = new ArticleViewHolder();
                    ((ArticleViewHolder)holder).article1 = ArticleViewHolder.get(convertView, R.id.meteo_article1);
                    ((ArticleViewHolder)holder).article2 = ArticleViewHolder.get(convertView, R.id.meteo_article2);
                    ((ArticleViewHolder)holder).article3 = ArticleViewHolder.get(convertView, R.id.meteo_article3);
                    ((ArticleViewHolder)holder).video = ArticleViewHolder.get(convertView, R.id.meteo_video);
                    ((ArticleViewHolder)holder).separator2 = ArticleViewHolder.get(convertView, R.id.meteo_separator2);
                    break;
                case TYPE_LOADER:
                    // Loader rows get no holder, so their tag is null and the binding switch below
                    // skips them.
                    convertView = createLoader(parent);
                    break;
            }
            // This must come after the get calls. get stores a SparseArray cache in this same tag,
            // and this line replaces it with the holder that the reuse branch casts back.
            convertView.setTag(holder);
        } else {
            holder = (FTVItemListAdapter.ViewHolder) convertView.getTag();
        }
        switch (type) {
            case TYPE_ARTICLES:
                // Row n covers items 3(n-1) to 3(n-1)+2; row 2, for instance, shows items 3, 4 and
                // 5.
                int index1 = (position - 1) * 3;
                int index2 = index1 + 1;
                int index3 = index1 + 2;
                // Each branch sets every slot's visibility, because recycled rows keep the state
                // of their last use. Empty slots become INVISIBLE rather than GONE, so a short
                // last row keeps its layout.
                if (index1 < items.size()) {
                    ((ArticleViewHolder) holder).article1.setVisibility(View.VISIBLE);
                    fillArticle(items.get(index1), ((ArticleViewHolder) holder).article1);
                } else {
                    ((ArticleViewHolder) holder).article1.setVisibility(View.INVISIBLE);
                }
                if (index2 < items.size()) {
                    ((ArticleViewHolder) holder).article2.setVisibility(View.VISIBLE);
                    fillArticle(items.get(index2), ((ArticleViewHolder) holder).article2);
                    ((ArticleViewHolder) holder).separator2.setVisibility(View.VISIBLE);
                } else {
                    ((ArticleViewHolder) holder).article2.setVisibility(View.INVISIBLE);
                    ((ArticleViewHolder) holder).separator2.setVisibility(View.INVISIBLE);
                }
                if (index3 < items.size()) {
                    Item item = items.get(index3);
                    // A non-ARTICLE item in the third slot uses the video view and hides the
                    // article view with GONE; articles do the reverse.
                    if (item.type == Item.NewsItemType.ARTICLE) {
                        ((ArticleViewHolder) holder).article3.setVisibility(View.VISIBLE);
                        ((ArticleViewHolder) holder).video.setVisibility(View.GONE);
                        fillArticle(item, ((ArticleViewHolder) holder).article3);
                    } else {
                        ((ArticleViewHolder) holder).article3.setVisibility(View.GONE);
                        ((ArticleViewHolder) holder).video.setVisibility(View.VISIBLE);
                        fillVideo(item, ((ArticleViewHolder) holder).video);
                    }
                } else {
                    ((ArticleViewHolder) holder).article3.setVisibility(View.INVISIBLE);
                    ((ArticleViewHolder) holder).video.setVisibility(View.INVISIBLE);
                }
                break;
            // title2 always stays INVISIBLE but keeps its space. title3 appears only when there is
            // a focus item and is otherwise GONE.
            case TYPE_TITLE:
                ((TitleViewHolder) holder).title1.setVisibility(View.VISIBLE);
                ((TitleViewHolder) holder).title2.setVisibility(View.INVISIBLE);
                ((TitleViewHolder) holder).title3.setVisibility(itemFocus != null ? View.VISIBLE : View.GONE);
                break;
        }
        return convertView;
    }

    /**
     * Rebuilds the list in place as the first item, the second item, the focus item, then the
     * rest. For [A, B, C, D] with focus F this gives [A, B, F, C, D]; for [A] it gives [A, F]. The
     * list must not be null, because the clear below would throw.
     */
    private void setupItems() {
        List<Item> newItems = new ArrayList<>();
        if (this.items != null) {
            if (this.items.size() >= 1) {
                newItems.add(this.items.get(0));
            }
            if (this.items.size() >= 2) {
                newItems.add(this.items.get(1));
            }
            if (itemFocus != null) {
                newItems.add(itemFocus);
            }
            for (int i = 2; i < this.items.size() ; i++) {
                newItems.add(this.items.get(i));
            }
        }
        this.items.clear();
        this.items.addAll(newItems);
    }

    @Override
    public void update(List<Item> items) {
        // setupItems runs after super.update so that the focus item is placed into the list the
        // refresh leaves.
        super.update(items);
        setupItems();
    }

    private static class TitleViewHolder implements FTVItemListAdapter.ViewHolder {
        View title1;
        View title2;
        View title3;
        /**
         * Caches child lookups by id in a SparseArray stored as the view's tag. It works only
         * while that tag is null or already such a cache, as on a newly inflated row; any other
         * tag fails the cast.
         */
        public static <T extends View> T get(View view, int id) {
            SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
            if (viewHolder == null) {
                viewHolder = new SparseArray<View>();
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
    private static class ArticleViewHolder implements FTVItemListAdapter.ViewHolder {
        View separator2;
        View article1;
        View article2;
        View article3;
        View video;
        /**
         * The same lookup cache as in TitleViewHolder. getView calls it on newly inflated article
         * rows before setting the tag to the holder.
         */
        public static <T extends View> T get(View view, int id) {
            SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
            if (viewHolder == null) {
                viewHolder = new SparseArray<View>();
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
