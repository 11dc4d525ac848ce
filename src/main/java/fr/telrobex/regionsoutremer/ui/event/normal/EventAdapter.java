/*
 * Builds the rows of a list screen for one event: an optional header row with a featured item
 * and/or a description, a row of three tab icons, then the rows of the current tab (articles,
 * videos or tweets). A tab with nothing in it gets one placeholder row, and while more is being
 * fetched a loader row is added at the end. The tab field drives getCount, getItemViewType,
 * getView and onItemClick, so all four must agree on the same position layout: header first if
 * present, tabs next, content after. Tapping a tab icon calls selectTab, which changes the field,
 * and notifyDataSetChanged then makes the list recompute everything. The two update methods append
 * newly fetched entries to the held lists and clear the inherited isLoading flag.
 */
package fr.telrobex.regionsoutremer.ui.event.normal;

import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import fr.telrobex.regionsoutremer.FranceMasterApplication;
import fr.telrobex.regionsoutremer.R;
import fr.telrobex.regionsoutremer.backend.model.Item;
import fr.telrobex.regionsoutremer.ui.FTVItemListAdapter;
import fr.telrobex.regionsoutremer.ui.image.PicassoImageLoader;
import fr.telrobex.regionsoutremer.ui.socialnetworks.twitter.reply.OnReplyListener;
import fr.telrobex.regionsoutremer.ui.socialnetworks.twitter.retweet.OnRetweetListener;
import fr.telrobex.regionsoutremer.ui.utils.listeners.OnItemClickedListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import twitter4j.Status;

/**
 * Relies on the inherited isLoading flag and createLoader method; the flag adds the trailing
 * loader row and is cleared here only when an update brings new entries.
 */
public class EventAdapter extends FTVItemListAdapter
{
    /**
     * The article and video lists are the caller's own list objects, kept by reference. update
     * adds to them in place, so they must accept add, and the caller sees the growth.
     */
    private final List<Item> articles;
    private final List<Item> videos;
    /**
     * Tweets start empty whatever the constructor receives and are filled only through
     * update(List<Status>).
     */
    private final List<Status> statuses;
    private final String description;
    private final Item itemFocus;
    private final OnItemClickedListener itemListener;
    private final OnReplyListener replyListener;
    private final OnRetweetListener retweetListener;

    /**
     * Current tab, changed only by selectTab. getCount, getItemViewType, getView and onItemClick
     * all read it, so switching it changes which list backs the content rows.
     */
    private EventTab tab;

    /**
     * Row type codes must stay in the range 0 to TYPE_MAX_COUNT - 1, because getViewTypeCount
     * reports that count and the list recycles views per type. TYPE_ARTICLES covers every content
     * row of every tab, including the empty-tab placeholder.
     */
    private static final int TYPE_MEA = 0;
    private static final int TYPE_TABS = 1;
    private static final int TYPE_ARTICLES = 2;
    private static final int TYPE_LOADER = 3;

    /**
     * Four types, derived from the highest code, so any type added after TYPE_LOADER needs this
     * line changed to match.
     */
    private static final int TYPE_MAX_COUNT = TYPE_LOADER + 1;


    /**
     * articles and videos must be non-null, since their sizes are read on every count and bind.
     */
    public EventAdapter(String description, Item itemFocus, List<Item> articles, List<Item> videos, EventTab tab, OnItemClickedListener itemListener,
                        OnReplyListener replyListener, OnRetweetListener retweetListener)
    {
        this.description = description;
        this.itemFocus = itemFocus;
        this.articles = articles;
        this.videos = videos;
        statuses = new ArrayList<Status>();
        this.itemListener = itemListener;
        this.replyListener = replyListener;
        this.retweetListener = retweetListener;
        this.tab = tab;
    }

    /**
     * Picks the starting tab from the videos: 0 videos opens on ARTICLE, 4 videos opens on VIDEO.
     * videos must not be null, since size() is called before delegating.
     */
    public EventAdapter(String description, Item itemFocus, List<Item> articles, List<Item> videos, OnItemClickedListener itemListener,
                        OnReplyListener replyListener, OnRetweetListener retweetListener)
    {
        this(description, itemFocus, articles, videos, (videos.size() == 0) ? EventTab.ARTICLE : EventTab.VIDEO,
                itemListener, replyListener, retweetListener);
    }

