/*
 * Base ListView adapter for the large event screen. It holds an article list and a video list and
 * builds or rebinds the row views for them. getCount and getItemViewType size the list to the
 * longer of the two lists, and add one trailing loader row while the inherited isLoading flag is
 * set; subclasses supply getView. createArticleView and createVideoView inflate fresh views, while
 * fillArticle and fillVideo rebind views that already contain the same ids, and all four route
 * clicks to the shared itemListener. update swaps in new data, clears the loading state and asks
 * the list to redraw.
 */
package fr.telrobex.regionsoutremer.ui.event.large;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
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
import fr.telrobex.regionsoutremer.ui.image.PicassoImageLoader;
import fr.telrobex.regionsoutremer.ui.utils.listeners.OnItemClickedListener;

import java.util.List;

/**
 * An abstract class for event large lists
 */

public abstract class AbstractEventAdapter extends FTVItemListAdapter {

    /**
     * Kept by reference from the constructor, so update() changes the caller's list in place.
     */
    protected List<Article> articles;
    protected List<Video> videos;
    protected OnItemClickedListener itemListener;
    /**
     * True when the initial video list was non-empty; it is set only in the constructor.
     */
    protected boolean hasVideos;

    /**
     * ListView recycling needs view type ids running from 0 to getViewTypeCount() - 1, so
     * TYPE_MAX_COUNT is the loader id plus one.
     */
    public static final int TYPE_ITEMS = 0;
    public static final int TYPE_LOADER = 1;
    public static final int TYPE_MAX_COUNT = TYPE_LOADER + 1;


    public AbstractEventAdapter(List<Article> articles, List<Video> videos, OnItemClickedListener listener) {

        this.articles = articles;
        this.videos = videos;
        itemListener = listener;
        // Throws if videos is null; articles is not read here, but getCount later needs it
        // non-null.
        hasVideos = videos.size() > 0;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_MAX_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last row becomes the loader, and only while loading: with 4 rows and isLoading
        // set, position 3 returns TYPE_LOADER and positions 0 to 2 return TYPE_ITEMS.
        if (isLoading && position == (getCount() - 1)) {
            return TYPE_LOADER;
        } else {
            return TYPE_ITEMS;
        }
    }

    public static class ItemViewHolder implements ViewHolder {
        public LinearLayout lnrArticle;
        public LinearLayout lnrVideo;
    }

    public static class ArticleViewHolder implements ViewHolder {
        public View articleLeft;
        public View articleRight;
    }

    @Override
    public int getCount() {
        // Row count follows the longer list, plus one for the loader row: 5 articles, 3 videos and
        // isLoading give 6; equal sizes take the video branch with the same result.
        if (articles.size() > videos.size()) {
            return articles.size() + (isLoading ? 1 : 0);
        } else {
            return videos.size() + (isLoading ? 1 : 0);
        }
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        // The position itself is the id, so ids do not stay with an item across update().
        return i;
    }

