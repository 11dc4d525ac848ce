/*
 * Turns a list of items into rows for a two-column layout. When the focus item has a non-empty
 * title, row 0 shows it as a large featured cell; the items follow two per row, and a loader row
 * is added at the end while isLoading is set. getCount, getItemViewType and getView share the same
 * focus test and row arithmetic, and getView uses them to pick a layout and map a row position
 * back to item indices. Rows are recycled per view type, and each row's child views are cached in
 * a holder kept in the row's tag. Only the featured row reacts to clicks.
 */
package fr.telrobex.regionsoutremer.ui.home.large;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import fr.telrobex.regionsoutremer.FranceMasterApplication;
import fr.telrobex.regionsoutremer.R;
import fr.telrobex.regionsoutremer.backend.model.Item;
import fr.telrobex.regionsoutremer.backend.utils.FontUtilsKt;
import fr.telrobex.regionsoutremer.ui.FTVItemListAdapter;
import fr.telrobex.regionsoutremer.ui.home.AbstractItemAdapter;
import fr.telrobex.regionsoutremer.ui.image.PicassoImageLoader;
import fr.telrobex.regionsoutremer.ui.utils.listeners.OnItemClickedListener;

import java.util.List;

/**
 * Adapter to display list of Items in a left pattern
 */
public class ItemLeftAdapter extends AbstractItemAdapter {

    // Definition of constants to display views
    protected static final int TYPE_MEA = 0;
    protected static final int TYPE_ARTICLES = 1;
    protected static final int TYPE_LOADER = 2;
    /**
     * One past the highest type, so getViewTypeCount covers types 0 to 2; a new row type has to
     * stay below this value.
     */
    protected static final int TYPE_MAX_COUNT = TYPE_LOADER + 1;

    /**
     * May be null. It counts as present only with a non-null, non-empty title; otherwise rows
     * start directly with item pairs.
     */
    private final Item itemFocus;

    public ItemLeftAdapter(Item itemFocus, List<Item> items, final OnItemClickedListener listener) {
        super(items, listener);
        this.itemFocus = itemFocus;
    }

    /**
     * Gets the view type for an article.
     * Can be an article or the main focus
     */
    @Override
    public int getItemViewType(int position) {
        // The same focus test is repeated in getCount and getView; all three must agree, or row
        // positions and item indices drift apart.
        boolean hasFocus = (itemFocus != null) && (itemFocus.title != null) && !itemFocus.title.equals("");
        if ((position == 0) && hasFocus) {
            return TYPE_MEA;
        } else if (isLoading && position == getCount() -1) {
            return TYPE_LOADER;
        } else {
            return TYPE_ARTICLES;
        }

    }

    /**
     * Gets the size of the element.
     * Depends on the number of 2-articles-line and the main focus
     */
    @Override
    public int getCount() {
        // The row count is ceil(n / 2) item rows, plus one for the focus and one for the loader.
        // Example: 5 items with a focus while loading gives 5 / 2 = 2, which is odd so + 2 = 4,
        // then + 1 = 5 rows: focus, three item rows (the last with one item), loader.
        boolean hasFocus = (itemFocus != null && itemFocus.title != null && !itemFocus.title.equals(""));
        if (items.size() % 2 == 0)
            return hasFocus ? (items.size() / 2) + 1 + (isLoading ? 1 : 0) : (items.size() / 2) + (isLoading ? 1 : 0);
        else
            return hasFocus ? (items.size() / 2) + 2 + (isLoading ? 1 : 0) : (items.size() / 2) + 1 + (isLoading ? 1 : 0);
    }