    @Override
    public int getItemViewType(int position)
    {
        // A header row exists when there is a focus item or a non-empty description. The same test
        // is repeated in getCount, getView and onItemClick, and all four must stay identical or
        // positions will shift between them.
        boolean header = (itemFocus != null) || (description != null && description.length() > 0);

        // With a header, row 0 is the header and row 1 is the tabs; without one, the tabs take row
        // 0.
        if (header && position == 0)
        {
            return TYPE_MEA;
        }
        else if ((header && position == 1) || (!header && position == 0))
        {
            return TYPE_TABS;
        }
        else if(isLoading && position == getCount() - 1 && !isTabEmpty())
        {
            return TYPE_LOADER;
        }

        // Everything else is a content row or the empty-tab placeholder; getView tells them apart
        // by list size.
        return TYPE_ARTICLES;
    }

    /**
     * Any tab other than ARTICLE and VIDEO falls to the default branch, so TWITTER is checked
     * against the tweet list.
     */
    private boolean isTabEmpty()
    {
        switch (tab)
        {
            case ARTICLE:
                return articles.size() == 0;
            case VIDEO:
                return videos.size() == 0;
            default:
                return statuses.size() == 0;
        }
    }

    @Override
    public int getCount()
    {
        boolean header = (itemFocus != null) || (description != null && description.length() > 0);
        // one row for the header (focus item or description), if any
        int count = header ? 1 : 0;

        switch (tab)
        {
            case ARTICLE:
                // An empty tab still yields two rows, the tabs row and one placeholder row, and no
                // loader row even while loading.
                if(articles.size() == 0)
                {
                    count += 2;
                }
                else
                {
                    // One row per article plus the tabs row, plus the loader row while loading.
                    // Example: header present, 3 articles, loading gives 1 + 3 + 1 + 1 = 6 rows:
                    // header 0, tabs 1, articles 2 to 4, loader 5.
                    count += articles.size() + 1;
                    count += isLoading ? 1 : 0;
                }
                break;

            case VIDEO:
                if(videos.size() == 0)
                {
                    count += 2;
                }
                else
                {
                    count += videos.size() + 1;
                    count += isLoading ? 1 : 0;
                }
                break;

            // The tweet tab follows the same rule using the tweet list.
            case TWITTER:
                if(statuses.size() == 0)
                {
                    count += 2;
                }
                else
                {
                    count += statuses.size() + 1;
                    count += isLoading ? 1 : 0;
                }
                break;
        }

        return count;
    }