    /**
     * Builds a new article card wrapped in its container layout and returns the container, not the
     * inner card; the card carries the article as its tag for the click handler.
     */
    protected View createArticleView(final Article article, ViewGroup viewGroup) {

        LayoutInflater flat = LayoutInflater.from(FranceMasterApplication.getContext());
        // attachToRoot is false, so the caller decides where the returned container goes;
        // viewGroup only supplies layout params.
        FrameLayout frameLayout = (FrameLayout) flat.inflate(R.layout.home_article_container, viewGroup, false);

        View articleView = frameLayout.findViewById(R.id.home_article);

        View articleImgContainer = articleView.findViewById(R.id.article_img_container);
        ImageView articleImg = (ImageView) articleView.findViewById(R.id.article_img);
        ImageView articlePicto = (ImageView) articleView.findViewById(R.id.article_picto);
        TextView articleTag = (TextView) articleView.findViewById(R.id.article_tag);
        TextView articleTitle = (TextView) articleView.findViewById(R.id.article_title);
        TextView articleText = (TextView) articleView.findViewById(R.id.article_text);

        // With a thumbnail the image block shows and the description is capped at 3 lines; without
        // one the block is removed and the description may use up to 10 lines.
        if (article.urlThumbnail != null && article.urlThumbnail.length() > 0) {
            articleImgContainer.setVisibility(View.VISIBLE);
            articleImg.setBackgroundColor(FranceMasterApplication.getContext().getResources().getColor(R.color.black));

            if (article.urlThumbnail != null && article.urlThumbnail.length() > 0) {
                PicassoImageLoader.INSTANCE.load(articleImg.getContext(), article.urlThumbnail, articleImg);
            }

            if (article.urlPicto != null && article.urlPicto.length() > 0) {
                PicassoImageLoader.INSTANCE.load(articleImg.getContext(), article.urlPicto, articlePicto);
            }

            articleText.setMaxLines(3);
        } else {
            articleImgContainer.setVisibility(View.GONE);
            articleText.setMaxLines(10);
        }
        articleTag.setText(article.mainTag);

        // External items get the article_read_online prefix in the secondary colour before the
        // title, and keep the default typeface; other items use the bold brand font.
        if (article.type == Item.NewsItemType.EXTERN) {

            String readOnline = FranceMasterApplication.getContext().getResources().getString(R.string.article_read_online);
            // If the prefix has 10 characters and the title has 3, sb has 14; the colour and
            // normal style cover 0 to 10, bold covers 11 to 14, and the separating space at index
            // 10 gets no span.
            Spannable sb = new SpannableString(readOnline + " " + article.title);
            sb.setSpan(new ForegroundColorSpan(FranceMasterApplication.getContext().getResources().getColor(R.color.secondary_color)), 0, readOnline.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.setSpan(new StyleSpan(Typeface.NORMAL), 0, readOnline.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.setSpan(new StyleSpan(Typeface.BOLD), readOnline.length() + 1, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            articleTitle.setText(sb);
            articleTitle.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);

        } else {
            articleTitle.setText(article.title);
            articleTitle.setTypeface(FontUtilsKt.getBrownBold(frameLayout.getContext()));
        }

        String txt = article.description;
        articleText.setText(txt);
        articleView.setTag(article);
        // Reads the article back from the view tag at click time instead of using the captured
        // parameter.
        articleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemListener.onItemClicked((Article) v.getTag());
            }
        });

