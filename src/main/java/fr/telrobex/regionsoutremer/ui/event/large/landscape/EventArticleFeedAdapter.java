/*
 * Builds the rows of an event feed from articles and, when hasVideos is set, from videos as well.
 * With videos, each row places up to two articles beside up to three videos, and the row count
 * follows whichever list needs more rows. Without videos it is a plain list of two-article rows. A
 * loader row is appended while isLoading is set. hasVideos picks the layout and holder type when a
 * row is inflated, and recycled rows are cast to the holder type for the current hasVideos, so the
 * two must agree.
 */
package fr.telrobex.regionsoutremer.ui.event.large.landscape;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import fr.telrobex.regionsoutremer.FranceMasterApplication;
import fr.telrobex.regionsoutremer.R;
import fr.telrobex.regionsoutremer.backend.model.Article;
import fr.telrobex.regionsoutremer.backend.model.Video;
import fr.telrobex.regionsoutremer.ui.FTVItemListAdapter;
import fr.telrobex.regionsoutremer.ui.event.large.AbstractEventAdapter;
import fr.telrobex.regionsoutremer.ui.utils.listeners.OnItemClickedListener;

import java.util.List;

public class EventArticleFeedAdapter extends AbstractEventAdapter {

    /**
     * Ids start at 0, so getViewTypeCount, which returns TYPE_MAX_COUNT = 2, covers both row
     * types.
     */
    public final static int TYPE_ITEMS = 0;

    public final static int TYPE_LOADER = 1;

    public final static int TYPE_MAX_COUNT = TYPE_LOADER + 1;

    public EventArticleFeedAdapter(List<Article> articles, List<Video> videos, OnItemClickedListener listener) {
        super(articles, videos, listener);
    }

    @Override
    public int getItemViewType(int position) {
        if (isLoading && position == getCount() - 1) {
            return TYPE_LOADER;
        }
        return TYPE_ITEMS;
    }

    @Override
    public int getCount() {
        // Each list is divided into rows and rounded up: 5 articles and 7 videos each give 3 rows,
        // so the feed has 3 rows, or 4 while loading. With 4 articles and 7 videos, row 2 shows
        // only video 6.
        if (hasVideos) {
            int artCount = articles.size() / 2 + (articles.size() % 2 == 0 ? 0 : 1);
            int vidCount = videos.size() / 3 + (videos.size() % 3 == 0 ? 0 : 1);
            Log.d("EventArticleFeedAdapter", "articles : " + artCount);
            Log.d("EventArticleFeedAdapter", "videos : " + vidCount);
            if (artCount > vidCount) {
                return artCount + (isLoading ? 1 : 0);
            } else {
                return vidCount + (isLoading ? 1 : 0);
            }
        } else {
            // Same halving, rounded up, as in the video case, but with no video count.
            if ((articles.size() % 2) == 0) {
                return articles.size() / 2 + (isLoading ? 1 : 0);
            } else {
                return 1 + articles.size() / 2 + (isLoading ? 1 : 0);
            }
        }
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_MAX_COUNT;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FTVItemListAdapter.ViewHolder holder;
        int rowType = getItemViewType(position);
        if (convertView == null) {
            switch (rowType) {
                case TYPE_ITEMS:
                    if (hasVideos) {
                        convertView = LayoutInflater.from(FranceMasterApplication.getContext()).inflate(R.layout.home_event_line, parent, false);
                        ItemViewHolder newsViewHolder = new ItemViewHolder();
                        newsViewHolder.lnrArticle = (LinearLayout)convertView.findViewById(R.id.home_event_article_container);
                        newsViewHolder.lnrVideo = (LinearLayout)convertView.findViewById(R.id.home_event_video_container);
                        holder = newsViewHolder;
                        convertView.setTag(newsViewHolder);
                        break;
                    } else {
                        convertView = LayoutInflater.from(FranceMasterApplication.getContext()).inflate(R.layout.home_article_line_left, parent, false);
                        ArticleViewHolder newsViewHolder = new ArticleViewHolder();
                        newsViewHolder.articleLeft = (ViewGroup)convertView.findViewById(R.id.home_line_article_left);
                        newsViewHolder.articleRight = (ViewGroup)convertView.findViewById(R.id.home_line_article_right);
                        holder = newsViewHolder;
                        convertView.setTag(newsViewHolder);
                        break;
                    }
                case TYPE_LOADER:
                    convertView = createLoader(parent);
                    // Loader rows carry no holder, and the binding switch has no loader case, so
                    // nothing is bound for them.
                    holder = null;
                    convertView.setTag(holder);
                    break;
                default:
                    return null;
            }
        } else {
            holder = (FTVItemListAdapter.ViewHolder) convertView.getTag();
        }

        switch (rowType) {
            case TYPE_ITEMS:
                if (hasVideos) {

                    ((ItemViewHolder)holder).lnrArticle.removeAllViews();

                    for(int art = 0 ; art < 2 ; art++) {

                        // This simplifies to 2 * position, the first article of this row. Indexes
                        // past the end are skipped, so short lists leave fewer views in the
                        // container.
                        int itemPos = 2 * (position + 1) - 2;

                        Log.d("EventArticleFeedAdapter", "article itempos : " + itemPos + art);

                        if (itemPos + art < articles.size()) {
                            ((ItemViewHolder) holder).lnrArticle.addView(createArticleView(articles.get(itemPos + art), parent));
                        }
                    }

                    ((ItemViewHolder)holder).lnrVideo.removeAllViews();

                    for(int vid = 0 ; vid < 3 ; vid++) {

                        // This simplifies to 3 * position; for example, row 1 covers videos 3, 4
                        // and 5.
                        int itemPos = 3 * (position + 1) - 3;

                        Log.d("EventArticleFeedAdapter", "video itempos : " + itemPos + vid);

                        if (itemPos + vid < videos.size()) {
                            ((ItemViewHolder) holder).lnrVideo.addView(createVideoView(videos.get(itemPos + vid), parent));
                        }
                    }

                } else {
                    // No bounds check is needed for the left slot: getCount gives ceil(size / 2)
                    // item rows here, so position * 2 is below articles.size() for every
                    // non-loader row.
                    int articlePos = position * 2;
                    Article articleLeft = articles.get(articlePos);
                    fillArticle(articleLeft, ((ArticleViewHolder) holder).articleLeft);
                    // The right slot becomes INVISIBLE on an odd last row so it still takes its
                    // space. It is made VISIBLE again when a recycled row has a right article.
                    if (articlePos + 1 < articles.size()) {
                        Article articleRight = articles.get(articlePos + 1);
                        fillArticle(articleRight, ((ArticleViewHolder) holder).articleRight);
                        ((ArticleViewHolder) holder).articleRight.setVisibility(View.VISIBLE);
                    } else {
                        ((ArticleViewHolder) holder).articleRight.setVisibility(View.INVISIBLE);
                    }
                }
                break;
        }

        return convertView;
    }
}
