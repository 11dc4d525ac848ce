/*
 * Flattens up to three item lists (same tags, most read, most recent) into one list of entries for
 * a list view. Each non-empty list adds a header entry holding a localized title, then one cell
 * entry per item. The entries are built once by the constructor. getView then picks a layout from
 * each entry's type, caches the child views in a holder stored as the view's tag, and fills in
 * text and thumbnails. Headers are reported as disabled, so only article cells respond to clicks.
 */
package fr.telrobex.regionsoutremer.ui.article;

import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import fr.telrobex.regionsoutremer.FranceMasterApplication;
import fr.telrobex.regionsoutremer.R;
import fr.telrobex.regionsoutremer.backend.model.Item;
import fr.telrobex.regionsoutremer.backend.utils.FontUtilsKt;
import fr.telrobex.regionsoutremer.ui.image.PicassoImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ArticleTagsAdapter extends BaseAdapter
{
    private final static String TAG = "ArticleTagsAdapter";

    /**
     * The three source lists are kept so computeDataSource can tell, by identity, which section it
     * is building.
     */
    private ArrayList<Item> sameTagsItems = null;
    private ArrayList<Item> mostReadItems = null;
    private ArrayList<Item> mostRecentItems = null;
    /**
     * Flattened rows; a list position is an index into this list.
     */
    private final ArrayList<ItemEntry> dataSource = new ArrayList<ItemEntry>();

    /**
     * These constants are returned directly as view types, so each must stay between 0 and
     * TYPE_MAX_COUNT - 1.
     */
    private final static int TYPE_SAME_TAGS_HEADER = 0;
    private final static int TYPE_SAME_TAGS_CELL   = 1;
    private final static int TYPE_MOST_READ_HEADER = 2;
    private final static int TYPE_MOST_READ_CELL   = 3;
    private final static int TYPE_MOST_RECENT_HEADER = 4;
    private final static int TYPE_MOST_RECENT_CELL   = 5;
    private final static int TYPE_MAX_COUNT          = 6;

    /**
     * A header entry carries only text, and a cell entry carries only an item reference; the other
     * field stays null.
     */
    public class ItemEntry {

        public int type = -1;
        public String text = null;
        /**
         * Weak, so the adapter does not keep an Item alive on its own; get() can return null once
         * the item is collected, and getView checks for that.
         */
        public WeakReference<Item> item = null;

        public ItemEntry(int type, Item item) {
            this.item = new WeakReference<Item>(item);
            this.type = type;
        }

        public ItemEntry(int type, String text) {
            this.type = type;
            this.text = text;
        }
    }

    /**
     * Any list may be null. The rows are computed only here, so items added to these lists later
     * do not appear.
     */
    public ArticleTagsAdapter(ArrayList<Item> sameTagsItems, ArrayList<Item> mostReadItems, ArrayList<Item> mostRecentItems) {
        this.sameTagsItems = sameTagsItems;
        this.mostReadItems = mostReadItems;
        this.mostRecentItems = mostRecentItems;
        computeDataSource();
    }

    /**
     * Example: two same-tag items, a null most-read list and one recent item give [same-tags
     * header, cell, cell, most-recent header, cell], a count of 5.
     */
    private void computeDataSource() {

        String title = null;
        int headerType = -1;
        int cellType = -1;
        ArrayList<ArrayList<Item>> listsToInspect = new ArrayList<ArrayList<Item>>();
        listsToInspect.add(sameTagsItems);
        listsToInspect.add(mostReadItems);
        listsToInspect.add(mostRecentItems);

        // Sections always come out in this fixed order. If two arguments are the same list object,
        // both passes take the first matching branch below.
        for (ArrayList<Item> currentList : listsToInspect) {
            // Null or empty lists are skipped, so no header appears without cells under it.
            if (currentList != null && currentList.size() != 0) {

                // set correct type
                if (currentList == sameTagsItems) {
                    title = FranceMasterApplication.getContext().getResources().getString(R.string.article_same_tag_title);
                    headerType = TYPE_SAME_TAGS_HEADER;
                    cellType = TYPE_SAME_TAGS_CELL;

                } else if (currentList == mostReadItems) {
                    title = FranceMasterApplication.getContext().getResources().getString(R.string.article_most_read_title);
                    headerType = TYPE_MOST_READ_HEADER;
                    cellType = TYPE_MOST_READ_CELL;

                } else if (currentList == mostRecentItems) {
                    title = FranceMasterApplication.getContext().getResources().getString(R.string.article_most_recent_title);
                    headerType = TYPE_MOST_RECENT_HEADER;
                    cellType = TYPE_MOST_RECENT_CELL;
                }

                // create the header type
                ItemEntry linkedHeaderItem = new ItemEntry(headerType, title);
                // The header is added before its cells, so each section's rows are contiguous
                // after their title.
                dataSource.add(linkedHeaderItem);

                // then add each item linked to current list
                for (Item item : currentList) {

                    // create an item entry for the cell
                    ItemEntry currentItem = new ItemEntry(cellType, item);
                    dataSource.add(currentItem);
                }
            }
        }
    }

    @Override public int getCount() {
        return dataSource.size();
    }

    @Override public Object getItem(int i) {
        return dataSource.get(i);
    }

    /**
     * The position is used as the id, so ids are not stable if the rows change.
     */
    @Override public long getItemId(int i) {
        return i;
    }

    @Override public int getViewTypeCount() {
        return TYPE_MAX_COUNT;
    }

    /**
     * Returning the stored type lets the list hand back recycled views built for the same type.
     */
    @Override public int getItemViewType(int i) {
        return dataSource.get(i).type;
    }

    /**
     * Header rows are not clickable; every cell row is.
     */
    @Override public boolean isEnabled(int i) {
        ItemEntry item = (ItemEntry) getItem(i);

        if (item.type == TYPE_SAME_TAGS_HEADER || item.type == TYPE_MOST_READ_HEADER || item.type == TYPE_MOST_RECENT_HEADER) {
            return false;
        } else {
            return true;
        }
    }

    @Override public View getView(int i, View view, ViewGroup viewGroup) {

        // get the current type
        int type = getItemViewType(i);
        ItemEntry item = (ItemEntry) this.getItem(i);
        Item newsItem = null;

        // newsItem stays null for header entries and for cells whose item has been collected.
        if (item != null && item.item != null) {
            newsItem = item.item.get();
        }

        ViewHolder holder = new ViewHolder();
        // hasImage needs a non-null, non-empty thumbnail URL. The check below re-inflates a
        // recycled same-tags view when its layout does not match this. For example, a recycled
        // view from the image layout has a non-null imageView, so it is replaced when the new item
        // has no thumbnail.
        boolean hasImage = newsItem != null && newsItem.urlThumbnail != null && newsItem.urlThumbnail.length() > 0;

        // no usable recycled view: inflate a new one
        if (view == null || (type == TYPE_SAME_TAGS_CELL && newsItem != null && (((ViewHolder) view.getTag()).imageView != null) != hasImage)) {

            int layoutId = -1;

            switch (type) {

                case TYPE_SAME_TAGS_HEADER:
                case TYPE_MOST_READ_HEADER:
                case TYPE_MOST_RECENT_HEADER:
                    layoutId = R.layout.article_header_cell;
                    view = LayoutInflater.from(FranceMasterApplication.getContext()).inflate(layoutId, viewGroup, false);

                    // no need to save other views
                    holder.titleTextView = (TextView) view.findViewById(R.id.article_header_cell_textview);
                    break;

                case TYPE_SAME_TAGS_CELL:
                    // The same-tags cell is only inflated when its item is still available.
                    if (newsItem != null) {
                        // The layout is picked from the thumbnail at inflate time. A null or empty
                        // URL gets the layout without an image.
                        layoutId = hasImage ? R.layout.article_same_tags_cell_with_image : R.layout.article_same_tags_cell;
                        view = LayoutInflater.from(FranceMasterApplication.getContext()).inflate(layoutId, viewGroup, false);

                        // will save references
                        holder.imageView = (ImageView) ViewHolder.get(view, R.id.article_img);
                        holder.tagTextView = (TextView) ViewHolder.get(view, R.id.article_tag);
                        holder.titleTextView = (TextView) ViewHolder.get(view, R.id.article_title);
                        holder.bodyTextView = (TextView) ViewHolder.get(view, R.id.article_text);
                    }
                    break;

                case TYPE_MOST_READ_CELL:
                case TYPE_MOST_RECENT_CELL:
                    layoutId = R.layout.article_linked_article_cell;
                    view = LayoutInflater.from(FranceMasterApplication.getContext()).inflate(layoutId, viewGroup, false);
                    // The linked-article layout only has a text view; the title is shown there.
                    holder.titleTextView = (TextView) view.findViewById(R.id.article_text);
                    break;
            }

            // Storing the holder lets the reuse branch skip the findViewById calls.
            view.setTag(holder);

        } else {
            holder = (ViewHolder) view.getTag();
        }

        // and set text according to item type
        // TODO Maybe we could factor here
        switch (type) {

            case TYPE_SAME_TAGS_HEADER:
            case TYPE_MOST_READ_HEADER:
            case TYPE_MOST_RECENT_HEADER:
                // Headers are parsed as HTML, so the title string resources may contain markup.
                Spanned spanned = Html.fromHtml(item.text);
                holder.titleTextView.setText(spanned);
                break;

            case TYPE_SAME_TAGS_CELL:
                if (newsItem != null) {
                    holder.bodyTextView.setText(newsItem.description);
                    holder.tagTextView.setText(newsItem.mainTag);

                    // is it an extern article ?
                    if (newsItem.type == Item.NewsItemType.EXTERN) {
                        // A credits value of the literal text "null" counts as absent. For credits
                        // "X" and title "Y", the result is "X Y", with colour on characters 0 to
                        // 1. With no credits, it is " Y" and the span has zero length.
                        String credits = (newsItem.credits != null && !newsItem.credits.equals("null")) ? newsItem.credits : "";

                        // concat title and credits
                        String toDisplay = credits + " " + newsItem.title;
                        Spannable toDisplaySpan = new SpannableString(toDisplay);

                        // add color
                        toDisplaySpan.setSpan(new ForegroundColorSpan(FranceMasterApplication.getContext().getResources().getColor(R.color.secondary_color)), 0, credits.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        holder.titleTextView.setText(toDisplaySpan);
                        holder.titleTextView.setTypeface(FontUtilsKt.getBrownBold(view.getContext()));
                    }
                    else
                    {
                        holder.titleTextView.setText(newsItem.title);
                        holder.titleTextView.setTypeface(FontUtilsKt.getBrownBold(view.getContext()));
                    }

                    // and image too
                    if (newsItem.urlThumbnail != null && newsItem.urlThumbnail.length() > 0) {
                        PicassoImageLoader.INSTANCE.load(view.getContext(), newsItem.urlThumbnail, holder.imageView);
                    }
                }
                break;

            case TYPE_MOST_READ_CELL:
            case TYPE_MOST_RECENT_CELL:
                if (newsItem != null) {
                    // Most-read and most-recent rows show only the title.
                    holder.titleTextView.setText(newsItem.title);
                }
                break;
        }
        return view;
    }

    /**
     * Holds the child views that getView fills, so recycled rows avoid repeated lookups.
     */
    private static class ViewHolder {

        public TextView titleTextView = null;
        public ImageView imageView = null;
        public TextView bodyTextView = null;
        public TextView tagTextView = null;

        /**
         * Lazily caches child views by id in a SparseArray kept as the view's tag: the first call
         * per id uses findViewById, and later calls hit the cache. The tag must be empty or
         * already a SparseArray, or the cast fails.
         */
        public static <T extends View> T get(View view, int id) {
            SparseArray<View> holder = (SparseArray<View>) view.getTag();
            if (holder == null) {
                holder = new SparseArray<View>();
                view.setTag(holder);
            }

            View childView = holder.get(id);
            if (childView == null) {
                childView = view.findViewById(id);
                holder.put(id, childView);
            }
            // Unchecked cast; the caller's assignment decides T, so a wrong id or type fails
            // there.
            return (T) childView;
        }
    }
}
