/*
 * Base activity for screens with a navigation drawer, a toolbar and an audio player. onCreate sets
 * up the drawer layout, toolbar and radio view. Subclasses then call setNavigation with their menu
 * items and adapter; it creates the drawer toggle and menu list once and rebinds the adapter on
 * each call. Group and child clicks bold the tapped row, show its selection bar and pass the
 * matching ItemMenu to doGroupAction or doChildAction. Options items open the alerts, regions,
 * accounts and about screens for currentRegion, which onResume refreshes from the radio status.
 */
package fr.telrobex.regionsoutremer.ui;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import fr.telrobex.regionsoutremer.R;
import fr.telrobex.regionsoutremer.backend.model.Region;
import fr.telrobex.regionsoutremer.ui.about.AboutActivity;
import fr.telrobex.regionsoutremer.ui.pushalert.PushAlertActivity;
import fr.telrobex.regionsoutremer.ui.regions.RegionsActivity;
import fr.telrobex.regionsoutremer.ui.socialnetworks.SocialNetworksActivity;
import fr.telrobex.regionsoutremer.ui.utils.ItemMenu;
import fr.telrobex.regionsoutremer.ui.utils.stats.FTVStatsManager;

import java.util.List;

public abstract class FTVNavigationMenuActivity extends FTVActivity {

    protected FrameLayout drawerMenu;
    protected List<ItemMenu> items;
    /**
     * Passed to every screen opened from the options menu and used for the drawer analytics tag;
     * it changes only when the radio status carries a region.
     */
    public Region currentRegion;
    protected ExpandableListAdapter adapter;
    protected DrawerLayout drawerLayout;
    protected ActionBarDrawerToggle drawerToggle;
    protected ExpandableListView menuList;
    /**
     * Holds the id of the last options item handled below the drawer toggle, and is reset to 0 on
     * each resume.
     */
    protected int optionItemId;

