/*
 * Feeds a list view with either newscast categories or the newscasts of one category, chosen by
 * the constructor through the action field. getDataSource picks the backing list from the action
 * and the device type, and getCount, getItem and getView all read through it. On phones the first
 * row uses a separate featured layout and view type. The other rows share the common item layout,
 * which is recycled between category and newscast rows. Newscast rows also get share and play
 * handlers that use the stored region and activity.
 */
package fr.telrobex.regionsoutremer.ui.newscast;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import fr.telrobex.regionsoutremer.FranceMasterApplication;
import fr.telrobex.regionsoutremer.R;
import fr.telrobex.regionsoutremer.backend.model.Newscast;
import fr.telrobex.regionsoutremer.backend.model.NewscastCategory;
import fr.telrobex.regionsoutremer.backend.model.Region;
import fr.telrobex.regionsoutremer.backend.utils.FontUtilsKt;
import fr.telrobex.regionsoutremer.ui.image.PicassoImageLoader;
import fr.telrobex.regionsoutremer.ui.newscast.NewsCastFragment.NewscastAction;
import fr.telrobex.regionsoutremer.ui.video.VideoPlayerActivity;

import java.util.ArrayList;

public class NewsCastAdapter extends BaseAdapter {

    private static final String TAG = "NewsCastAdapter";

    private ArrayList<NewscastCategory> newscastCategories = null;
    private NewscastCategory newscastCategory = null;
    /**
     * Selects which list getDataSource returns. Each constructor sets it, so UNKNOW is only the
     * initial value.
     */
    private NewscastAction action = NewscastAction.UNKNOW;
    private Activity activity = null;
    private Region currentRegion = null;
    private ArrayList<Object> dataSource = null; // for mea

    /**
     * View type ids returned by getItemViewType. They must stay below getViewTypeCount, so phones
     * use both ids and tablets use only COMMON.
     */
    private static final int CONVERT_VIEW_TYPE_MEA = 0;
    private static final int CONVERT_VIEW_TYPE_COMMON = 1;

    /**
     * Adapter for newscast categories
     *
     * @param newscastCategories newscastCategories
     */
    public NewsCastAdapter(ArrayList<NewscastCategory> newscastCategories, Region currentRegion) {
        // Only newscastCategories is filled here, and getDataSource reads it only on tablets. On
        // phones it reads dataSource, which stays null, so the list shows no rows.
        this.newscastCategories = newscastCategories;
        this.action = NewscastAction.DISPLAY_CATEGORIES;
        this.currentRegion = currentRegion;
    }

    /**
     * Adapter for newscast mea
     *
     * @param newscastCategories newscastCategories
     */
    public NewsCastAdapter(ArrayList<NewscastCategory> newscastCategories, Newscast meaNewscast, Activity activity,
            Region currentRegion) {
        // Builds the phone list with the featured newscast first. For three categories, dataSource
        // holds four items: the newscast at position 0 and the categories at 1 to 3.
        // newscastCategories stays null, so on tablets this adapter has no rows.
        dataSource = new ArrayList<Object>();
        dataSource.add(meaNewscast);
        dataSource.addAll(newscastCategories);
        this.currentRegion = currentRegion;
        this.action = NewscastAction.DISPLAY_CATEGORIES;
        this.activity = activity;
    }

    /**
     * Adapter for newscasts in a category
     *
     * @param newscastCategory newscastCategory
     */
    public NewsCastAdapter(NewscastCategory newscastCategory, Region currentRegion, Activity activity) {
        this.newscastCategory = newscastCategory;
        this.action = NewscastAction.DISPLAY_CATEGORY;
        this.activity = activity;
        this.currentRegion = currentRegion;
    }

    /**
     * Depending on action, the datasource will be different
     *
     * @return dataSource dataSource
     */
    private ArrayList<?> getDataSource() {
        // The featured list applies only to phones; tablets get the plain category list. A null
        // return is read as empty by getCount and as no item by getItem.
        switch (action) {
        case DISPLAY_CATEGORIES:
            if (!FranceMasterApplication.isTablet()) {
                return dataSource;
            } else {
                return newscastCategories;
            }

        case DISPLAY_CATEGORY:
            return newscastCategory.newscasts;

        case UNKNOW:
        default:
            Log.d(TAG, "Unknow action: " + action);
            return null;
        }
    }