    /**
     * Depending on the view type to display, different views needs to be created for each type of rows
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Some object to hold the view by caching them in the viewholder object for performance optimization
        final int type = getItemViewType(position);
        // Stays null for loader rows, so a loader view's tag is null and the second switch does
        // nothing for it.
        FTVItemListAdapter.ViewHolder holder = null;

        if (convertView == null) {
            // A new row is inflated depending on the asked type
            switch (type) {
                case TYPE_ARTICLES:
                    final LayoutInflater inflater = LayoutInflater.from(FranceMasterApplication.getContext());
                    // Passing the parent with attachToRoot false gives the row layout params from
                    // the list without adding it to the list.
                    convertView = inflater.inflate(R.layout.home_article_line_left, parent, false);
                    holder = new ArticleViewHolder();
                    ((ArticleViewHolder) holder).articleLeft = ArticleViewHolder.get(convertView, R.id.home_line_article_left);
                    ((ArticleViewHolder) holder).articleRight = ArticleViewHolder.get(convertView, R.id.home_line_article_right);
                    break;
                case TYPE_MEA:
                    // The mea view has no variant
                    final LayoutInflater meainflater = LayoutInflater.from(FranceMasterApplication.getContext());
                    convertView = meainflater.inflate(R.layout.home_article_mea, parent, false);
                    holder = new MeaViewHolder();
                    ((MeaViewHolder) holder).txtLive = MeaViewHolder.get(convertView, R.id.tv_species);
                    ((MeaViewHolder) holder).txtMeaTag = MeaViewHolder.get(convertView, R.id.home_article_mea_tag);
                    ((MeaViewHolder) holder).txtMeaTitle = MeaViewHolder.get(convertView, R.id.home_article_mea_title);
                    ((MeaViewHolder) holder).txtMeaText = MeaViewHolder.get(convertView, R.id.home_article_mea_text);
                    ((MeaViewHolder) holder).frmCell = MeaViewHolder.get(convertView, R.id.home_article_mea_cell);
                    break;
                case TYPE_LOADER:
                    convertView = createLoader(parent);
                    break;
            }
            // Must run after the get calls. They leave a SparseArray cache in this tag, and here
            // the holder replaces it. Calling get after this would fail when it casts the holder
            // to SparseArray.
            convertView.setTag(holder);
        } else {
            // Because getViewTypeCount and getItemViewType are overridden, the list hands back
            // only views of the same type, so the tag matches the holder class that type expects.
            holder = (FTVItemListAdapter.ViewHolder) convertView.getTag();
        }

        switch (type) {
            case TYPE_ARTICLES:
                //get the current index depending on the presence or not of the main focus feature
                int index = (position == 0) ? 0 : (position * 2) + 1 - (itemFocus != null && itemFocus.title != null && !itemFocus.title.equals("") ? 2 : 0);
                // Row 0 without a focus shows items 0 and 1; the right slot stays hidden when only
                // one item exists.
                if (position == 0) {
                    Item itemLeft = items.get(0);
                    fillArticle(itemLeft, ((ArticleViewHolder) holder).articleLeft);
                    if (index + 1 < items.size()) {
                        // A recycled row may keep a hidden right slot from an odd last row, so the
                        // slot is made visible again before it is filled.
                        Item itemRight = items.get(1);
                        ((ArticleViewHolder) holder).articleRight.setVisibility(View.VISIBLE);
                        fillArticle(itemRight, ((ArticleViewHolder) holder).articleRight);
                    } else {
                        ((ArticleViewHolder) holder).articleRight.setVisibility(View.INVISIBLE);
                    }
                } else {
                    Item itemLeft = items.get(index - 1);
                    fillArticle(itemLeft, ((ArticleViewHolder) holder).articleLeft);
                    // With an odd number of items the last row has no right item, and the right
                    // slot is hidden.
                    if (index < items.size()) {
                        Item itemRight = items.get(index);
                        ((ArticleViewHolder) holder).articleRight.setVisibility(View.VISIBLE);
                        fillArticle(itemRight, ((ArticleViewHolder) holder).articleRight);
                    } else {
                        ((ArticleViewHolder) holder).articleRight.setVisibility(View.INVISIBLE);
                    }
                }
                break;
            case TYPE_MEA:
                // The featured cell depends on the type. EXTERN puts the credits before the title.
                // EVENT with no tag shows the title in the tag view and hides the title view. LIVE
                // shows the live marker. Every other case shows the title and the tag.
                if (itemFocus.type == Item.NewsItemType.EXTERN) {
                    String credits = "";
                    // The literal string "null" is treated like missing credits.
                    if (itemFocus.credits != null && !itemFocus.credits.equals("null"))
                        credits = itemFocus.credits;
                    // Only the credits prefix is colored, from 0 to credits.length(). Example:
                    // credits "abc" and title "x" give "abc x", with characters 0 to 3 colored.
                    Spannable titleSpan = new SpannableString(credits + " " + itemFocus.title);
                    titleSpan.setSpan(new ForegroundColorSpan(FranceMasterApplication.getContext().getResources().getColor(R.color.secondary_color)), 0, credits.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ((MeaViewHolder) holder).txtMeaTitle.setText(titleSpan);
                    if (itemFocus.mainTag != null && itemFocus.mainTag.length() > 0) {
                        ((MeaViewHolder) holder).txtMeaTag.setText(itemFocus.mainTag);
                    } else {
                        ((MeaViewHolder) holder).txtMeaTag.setVisibility(View.GONE);
                    }
                } else if (itemFocus.type == Item.NewsItemType.EVENT && (itemFocus.mainTag == null || itemFocus.mainTag.length() == 0)) {
                    ((MeaViewHolder) holder).txtMeaTag.setText(itemFocus.title);
                    ((MeaViewHolder) holder).txtMeaTitle.setVisibility(View.GONE);
                } else if (itemFocus.type == Item.NewsItemType.LIVE) {
                    ((MeaViewHolder) holder).txtLive.setVisibility(View.VISIBLE);
                    ((MeaViewHolder) holder).txtMeaTitle.setText(itemFocus.title);
                } else {
                    ((MeaViewHolder) holder).txtMeaTitle.setText(itemFocus.title);
                    if (itemFocus.mainTag != null && itemFocus.mainTag.length() > 0) {
                        ((MeaViewHolder) holder).txtMeaTag.setText(itemFocus.mainTag);
                    } else {
                        ((MeaViewHolder) holder).txtMeaTag.setVisibility(View.GONE);
                    }
                }
                ((MeaViewHolder) holder).txtMeaTitle.setTypeface(FontUtilsKt.getBrownBold(convertView.getContext()));

                // Sets the tag again for every type that has one, which covers the LIVE branch
                // since that branch sets none. It has no effect after the EVENT branch, which is
                // taken only when the tag is empty.
                if (itemFocus.mainTag != null && itemFocus.mainTag.length() > 0)
                    ((MeaViewHolder) holder).txtMeaTag.setText(itemFocus.mainTag);
                ((MeaViewHolder) holder).txtMeaText.setText(itemFocus.description);
                ImageView imgUrlThumbnail;
                ImageView imgUrlThumbnailPicto;
                // The image views are looked up in frmCell on each bind rather than cached in the
                // holder.
                imgUrlThumbnail = ((MeaViewHolder) holder).frmCell.findViewById(R.id.home_article_mea_img);
                imgUrlThumbnailPicto = ((MeaViewHolder) holder).frmCell.findViewById(R.id.home_article_mea_picto);
                // The image loads only when the URL is non-empty; otherwise it is set to GONE so
                // it takes no space. The pictogram below follows the same rule.
                if (imgUrlThumbnail != null && itemFocus.urlThumbnail != null && itemFocus.urlThumbnail.length() > 0) {
                    PicassoImageLoader.INSTANCE.load(convertView.getContext(), itemFocus.urlThumbnail, imgUrlThumbnail);
                    imgUrlThumbnail.setVisibility(View.VISIBLE);
                } else {
                    imgUrlThumbnail.setVisibility(View.GONE);
                }
                if (imgUrlThumbnailPicto != null && itemFocus.urlPicto != null && itemFocus.urlPicto.length() > 0) {
                    PicassoImageLoader.INSTANCE.load(convertView.getContext(), itemFocus.urlPicto, imgUrlThumbnailPicto);
                    imgUrlThumbnailPicto.setVisibility(View.VISIBLE);
                } else {
                    imgUrlThumbnailPicto.setVisibility(View.GONE);
                }
                break;
            case TYPE_LOADER:
                break;
        }
        return convertView;
    }

    /**
     * Method called when one of the item is clicked
     * Only the main focus reacts to the click here
     *
     * @param position index of the element
     */
    public void onItemClick(int position) {
        // Clicks on item rows and the loader row are ignored here.
        switch (getItemViewType(position)) {
            case TYPE_MEA:
                itemListener.onItemClicked(itemFocus);
                break;
        }
    }

    /**
     * Gets the View type count managed by the adapter
     */
    @Override
    public int getViewTypeCount() {
        return TYPE_MAX_COUNT;
    }

    // View to hold two items
    private static class ArticleViewHolder implements FTVItemListAdapter.ViewHolder {
        /**
         * Views from the row layout, filled by fillArticle in getView; the right one is hidden
         * when its row has a single item.
         */
        View articleLeft;
        View articleRight;

        @SuppressWarnings("unchecked")
        public static <T extends View> T get(View view, int id) {
            // Caches child lookups in a SparseArray kept in the view's tag, keyed by view id, so
            // findViewById runs once per id per view. The tag must be null or such an array, or
            // the cast fails.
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

    /**
     * View to hold MEA item
     */
    private static class MeaViewHolder implements FTVItemListAdapter.ViewHolder {
        TextView txtMeaTag;
        TextView txtMeaTitle;
        TextView txtMeaText;
        FrameLayout frmCell;
        /**
         * Made visible only in the LIVE branch of getView.
         */
        TextView txtLive;

        @SuppressWarnings("unchecked")
        public static <T extends View> T get(View view, int id) {
            // Same tag-based lookup cache as ArticleViewHolder.get.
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
