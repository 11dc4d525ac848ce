/*
 * Shows a region's newscasts, either as a list of categories or as the newscasts of one category,
 * inside a fragment whose layout depends on the device. Factory methods put the mode, region,
 * categories and featured ("MEA") newscast into the arguments. onCreateView reads them back,
 * preferring saved state over arguments, or fetches them from ObjectStore when only a region was
 * given. It then fills a vertical list on phones, or a featured block plus a horizontal list on
 * tablets, and swaps the loading view for the content. onResume sends a statistics tag and sets
 * the action bar title, and onSaveInstanceState writes the fields back under the same keys.
 */
package fr.telrobex.regionsoutremer.ui.newscast;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.devsmart.android.ui.HorizontalListView;

import fr.telrobex.regionsoutremer.FranceMasterApplication;
import fr.telrobex.regionsoutremer.R;
import fr.telrobex.regionsoutremer.backend.ObjectStore;
import fr.telrobex.regionsoutremer.backend.callback.NewscastCallback;
import fr.telrobex.regionsoutremer.backend.model.Newscast;
import fr.telrobex.regionsoutremer.backend.model.NewscastCategory;
import fr.telrobex.regionsoutremer.backend.model.Region;
import fr.telrobex.regionsoutremer.backend.utils.FontUtilsKt;
import fr.telrobex.regionsoutremer.ui.FTVActivity;
import fr.telrobex.regionsoutremer.ui.image.PicassoImageLoader;
import fr.telrobex.regionsoutremer.ui.utils.StringUtils;
import fr.telrobex.regionsoutremer.ui.utils.stats.FTVStatsManager;
import fr.telrobex.regionsoutremer.ui.video.VideoPlayerActivity;

import java.util.ArrayList;

public class NewsCastFragment extends Fragment {

    // -----------------------------------------------------------------------
    // Constants
    // -----------------------------------------------------------------------
    private static final String TAG = "NewsCastFragment";

    private static final String REGION_KEY = "REGION_KEY";
    /**
     * Present only in bundles built by create(Region) with a non-null region; its presence, not
     * its value, makes onCreateView fetch data instead of reading it from the bundle.
     */
    private static final String ONLY_REGION_KEY = "ONLY_REGION_KEY";
    private static final String NEWSCAST_ACTION_KEY = "NEWSCAST_ACTION_KEY";
    private static final String NEWSCAST_CATEGORIES_KEY = "NEWSCAST_CATEGORIES_KEY";
    /**
     * The key string differs from the constant's name, but the factory, getter and
     * onSaveInstanceState all use this constant, so they stay consistent.
     */
    private static final String NEWSCAST_CATEGORY_KEY = "NEWSCAST_KEY";
    private static final String NEWSCAST_MEA_KEY = "NEWSCAST_MEA_KEY";

    /**
     * Display mode stored in bundles as its int id, so it survives argument and saved-state round
     * trips.
     */
    public enum NewscastAction {
        UNKNOW(0),
        DISPLAY_CATEGORIES(1),
        DISPLAY_CATEGORY(2);

        private final int actionId;

        NewscastAction(int newActionId) {
            actionId = newActionId;
        }

        /**
         * Maps an id back to its constant; any id with no match gives UNKNOW, e.g. 0 from a bundle
         * that lacks NEWSCAST_ACTION_KEY, since Bundle.getInt defaults to 0.
         */
        public static NewscastAction create(int actionId) {
            for (NewscastAction action : NewscastAction.values()) {
                if (action.getValue() == actionId) {
                    return action;
                }
            }
            return UNKNOW;
        }

        @Override
        public String toString() {
            if (this == DISPLAY_CATEGORIES) {
                return "DISPLAY_CATEGORIES";
            } else if (this == DISPLAY_CATEGORY) {
                return "DISPLAY_CATEGORY";
            } else {
                return "UNKNOW";
            }
        }

        public int getValue() {
            return actionId;
        }
    }

    // -----------------------------------------------------------------------
    // Members
    // -----------------------------------------------------------------------
    private LinearLayout contentView = null;
    private LinearLayout loadingView = null;

    private HorizontalListView listViewHorizontal = null;
    private ListView listViewVertical = null;

    private Region currentRegion = null;

    /**
     * Starts as UNKNOW, so neither list gets an adapter until a mode has been read or fetched.
     */
    private NewscastAction action = NewscastAction.UNKNOW;
    private ArrayList<NewscastCategory> newscastCategories = null;
    private NewscastCategory newscastCategory = null;
    /**
     * Featured newscast shown in the tablet header block and passed to the phone adapter as the
     * first row.
     */
    private Newscast newscastMEA = null;

