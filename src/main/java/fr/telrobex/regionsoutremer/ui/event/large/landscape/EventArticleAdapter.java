/*
 * Lays out an event's articles two per row beneath an optional header row, and adds a loader row
 * at the end while isLoading is set. The header exists only when there is a focus article or a
 * non-empty description. getCount, getItemViewType and getView each recompute that same test and
 * must stay in step, because the header shifts every article row down by one position. getView
 * inflates a layout for each row type on first use and keeps a view holder in the view's tag.
 * Recycled views reuse that holder, so only the binding step runs again.
 */
package fr.telrobex.regionsoutremer.ui.event.large.landscape;

import android.view.LayoutInflater;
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
import fr.telrobex.regionsoutremer.ui.event.AbstractArticleAdapter;
import fr.telrobex.regionsoutremer.ui.image.PicassoImageLoader;
import fr.telrobex.regionsoutremer.ui.utils.listeners.OnItemClickedListener;

import java.util.List;

public class EventArticleAdapter extends AbstractArticleAdapter {

    /**
     * View type ids must run from 0 to getViewTypeCount() - 1 for the list's recycling, so
     * TYPE_MAX_COUNT is derived from the highest id and comes to 3.
     */
    public final static int TYPE_MEA = 0;

    public final static int TYPE_ARTICLES = 1;

    public final static int TYPE_LOADER = 2;

    public final static int TYPE_MAX_COUNT = TYPE_LOADER + 1;

    /**
     * Header content. Either value may be null; the header is dropped only when the focus is null
     * and the description is null or empty.
     */
    private final Article articleFocus;
    private final String description;

    public EventArticleAdapter(String description, Article articleFocus, List<Article> articles, OnItemClickedListener itemListener) {
        super(articles, itemListener);
        this.description = description;
        this.articleFocus = articleFocus;
    }

    @Override
    public int getItemViewType(int position) {
        // The first row is the MEA header when there is a focus article or a description
        boolean hasMEA = false;
        if (articleFocus != null || (description != null && description.length() > 0)) {
            hasMEA = true;
        }
        if (position == 0 && hasMEA) {
            return TYPE_MEA;
        }
        // While loading, getCount adds one row, and that last position becomes the loader instead
        // of an article row.
        if (isLoading && position == getCount() - 1) {
            return TYPE_LOADER;
        }
        return TYPE_ARTICLES;
    }

