/*
 * Hosts the home screen: a drawer menu, a toolbar tag spinner and one content fragment at a time,
 * all driven by the current region. On creation it picks the first selected region, shows the
 * front page, builds the drawer, routes any push-notification extras, and may check the store
 * version. Drawer clicks, region changes and tag picks call the display methods, which replace the
 * fragment in the content frame and record which screen is shown in currentFragmentTag. That tag
 * and the current drawer item are saved with the instance state so the same screen is rebuilt
 * after recreation or a configuration change. Tag lists load through a callback that refreshes the
 * spinner and the drawer.
 */
package fr.telrobex.regionsoutremer.ui.home;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;

import de.greenrobot.event.EventBus;

import fr.telrobex.regionsoutremer.FranceMasterApplication;
import fr.telrobex.regionsoutremer.R;
import fr.telrobex.regionsoutremer.backend.DBManager;
import fr.telrobex.regionsoutremer.backend.ObjectStore;
import fr.telrobex.regionsoutremer.backend.RequestManager;
import fr.telrobex.regionsoutremer.backend.audioplayer.AudioState;
import fr.telrobex.regionsoutremer.backend.callback.LiveCallback;
import fr.telrobex.regionsoutremer.backend.callback.TagsCallback;
import fr.telrobex.regionsoutremer.backend.model.Item;
import fr.telrobex.regionsoutremer.backend.model.Live;
import fr.telrobex.regionsoutremer.backend.model.Region;
import fr.telrobex.regionsoutremer.backend.model.Tag;
import fr.telrobex.regionsoutremer.backend.notifications.GCNotificationManager;
import fr.telrobex.regionsoutremer.backend.utils.preferences.FTVSharedPreference;
import fr.telrobex.regionsoutremer.backend.version.api.CheckVersionAPI;
import fr.telrobex.regionsoutremer.backend.version.api.Versioning;
import fr.telrobex.regionsoutremer.ui.FTVNavigationMenuActivity;
import fr.telrobex.regionsoutremer.ui.FTVRegionFragment;
import fr.telrobex.regionsoutremer.ui.article.ArticleActivity;
import fr.telrobex.regionsoutremer.ui.event.EventActivity;
import fr.telrobex.regionsoutremer.ui.event.PositionEvent;
import fr.telrobex.regionsoutremer.ui.meteo.MeteoFragment;
import fr.telrobex.regionsoutremer.ui.newscast.NewsCastFragment;
import fr.telrobex.regionsoutremer.ui.newsfeed.NewsFeedFragment;
import fr.telrobex.regionsoutremer.ui.template.MappingRegions;
import fr.telrobex.regionsoutremer.ui.tvprogram.TVProgramFragment;
import fr.telrobex.regionsoutremer.ui.utils.DateHelper;
import fr.telrobex.regionsoutremer.ui.utils.DeviceUtil;
import fr.telrobex.regionsoutremer.ui.utils.ItemMenu;
import fr.telrobex.regionsoutremer.ui.utils.ModuleUtils;
import fr.telrobex.regionsoutremer.ui.utils.SpinnerIndex;
import fr.telrobex.regionsoutremer.ui.utils.StringUtils;
import fr.telrobex.regionsoutremer.ui.utils.stats.FTVStatsManager;
import fr.telrobex.regionsoutremer.ui.video.VideoPlayerActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class HomeActivity extends FTVNavigationMenuActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    /**
     * Bundle keys for the saved screen, the saved drawer item and whether the update dialog
     * already ran; the other two keys name the snooze values in the "PREFERENCE" shared
     * preferences.
     */
    private static final String FRAGMENT_TAG     = "current_fragment_tag";
    private static final String ITEM_TAG         = "current_item_tag";
    private static final String KEY_IS_TOMORROW  = "isTomorrow";
    private static final String KEY_IS_SHOWDIALOG = "isShowDialog";
    private static final String KEY_TOMORROW     = "Tomorrow";
    private static final String TAG = HomeActivity.class.toString();

    /**
     * Page name sent with each statistics tag from this screen.
     */
    private static final String TAGGING_PAGE = "Accueil_Apps_Region";
    /**
     * Labels the drawer items are matched against in doGroupAction and setFragment, so they must
     * equal the display names coming from the menu string arrays.
     */
    private static final String MENU_IN_FOCUS = "à la une";
    private static final String MENU_NEWS = "vos JT régionaux";
    private static final String MENU_WEATHER = "votre météo";
    private static final String MENU_PROG = "vos programmes TV";
    private static final String MENU_LIVE_REGIONS = "le Direct";
    private static final String MENU_LIVE_OUTREMER = "le Direct TV";

    /**
     * The fragment currently placed in the content frame; the refresh button, spinner selection
     * and push routing only act when it is a HomeFragment.
     */
    private Fragment fragment;
    private HomeDrawerListAdapter adapter;
    private ItemMenu currentItem;
    private Spinner toolbarSpinner;
    private List<Region> regions;
    private List<Tag> tags;
    /**
     * Either one of the MENU_* strings or a Tag object (for tag feeds); setFragment dispatches on
     * its runtime type, and null means nothing has been chosen yet.
     */
    private Serializable currentFragmentTag = null;

    /**
     * Set once a version dialog has been shown by this instance, so a second check never stacks
     * another dialog.
     */
    private boolean mIsShowAlert;
    /**
     * Saved in the instance state so a recreated activity skips the version check after the dialog
     * was already triggered.
     */
    private boolean mIsShowAlertAgain;

    CheckVersionAPI checkVersionAPI;

    private ImageView imageViewRotate;

    public static void show(Context context) {
        Intent intent = new Intent(context, HomeActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The spinner must exist before initializeRegions, because setCurrentRegion starts
        // updateSpinner, whose callback sets the spinner adapter.
        initializeActionBarSpinner();

        // Sets currentRegion, which init and updateNavigation read without a null check.
        initializeRegions();

        // Initialisation de la page de départ.
        init();
        updateNavigation(null);
        handlePush(getIntent());

        // vérifier la version de l'application
        if (savedInstanceState != null) {
            mIsShowAlertAgain = savedInstanceState.getBoolean(KEY_IS_SHOWDIALOG, false);
        }
        // The version check runs only in the regions module and only when no earlier instance
        // already raised the dialog.
        if (ModuleUtils.INSTANCE.isRegionsModule() && !mIsShowAlertAgain) {
            excuteVersioning();
        }

        if (savedInstanceState != null) {
        	currentFragmentTag = savedInstanceState.getSerializable(FRAGMENT_TAG);
        	currentItem = (ItemMenu) savedInstanceState.getSerializable(ITEM_TAG);
		    // Rebuilds the screen that was showing before recreation, replacing the front page
		    // placed by init.
		    setFragment(currentFragmentTag);
            adapter.setCurrentItem(currentItem);
        }
    }

    /**
     * Fetches the published Android version and compares it part by part with the installed
     * version name; non-numeric parts count as 0 through StringUtils.parseInt and missing parts
     * count as 0. For example installed 2.3.1 against online 2.4: first parts 2 and 2 are equal,
     * then 3 < 4 so the dialog is requested. Installed 2.10 against online 2.9 stops at 10 > 9
     * with no dialog, and 2.3 against 2.3.0 ends with all parts equal and no dialog.
     */
    public void checkVersioning() {
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint("http://app-backend.example")
                .build();

        checkVersionAPI = restAdapter.create(CheckVersionAPI.class);
        checkVersionAPI.checkNewVersion(new Callback<Versioning>() {
            @Override
            public void success(Versioning mVersion, Response response) {
                Log.e("response", response.getBody().toString());
                Log.i(TAG, "onCompleted mVersion = " + mVersion.getVersion().getAndroid());

                String[] onlineVersion = mVersion.getVersion().getAndroid().split("\\.");
                String version = DeviceUtil.getVersionName(HomeActivity.this.getApplicationContext());
                String[] currentVersion = version.split("\\.");

                int length = Math.max(currentVersion.length, onlineVersion.length);

                for (int index = 0; index < length; index++) {
                    int currentPart = index < currentVersion.length ? StringUtils.parseInt(currentVersion[index], 0) : 0;
                    int onlinePart = index < onlineVersion.length ? StringUtils.parseInt(onlineVersion[index], 0) : 0;

                    Log.v(TAG, "checkVersion curVer = " + currentPart);
                    Log.v(TAG, "checkVersion servVersion = " + onlinePart);

                    // The first differing part decides; later parts are not looked at.
                    if (currentPart < onlinePart) {
                        showAlerteDialogVersioning();
                        break;
                    } else if (currentPart > onlinePart) {
                        break;
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

    /**
     * Handles the one-week snooze before the network check. When the snooze flag is set and its
     * stored date has passed, the flag is cleared and the dialog is shown at once; when the date
     * has not passed, the flag stays set and showAlerteDialogVersioning, reached from the network
     * check, shows nothing.
     */
    private void excuteVersioning() {
        boolean isTomorrow = getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).getBoolean(KEY_IS_TOMORROW, false);
        String dateTomorrows = getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).getString(KEY_TOMORROW, null);
        Date date = null;
        // With no stored date the date stays null, so a set flag is never cleared here.
        if (dateTomorrows != null) {
            date = DateHelper.getStringToDate(dateTomorrows);
        }
        Log.i(TAG, "isTomorrow = " + isTomorrow);

        if (isTomorrow) {
            Date dateCurrent = new Date();

            if (date != null && dateCurrent.after(date)) {
                getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).edit().putBoolean(KEY_IS_TOMORROW, false).commit();
                showAlerteDialogVersioning();
            }
        }

        // Runs whatever the snooze state is; the dialog itself is gated inside
        // showAlerteDialogVersioning.
        checkVersioning();
    }

    /**
     * Shows the update dialog unless the snooze flag is set or this instance already showed one.
     * Any dismissal, including after tapping "Oui" to open the store listing, sets the snooze flag
     * and a date one week ahead.
     */
    public void showAlerteDialogVersioning() {
        // Marked before any gate so the saved state stops a recreated activity from checking
        // again, even when the dialog is suppressed.
        mIsShowAlertAgain = true;
        boolean isTomorrow = getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).getBoolean(KEY_IS_TOMORROW, false);

        if (!isTomorrow) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.title_popup_versioning));
            // A null listener means the neutral button only closes the dialog, which still
            // triggers the dismiss listener and the one-week snooze.
            builder.setNeutralButton(R.string.button_later_popup_versioning, null);
            builder.setPositiveButton("Oui", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    HomeActivity.this.startActivity(DeviceUtil.buildMarketDetailsIntent(getPackageName()));
                }
            });

            Log.i(TAG, "mIsShowAlert = " + mIsShowAlert);
            if (!mIsShowAlert) {
                mIsShowAlert = true;
                AlertDialog alertDialog = builder.create();
                alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Written with commit() so the flag and date are on disk before
                        // excuteVersioning reads them on a later launch.
                        getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).edit().putBoolean(KEY_IS_TOMORROW, true).commit();
                        Calendar calendar = Calendar.getInstance();
                        // Adding one week, for example to the current moment, gives the date after
                        // which excuteVersioning shows the dialog again.
                        calendar.add(Calendar.WEEK_OF_YEAR, 1);
                        getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).edit().putString(KEY_TOMORROW, DateHelper.getDateToString(calendar.getTime())).commit();
                    }
                });
                alertDialog.show();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A new notification opened while this activity is already running goes through the same
        // routing as at creation.
        handlePush(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        try {
            // Inflate the menu.
            getMenuInflater().inflate(R.menu.mon_espace_actions, menu);
            MenuItem refresh = menu.findItem(R.id.home_action_refresh);
            // The refresh action is shown only on tablets while the front page is displayed,
            // matching the conditions in startRefresh and stopRefresh.
            refresh.setVisible(FranceMasterApplication.isTablet() && fragment != null && fragment instanceof HomeFragment);
            View view = MenuItemCompat.getActionView(refresh);
            imageViewRotate = (ImageView) view.findViewById(R.id.image);
            // Both the action view and its image send clicks to onClick, so a tap anywhere on the
            // button refreshes.
            view.setOnClickListener(this);
            imageViewRotate.setOnClickListener(this);

            return true;

        } catch (Exception e) {
            e.printStackTrace();
            return super.onCreateOptionsMenu(menu);
        }

    }

    private void initializeActionBarSpinner() {
        toolbarSpinner = (Spinner) findViewById(R.id.spinner);
        toolbarSpinner.setOnItemSelectedListener(this);
    }

    private void initializeRegions() {
        // Takes the selected regions from preferences; the list must not be empty, since its first
        // entry becomes the default region.
        regions = FTVSharedPreference.getSelectedRegions();

        // Only fills currentRegion when unset, so an existing region is kept; onResume nulls it
        // first to force the reset.
        if (currentRegion == null) setCurrentRegion(regions.get(0));
    }

    /**
     * Initialisation de la page de départ.
     * 
     */
    public void init() {
        // Only places the front page when no screen or the front page is current; any other screen
        // is left in place.
        if (currentFragmentTag == null || currentFragmentTag.equals(MENU_IN_FOCUS)) {
            currentFragmentTag = MENU_IN_FOCUS;
            fragment = HomeFragment.newInstance(currentRegion);
            fragment.setHasOptionsMenu(true);
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment, (String) currentFragmentTag).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
        // Rebuilds the current screen so its fragment picks up the new configuration.
        setFragment(currentFragmentTag);

    }

    @Override
    public void onResume() {

        super.onResume();

        List<Region> mExistingSelectedRegions = FTVSharedPreference.getSelectedRegions();
        // When the saved region selection changed in another screen, the current region is reset
        // to the first selected one and the front page is rebuilt.
        if (!regions.equals(mExistingSelectedRegions)) {

            currentRegion = null;
            initializeRegions();

            // Clears the radio's region when it is no longer among the selected regions.
            if (!mExistingSelectedRegions.contains(getRadioStatus().region)) getRadioStatus().region = null;

            init();
        }

        // Reloads tags on each resume so the spinner and drawer follow any change.
        updateSpinner();

        if (currentRegion != null) GCNotificationManager.Companion.with(this).clearNotifications();

        // Tags the visit with the region ID in brackets, for example "[R]" for a region whose ID
        // is R.
        FTVStatsManager.getInstance().sendATInternetTag(getApplicationContext(), String.format("[%s]", currentRegion.idRegion), TAGGING_PAGE, currentRegion);

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The audio service is stopped only when paused or stopping, so playback still running
        // survives the activity's destruction.
        if (getRadioStatus().state == AudioState.PAUSING || getRadioStatus().state == AudioState.STOPPING) {
            stopAudioService();
        }
    }

    /**
     * Remove existing tags from all tags
     *
     * @param allTags tags recu depuis le web service
     * @return les tags filtrées et removed existing tags from all tags
     */

    private static List<Tag> filterTags(List<Tag> allTags, List<Tag> existingTags) {
        // Keeps every tag from allTags whose name matches no existing tag, in the original order;
        // the check is a nested loop over both lists. Null entries in allTags never match, so they
        // are kept, and null existing tags are skipped.
        List<Tag> filteredTags = new ArrayList<Tag>();

        for (Tag mincer : allTags) {
            boolean exist = false;
            for (Tag existTag : existingTags) {
                if (mincer != null && existTag != null) {
                    if (mincer.name.equals(existTag.name)) exist = true;
                }
            }
            if (!exist) filteredTags.add(mincer);
        }

        return filteredTags;
    }

    /**
     * Méthode permettant d'effectuer une requete pour récupérer les différents
     * Tags d'une région
     */
    private void updateSpinner() {
        if (currentRegion != null) {
            // Tags are requested under a key built from "Home:" and the region ID; the callback
            // result feeds both the spinner and the drawer.
            ObjectStore.getInstance().getTags("Home:" + currentRegion.idRegion, currentRegion, new TagsCallback() {
                @Override
                public void onReceivedTags(List<Tag> allTags, List<Tag> existingTags, Region region) {
                    List<Tag> filteredTags = filterTags(allTags, existingTags);

                    // Stored so onItemSelected can map a spinner position back to the same tag the
                    // adapter displays.
                    tags = filteredTags;

                    // The spinner adapter is only replaced when the tag menu is enabled; the
                    // drawer is rebuilt in both cases.
                    if (FranceMasterApplication.isMenuTagEnabled()) {
                        HomeSpinnerAdapter spinnerAdapter = new HomeSpinnerAdapter();

                        spinnerAdapter.setTags(filteredTags);
                        spinnerAdapter.setRegion(region);
                        toolbarSpinner.setAdapter(spinnerAdapter);
                    }
                    updateNavigation(existingTags);
                }

                @Override
                public void onError() {

                }
            });
        }
    }

    /**
     * creer le menu de navigation sectionen 3 partie: 1. Les boutons la une,
     * Direct, JT, Meteo et Programme tv 2. Les régions 3. Les Tags
     *
     * @param existingTags les tags existants dans cette région
     */
    private void updateNavigation(List<Tag> existingTags) {

        // Builds the drawer list in three steps: fixed items from a string array, tag items
        // appended after them, then live items inserted at position 2. For example 5 fixed items,
        // 3 tags and 2 live items give fixed 0 and 1, live 0 and 1, fixed 2 to 4, then the 3 tags.
        List<ItemMenu> items = new ArrayList<ItemMenu>();
        regions = FTVSharedPreference.getSelectedRegions(); // liste de region preference

        // Live entries need live enabled both globally and for the current region; the "1ere"
        // region always uses its own array.
        boolean showLive = FranceMasterApplication.isLiveEnabled() && FranceMasterApplication.isLiveEnabledForRegion(currentRegion);
        int menuArray;

        if (currentRegion.idRegion.equals("1ere")) {
            menuArray = R.array.menu_array_1ere;
        } else {
            if (!showLive) {
                menuArray = R.array.menu_array_without_live;
            } else {
                menuArray = R.array.menu_array_with_live;
            }
        }

        String[] menuItems = getResources().getStringArray(menuArray);

        for (int i = 0; i < menuItems.length; i++) {
            ItemMenu stringItems = new ItemMenu(menuItems[i]);

            final int ZERO = 0;

            // The first fixed item is the region group; each non-null selected region becomes a
            // child, which doChildAction then maps by position.
            if (i == ZERO) {

                for (Region region : regions) {
                    if (region != null) {
                        stringItems.addSubitem(new ItemMenu(region.name));
                    }
                }

            }
            // Until the user picks one, the second fixed item is treated as the current item.
            if (i == 1 && currentItem == null) {
                currentItem = stringItems;
            }

            // on ajout l'objet créer a la liste des items du menu
            items.add(stringItems);
        }

        List<ItemMenu> tagItems = new ArrayList<ItemMenu>();
        if (existingTags != null) {
            for (Tag existingTag : existingTags) {
                if (existingTag != null) {
                    tagItems.add(new ItemMenu(existingTag.getDisplayName(), existingTag.name));
                }
            }
        }

        // Inserting at menuItems.length places the tags right after the fixed items, before the
        // live items shift them along.
        items.addAll(menuItems.length, tagItems);
        List<ItemMenu> items2 = MappingRegions.getItemMenuDirectTV(currentRegion.name);
        items.addAll(2, items2);

        // The last argument counts the first two fixed items plus the inserted live items, the
        // index where the rest of the fixed items start.
        adapter = new HomeDrawerListAdapter(items, currentRegion, currentItem, 2 + items2.size());

        setNavigation(items, adapter);

    }

    public void selectNewsCast() {
    }

    /**
     * Maps a saved screen tag back to its display method; string tags pick the fixed screens and a
     * Tag reopens its feed by back name. Other strings, such as the live labels, and null show
     * nothing.
     */
    private void setFragment(Serializable tag) {

        if (tag != null) {

            if (tag instanceof String) {

                switch ((String) tag) {
                case MENU_IN_FOCUS:
                    displayInFocus();
                    break;
                case MENU_NEWS:
                    displayNewsCast();
                    break;
                case MENU_PROG:
                    displayProg();
                    break;
                case MENU_WEATHER:
                    displayWeather();
                    break;
                }
            }
            if (tag instanceof Tag) {
                Tag itemDrawerTag = (Tag) tag;
                displayItemDrawer(itemDrawerTag.backname);
            }
        }
    }

    @Override
    protected boolean doGroupAction(ItemMenu item, int groupPosition) {

        // Clicking the item already current does nothing but close the drawer.
        if (item != currentItem){
            // Returning false for group 0 lets the drawer expand the region list instead of
            // opening a screen.
            if (groupPosition == 0) return false;

            // Items whose name contains "le Direct" start live video rather than replacing the
            // content, so currentItem is left unchanged for them.
            if (!(item.getDisplayName().contains("le Direct") || item.getDisplayName().equals("le Direct TV"))) {

                this.currentItem = item;
                adapter.setCurrentItem(item);

                if (item.getDisplayName().equals(MENU_IN_FOCUS)) {
                    displayInFocus();
                } else if (item.getDisplayName().equals(MENU_NEWS)) {
                    displayNewsCast();
                } else if (item.getDisplayName().equals(MENU_PROG)) {
                    displayProg();
                } else if (item.getDisplayName().equals(MENU_WEATHER)) {
                    displayWeather();
                } else {
                    // Any other item is treated as a tag, opened through its back name.
                    displayItemDrawer(item.getBackName());
                }

                closeMenu();

            } else {
                // Looks up the live stream for the item's back name; the player opens only when a
                // non-empty video URL comes back, after a 300 ms delay so the drawer can close
                // first.
                ObjectStore.getInstance().getLive(currentRegion, item.getBackName(), new LiveCallback() {
                    @Override
                    public void onReceivedLive(final Live live, Region region) {
                        if (live.videoUrl != null && !live.videoUrl.isEmpty()) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    VideoPlayerActivity.Companion.showForDirect(HomeActivity.this, live.videoUrl, live.idSiVideo);
                                }
                            }, 300);
                        }
                    }

                    @Override
                    public void onError() {

                    }
                });
            }
        }

        closeMenu();

        // Returning false leaves the drawer's default handling in place for every group click.
        return false;

    }

    /**
     * pour actualiser les donnees quand le click sur une Region partir du menu
     * de navigation
     */
    @Override
    protected boolean doChildAction(final ItemMenu child, int groupPosition, final int childPosition) {

        // The child position is posted on the event bus before anything else, so subscribers see
        // it even when the region does not change.
        EventBus.getDefault().post(new PositionEvent(childPosition));
        // Child positions index the selected-region list, the same order used to build the region
        // group in updateNavigation.
        Region mincer = regions.get(childPosition);

        // Choosing the region already shown only closes the menu; otherwise the current screen is
        // rebuilt for the new region and its tags are reloaded.
        if (!mincer.idRegion.equals(currentRegion.idRegion)) {
            setCurrentRegion(mincer);
            setFragment(currentFragmentTag);
            updateSpinner();
        }
        closeMenu();

        return true;
    }

    /**
     * Moves the activity, the drawer adapter and the radio status to the given region. The radio's
     * live stream is requested only when the radio region actually changes and radio is enabled,
     * and the tags are reloaded in every case.
     */
    public void setCurrentRegion(Region currentRegion) {

        this.currentRegion = currentRegion;

        // The adapter is null on the first call from initializeRegions, before updateNavigation
        // has built it.
        if (adapter != null) adapter.setCurrentRegion(this.currentRegion);

        FranceMasterApplication.RadioPlayerStatus radioStatus = getRadioStatus();

        if (radioStatus.region == null || !radioStatus.region.equals(this.currentRegion)) {
            radioStatus.region = this.currentRegion;

            if (FranceMasterApplication.isRadioEnabled()) requestLive(this.currentRegion);
        }

        updateSpinner();

    }


    public void showMeteo() {
        displayWeather();
    }

    public void displayNewsCast() {

        // Replaces the drawer adapter with the news item marked current, then shows the news
        // fragment and hides the spinner behind the news title.
        adapter.selectJT();
        currentItem = new ItemMenu(MENU_NEWS);

        adapter = new HomeDrawerListAdapter(items, currentRegion, currentItem, 4);
        setNavigation(items, adapter);

        currentFragmentTag = MENU_NEWS;
        fragment = NewsCastFragment.create(currentRegion);
        fragment.setHasOptionsMenu(true);
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment, (String) currentFragmentTag)
                .commitAllowingStateLoss();
        setActionBarTitle(getResources().getString(R.string.newscast_title), true);

    }

    private void displayWeather() {

        currentFragmentTag = MENU_WEATHER;
        // The weather fragment gets the region's weather tag from the object store along with the
        // region.
        fragment = MeteoFragment.newInstance(currentRegion, ObjectStore.getInstance().getMeteoTag(TAG, currentRegion));
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment, (String) currentFragmentTag).commit();

        // Tags the weather page as the region ID then "meteo", for example "[R]|[meteo]".
        FTVStatsManager.getInstance().sendATInternetTag(getApplicationContext(), String.format("[%s]|[meteo]", currentRegion.idRegion), TAGGING_PAGE, currentRegion);

    }

    private void displayProg() {

        currentFragmentTag = MENU_PROG;
        fragment = TVProgramFragment.newInstance(currentRegion);
        fragment.setHasOptionsMenu(true);
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment, (String) currentFragmentTag)
                .commitAllowingStateLoss();

    }

    /**
     * pour afficher la liste des articles d'un tag
     *
     * @param tagBackName - the back name of the tag
     */
    private void displayItemDrawer(String tagBackName) {

        // The tag is loaded from the database by back name; the fragment is added without a
        // fragment tag, and the Tag object itself becomes currentFragmentTag so setFragment can
        // restore it.
        Tag tag = DBManager.getInstance().fetchTag(TAG, tagBackName, currentRegion);
        fragment = NewsFeedFragment.newInstance(currentRegion, tag);
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment)
                .commitAllowingStateLoss();
        currentFragmentTag = tag;

    }

    private void displayInFocus() {

        fragment = HomeFragment.newInstance(currentRegion);
        fragment.setHasOptionsMenu(true);
        currentFragmentTag = MENU_IN_FOCUS;
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment, (String) currentFragmentTag)
                .commitAllowingStateLoss();

    }

    @Override
    public void onClick(View v) {
        // Refreshes the page shown inside the front page, spinning the refresh icon from start to
        // finish of the refresh.
        if (fragment instanceof  HomeFragment)
            ((HomeFragment) fragment).getCurrentFragment().refresh(new FTVRegionFragment.RefreshListener() {
                @Override
                public void onRefreshStarted() {
                    startRefresh();
                }

                @Override
                public void onRefreshFinished() {
                    stopRefresh();
                }
            });
    }

    /**
     * The rotation runs only under the same conditions that make the refresh action visible, and
     * only once the menu has set imageViewRotate.
     */
    public void startRefresh(){
        if (FranceMasterApplication.isTablet() && fragment != null && imageViewRotate != null){
            Animation rotation = AnimationUtils.loadAnimation(this, R.anim.rotation);

            imageViewRotate.startAnimation(rotation);
        }
    }

    public void stopRefresh(){
        if (FranceMasterApplication.isTablet() && fragment != null && imageViewRotate != null) imageViewRotate.clearAnimation();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        Log.e("=====>", "onNavigationSelectItem");

        ArrayList<SpinnerIndex> spinnerIndexes = new ArrayList<>();

        // The position indexes the filtered tags kept by updateSpinner; the selection only updates
        // the front page and is ignored on any other screen.
        if (tags != null && tags.size() > 0) {
            if (fragment != null && fragment instanceof HomeFragment) {
                ((HomeFragment) fragment).update(tags.get(position));

                boolean isAppend = false;

                for (SpinnerIndex spinnerIndex : spinnerIndexes) {
                    if (spinnerIndex != null && (spinnerIndex.region == currentRegion || spinnerIndex.region.equals(currentRegion))) {
                        spinnerIndex.index = position;
                        isAppend = true;
                    }
                }

                if (!isAppend) spinnerIndexes.add(new SpinnerIndex(currentRegion, position));
            }
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * With hide true the spinner is hidden and the given title shown; with hide false the spinner
     * returns and the title is turned off, so the title argument is not used.
     */
    public void setActionBarTitle(String title, boolean hide) {
        // Looks up the spinner when it is not yet set, since this can be called from fragments.
        if (toolbarSpinner == null) {
            initializeActionBarSpinner();
        }
        if (hide) {
            toolbarSpinner.setVisibility(View.GONE);
            getSupportActionBar().setTitle(title);
        } else {
            toolbarSpinner.setVisibility(View.VISIBLE);
        }

        getSupportActionBar().setDisplayShowTitleEnabled(hide);
    }

    /**
     * When click on push notifications, handle params and launch Activity to open the push
     *
     * @param intent the intent received when opening the app
     *               we expect to have two params in the intent extras:
     *                  - "p": the path received to open the article
     *                  - "url": an external link to open
     */

    private void handlePush(Intent intent) {

        if (intent != null) {

            GCNotificationManager.Companion.with(this).clearNotifications();
            Bundle pushBundle = intent.getExtras();

            if (pushBundle != null) {

                String pageParam = pushBundle.getString("p");
                String extLinkUrl = pushBundle.getString("url");

                Log.d(TAG, "Received notification for p: " + pageParam + " and url: " + extLinkUrl);

                if (isExternalLink(extLinkUrl)) { // "url" parameter with an external link

                    openUrlActivity(extLinkUrl);

                } else if (isArticlePage(pageParam)) { // "p" parameter that contains the path to open to read article

                    openArticlePage(pageParam);

                } else {
                    Log.d(TAG, "Bundle extras is not fit to be processed as push bundle. Missing both page and url parameters");
                }

            }
        }
    }

    private boolean isExternalLink(String extLinkUrl) {
        return extLinkUrl != null && extLinkUrl.length() > 0;
    }

    private boolean isArticlePage(String path) {
        return path != null && path.length() > 0;
    }

    /**
     * Routes a push path by how many path segments it has. With two, the host is the region ID,
     * then the tag name and article ID, and the article opens; with one, the tag opens as an
     * event; with none, the front page moves to that region. Pushes for regions missing from the
     * database are dropped.
     */
    private void openArticlePage (String path) {

        Item pushItem = null;

        /*
         * The host of the path is the region ID, the first path segment is
         * the tag name and the second one is the article content ID.
         */
        Uri uri = Uri.parse(path);
        String regionId = uri.getHost();

        Region region = DBManager.getInstance().fetchRegion("Push notification", regionId);
        // Skip the push if the region is not in the database

        if (region == null) {

            Log.d("Push notification", "Region ID: " + regionId + " not found in database. Skipping this push");

            return;
        }

        List<String> pathSegments = uri.getPathSegments();
        if (pathSegments != null && pathSegments.size() > 1) {

            // We have a complete path. Retrieving tag and content IDs
            String tagName = pathSegments.get(0);
            String contentId = pathSegments.get(1);

            // Unknown tags are created with their list URL and stored first, so the article or
            // event screen can find them in the database.
            Tag tag = DBManager.getInstance().fetchTag("Push notification", tagName, region);
            if (tag == null) {
                tag = new Tag();
                tag.name = tagName;
                tag.idRegion = region.idRegion;
                tag.isDisplayed = false;
                tag.isEvent = false;
                tag.isTopic = false;
                tag.url = RequestManager.urlListItemInit("Push notification", region, tag);
                DBManager.getInstance().insertOrUpdateTag( tagName, tag, region);
            }
            // The second segment must be numeric because it is parsed as the article's integer ID.
            int currentContentId = Integer.valueOf(contentId);
            Item item = DBManager.getInstance().fetchItem("Push notification", currentContentId);

            // If we have the article in the database we can display it
            if (item != null) {

                Log.d("Push notification", "Display item with ID: " + currentContentId);

                ArrayList<Item> listItems = new ArrayList<Item>();
                listItems.add(item);

                ArticleActivity.show(this, null, listItems, 0, region);

            } else {

                // If item is not in database, store a minimal article item so it can be requested
                final int finalCurrentContentId = currentContentId;
                Log.d("Push notification", "Item with ID: " + finalCurrentContentId + " not found in database. Requesting it");

                final Region finalRegion = region;
                final Tag finalTag = tag;

                 pushItem = new Item();
                 pushItem.idItem = finalCurrentContentId;
                 pushItem.title = "";
                 pushItem.type = Item.NewsItemType.ARTICLE;
                 pushItem.urlRessource = RequestManager.urlArticle("Push notification", pushItem);
                 DBManager.getInstance().insertOrUpdateItem("Push notification", pushItem, finalTag ,0);

                ArrayList<Item> listItems = new ArrayList<Item>();
                listItems.add(pushItem);
                 ArticleActivity.show(this, null, listItems, 0, finalRegion);
            }

        } else if (pathSegments != null && pathSegments.size() > 0) { // Here we have only one parameter in the path, should be a tag

            // Retrieving tag
            String tagName = pathSegments.get(0);
            Tag tag = DBManager.getInstance().fetchTag("Push notification", tagName, region);
            if (tag == null) {
                tag = new Tag();
                tag.name = tagName;
                tag.idRegion = region.idRegion;
                tag.isDisplayed = false;
                // Unlike the article case, a tag created from a one-segment path is marked as an
                // event, since it is opened with EventActivity.
                tag.isEvent = true;
                tag.isTopic = false;
                tag.url = RequestManager.urlListItemInit("Push notification", region, tag);
                DBManager.getInstance().insertOrUpdateTag( tagName, tag, region);
            }
            EventActivity.show(this, region, tag);

        } else {

            List<Region> regions = FTVSharedPreference.getSelectedRegions();

            if (regions != null && regions.size() != 0) {

                // Finds the pushed region among the selected regions by case-insensitive ID, and
                // -1 means it is not among them.
                int fragmentPosition = -1;

                for (int i = 0; i < regions.size(); i++) {

                    Region currentRegion = regions.get(i);
                    if (currentRegion.idRegion.equalsIgnoreCase(region.idRegion)) {
                        fragmentPosition = i;
                        break;
                    }
                }

                if (fragmentPosition != -1) {

                    // We need to wait that view pager is ready
                    if (fragment instanceof HomeFragment && ((HomeFragment) fragment).viewPager != null) {

                        Log.d("Push notification", "Display region " + region.idRegion);

                        ((HomeFragment) fragment).selectFragmentAt(fragmentPosition);

                    } else {

                        Log.d("Push notification", "UI is not ready to diplay push. Waiting 500ms before handling it.");

                        final int finalFragmentPosition = fragmentPosition;
                        final Region finalRegion = region;

                        // Retries once after 500 ms when the front page or its view pager is not
                        // ready, and skips it if the activity is finishing or another screen is
                        // showing by then.
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                if (!isFinishing() && fragment instanceof HomeFragment) {
                                    Log.d("Push notification", "Display region " + finalRegion.idRegion);
                                    ((HomeFragment)fragment).selectFragmentAt(finalFragmentPosition);
                                }
                            }
                        }, 500);

                    }

                } else {

                    Log.d("Push notification", "Region " + region.idRegion + " not found in favorites regions. Skipping display.");

                }
            } else {

                Log.d("Push notification", "Region " + region.idRegion + " not found in favorites regions. Skipping display.");
            }
        }
    }

    /**
     * Opens the pushed link in the in-app web view, passing the URL string under the "url" extra.
     */
    private void openUrlActivity(String extLinkUrl) {
        Intent go = new Intent(this, WebViewLoaderActivity.class);

        Uri uri = Uri.parse(extLinkUrl);

        Log.i("Push", "load uri = " + uri);

        go.putExtra("url", extLinkUrl);

        startActivity(go);
    }

    @Override
    protected void onSaveInstanceState( Bundle outState )
    {
        // Saves whether the dialog ran, the current screen tag and drawer item, so onCreate can
        // restore all three in the same order.
        outState.putBoolean(KEY_IS_SHOWDIALOG, mIsShowAlertAgain);
        outState.putSerializable(FRAGMENT_TAG, currentFragmentTag);
        outState.putSerializable(ITEM_TAG, currentItem);
        super.onSaveInstanceState( outState );
    }
}
