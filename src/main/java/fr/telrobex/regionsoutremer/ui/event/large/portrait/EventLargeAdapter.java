/*
 * Builds the rows of an event list: an optional header row, then item rows, then a loading row
 * while more data is expected. When videos exist, each item row holds up to two articles in one
 * column and up to three videos in another, and the row count follows whichever column needs more
 * rows. getItemViewType, getCount and getView each work out the same header rule on their own, so
 * the three must stay in step. getView inflates a layout only when no recycled view is given,
 * keeps child lookups in a holder stored as the view's tag, and rebinds content on every call. The
 * articles, videos, hasVideos, isLoading and itemListener members come from the parent class.
 */
package fr.telrobex.regionsoutremer.ui.event.large.portrait;

import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.telrobex.regionsoutremer.FranceMasterApplication;
import fr.telrobex.regionsoutremer.R;
import fr.telrobex.regionsoutremer.backend.model.Article;
import fr.telrobex.regionsoutremer.backend.model.Item;
import fr.telrobex.regionsoutremer.backend.model.Video;
import fr.telrobex.regionsoutremer.backend.utils.FontUtilsKt;
import fr.telrobex.regionsoutremer.ui.FTVItemListAdapter;
import fr.telrobex.regionsoutremer.ui.event.large.AbstractEventAdapter;
import fr.telrobex.regionsoutremer.ui.image.PicassoImageLoader;
import fr.telrobex.regionsoutremer.ui.utils.listeners.OnItemClickedListener;

import java.util.List;

public class EventLargeAdapter extends AbstractEventAdapter {

    /**
     * Type ids run 0, 1, 2 and TYPE_MAX_COUNT is one past the last, because a ListView needs every
     * type id to be below the value getViewTypeCount returns.
     */
    public static final int TYPE_MEA = 0;
    public static final int TYPE_ITEMS = TYPE_MEA + 1;
    public static final int TYPE_LOADER = TYPE_ITEMS + 1;
    public static final int TYPE_MAX_COUNT = TYPE_LOADER + 1;
    /**
     * Together with itemFocus this decides whether a header row exists: a non-null focus item or a
     * non-empty description is enough.
     */
    private final String description;
    private final Item itemFocus;

    public EventLargeAdapter(String description, Item itemFocus, List<Article> articles, List<Video> videos, OnItemClickedListener itemListener) {
        super(articles, videos, itemListener);
        this.description = description;
        this.itemFocus = itemFocus;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the header only when a header exists; otherwise position 0 is an item row,
        // or the loader row if that is the only row.
        boolean hasHeader = itemFocus != null || description != null && description.length() > 0;
        if (position == 0 && hasHeader) {
            return TYPE_MEA;

        } else if(isLoading && position == getCount() - 1){
            return TYPE_LOADER;
        } else {
            return TYPE_ITEMS;
        }
    }

    @Override
    public int getViewTypeCount() {
        // Giving one count per type lets the list view keep a separate recycle pool for each, so a
        // convertView passed to getView was inflated for the same type.
        return TYPE_MAX_COUNT;
    }