    // Views
    private ImageView imageView = null;
    private TextView titleTextView = null;
    private TextView subtitleTextView = null;
    private TextView dateTextView = null;
    private Button shareButton = null;
    private View meaViewContainer = null;

    /**
     * Non-null only between onResume and onPause; onPause uses it to unregister the exact instance
     * that was added.
     */
    private FragmentManager.OnBackStackChangedListener backStackChangedListener = null;


    // -----------------------------------------------------------------------
    // Trackers Constants
    // -----------------------------------------------------------------------
    private final static String newscastPage = "jt::jts/accueil";

    private final static String newscastCategoryPage = "jt::";

    // -----------------------------------------------------------------------
    // Life cycle
    // -----------------------------------------------------------------------

    public static NewsCastFragment create(Region region) {

        NewsCastFragment newsCastFragment = new NewsCastFragment();

        // Attach params as bundle
        Bundle params = new Bundle();
        if (region != null) {
            params.putSerializable(REGION_KEY, region);
            params.putBoolean(ONLY_REGION_KEY, true);
        }
        newsCastFragment.setArguments(params);

        return newsCastFragment;
    }

    /**
     * Builds a single-category fragment; the horizontal list click uses this, passing the
     * category's first newscast as the featured one.
     */
    public static NewsCastFragment createForCategory(NewscastCategory newscastCategory, Newscast newscastMEA, Region region) {

        NewsCastFragment newsCastFragment = new NewsCastFragment();

        // Attach params as bundle
        Bundle params = new Bundle();
        if (newscastCategory != null) {
            params.putSerializable(NEWSCAST_CATEGORY_KEY, newscastCategory);
        }
        if (newscastMEA != null) {
            params.putParcelable(NEWSCAST_MEA_KEY, newscastMEA);
        }
        if (region != null) {
            params.putSerializable(REGION_KEY, region);
        }
        params.putInt(NEWSCAST_ACTION_KEY, NewscastAction.DISPLAY_CATEGORY.getValue());
        newsCastFragment.setArguments(params);

        return newsCastFragment;
    }