    /**
     * Chooses the row's layout by type and current tab, builds or fetches a holder, then fills it
     * in a second switch. Content rows are inflated fresh even when a recycled view is offered.
     * Header, tab and loader rows reuse the recycled view and the holder stored in its tag.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view = convertView;

        boolean header = (itemFocus != null) || (description != null && description.length() > 0);

        int typeView = getItemViewType(position);
        FTVItemListAdapter.ViewHolder holder = null;

        // With no recycled view, a layout is inflated for the row type and its holder is attached
        // as the view's tag.
        if (convertView == null)
        {
            switch (typeView)
            {
                case TYPE_ARTICLES :

                    switch (tab)
                    {
                        case ARTICLE:
                            if(articles.size() == 0)
                            {
                                view = LayoutInflater.from(FranceMasterApplication.getContext()).inflate(R.layout.no_feed, parent, false);
                                holder = new NoFeedHolder();
                                ((NoFeedHolder)holder).txtNoFeed = (TextView) view.findViewById(R.id.no_feed_text);
                            }
                            else
                            {
                                // The content index is the position minus the tabs row and the
                                // header row if any. Example: with a header, position 2 is article
                                // 0; without one, position 1 is article 0.
                                Item item = articles.get(position - 1 - (header ? 1 : 0));
                                // The layout depends on whether this article has a thumbnail URL,
                                // so two articles in one list can use different layouts under the
                                // same row type.
                                int idRes = (item.urlThumbnail != null && item.urlThumbnail.length() > 0) ? R.layout.home_article_with_image : R.layout.home_article;
                                view = LayoutInflater.from(FranceMasterApplication.getContext()).inflate(idRes, parent, false);
                                holder = createArticleHolder(view);
                            }
                            break;

                        case VIDEO:
                            if(videos.size() == 0)
                            {
                                view = LayoutInflater.from(FranceMasterApplication.getContext()).inflate(R.layout.no_feed, parent, false);
                                holder = new NoFeedHolder();
                                ((NoFeedHolder)holder).txtNoFeed = (TextView) view.findViewById(R.id.no_feed_text);
                            }
                            else
                            {
                                view = LayoutInflater.from(FranceMasterApplication.getContext()).inflate(R.layout.home_event_video, parent, false);
                                holder = createVideoHolder(view);
                            }
                            break;

                        case TWITTER:
                            if(statuses.size() == 0)
                            {
                                view = LayoutInflater.from(FranceMasterApplication.getContext()).inflate(R.layout.no_feed, null);
                                holder = new NoFeedHolder();
                                ((NoFeedHolder)holder).txtNoFeed = (TextView) view.findViewById(R.id.no_feed_text);
                            }
                            else
                            {
                                view = LayoutInflater.from(FranceMasterApplication.getContext()).inflate(R.layout.home_event_twitter, null);
                                holder = createTwitterHolder(view);
                            }
                            break;
                    }

                    break;

                case TYPE_MEA:
                    view = LayoutInflater.from(FranceMasterApplication.getContext()).inflate(R.layout.home_event_mea, parent, false);
                    MeaViewHolder mea = new MeaViewHolder();
                    mea.containerMea = view.findViewById(R.id.home_event_mea_container);
                    mea.txtMeaTitle = (TextView) view.findViewById(R.id.home_event_mea_title);
                    mea.txtMeaTitleBlock = view.findViewById(R.id.home_event_mea_title_block);
                    mea.imgMea = (ImageView) view.findViewById(R.id.home_event_mea_img);
                    mea.pictoMea = (ImageView) view.findViewById(R.id.home_event_mea_picto);
                    mea.imgPlay = (ImageView) view.findViewById(R.id.home_event_mea_play);
                    mea.containerDescription = view.findViewById(R.id.home_event_mea_description_container);
                    mea.txtDescription = (TextView) view.findViewById(R.id.home_event_mea_description);
                    holder = mea;
                    break;

                case TYPE_TABS:
                    view = LayoutInflater.from(FranceMasterApplication.getContext()).inflate(R.layout.home_event_tab, parent, false);
                    // This local named tab is the tab-row holder and hides the field only inside
                    // this switch; the field is not changed here.
                    TabViewHolder tab = new TabViewHolder();
                    tab.imgArticle = (ImageView) view.findViewById(R.id.event_tab_article);
                    tab.imgVideo = (ImageView) view.findViewById(R.id.event_tab_video);
                    tab.imgTwitter = (ImageView) view.findViewById(R.id.event_tab_twitter);
                    holder = tab;
                    break;

                // The loader row gets no holder: its tag is set to null, and the binding switch
                // below has no case for it.
                case TYPE_LOADER:
                    view = createLoader(parent);
                    break;
            }
            view.setTag(holder);
        }
        else if (typeView == TYPE_ARTICLES)
        {
            switch (tab)
            {
                case ARTICLE:
                    if(articles.size() == 0)
                    {
                        view = LayoutInflater.from(FranceMasterApplication.getContext()).inflate(R.layout.no_feed, parent, false);
                        holder = new NoFeedHolder();
                        ((NoFeedHolder)holder).txtNoFeed = (TextView) view.findViewById(R.id.no_feed_text);
                    }
                    else
                    {
                        Item item = articles.get(position - 1 - (header ? 1 : 0));
                        int idRes = (item.urlThumbnail != null && item.urlThumbnail.length() > 0) ? R.layout.home_article_with_image : R.layout.home_article;
                        view = LayoutInflater.from(FranceMasterApplication.getContext()).inflate(idRes, parent, false);
                        holder = createArticleHolder(view);
                    }
                    break;

                case VIDEO:
                    if(videos.size() == 0)
                    {
                        view = LayoutInflater.from(FranceMasterApplication.getContext()).inflate(R.layout.no_feed, parent, false);
                        holder = new NoFeedHolder();
                        ((NoFeedHolder)holder).txtNoFeed = (TextView) view.findViewById(R.id.no_feed_text);
                    }
                    else
                    {
                        view = LayoutInflater.from(FranceMasterApplication.getContext()).inflate(R.layout.home_event_video, parent, false);
                        holder = createVideoHolder(view);
                    }
                    break;

                case TWITTER:
                    if(statuses.size() == 0)
                    {
                        view = LayoutInflater.from(FranceMasterApplication.getContext()).inflate(R.layout.no_feed, null);
                        holder = new NoFeedHolder();
                        ((NoFeedHolder)holder).txtNoFeed = (TextView) view.findViewById(R.id.no_feed_text);
                    }
                    else
                    {
                        view = LayoutInflater.from(FranceMasterApplication.getContext()).inflate(R.layout.home_event_twitter, null);
                        holder = createTwitterHolder(view);
                    }
                    break;
            }
        }
        else
        {
            // Header, tab and loader rows reuse the holder stored when the view was first
            // inflated; the list only offers a recycled view of the same row type.
            holder = (FTVItemListAdapter.ViewHolder) view.getTag();
        }

        // Second pass: writes the data into the holder chosen above, again by row type and tab.
        switch (typeView)
        {
            case TYPE_ARTICLES:
                switch (tab)
                {
                    case ARTICLE:
                        // This empty check matches the one used when inflating, so the holder is a
                        // NoFeedHolder in this branch and an ItemViewHolder in the other.
                        if(articles.size() == 0)
                        {
                            ((NoFeedHolder)holder).txtNoFeed.setText(FranceMasterApplication.getContext().getResources().getString(R.string.event_no_article));
                        }
                        else
                        {
                            Item item = articles.get(position - 1 - (header ? 1 : 0));
                            fillArticle(item, (ArticleContainer)((ItemViewHolder)holder).container);
                        }
                        break;

                    case VIDEO:
                        if(videos.size() == 0)
                        {
                            ((NoFeedHolder)holder).txtNoFeed.setText(FranceMasterApplication.getContext().getResources().getString(R.string.event_no_video));
                        }
                        else
                        {
                            Item video = videos.get(position - 1 - (header ? 1 : 0));
                            fillVideo(video, (VideoContainer)((ItemViewHolder)holder).container);
                        }
                        break;

                    case TWITTER:
                        if(statuses.size() == 0)
                        {
                            ((NoFeedHolder)holder).txtNoFeed.setText(FranceMasterApplication.getContext().getResources().getString(R.string.event_no_tweets));
                        }
                        else
                        {
                            Status status = statuses.get(position - 1 - (header ? 1 : 0));
                            fillTwitter(status, (TwitterContainer)((ItemViewHolder)holder).container);
                        }
                        break;
                }
                break;

            case TYPE_MEA:
                // With a focus item the featured block is shown; otherwise it is hidden and only
                // the description part may show.
                if(itemFocus != null)
                {
                    MeaViewHolder mea = (MeaViewHolder) holder;
                    mea.containerMea.setVisibility(View.VISIBLE);

                    if(itemFocus.title != null)
                    {
                        // The title block view may be missing from the layout, hence the null
                        // check; an empty title hides it.
                        if(mea.txtMeaTitleBlock != null)
                        {
                            mea.txtMeaTitleBlock.setVisibility(View.VISIBLE);
                        }
                        if (!itemFocus.title.isEmpty()) {
                            mea.txtMeaTitle.setText(itemFocus.title);
                        }
                        else
                        {
                            if(mea.txtMeaTitleBlock != null)
                            {
                                mea.txtMeaTitleBlock.setVisibility(View.GONE);
                            }
                        }
                    }

                    // The image, picto and play icon are handled only when the layout has the main
                    // image view. The play icon shows only for a VIDEO item.
                    if(mea.imgMea!=null)
                    {
                        if(itemFocus.urlThumbnail != null && itemFocus.urlThumbnail.length() > 0)
                        {
                            PicassoImageLoader.INSTANCE.load(view.getContext(), itemFocus.urlThumbnail, mea.imgMea);
                        }
                        if(itemFocus.urlPicto != null && itemFocus.urlPicto.length() > 0)
                        {
                            PicassoImageLoader.INSTANCE.load(view.getContext(), itemFocus.urlPicto, mea.pictoMea);
                        }
                        if(itemFocus.type == Item.NewsItemType.VIDEO)
                        {
                            mea.imgPlay.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            mea.imgPlay.setVisibility(View.GONE);
                        }
                    }
                }
                else
                {
                    MeaViewHolder mea = (MeaViewHolder) holder;
                    mea.containerMea.setVisibility(View.GONE);
                }

                // The description part is shown independently of the focus item; either can be
                // present alone, matching the header test.
                if(description != null && description.length() > 0)
                {
                    MeaViewHolder mea = (MeaViewHolder) holder;
                    mea.containerDescription.setVisibility(View.VISIBLE);
                    mea.txtDescription.setText(description);
                }
                else
                {
                    MeaViewHolder mea = (MeaViewHolder) holder;
                    mea.containerDescription.setVisibility(View.GONE);
                }

                break;

            case TYPE_TABS:
                // Highlights the current tab and reattaches the click listeners on every bind of
                // this row.
                final TabViewHolder tabHolder = (TabViewHolder) holder;
                selectTab(tabHolder, tab);

                tabHolder.imgArticle.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Clicking the current tab does nothing. Any other tab is selected, which
                        // sets the field, and notifyDataSetChanged makes the list recount the rows
                        // and rebind them with that tab's content.
                        if( tab != EventTab.ARTICLE )
                        {
                            selectTab(tabHolder, EventTab.ARTICLE);
                            notifyDataSetChanged();
                        }
                    }
                });

                // The video tab is hidden when there are no videos. It is shown again on a
                // recycled row if videos arrive later.
                if(videos.size() == 0)
                {
                    tabHolder.imgVideo.setVisibility(View.GONE);
                }
                else
                {
                    tabHolder.imgVideo.setVisibility(View.VISIBLE);
                }

                tabHolder.imgVideo.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if( tab != EventTab.VIDEO )
                        {
                            selectTab(tabHolder, EventTab.VIDEO);
                            notifyDataSetChanged();
                        }
                    }
                });

                tabHolder.imgTwitter.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if( tab != EventTab.TWITTER )
                        {
                            selectTab(tabHolder, EventTab.TWITTER);
                            notifyDataSetChanged();
                        }
                    }
                });
                break;
        }

        return view;
    }

    /**
     * Appends to each held list the entries of the given list that lie past its current length.
     * Example: 3 articles held and 5 given adds indices 3 and 4. A given list that is not longer
     * adds nothing. The first entries are taken to be the ones already held; their contents are
     * not compared.
     */
    public void update(List<Item> articles, List<Item> vids)
    {
        boolean refresh = false;
        // The counter starts at size - 1 and is incremented before the loop, so copying begins at
        // index size; for an empty held list it goes from -1 to 0.
        int count = this.articles.size() - 1;

        if(this.articles.size() < articles.size())
        {
            count++;
            while(count < articles.size())
            {
                this.articles.add(articles.get(count));
                count++;
            }
            refresh = true;
            Log.d("EventAdapter", "New articles size : "+this.articles.size());
        }

        // The same append rule is applied to the videos.
        count = videos.size() - 1;

        if(videos.size() < vids.size())
        {
            count++;
            while(count < vids.size())
            {
                videos.add(vids.get(count));
                count++;
            }
            refresh = true;
            Log.d("EventAdapter", "New videos size : " + videos.size());
        }

        // The loader flag is cleared and the list refreshed only if at least one list grew; if
        // nothing new arrived, the loader row stays.
        if(refresh)
        {
            this.isLoading = false;
            notifyDataSetChanged();
        }
    }

