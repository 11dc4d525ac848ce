/*
 * A base list adapter that shows a list of articles and lets subclasses build rows with getView.
 * While the inherited isLoading flag is set, the last position is reported as a loader row, and
 * getItem returns null for it. fillArticle binds one item into a row: thumbnail and pictogram
 * through the Picasso loader, tag, title and description, plus a click that goes to the listener.
 * update appends only the new tail of a longer list, clears isLoading and refreshes the list view.
 */
package fr.telrobex.regionsoutremer.ui.event;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import fr.telrobex.regionsoutremer.FranceMasterApplication;
import fr.telrobex.regionsoutremer.R;
import fr.telrobex.regionsoutremer.backend.model.Article;
import fr.telrobex.regionsoutremer.backend.model.Item;
import fr.telrobex.regionsoutremer.backend.utils.FontUtilsKt;
import fr.telrobex.regionsoutremer.ui.FTVItemListAdapter;
import fr.telrobex.regionsoutremer.ui.image.PicassoImageLoader;
import fr.telrobex.regionsoutremer.ui.utils.listeners.OnItemClickedListener;

import java.util.List;

public abstract class AbstractArticleAdapter extends FTVItemListAdapter {

    /**
     * View type ids returned by getItemViewType; TYPE_MAX_COUNT must stay one more than the
     * largest id, since the list view sizes its recycling pools from getViewTypeCount.
     */
    protected final static int TYPE_ARTICLES = 0;
    protected final static int TYPE_LOADER = 1;
    protected final static int TYPE_MAX_COUNT = 2;

    protected List<Article> articles;
    protected OnItemClickedListener itemListener;


    public AbstractArticleAdapter(List<Article> articles, OnItemClickedListener itemListener) {
        this.articles = articles;
        this.itemListener = itemListener;
    }


    @Override
    public int getViewTypeCount() {
        return TYPE_MAX_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        // The loader does not add a row; it takes over the last article position. For example,
        // with 5 articles and isLoading true, position 4 is TYPE_LOADER and positions 0 to 3 are
        // articles.
        return (isLoading && position == getCount() - 1) ? TYPE_LOADER : TYPE_ARTICLES;
    }

    @Override
    public int getCount() {
        return articles.size();
    }

    @Override
    public Item getItem(int position) {
        // Loader rows carry no item, so callers of getItem must handle null at the last position
        // while loading.
        if (getItemViewType(position) == TYPE_LOADER) {
            return null;
        } else {
            return articles.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public abstract View getView(int position, View convertView, ViewGroup parent);

    /**
     * Sets or clears each visual property on every call, because convertView may be a recycled row
     * that still shows an earlier item. Rows with a thumbnail limit the description to 3 lines;
     * rows without one hide the image container and allow 10.
     */
    protected void fillArticle(Item item, View convertView) {

        ImageView articleImage = (ImageView) convertView.findViewById(R.id.article_img);
        ImageView articlePicto = (ImageView) convertView.findViewById(R.id.article_picto);

        View imgArticleContainer = convertView.findViewById(R.id.article_img_container);

        TextView txtTag = (TextView) convertView.findViewById(R.id.article_tag);
        TextView txtArticle = (TextView) convertView.findViewById(R.id.article_title);
        TextView txtDescription = (TextView) convertView.findViewById(R.id.article_text);

        if (item.urlThumbnail != null && item.urlThumbnail.length() > 0) {
            imgArticleContainer.setVisibility(View.VISIBLE);
            articleImage.setBackgroundColor(FranceMasterApplication.getContext().getResources().getColor(R.color.black));
            PicassoImageLoader.INSTANCE.load(imgArticleContainer.getContext(), item.urlThumbnail, articleImage);
            if (item.urlPicto != null && item.urlPicto.length() > 0) {
                PicassoImageLoader.INSTANCE.load(imgArticleContainer.getContext(), item.urlPicto, articlePicto);
            } else {
                // Clears a pictogram left over from a previous item when this one has none.
                articlePicto.setImageDrawable(null);
            }
            txtDescription.setMaxLines(3);
        } else {
            imgArticleContainer.setVisibility(View.GONE);
            txtDescription.setMaxLines(10);
        }

        txtTag.setText(item.mainTag);
        // External items get the read-online label before the title: the label is coloured and
        // normal weight, and the title is bold. For a 12-character label, the spans cover [0,12)
        // and [13,end); the +1 skips the joining space.
        if (item.type == Item.NewsItemType.EXTERN) {
            String readArticle = FranceMasterApplication.getContext().getResources().getString(R.string.article_read_online);
            Spannable spannable = new SpannableString(readArticle + " " + item.title);
            spannable.setSpan(new ForegroundColorSpan(FranceMasterApplication.getContext().getResources().getColor(R.color.secondary_color)), 0, readArticle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new StyleSpan(Typeface.NORMAL), 0, readArticle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new StyleSpan(Typeface.BOLD), readArticle.length() + 1, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            txtArticle.setText(spannable);
            // Each branch sets its typeface so that a recycled row does not keep the other
            // branch's font.
            txtArticle.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
        } else {
            txtArticle.setText(item.title);
            txtArticle.setTypeface(FontUtilsKt.getBrownBold(convertView.getContext()));
        }
        txtDescription.setText(item.description);

        // A new listener is set on each bind so that a click reports the item now shown, not the
        // one the recycled view held before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemListener.onItemClicked(item);
            }
        });

    }

    /**
     * Assumes the new list starts with the current items and appends only the extra ones. For
     * example, with 10 current and 15 new items, i runs from 9 to 13, adding new items 10 to 14.
     * When the new list is not longer, nothing changes and isLoading stays as it was.
     */
    public void update(List<Article> articles) {
        if (this.articles.size() < articles.size()) {
            for (int i = this.articles.size() - 1; i + 1 < articles.size(); i++) {
                this.articles.add(articles.get(i + 1));
            }
            Log.d("AbstractArticleAdapter", "New items size : " + this.articles.size());
            isLoading = false;
            //Update depends list view
            notifyDataSetChanged();
        }
    }
}