    @Override
    public int getCount() {
        boolean hasMEA = false;
        if (articleFocus != null || (description != null && description.length() > 0)) {
            hasMEA = true;
        }
        int count = 0;
        // Each row holds two articles, so the article part is the list size halved and rounded up.
        // For example, 5 articles with a header while loading give 1 + 2 + 1 + 1 = 5 rows.
        if ((articles.size() % 2) == 0) {
            count =  articles.size() / 2 + (hasMEA? 1 : 0) + (isLoading ? 1 : 0);
        } else {
            count =  1 + articles.size() / 2 + (hasMEA ? 1 : 0) + (isLoading ? 1 : 0);
        }

        return count;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_MAX_COUNT;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        boolean hasMEA = false;
        if (articleFocus != null || (description != null && description.length() > 0)) {
            hasMEA = true;
        }
        FTVItemListAdapter.ViewHolder holder;
        int rowType = getItemViewType(position);
        // A null convertView means no recycled view is available, so a layout is inflated for this
        // row type and its holder is kept in the tag.
        if (convertView == null) {
            switch (rowType) {
                case TYPE_MEA:
                    convertView = LayoutInflater.from(FranceMasterApplication.getContext()).inflate(R.layout.home_event_mea, parent, false);
                    MeaViewHolder meaViewHolder = new MeaViewHolder();
                    meaViewHolder.meaContainer = convertView.findViewById(R.id.home_event_mea_container);
                    meaViewHolder.descriptionContainer = convertView.findViewById(R.id.home_event_mea_description_container);
                    meaViewHolder.txtMeaTitle = (TextView)convertView.findViewById(R.id.home_event_mea_title);
                    meaViewHolder.txtMeaDescription = (TextView)convertView.findViewById(R.id.home_event_mea_description);
                    meaViewHolder.img = (ImageView)convertView.findViewById(R.id.home_event_mea_img);
                    meaViewHolder.picto = (ImageView)convertView.findViewById(R.id.home_event_mea_picto);
                    meaViewHolder.play = (ImageView)convertView.findViewById(R.id.home_event_mea_play);

                    holder = meaViewHolder;
                    convertView.setTag(meaViewHolder);
                    break;
                case TYPE_LOADER:
                    convertView = createLoader(parent);
                    holder = null;
                    // The loader row has nothing to bind, so its tag stays null and the binding
                    // switch below does nothing for it.
                    convertView.setTag(holder);
                    break;
                case TYPE_ARTICLES:
                    convertView = LayoutInflater.from(FranceMasterApplication.getContext()).inflate(R.layout.home_article_line_left, parent, false);
                    ArticleViewHolder newsViewHolder = new ArticleViewHolder();
                    newsViewHolder.articleLeft = convertView.findViewById(R.id.home_line_article_left);
                    newsViewHolder.articleRight = convertView.findViewById(R.id.home_line_article_right);
                    holder = newsViewHolder;
                    convertView.setTag(newsViewHolder);
                    break;
                default:
                    return null;
            }
        } else {
            // The list only passes back views of the same view type, so the tag holds the holder
            // class that matches rowType.
            holder = (FTVItemListAdapter.ViewHolder) convertView.getTag();
        }

        switch (rowType) {
            case TYPE_MEA:
                // Without a focus article the whole focus block is hidden, and only the
                // description part may show.
                if (articleFocus != null) {
                    ((MeaViewHolder)holder).meaContainer.setVisibility(View.VISIBLE);
                    ((MeaViewHolder)holder).txtMeaTitle.setText(articleFocus.title);
                    ((MeaViewHolder)holder).txtMeaTitle.setTypeface(FontUtilsKt.getBrownBold(convertView.getContext()));
                    // The image, picto and play views are touched only when the inflated header
                    // has an img view. Thumbnail and picto loads are skipped for null or empty
                    // URLs, and the play icon shows only for video articles.
                    if (((MeaViewHolder)holder).img != null) {
                        if (articleFocus.urlThumbnail != null && articleFocus.urlThumbnail.length() > 0) {
                            PicassoImageLoader.INSTANCE.load(convertView.getContext(), articleFocus.urlThumbnail, ((MeaViewHolder)holder).img);
                        }
                        if (articleFocus.urlPicto != null && articleFocus.urlPicto.length() > 0) {
                            PicassoImageLoader.INSTANCE.load(convertView.getContext(), articleFocus.urlPicto, ((MeaViewHolder)holder).picto);
                        }
                        if (articleFocus.type == Item.NewsItemType.VIDEO) {
                            ((MeaViewHolder)holder).play.setVisibility(View.VISIBLE);
                        } else {
                            ((MeaViewHolder)holder).play.setVisibility(View.GONE);
                        }
                    }
                } else {
                    ((MeaViewHolder)holder).meaContainer.setVisibility(View.GONE);
                }


                if (description != null && description.length() > 0) {
                    ((MeaViewHolder)holder).descriptionContainer.setVisibility(View.VISIBLE);
                    ((MeaViewHolder)holder).txtMeaDescription.setText(description);
                } else {
                    ((MeaViewHolder)holder).descriptionContainer.setVisibility(View.GONE);
                }

                // The listener is set again on each bind, so a recycled header reports the current
                // articleFocus to itemListener on click.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        itemListener.onItemClicked(articleFocus);
                    }
                });
                break;
            case TYPE_LOADER:
                break;
            case TYPE_ARTICLES:
                // The header takes position 0, so article rows start at position 1 and two slots
                // are taken off. With a header, position 3 maps to articles 4 and 5.
                int articlePos = position * 2;
                if (hasMEA) {
                    articlePos = articlePos - 2;
                }
                if (articlePos < articles.size()) {
                    Article articleLeft = articles.get(articlePos);
                    fillArticle(articleLeft, ((ArticleViewHolder) holder).articleLeft);
                }
                articlePos = articlePos + 1;
                // With an odd article count the last row has no right article. Its slot is made
                // INVISIBLE rather than GONE so it still takes its space in the row.
                if (articlePos < articles.size()) {
                    Article articleRight = articles.get(articlePos);
                    ((ArticleViewHolder) holder).articleRight.setVisibility(View.VISIBLE);
                    fillArticle(articleRight, ((ArticleViewHolder) holder).articleRight);
                } else {
                    ((ArticleViewHolder) holder).articleRight.setVisibility(View.INVISIBLE);
                }
                break;
            default:
                return null;
        }

        return convertView;
    }

    /**
     * Holds the header's views, found once at inflation, so binding avoids repeated findViewById
     * calls.
     */
    private static class MeaViewHolder implements FTVItemListAdapter.ViewHolder {
        View meaContainer;
        TextView txtMeaDescription;
        TextView txtMeaTitle;
        ImageView img;
        ImageView picto;
        ImageView play;
        View descriptionContainer;
    }

    /**
     * Holds the two article slots of a row; each slot is passed to fillArticle with its Article.
     */
    private static class ArticleViewHolder implements FTVItemListAdapter.ViewHolder {
        View articleLeft;
        View articleRight;
    }
}