    @Override
    public int getCount() {
        boolean hasHeader = itemFocus != null || description != null && description.length() > 0;
        if (hasVideos) {
            // videoCount actually holds the number of two-article rows (articles rounded up by 2),
            // and mediaCount the number of three-video rows (videos rounded up by 3).
            int videoCount = articles.size() / 2 + (articles.size() % 2 == 0 ? 0 : 1);
            int mediaCount = videos.size() / 3 + (videos.size() % 3 == 0 ? 0 : 1);

            Log.d("EventLargeAdapter", "articles (" + articles.size() + ") & lines (" + videoCount + ")");
            Log.d("EventLargeAdapter", "videos (" + videos.size() + ") & lines (" + mediaCount + ")");

            // Example: 5 articles give 3 rows and 7 videos give 3 rows, so with a header and
            // loading on the count is 3 + 1 + 1 = 5.
            if (videoCount > mediaCount) {
                return videoCount + (hasHeader ? 1 : 0) + (isLoading ? 1 : 0);
            }
            return mediaCount + (hasHeader ? 1 : 0) + (isLoading ? 1 : 0);

        } else if (articles.size() % 2 == 0) {
            return articles.size() / 2 + (hasHeader ? 1 : 0) + (isLoading ? 1 : 0);
        } else  {
            return articles.size() / 2 + 1 + (hasHeader ? 1 : 0) + (isLoading ? 1 : 0);
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        boolean hasHeader = itemFocus != null || description != null && description.length() > 0;

        View view;
        FTVItemListAdapter.ViewHolder holder;
        int type = getItemViewType(position);

        // A fresh view is inflated per type; with videos an item row uses the two-column layout,
        // otherwise the left/right article layout.
        if (convertView == null) {
            holder = null;
            switch (type) {
                case TYPE_MEA:
                    view = LayoutInflater.from(FranceMasterApplication.getContext()).inflate(R.layout.home_event_mea, parent, false);
                    holder = new MeaViewHolder();
                    ((MeaViewHolder) holder).txtMeaTitle = view.findViewById(R.id.home_event_mea_title);
                    ((MeaViewHolder) holder).imgMea = view.findViewById(R.id.home_event_mea_img);
                    ((MeaViewHolder) holder).pictoMea = view.findViewById(R.id.home_event_mea_picto);
                    ((MeaViewHolder) holder).imgPlay = view.findViewById(R.id.home_event_mea_play);

                    ((MeaViewHolder) holder).descriptionContainer = view.findViewById(R.id.home_event_mea_description_container);
                    ((MeaViewHolder) holder).txtMeaDescription = view.findViewById(R.id.home_event_mea_description);
                    ((MeaViewHolder) holder).meaContainer = view.findViewById(R.id.home_event_mea_container);
                    break;

                case TYPE_ITEMS:
                    if (hasVideos) {
                        view = LayoutInflater.from(FranceMasterApplication.getContext()).inflate(R.layout.home_event_line, parent, false);
                        holder = new ItemViewHolder();
                        ((ItemViewHolder) holder).lnrArticle = view.findViewById(R.id.home_event_article_container);
                        ((ItemViewHolder) holder).lnrVideo = view.findViewById(R.id.home_event_video_container);

                    } else {
                        view = LayoutInflater.from(FranceMasterApplication.getContext()).inflate(R.layout.home_article_line_left, parent, false);
                        holder = new ArticleViewHolder();
                        ((ArticleViewHolder) holder).articleLeft = view.findViewById(R.id.home_line_article_left);
                        ((ArticleViewHolder) holder).articleRight = view.findViewById(R.id.home_line_article_right);
                    }
                    break;

                case TYPE_LOADER:
                    // The loader row has no holder, so a null tag is stored and no binding happens
                    // for it below.
                    view = createLoader(parent);
                    break;

                default:
                    throw new IllegalArgumentException("type unkwnon for view at " + position);
            }

            // Storing the holder as the tag lets a recycled convertView skip the findViewById
            // calls.
            view.setTag(holder);

        } else {
            view = convertView;
            holder = (ViewHolder) convertView.getTag();
        }


        // Binding runs on every call because a recycled view still shows the content of the row it
        // last displayed.
        switch (type) {
            case TYPE_MEA:
                if (itemFocus != null) {
                    ((MeaViewHolder) holder).meaContainer.setVisibility(View.VISIBLE);
                    ((MeaViewHolder) holder).txtMeaTitle.setText(itemFocus.title);
                    ((MeaViewHolder) holder).txtMeaTitle.setTypeface(FontUtilsKt.getBrownBold(view.getContext()));

                    // The image block runs only when the layout has the main image view; each
                    // image loads only when its URL is non-empty.
                    if (((MeaViewHolder) holder).imgMea != null) {
                        if (itemFocus.urlThumbnail != null && itemFocus.urlThumbnail.length() > 0) {
                            PicassoImageLoader.INSTANCE.load(view.getContext(), itemFocus.urlThumbnail, ((MeaViewHolder) holder).imgMea);
                        }

                        if (itemFocus.urlPicto != null && itemFocus.urlPicto.length() > 0) {
                            PicassoImageLoader.INSTANCE.load(view.getContext(), itemFocus.urlPicto, ((MeaViewHolder) holder).pictoMea);
                        }

                        // The play overlay is shown only for a VIDEO focus item and hidden
                        // otherwise, so a recycled header does not keep a stale icon.
                        if (itemFocus.type == Item.NewsItemType.VIDEO) {
                            ((MeaViewHolder) holder).imgPlay.setVisibility(View.VISIBLE);

                        } else {
                            ((MeaViewHolder) holder).imgPlay.setVisibility(View.GONE);
                        }
                    }

                } else {
                    ((MeaViewHolder) holder).meaContainer.setVisibility(View.GONE);
                }

                // The description block is shown or hidden on its own, so a header can hold a
                // focus item, a description, or both.
                if (description != null && description.length() > 0) {
                    ((MeaViewHolder) holder).descriptionContainer.setVisibility(View.VISIBLE);
                    ((MeaViewHolder) holder).txtMeaDescription.setText(description);

                } else {
                    ((MeaViewHolder) holder).descriptionContainer.setVisibility(View.GONE);
                }
                // A tap on the header passes itemFocus to the listener, which is null when the
                // header exists only for its description.
                view.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        itemListener.onItemClicked(itemFocus);
                    }
                });