    @Override
    public int getCount() {
        ArrayList<?> dataSource = getDataSource();

        if (dataSource != null) {
            return dataSource.size();
        }

        return 0;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public Object getItem(int position) {
        ArrayList<?> dataSource = getDataSource();

        if (dataSource != null) {
            return dataSource.get(position);
        }

        return null;
    }

    @Override
    public int getViewTypeCount() {
        // Phones need a second type for the featured row at position 0; tablets use the common
        // layout for every row.
        if (!FranceMasterApplication.isTablet()) {
            return 2;
        } else {
            return 1;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the featured type on phones under either action, so in DISPLAY_CATEGORY
        // the first newscast also gets the featured layout.
        if (!FranceMasterApplication.isTablet() && position == 0) {
            return CONVERT_VIEW_TYPE_MEA;
        } else {
            return CONVERT_VIEW_TYPE_COMMON;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = new ViewHolder();
        View currentView = convertView;
        // Inflation happens only for fresh rows. The layout is chosen with the same rule as
        // getItemViewType, so views the list recycles by type match the layout expected for the
        // position.
        if (currentView == null) {

            if (!FranceMasterApplication.isTablet()) {
                // MEA
                if (position == 0) {
                    currentView = LayoutInflater.from(FranceMasterApplication.getContext()).inflate(R.layout.newscast_mea, parent,
                            false);
                } else {
                    // CLASSIC CELL
                    currentView = LayoutInflater.from(FranceMasterApplication.getContext()).inflate(R.layout.newscast_item, parent,
                            false);
                }
            } else {
                currentView = LayoutInflater.from(FranceMasterApplication.getContext()).inflate(R.layout.newscast_item, parent, false);
            }
            // Each child is looked up once and cached in the view's tag. Every layout inflated
            // here must provide these ids, plus newscast_layout, which the newscast binding uses
            // for its click handler.
            viewHolder.titleTextView = (TextView) currentView.findViewById(R.id.newscast_title_textview);
            viewHolder.dateTextView = (TextView) currentView.findViewById(R.id.newscast_date_textview);
            viewHolder.imageView = (ImageView) currentView.findViewById(R.id.newscast_img);
            viewHolder.shareButton = currentView.findViewById(R.id.newscast_share_button);
            viewHolder.playImageView = (ImageView) currentView.findViewById(R.id.newscast_play_img);
            currentView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) currentView.getTag();
        }

        final Object item = getItem(position);

        // On phones the item's class decides the binding: the featured Newscast at 0, categories
        // after it.
        switch (action) {
        case DISPLAY_CATEGORIES:
            // MEA
            if (!FranceMasterApplication.isTablet()) {
                if (item instanceof Newscast) {
                    final Newscast newscast = (Newscast) item;
                    setupViewHolder(currentView, viewHolder, newscast);
                } else if (item instanceof NewscastCategory) {
                    NewscastCategory category = (NewscastCategory) item;
                    setupViewHolder(viewHolder, category);
                }
            } else {
                // On tablet
                if (item instanceof NewscastCategory) {
                    NewscastCategory category = (NewscastCategory) item;
                    setupViewHolder(viewHolder, category);
                }
            }
            break;

        case DISPLAY_CATEGORY:
            if (item instanceof Newscast) {
                final Newscast newscast = (Newscast) item;
                setupViewHolder(currentView, viewHolder, newscast);
            }
            break;

        default:
            break;
        }

        return currentView;
    }

    /**
     * Binds a category row. It shows the category name and uses the image of its first newscast as
     * thumbnail, so a category holding newscasts [a, b] displays a's image. Without newscasts or
     * an image URL, no image is loaded.
     */
    private static void setupViewHolder(ViewHolder viewHolder, NewscastCategory category) {
        // common view
        if (viewHolder == null || category == null) {
            return;
        }

        viewHolder.titleTextView.setText(category.name);
        viewHolder.titleTextView.setTypeface(FontUtilsKt.getBrownBold(viewHolder.titleTextView.getContext()));

        if (category.newscasts != null && category.newscasts.size() > 0) {
            Newscast firstNewscast = category.newscasts.get(0);

            Log.d(TAG, "Newsast url : " + firstNewscast.urlImage);
            if (firstNewscast.urlImage != null && firstNewscast.urlImage.length() > 0) {
                PicassoImageLoader.INSTANCE.load(viewHolder.imageView.getContext(), firstNewscast.urlImage, viewHolder.imageView);
            }
        }

        // Category does not have date, hide it
        viewHolder.dateTextView.setVisibility(View.GONE);
        // category does not have share button, hide it
        viewHolder.shareButton.setVisibility(View.GONE);
        // All three views are hidden because common-type rows are recycled between categories and
        // newscasts, and the newscast binding turns them back on.
        viewHolder.playImageView.setVisibility(View.GONE);
    }

    /**
     * Binds a newscast row and installs its share and open handlers. It is an instance method
     * because those handlers read currentRegion and activity.
     */
    private void setupViewHolder(View currentView, ViewHolder viewHolder, final Newscast newscast) {

        // common view
        if (viewHolder == null || newscast == null) {
            return;
        }

        // Reverses the hiding done by the category binding, since this view may have last shown a
        // category.
        viewHolder.dateTextView.setVisibility(View.VISIBLE);
        viewHolder.shareButton.setVisibility(View.VISIBLE);
        viewHolder.playImageView.setVisibility(View.VISIBLE);

        viewHolder.titleTextView.setText(newscast.titre);
        viewHolder.titleTextView.setTypeface(FontUtilsKt.getBrownBold(currentView.getContext()));

        Log.d(TAG, "Newsast url : " + newscast.urlImage);
        if (newscast.urlImage != null && newscast.urlImage.length() > 0) {
            PicassoImageLoader.INSTANCE.load(currentView.getContext(), newscast.urlImage, viewHolder.imageView);

        }

        viewHolder.dateTextView.setText(newscast.date);

        // Listeners are set on every bind, replacing the earlier one, so a recycled row acts on
        // the newscast it currently shows.
        viewHolder.shareButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                NewsCastFragment.shareNewscast(FranceMasterApplication.getContext(), newscast, currentRegion);
            }
        });

        currentView.findViewById(R.id.newscast_layout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.d(TAG, "Tapped video: " + newscast.titre + ", date: " + newscast.date + ", url:" + newscast.urlVideo);
                // compute tracking page info when user clicks on video
                newscast.computeATInternetPage();

                // The player opens only when a region with an id is known; otherwise the tap just
                // logs and computes the page.
                if (currentRegion != null && currentRegion.idRegion != null) {
                    VideoPlayerActivity.Companion.show(activity, newscast.urlVideo, newscast.idSiVideo, newscast.uiLevel1,
                            newscast.uiLevel2, newscast.uiLevel3, newscast.uiLevel4, newscast.uiLevel5, newscast.videoName);
                }
            }
        });
    }

    /**
     * Holds one row's child views in its tag, so getView does not search the hierarchy again on
     * each bind.
     */
    private static class ViewHolder {
        public TextView titleTextView = null;
        public TextView dateTextView = null;
        public ImageView imageView = null;
        public View shareButton = null;
        public ImageView playImageView = null;
    }
}