    public void initializeToolBar() {

        //setup toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Layouts without a toolbar are tolerated; the action bar is then left unconfigured.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            toolbar.setTitleTextColor(Color.WHITE);
        }
    }

    /**
     * On create
     *
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before any findViewById call, because the drawer, menu
        // container, toolbar and player all live in this layout.
        setContentView(R.layout.ftv_navigation_menu_main);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer);
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        // Get drawer content container
        drawerMenu = (FrameLayout) findViewById(R.id.drawer_menu);

        // Setup toolbar
        initializeToolBar();

        // Setup audio player
        setupRadio(findViewById(R.id.ftv_audio_player));

    }

    @Override
    public void onResume() {
        super.onResume();
        // A null region in the radio status keeps the previous currentRegion instead of clearing
        // it.
        if (getRadioStatus().region != null) {
            currentRegion = getRadioStatus().region;
        }
        optionItemId = 0;
    }

    // Menu
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // First let the ActionBarDrawerToggle handle its items (toggle the drawer)
        if (drawerToggle != null && drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        // Recorded before dispatch, so it keeps the id even when the item falls through to the
        // superclass.
        optionItemId = item.getItemId();

        if (item.getItemId() == R.id.monespace_action_alertes) {
            PushAlertActivity.show(this, currentRegion);
            return true;
        }

        if (item.getItemId() == R.id.monespace_action_regions) {
            RegionsActivity.show(this, true, currentRegion);
            return true;
        }

        if (item.getItemId() == R.id.monespace_action_comptes) {
            SocialNetworksActivity.show(this, currentRegion);
            return true;
        }

        if (item.getItemId() == R.id.monespace_action_a_propos) {
            AboutActivity.show(this, currentRegion);
            return true;
        }

        // Ids not listed above go to the default handling.
        return super.onOptionsItemSelected(item);
    }

    // Drawer
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the hamburger indicator with the drawer's restored open or closed state; before
        // setNavigation runs there is no toggle to sync.
        if (drawerToggle != null) {
            drawerToggle.syncState();
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwarding the new configuration keeps the toggle indicator consistent after rotation.
        if (drawerToggle != null) {
            drawerToggle.onConfigurationChanged(newConfig);
        }
    }

    // Save state
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    // -----------------------------------------------------------------------------------------------------------------
    //  Navigation menu
    // -----------------------------------------------------------------------------------------------------------------


    protected void setNavigation(List<ItemMenu> items, ExpandableListAdapter adapter) {
        // Items must be in the same order as the adapter's groups, because the click listeners
        // index items by group position.
        this.items = items;
        this.adapter = adapter;

        // The toggle and its drawer listener are created only on the first call, so later calls
        // only swap items and adapter.
        if (this.drawerToggle == null) {
            this.drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.home_drawer_open, R.string.home_drawer_close) {

                @Override
                public void onDrawerClosed(View drawerView) {
                    // Closing the drawer always folds the first group back up.
                    menuList.collapseGroup(0);
                }

                @Override
                public void onDrawerOpened(View drawerView) {
                    // Each opening sends an analytics tag whose label is the region id in
                    // brackets; for example, an idRegion of 5 gives "[5]".
                    FTVStatsManager.getInstance().sendATInternetTag(getApplicationContext(), String.format("[%s]", currentRegion.idRegion), "menu::menu/appli", currentRegion);
                }
            };
            this.drawerLayout.setDrawerListener(this.drawerToggle);
        }

        // The menu list is looked up and its listeners attached once; the adapter is rebound on
        // every call.
        if (menuList == null) {
            menuList = (ExpandableListView) findViewById(R.id.menu_list);
            menuList.setGroupIndicator(null);
            menuList.setClickable(true);
            menuList.setChoiceMode(ExpandableListView.CHOICE_MODE_MULTIPLE);
            menuList.setOnGroupClickListener(menuGroupListener());
            menuList.setOnChildClickListener(menuChildListener());
        }
        menuList.setAdapter(adapter);
    }

    protected void expandMenuGroup(int position) {
        menuList.expandGroup(position);
    }

    protected void collapseMenuGroup(int position) {
        menuList.collapseGroup(position);
    }

    public List<ItemMenu> getItems() {
        return items;
    }

    protected void closeMenu() {
        drawerLayout.closeDrawer(drawerMenu);
    }

    private ExpandableListView.OnGroupClickListener menuGroupListener() {
        return new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                ItemMenu item = items.get(groupPosition);
                // Returning false lets the ExpandableListView expand or collapse a group that has
                // subitems, so doGroupAction only sees leaf groups.
                if (item.hasSubitems()) {
                    return false;
                }
                // Highlights the tapped row by showing its selection bar and bolding its label
                // before the action runs.
                View selectBar = v.findViewById(R.id.menu_selection);
                selectBar.setVisibility(View.VISIBLE);
                TextView labelText = (TextView) v.findViewById(R.id.menu_item_text);
                labelText.setTypeface(Typeface.create(labelText.getTypeface(), Typeface.BOLD));

                // The subclass's return value tells the list whether the click was consumed.
                return doGroupAction(item, groupPosition);
            }
        };
    }

    private ExpandableListView.OnChildClickListener menuChildListener() {
        return new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                View selectBar = v.findViewById(R.id.menu_selection);
                selectBar.setVisibility(View.VISIBLE);
                TextView labelText = (TextView) v.findViewById(R.id.menu_item_text);
                labelText.setTypeface(Typeface.create(labelText.getTypeface(), Typeface.BOLD));

                // The child is looked up through its group item, so childPosition must match that
                // item's subitem order.
                ItemMenu item = items.get(groupPosition).getSubitem(childPosition);
                return doChildAction(item, groupPosition, childPosition);
            }
        };
    }

    /**
     * Called only for groups without subitems; returns whether the click is handled.
     */
    protected abstract boolean doGroupAction(ItemMenu item, int groupPosition);

    protected abstract boolean doChildAction(ItemMenu item, int groupPosition, int childPosition);
}