    /**
     * Same append rule for tweets. Example: 10 held and 15 given adds entries 10 to 14, clears
     * loading and refreshes; a list of 10 or fewer changes nothing.
     */
    public void update(List<Status> tweets)
    {
        int count = statuses.size() - 1;

        if(statuses.size() < tweets.size())
        {
            count++;
            while(count < tweets.size())
            {
                statuses.add(tweets.get(count));
                count++;
            }

            this.isLoading = false;
            notifyDataSetChanged();
        }
    }

    /**
     * No row maps to a single Item here, so null is returned for every position; taps go through
     * onItemClick instead.
     */
    @Override
    public Item getItem(int position)
    {
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    /**
     * Tells the list how many recycling pools to keep, one per row type code.
     */
    @Override
    public int getViewTypeCount()
    {
        return TYPE_MAX_COUNT;
    }

    /**
     * Maps a tapped position to its entry with the same header and index rules as getView and
     * passes it to the item listener. The size checks skip the empty-tab placeholder. Tabs rows,
     * loader rows and tweet rows do nothing.
     */
    public void onItemClick(int position)
    {
        int typeView = getItemViewType(position);
        boolean header = (itemFocus != null) || (description != null && description.length() > 0);

        switch (typeView)
        {
            case TYPE_ARTICLES:
                switch (tab)
                {
                    case ARTICLE:
                        if(articles.size() > 0)
                        {
                            Item item = articles.get(position - 1 - (header ? 1 : 0));
                            itemListener.onItemClicked(item);
                        }
                        break;

                    case VIDEO:
                        if(videos.size() > 0)
                        {
                            Item video = videos.get(position - 1 - (header ? 1 : 0));
                            itemListener.onItemClicked(video);
                        }
                        break;

                    // Tweet rows have no tap action; their reply and retweet buttons carry their
                    // own listeners.
                    case TWITTER:
                        break;
                }
                break;

            // A header with only a description has no item to open.
            case TYPE_MEA:
                if(itemFocus != null)
                {
                    itemListener.onItemClicked(itemFocus);
                }
                break;
        }
    }

    /**
     * findViewById gives null for views absent from the inflated layout, so the thumbnail and
     * picto may be null here, and fillArticle checks the thumbnail for null.
     */
    private ItemViewHolder createArticleHolder(View v)
    {
        ItemViewHolder holder = new ItemViewHolder();
        holder.container = new ArticleContainer();
        ((ArticleContainer)holder.container).imgThumb = (ImageView) v.findViewById(R.id.article_img);
        ((ArticleContainer)holder.container).imgPicto = (ImageView) v.findViewById(R.id.article_picto);
        ((ArticleContainer)holder.container).txtTag = (TextView) v.findViewById(R.id.article_tag);
        ((ArticleContainer)holder.container).txtText = (TextView) v.findViewById(R.id.article_text);
        ((ArticleContainer)holder.container).txtCredits = (TextView) v.findViewById(R.id.article_credits);
        return holder;
    }

    private ItemViewHolder createVideoHolder(View v)
    {
        ItemViewHolder holder = new ItemViewHolder();
        holder.container = new VideoContainer();
        ((VideoContainer)holder.container).imgThumb = (ImageView) v.findViewById(R.id.event_video_img);
        ((VideoContainer)holder.container).imgPicto = (ImageView) v.findViewById(R.id.event_video_picto);
        ((VideoContainer)holder.container).txtText = (TextView) v.findViewById(R.id.event_video_text);
        return holder;
    }

    /**
     * The buttons are kept so that fillTwitter can attach reply and retweet listeners to them.
     */
    private ItemViewHolder createTwitterHolder(View v)
    {
        ItemViewHolder holder = new ItemViewHolder();
        holder.container = new TwitterContainer();

        ((TwitterContainer)holder.container).imgProfile = (ImageView) v.findViewById(R.id.event_twitter_img);
        ((TwitterContainer)holder.container).txtName = (TextView) v.findViewById(R.id.event_twitter_name);
        ((TwitterContainer)holder.container).txtScreenName = (TextView) v.findViewById(R.id.event_twitter_screenname);
        ((TwitterContainer)holder.container).txtTweet = (TextView) v.findViewById(R.id.event_twitter_text);
        ((TwitterContainer)holder.container).txtDate = (TextView) v.findViewById(R.id.event_twitter_date);
        ((TwitterContainer)holder.container).btnReply = (Button) v.findViewById(R.id.event_twitter_reply);
        ((TwitterContainer)holder.container).btnRetweet = (Button) v.findViewById(R.id.event_twitter_retweet);
        return holder;
    }

    /**
     * Fills an article row: the thumbnail area on a black background with images loaded by URL,
     * the tag text, and the title. For EXTERN items the credits are shown in one of two ways
     * depending on the Android version.
     */
    private void fillArticle(Item item, ArticleContainer holder)
    {
        Log.d("EventAdapter", item.toString());

        // Both image loads, the picto included, are skipped when the layout has no thumbnail view.
        if(holder.imgThumb != null)
        {
            holder.imgThumb.setBackgroundColor(FranceMasterApplication.getContext().getResources().getColor(R.color.black));
            if(item.urlThumbnail != null && item.urlThumbnail.length() > 0)
            {
                PicassoImageLoader.INSTANCE.load(holder.imgThumb.getContext(), item.urlThumbnail, holder.imgThumb);
            }
            if(item.urlPicto != null && item.urlPicto.length() > 0)
            {
                PicassoImageLoader.INSTANCE.load(holder.imgThumb.getContext(), item.urlPicto, holder.imgPicto);
            }
        }

        holder.txtTag.setText(item.mainTag);

        if (item.type == Item.NewsItemType.EXTERN)
        {
            // On API level 10 and above, the credits are merged into the title text and the
            // separate credits view is hidden.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1)
            {
                String name = "";

                // A credits value equal to the text "null" counts as absent, the same as a real
                // null.
                if (item.credits != null && !item.credits.equals("null"))
                {
                    name = item.credits;
                }

                // The credits are coloured by a span over the first name.length() characters.
                // Example: credits "Radio" and title "Storm" give "Radio Storm" with its first 5
                // characters in the secondary colour. With no credits the span is empty and the
                // text starts with a space.
                Spannable span = new SpannableString(name + " " + item.title);
                span.setSpan(new ForegroundColorSpan(FranceMasterApplication.getContext().getResources().getColor(R.color.secondary_color)),
                        0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.txtText.setText(span);
                holder.txtCredits.setVisibility(View.GONE);
            }
            else
            {
                // On older versions the credits go in their own view, which is shown only when
                // credits are present.
                if (item.credits != null && !item.credits.equals("null"))
                {
                    holder.txtCredits.setText(item.credits);
                    holder.txtCredits.setVisibility(View.VISIBLE);
                }
                else
                {
                    holder.txtCredits.setVisibility(View.GONE);
                }

                holder.txtText.setText(item.title);
            }
        }
        else
        {
            // Items that are not EXTERN show the title alone, with the credits view hidden.
            holder.txtText.setText(item.title);
            holder.txtCredits.setVisibility(View.GONE);
        }
    }

    /**
     * Unlike fillArticle, this does not check the image views for null, so the video layout must
     * contain both of them.
     */
    private void fillVideo(Item item, VideoContainer holder)
    {
        Log.d("EventAdapter", item.toString());

        holder.imgThumb.setBackgroundColor(FranceMasterApplication.getContext().getResources().getColor(R.color.black));
        if(item.urlThumbnail != null && item.urlThumbnail.length() > 0)
        {
            PicassoImageLoader.INSTANCE.load(holder.imgPicto.getContext(), item.urlThumbnail, holder.imgThumb);
        }
        if(item.urlPicto != null && item.urlPicto.length() > 0)
        {
            PicassoImageLoader.INSTANCE.load(holder.imgPicto.getContext(), item.urlPicto, holder.imgPicto);
        }

        holder.txtText.setText(item.title);
     }

    /**
     * Fills a tweet row from a twitter4j Status: the profile image if the user has a mini profile
     * URL, the display name, the screen name prefixed with @, the text and the creation date. The
     * lines after the image check read the status and its user directly, so both must be non-null.
     */
    private void fillTwitter(final Status status, TwitterContainer holder)
    {
        if(status != null && status.getUser() != null && status.getUser().getMiniProfileImageURL() != null && status.getUser().getMiniProfileImageURL().length() > 0)
        {
            PicassoImageLoader.INSTANCE.load(holder.imgProfile.getContext(), status.getUser().getMiniProfileImageURL(), holder.imgProfile);
        }
        holder.txtName.setText(status.getUser().getName());
        holder.txtScreenName.setText("@" + status.getUser().getScreenName());
        holder.txtTweet.setText(status.getText());
        // The date shows the day and abbreviated month in the device's default locale, with no
        // year or time.
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM", Locale.getDefault());
        holder.txtDate.setText(sdf.format(status.getCreatedAt()));

        // Listeners are set on each fill and capture this status, so reply and retweet act on the
        // tweet now shown in the row.
        holder.btnReply.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                replyListener.onReply(status);
            }
        });