                break;

            case TYPE_ITEMS:
                if (hasVideos) {
                    // Binding is skipped when the inflated layout lacks either column container.
                    if((((ItemViewHolder) holder).lnrArticle == null || ((ItemViewHolder) holder).lnrVideo == null )) {
                        break;
                    }

                    ((ItemViewHolder) holder).lnrArticle.removeAllViews();
                    // The header row is subtracted before scaling: with a header, position 2 is
                    // row 1, giving articles 2 and 3.
                    int index = (position - (hasHeader ? 1 : 0)) * 2;
                    for (int i = 0 ; i < 2; i++) {
                        if(index + i < articles.size()) {
                            Article item = articles.get(index + i);
                            ((ItemViewHolder) holder).lnrArticle.addView(createArticleView(item, parent));
                        }
                    }

                    ((ItemViewHolder) holder).lnrVideo.removeAllViews();

                    // The same row scales by 3 for videos, so row 1 covers videos 3 to 5; the
                    // section title is added only to row 0.
                    index = (position - (hasHeader ? 1 : 0)) * 3;

                    // add title
                    if(index == 0) {
                        ((ItemViewHolder) holder).lnrVideo.addView(videoTitleView());
                    }

                    // Rows past the end of the shorter list get an empty column here, since the
                    // container was cleared first.
                    for (int i = 0 ; i < 3; i++) {
                        if(index + i < videos.size()) {
                            ((ItemViewHolder) holder).lnrVideo.addView(createVideoView(videos.get(index + i), parent));
                        }
                    }


                } else {
                    // Row index times 2 gives the left article; a row past the last article binds
                    // nothing.
                    int index = (position - (hasHeader ? 1 : 0)) * 2;
                    if(index < articles.size()) {
                        Item first = articles.get(index);
                        ArticleViewHolder h = (ArticleViewHolder)holder;
                        fillArticle(first, h.articleLeft);
                        // With an odd article count the last row fills only the left slot.
                        if(index + 1 < articles.size()) {
                            Item second = articles.get(index + 1);
                            fillArticle(second, h.articleRight);
                        }
                    }
                }

                break;

            // The loader row needs no binding and falls through to the default case.
            case TYPE_LOADER:

            default:
                // Do nothing
        }

        return view;
    }

    /**
     * Inflated without a parent, so each call returns a new detached view; the string resource is
     * parsed as HTML so its markup is rendered as styled text.
     */
    private static View videoTitleView() {
        View view = LayoutInflater.from(FranceMasterApplication.getContext()).inflate(R.layout.home_event_header_title,null);
        ((TextView)view.findViewById(R.id.event_list_title)).setText(Html.fromHtml(FranceMasterApplication.getContext().getString(R.string.event_video_title)));
        return view;
    }

    /**
     * Caches the header row's child views; some may be null when the layout lacks them, which the
     * bind step checks for the main image.
     */
    private static class MeaViewHolder implements ViewHolder {
        TextView txtMeaTitle;
        ImageView imgMea;
        ImageView pictoMea;
        ImageView imgPlay;
        TextView txtMeaDescription;
        View meaContainer;
        View descriptionContainer;
    }

}