        return frameLayout;
    }

    /**
     * Inflates an empty container and a separate video card, binds the card, adds it to the
     * container and returns the container.
     */
    protected View createVideoView(final Video video, ViewGroup viewGroup) {

        LayoutInflater flat = LayoutInflater.from(FranceMasterApplication.getContext());
        FrameLayout frameLayout = (FrameLayout) flat.inflate(R.layout.home_event_container, viewGroup, false);

        flat = LayoutInflater.from(FranceMasterApplication.getContext());
        View videoView = flat.inflate(R.layout.home_event_video, viewGroup, false);

        ImageView videoImg = (ImageView) videoView.findViewById(R.id.event_video_img);
        ImageView videoPicto = (ImageView) videoView.findViewById(R.id.event_video_picto);
        TextView videoText = (TextView) videoView.findViewById(R.id.event_video_text);

        // The black background shows wherever no thumbnail is drawn.
        videoImg.setBackgroundColor(FranceMasterApplication.getContext().getResources().getColor(R.color.black));
        if (video.urlThumbnail != null && video.urlThumbnail.length() > 0) {
            PicassoImageLoader.INSTANCE.load(videoImg.getContext(), video.urlThumbnail, videoImg);
        }

        if (video.urlPicto != null && video.urlPicto.length() > 0) {
            PicassoImageLoader.INSTANCE.load(videoImg.getContext(), video.urlPicto, videoPicto);
        }

        videoText.setText(video.title);
        videoView.setTag(video);
        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Video cast relies on the tag set just above.
                itemListener.onItemClicked((Video) v.getTag());
            }
        });
        frameLayout.addView(videoView);

        return frameLayout;
    }

    /**
     * Rebinds an existing view that must contain the article card ids, where createArticleView
     * inflates one. It resets the background to white and always uses the bold brand font for the
     * title, and the click handler passes the captured item rather than a view tag.
     */
    protected void fillArticle(final Item item, View view) {
        view.setBackgroundColor(FranceMasterApplication.getContext().getResources().getColor(R.color.white));

        ImageView articleImg = (ImageView) view.findViewById(R.id.article_img);
        ImageView articlePicto = (ImageView) view.findViewById(R.id.article_picto);

        View articleImgContainer = view.findViewById(R.id.article_img_container);

        TextView articleTag = (TextView) view.findViewById(R.id.article_tag);
        TextView articleTitle = (TextView) view.findViewById(R.id.article_title);
        TextView articleText = (TextView) view.findViewById(R.id.article_text);

        if (item.urlThumbnail != null && item.urlThumbnail.length() > 0) {
            articleImgContainer.setVisibility(View.VISIBLE);
            articleImg.setBackgroundColor(FranceMasterApplication.getContext().getResources().getColor(R.color.black));

            if (item.urlThumbnail != null && item.urlThumbnail.length() > 0) {
                PicassoImageLoader.INSTANCE.load(articleImg.getContext(), item.urlThumbnail, articleImg);
            }

            if (item.urlPicto != null && item.urlPicto.length() > 0) {
                PicassoImageLoader.INSTANCE.load(articleImg.getContext(), item.urlPicto, articlePicto);
            }

            articleText.setMaxLines(3);
        } else {
            articleImgContainer.setVisibility(View.GONE);
            articleText.setMaxLines(10);
        }
        articleTag.setText(item.mainTag);
        // For external items, the credits text in the secondary colour precedes the title in place
        // of the read-online prefix.
        if (item.type == Item.NewsItemType.EXTERN) {

            String credits = "";

            // A null credits value and the literal text "null" both become an empty string; the
            // coloured span is then zero-length and the title is preceded by one space.
            if (item.credits != null && !item.credits.equals("null")) {
                credits = item.credits;
            }

            Spannable sb = new SpannableString(credits + " " + item.title);
            sb.setSpan(new ForegroundColorSpan(FranceMasterApplication.getContext().getResources().getColor(R.color.secondary_color)), 0, credits.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            articleTitle.setText(sb);

        } else {
            articleTitle.setText(item.title);
        }

        articleTitle.setTypeface(FontUtilsKt.getBrownBold(view.getContext()));
        String txt = item.description;
        articleText.setText(txt);
        // setOnClickListener replaces any earlier listener on this view, so a rebound view reports
        // only its newest item.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemListener.onItemClicked(item);
            }
        });
    }

    /**
     * Video counterpart of fillArticle: it rebinds a view that holds the event video ids and
     * reports the captured item on click.
     */
    protected void fillVideo(final Item item, View view) {
        view.setBackgroundColor(FranceMasterApplication.getContext().getResources().getColor(R.color.white));

        ImageView videoImg = (ImageView) view.findViewById(R.id.event_video_img);
        ImageView videoPicto = (ImageView) view.findViewById(R.id.event_video_picto);

        TextView videoText = (TextView) view.findViewById(R.id.event_video_text);

        videoImg.setBackgroundColor(FranceMasterApplication.getContext().getResources().getColor(R.color.black));
        if (item.urlThumbnail != null && item.urlThumbnail.length() > 0) {
            PicassoImageLoader.INSTANCE.load(videoImg.getContext(), item.urlThumbnail, videoImg);
        }

        if (item.urlPicto != null && item.urlPicto.length() > 0) {
            PicassoImageLoader.INSTANCE.load(videoImg.getContext(), item.urlPicto, videoPicto);
        }
        videoText.setText(item.title);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemListener.onItemClicked(item);
            }
        });
    }

    /**
     * Subclasses must return a view for every position, including the TYPE_LOADER row that
     * getItemViewType reports while loading.
     */
    abstract public View getView(int pos, View view, ViewGroup viewGroup);

    /**
     * Replaces rather than appends: both lists are cleared and refilled, clearing isLoading drops
     * the loader row, and notifyDataSetChanged makes the list redraw with the new counts.
     */
    public void update(List<Article> articles, List<Video> videos) {
        this.articles.clear();
        this.articles.addAll(articles);
        this.videos.clear();
        this.videos.addAll(videos);
        isLoading = false;
        notifyDataSetChanged();
    }
}