        holder.btnRetweet.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                retweetListener.onRetweet(status);

            }
        });
    }

    /**
     * Gives the chosen tab's icon the on background and the other two the off background, then
     * makes that tab the current one.
     */
    private void selectTab(TabViewHolder holder, EventTab mode)
    {
        switch (mode)
        {
            case ARTICLE:
                holder.imgArticle.setBackgroundResource(R.drawable.event_on);
                holder.imgVideo.setBackgroundResource(R.drawable.event_off);
                holder.imgTwitter.setBackgroundResource(R.drawable.event_off);
                break;

            case VIDEO:
                holder.imgArticle.setBackgroundResource(R.drawable.event_off);
                holder.imgVideo.setBackgroundResource(R.drawable.event_on);
                holder.imgTwitter.setBackgroundResource(R.drawable.event_off);
                break;

            case TWITTER:
                holder.imgArticle.setBackgroundResource(R.drawable.event_off);
                holder.imgVideo.setBackgroundResource(R.drawable.event_off);
                holder.imgTwitter.setBackgroundResource(R.drawable.event_on);
                break;
        }
        // This write is what switches the adapter's content. Callers must call
        // notifyDataSetChanged afterwards for the rows to follow, as the tab click listeners do.
        this.tab = mode;
    }

    /**
     * Lets callers tell whether the tweet tab is current.
     */
    public boolean isTwitter()
    {
        return tab == EventTab.TWITTER;
    }

    public enum EventTab
    {
        ARTICLE, VIDEO, TWITTER ;
    }

    /**
     * Marker type with no members. ItemViewHolder holds one of the three containers, and the
     * binding code casts it to the concrete class matching the current tab.
     */
    public interface ItemContainer
    {
        //new ArticleContainer(), new VideoContainer() or new TwitterContainer()
    }

    /**
     * Views of an article row; the thumbnail and picto may be null in the layout without an image.
     */
    public class ArticleContainer implements ItemContainer
    {
        ImageView imgThumb;
        ImageView imgPicto;
        TextView txtTag;
        TextView txtText;
        TextView txtCredits;
    }

    public class VideoContainer implements ItemContainer
    {
        ImageView imgThumb;
        ImageView imgPicto;
        TextView txtText;
    }

    public class TwitterContainer implements ItemContainer
    {
        ImageView imgProfile;
        TextView txtName;
        TextView txtScreenName;
        TextView txtTweet;
        TextView txtDate;
        Button btnReply;
        Button btnRetweet;
    }

    /**
     * Views of the header row; the title block may be null when the layout lacks it.
     */
    private static class MeaViewHolder implements FTVItemListAdapter.ViewHolder
    {
        View containerMea;
        TextView txtMeaTitle;
        View txtMeaTitleBlock;
        ImageView imgMea;
        ImageView pictoMea;
        ImageView imgPlay;
        View containerDescription;
        TextView txtDescription;
    }

    /**
     * The three tab icons, whose backgrounds selectTab switches and whose clicks change the tab.
     */
    private static class TabViewHolder implements FTVItemListAdapter.ViewHolder
    {
        ImageView imgArticle;
        ImageView imgVideo;
        ImageView imgTwitter;
    }

    /**
     * Holds the single message view of the placeholder row; getView sets its text to a different
     * string for each tab.
     */
    private static class NoFeedHolder implements FTVItemListAdapter.ViewHolder
    {
        TextView txtNoFeed;
    }

    /**
     * Wraps whichever container fits the current tab, so a content row's holder is cast twice: to
     * this class and then to the container type.
     */
    private static class ItemViewHolder implements FTVItemListAdapter.ViewHolder
    {
        ItemContainer container;
    }
}