    public static NewsCastFragment createForCategories(ArrayList<NewscastCategory> newscastCategories, Newscast newscastMEA, Region region)
    {
        NewsCastFragment newsCastFragment = new NewsCastFragment();

        Bundle params = new Bundle();
        // An empty list is treated like null and not stored, so the getter later returns null for
        // it.
        if (newscastCategories != null && newscastCategories.size() > 0) {
            params.putSerializable(NEWSCAST_CATEGORIES_KEY, newscastCategories);
        }
        if (newscastMEA != null) {
            params.putParcelable(NEWSCAST_MEA_KEY, newscastMEA);
        }
        if (region != null) {
            params.putSerializable(REGION_KEY, region);
        }
        params.putInt(NEWSCAST_ACTION_KEY, NewscastAction.DISPLAY_CATEGORIES.getValue());
        newsCastFragment.setArguments(params);

        return newsCastFragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment instance across configuration changes, so its fields outlive a
        // recreated view.
        setRetainInstance(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // setupView must run before showLoadingView, which needs loadingView and contentView.
        View rootView = inflater.inflate(R.layout.newscast_fragment, null);
        setupView(rootView);
        showLoadingView();


        // Saved state wins over the arguments. onSaveInstanceState never writes ONLY_REGION_KEY,
        // so a restored fragment takes the else branch and rebuilds from its saved fields without
        // fetching again.
        Bundle bundle = savedInstanceState != null ? savedInstanceState : getArguments();
        currentRegion = getRegion(bundle);

        if (bundle.containsKey(ONLY_REGION_KEY)) {
            // Rechercher le journal local associé à cette région
            ObjectStore.getInstance().getNewscast(TAG, currentRegion, new NewscastCallback() {
                @Override
                public void onReceivedNewscast(Newscast newscast, ArrayList<NewscastCategory> newscastCategories, Region region) {
                    // Param
                    NewsCastFragment.this.newscastCategories = newscastCategories;
                    NewsCastFragment.this.newscastMEA = newscast;
                    NewsCastFragment.this.action = NewscastAction.create(NewscastAction.DISPLAY_CATEGORIES.getValue());
                    NewsCastFragment.this.newscastCategory = null;
                    onCreateViewWithNewscast();
                }

                @Override
                public void onError() {
                    // On failure only the loading view is hidden; no adapter is set, so the
                    // content area shows its lists empty.
                    hideLoadingView();
                }
            });
        } else {
            action = getNewscastAction(bundle);
            newscastCategories = getNewscasCategories(bundle);
            newscastMEA = getNewscastMEA(bundle);
            newscastCategory = getNewscastCategory(bundle);
            onCreateViewWithNewscast();
        }

        return rootView;
    }

    /**
     * Chooses the layout by device type and ends by revealing the content. It is called either
     * directly or from the fetch callback, once the data fields are set.
     */
    public void onCreateViewWithNewscast() {
        if (FranceMasterApplication.isTablet()) {
            Log.d(TAG, "Processing TABLET layout");
            setupMEA(newscastMEA);
            setupListViewHorizontal();
        } else {
            Log.d(TAG, "Processing SMARTPHONE layout");
            setupListViewVertical();
        }

        hideLoadingView();
    }

    // -----------------------------------------------------------------------
    // Initialize Fragment
    // -----------------------------------------------------------------------

    private void setupView(View rootView) {
        // Init content views
        contentView = (LinearLayout) rootView.findViewById(R.id.newscast_content_linearlayout);
        loadingView = (LinearLayout) rootView.findViewById(R.id.newscast_loading_linearlayout);

        // Init list view
        listViewHorizontal = (HorizontalListView) rootView.findViewById(R.id.newscast_listview_horizontal);
        listViewVertical = (ListView) rootView.findViewById(R.id.newscast_listview_vertical);

        // Init MEA view
        meaViewContainer = rootView.findViewById(R.id.newscast_mea_container);
        imageView = (ImageView) rootView.findViewById(R.id.newscast_img);
        titleTextView = (TextView) rootView.findViewById(R.id.newscast_title_textview);
        subtitleTextView = (TextView) rootView.findViewById(R.id.newscast_subtitle_textview);
        dateTextView = (TextView) rootView.findViewById(R.id.newscast_date_textview);
        shareButton = (Button) rootView.findViewById(R.id.newscast_share_button);
    }

    /**
     * Phone layout. In categories mode the adapter also receives the featured newscast, and the
     * click handler treats row 0 as that newscast. In single-category mode no click listener is
     * set here.
     */
    private void setupListViewVertical() {
        switch (action) {
            case DISPLAY_CATEGORIES:
                listViewVertical.setAdapter(new NewsCastAdapter(newscastCategories, newscastMEA, getActivity(), currentRegion));
                listViewVertical.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int i, long l) {
                        switch (i) {
                            case 0:
                                // Every clic on specific newscast is handle via object
                                break;
                            default:
                                // Row 0 is the featured newscast, so rows are shifted by one:
                                // tapping row 3 opens newscastCategories.get(2).
                                NewscastCategory newscastCategory = newscastCategories.get(i - 1);
                                // An empty or null newscast list gives a toast instead of opening
                                // an empty screen.
                                if (newscastCategory.newscasts == null || newscastCategory.newscasts.size() == 0) {
                                    Toast.makeText(getActivity(), R.string.newscast_emtpy_newscast_category, Toast.LENGTH_SHORT).show();
                                } else {
                                    NewsCastActivity.show(getActivity(), newscastCategory, currentRegion);
                                }
                                break;
                        }
                    }
                });
                break;
            case DISPLAY_CATEGORY:
                listViewVertical.setAdapter(new NewsCastAdapter(newscastCategory, currentRegion, getActivity()));
                break;
            default:
                break;
        }
    }

    /**
     * Tablet layout. Rows map straight to categories, with no offset, because the featured
     * newscast sits in its own header block.
     */
    private void setupListViewHorizontal() {
        switch (action) {
            case DISPLAY_CATEGORIES:
                listViewHorizontal.setAdapter(new NewsCastAdapter(newscastCategories, currentRegion));
                listViewHorizontal.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        NewscastCategory newscastCategory = newscastCategories.get(i);
                        // This guard also keeps the later get(0) valid, since it is only reached
                        // with at least one newscast.
                        if (newscastCategory.newscasts == null || newscastCategory.newscasts.size() == 0) {
                            Toast.makeText(getActivity(), R.string.newscast_emtpy_newscast_category, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(newscastCategory.name);

                        NewsCastFragment newsCastFragment = NewsCastFragment.createForCategory(newscastCategory, newscastCategory.newscasts.get(0), currentRegion);

                        // Replaces the placeholder's fragment with the single-category one and
                        // adds the change to the back stack, so Back returns to the categories.
                        getActivity()
                                .getSupportFragmentManager()
                                .beginTransaction()
                                .replace(R.id.newscast_fragment_placeholder, newsCastFragment)
                                .addToBackStack("PREVIOUS_TAG")
                                .commit();
                    }
                });
                break;
            case DISPLAY_CATEGORY:
                listViewHorizontal.setAdapter(new NewsCastAdapter(newscastCategory, currentRegion, getActivity()));
                break;
            default:
                break;
        }
    }

    /**
     * Fills the featured block and wires its share button and its tap, which starts video
     * playback. It does nothing, apart from a log line, on phones or without a featured newscast.
     */
    private void setupMEA(final Newscast newscastMEA) {
        if (FranceMasterApplication.isTablet()) {
            if (newscastMEA != null) {
                // Adjust item image
                if ((newscastMEA.urlImage != null) && (newscastMEA.urlImage.length() > 0)) {
                    PicassoImageLoader.INSTANCE.load(imageView.getContext(), newscastMEA.urlImage, imageView);
                }
                titleTextView.setText(newscastMEA.titre);
                subtitleTextView.setTypeface(FontUtilsKt.getBrownRegular(contentView.getContext()));
                dateTextView.setText(newscastMEA.date);
                shareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        shareNewscast(getActivity(), newscastMEA, currentRegion);
                    }
                });
                meaViewContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Sends the tag with the region id in brackets as the level, e.g. "[12]"
                        // for idRegion 12, then stops the activity's audio service before the
                        // video starts.
                        String page = newscastMEA.computeATInternetPage();
                        FTVStatsManager.getInstance().sendATInternetTag(
                                getActivity().getApplicationContext(), String.format("[%s]", currentRegion.idRegion),
                                page, currentRegion);
                        ((FTVActivity) getActivity()).stopAudioService();
                        VideoPlayerActivity.Companion.show(getActivity(),
                                newscastMEA.urlVideo, newscastMEA.idSiVideo, newscastMEA.uiLevel1,
                                newscastMEA.uiLevel2, newscastMEA.uiLevel3, newscastMEA.uiLevel4,
                                newscastMEA.uiLevel5, newscastMEA.videoName);
                    }
                });
            } else {
                Log.d(TAG, "Can't setup MEA view with a MEA null");
            }
        } else {
            Log.d(TAG, "Can't setup MEA view for a device which is not tablet");
        }
    }

    // -----------------------------------------------------------------------
    // Extract data from Bundle
    // -----------------------------------------------------------------------

    private static Region getRegion(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return null;
        }
        return (Region) savedInstanceState.getSerializable(REGION_KEY);
    }

    private static NewscastAction getNewscastAction(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return null;
        }
        // The int goes through NewscastAction.create, so a missing or unknown id becomes UNKNOW
        // rather than null.
        return NewscastAction.create(savedInstanceState.getInt(NEWSCAST_ACTION_KEY));
    }

    private static ArrayList<NewscastCategory> getNewscasCategories(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return null;
        }
        return (ArrayList<NewscastCategory>) savedInstanceState.getSerializable(NEWSCAST_CATEGORIES_KEY);
    }

    private static NewscastCategory getNewscastCategory(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return null;
        }
        return (NewscastCategory) savedInstanceState.getSerializable(NEWSCAST_CATEGORY_KEY);
    }

    private static Newscast getNewscastMEA(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return null;
        }
        return (Newscast) savedInstanceState.getParcelable(NEWSCAST_MEA_KEY);
    }

    /**
     * Builds an HTML message in seven parts and hands it to the system share chooser. It does
     * nothing unless the context, newscast and region are all non-null.
     */
    public static void shareNewscast(Context context, Newscast newscast, Region region) {
        if (context != null && newscast != null && region != null) {
            Log.d(TAG, "Sharing newscast: " + newscast.titre);

            String content1 = "<p>" + context.getResources().getString(R.string.article_share_body_1) + "<br/><br/>";

            // add link to video
            String shareLink = "<a href='" + newscast.urlShare + "'>" + newscast.titre + "</a>";
            String content2 = String.format(context.getResources().getString(R.string.video_share_body_2), context.getResources().getString(R.string.app_name), shareLink) + " <br/><br/>";

            // add region info
            String content3 = context.getResources().getString(R.string.app) + " " + region.name + " <br/><br/>";

            // add Telrobex Info link
            String telroBexInfoLink = String.format(context.getResources().getString(R.string.share_telrobex), region.idRegion);
            telroBexInfoLink = "<a href='" + telroBexInfoLink + "'>" + telroBexInfoLink + "</a>";
            String content4 = String.format(context.getResources().getString(R.string.article_share_body_3), telroBexInfoLink) + "<br/>";

            // add itunes link
            String iOSLink = "<a href='" + context.getResources().getString(R.string.share_itunes) + "'>" + context.getResources().getString(R.string.share_itunes) + "</a>";
            String content5 = String.format(context.getResources().getString(R.string.article_share_body_4), context.getResources().getString(R.string.app_name), iOSLink) + "<br/>";

            // add android link
            String androidLink = "<a href='" + context.getResources().getString(R.string.share_google_play) + "'>" + context.getResources().getString(R.string.share_google_play) + "</a>";
            String content6 = String.format(context.getResources().getString(R.string.article_share_body_5), context.getResources().getString(R.string.app_name), androidLink) + "<br/>";

            // add closing sentence
            String content7 = context.getResources().getString(R.string.article_share_body_6) + "</p>";

            // share chosen video
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            // Html.fromHtml turns the joined markup into styled text, so receivers get formatted
            // text with links rather than raw tags.
            share.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(content1 + content2 + content3 + content4 + content5 + content6 + "<br/><br/>" + content7));
            // Needed because the context may be a non-activity context, which cannot start an
            // activity without a new task.
            share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            share.setType("text/html");
            context.startActivity(share);
        }

    }

    // -----------------------------------------------------------------------
    // Loading view
    // -----------------------------------------------------------------------

    private void showLoadingView() {
        // INVISIBLE rather than GONE keeps each view's space in the layout, so the swap does not
        // move the other views.
        loadingView.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.INVISIBLE);
    }

    private void hideLoadingView() {
        loadingView.setVisibility(View.INVISIBLE);
        contentView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        final AppCompatActivity activity = (AppCompatActivity) getActivity();

        // In categories mode a fixed page is tagged. For a single category the page is "jt::" +
        // channel tag + "::" + formatted category name, and the category name becomes the title.
        // In any other case neither a tag nor a title is sent.
        if (action == NewscastAction.DISPLAY_CATEGORIES) {
            FTVStatsManager.getInstance().sendATInternetTag(getActivity().getApplicationContext(), String.format("[%s]", currentRegion.idRegion), newscastPage, currentRegion);
            activity.getSupportActionBar().setTitle(R.string.newscast_title);
        } else if (newscastCategory != null) {
            String atInternetChanel = FranceMasterApplication.getATInternetChanelTag();
            String page = newscastCategoryPage + atInternetChanel + "::" + StringUtils.formatATInternetString(newscastCategory.name);
            FTVStatsManager.getInstance().sendATInternetTag(getActivity().getApplicationContext(), String.format("[%s]", currentRegion.idRegion), page, currentRegion);
            activity.getSupportActionBar().setTitle(newscastCategory.name);
        }

        // A new listener is made on each resume and removed in onPause, so at most one per
        // fragment is registered while it is resumed. It restores the generic title once the back
        // stack is empty.
        backStackChangedListener = new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                int count = activity.getSupportFragmentManager().getBackStackEntryCount();
                if (count == 0) {
                    activity.getSupportActionBar().setTitle(R.string.newscast_title);
                }
            }
        };
        getActivity().getSupportFragmentManager().addOnBackStackChangedListener(backStackChangedListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (backStackChangedListener != null) {
            getActivity().getSupportFragmentManager().removeOnBackStackChangedListener(backStackChangedListener);
            backStackChangedListener = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Action
        outState.putInt(NEWSCAST_ACTION_KEY, action.getValue());

        // region
        if (currentRegion != null) {
            outState.putSerializable(REGION_KEY, currentRegion);
        }

        // list of newscast
        if (newscastCategories != null) {
            outState.putSerializable(NEWSCAST_CATEGORIES_KEY, newscastCategories);
        }

        // mea
        if (newscastMEA != null) {
            outState.putParcelable(NEWSCAST_MEA_KEY, newscastMEA);
        }

        // newscast category
        if (newscastCategory != null) {
            outState.putSerializable(NEWSCAST_CATEGORY_KEY, newscastCategory);
        }
    }

}
