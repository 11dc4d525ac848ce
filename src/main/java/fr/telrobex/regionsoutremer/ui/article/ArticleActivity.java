/*
 * Shows the articles passed in by show() as swipeable pages, with one ArticleFragment per page
 * from ArticlePagerAdapter. The intent items are filtered down to ARTICLE entries. The region is
 * fetched from the database by its id, and each page change updates the action bar title, the
 * share intent and a statistics tag. Share URLs arrive later as local broadcasts, are cached by
 * article id, and are applied to the share provider only once both the URL for the visible article
 * and the menu provider exist. Back navigation first walks the visible article's WebView history
 * before leaving.
 */
package fr.telrobex.regionsoutremer.ui.article;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.ShareActionProvider;
import androidx.core.app.ShareCompat;
import androidx.core.view.MenuItemCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import fr.telrobex.regionsoutremer.R;
import fr.telrobex.regionsoutremer.backend.DBManager;
import fr.telrobex.regionsoutremer.backend.model.Item;
import fr.telrobex.regionsoutremer.backend.model.Region;
import fr.telrobex.regionsoutremer.ui.FTVNavigationUpActivity;
import fr.telrobex.regionsoutremer.ui.article.comment.ArticleCommentActivity;
import fr.telrobex.regionsoutremer.ui.utils.StringUtils;
import fr.telrobex.regionsoutremer.ui.utils.stats.FTVStatsManager;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity to display the list of article
 **/
public class ArticleActivity extends FTVNavigationUpActivity implements ViewPager.OnPageChangeListener {

    /**
     * These are the broadcast action and extras used by senders of share URLs; ARTICLE_ID must be
     * an int because onReceive reads it with getInt.
     */
    public static final String BROADCAST_FILTER = "BROADCAST_FILTER";
    public static final String ARTICLE_ID = "ARTICLE_ID";
    public static final String ARTICLE_URL_PARTAGE = "ARTICLE_URL_PARTAGE";
    private static final String TAG = "ArticleActivity";
    private static final String TITLE_KEY = "TITLE_KEY";
    private static final String ITEMS_KEY = "ITEMS_KEY";
    private static final String ID_ITEMS_KEY = "ID_ITEMS_KEY";
    private static final String REGION_KEY = "REGION_KEY";
    private static final String SELECTED_POSITION_KEY = "SELECTED_POSITION_KEY";
    /**
     * This prefix starts the page tag sent to the statistics manager; onPageSelected writes the
     * same text as a literal.
     */
    private static final String TAGGING_PAGE = "info::";
    private static final String SAVED_POSITION = "saved_position";
    private ShareActionProvider shareActionProvider = null;
    private ActionBar actionBar = null;
    private ArticlePagerAdapter adapter = null;
    private ViewPager viewPager = null;
    private ArrayList<Item> items = null;
    private ArrayList<Item> articles = null;
    private Region region = null;
    /**
     * This is an index into the filtered articles list, not into items, so it counts ARTICLE
     * entries only.
     */
    private Integer currentPosition;
    private final WeakReference<ArticleFragment> currentFragment = null;
    private BroadcastReceiver receiver = null;
    /**
     * Share URLs are keyed by article idItem and kept for the life of the activity, so a URL that
     * arrives for an off-screen page is used when that page becomes current.
     */
    private SparseArray<String> itemURLPartageMap = null;

    public static void show(Context context, String title, List<Item> items, int selectedPosition, Region region) {

        Intent intent = new Intent(context, ArticleActivity.class);

        if (items != null && items.size() > 0) {
            // The list is sent as Serializable and onCreate casts it back to ArrayList, so callers
            // must pass a serializable list. An empty or null list adds no extra, and the activity
            // then shows no pages.
            intent.putExtra(ITEMS_KEY, (Serializable) items);
        } else {
            Log.d(TAG, "Not item to be added in ArticleActivity's Extra bundle");
        }

        if (region != null) {
            // Only the region id travels in the intent, and onCreate reloads the Region from
            // DBManager.
            intent.putExtra(REGION_KEY, region.idRegion);
        }

        intent.putExtra(TITLE_KEY, title);

        intent.putExtra(SELECTED_POSITION_KEY, selectedPosition);
        context.startActivity(intent);

    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt(SAVED_POSITION, currentPosition);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // This runs after onCreate, so the restored index replaces the one read from the intent
        // there.
        currentPosition = savedInstanceState.getInt(SAVED_POSITION);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContent(R.layout.article_main);

        setupView();

        itemURLPartageMap = new SparseArray<String>();
        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context ctx, Intent intent) {
                Log.d(TAG, "Received broadcast");

                Bundle extras = intent.getExtras();
                if (extras != null) {
                    // A missing ARTICLE_ID reads as 0, so its URL is stored under key 0.
                    int idArticle = extras.getInt(ARTICLE_ID);
                    String shareURL = extras.getString(ARTICLE_URL_PARTAGE);
                    itemURLPartageMap.put(idArticle, shareURL);
                }

                setShareIntent();
            }
        };

        // The receiver is registered here and unregistered in onDestroy, so share URLs are only
        // taken in while the activity exists.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter(ArticleActivity.BROADCAST_FILTER));

        // The position defaults to 0 when the caller gave none.
        currentPosition = getIntent().getIntExtra(SELECTED_POSITION_KEY, 0);

        String idRegion = getIntent().getStringExtra(REGION_KEY);
        region = DBManager.getInstance().fetchRegion(TAG, idRegion);

        String title = getIntent().getStringExtra(TITLE_KEY);
        actionBar.setTitle(title);

        items = (ArrayList<Item>) getIntent().getSerializableExtra(ITEMS_KEY);
        if (items != null) {
            if (items.size() > 0) {
                Log.d(TAG, "Retrieved " + items.size() + " items from database");

                Log.d(TAG, "Filtered items to get only ARTICLE type");
                articles = retrieveArticle(items);

                Log.d(TAG, "Only " + articles.size() + " items of type ARTICLE left");

                adapter = new ArticlePagerAdapter(getSupportFragmentManager(), articles , region);
                viewPager.setAdapter(adapter);
                // setCurrentItem(0) on a new pager selects no new page, so no listener sets the
                // title, and the first article's mainTag is applied here instead.
                if (currentPosition == 0 && !articles.isEmpty()) {
                    actionBar.setTitle(articles.get(currentPosition).mainTag);
                }
                viewPager.setCurrentItem(currentPosition);
                // A pager keeps one listener, so this replaces the listener set in setupView. Any
                // page selection dispatched by setCurrentItem just above still goes to the
                // setupView listener.
                viewPager.setOnPageChangeListener(this);
                // The initial page is tagged here because onPageSelected on this activity was not
                // yet registered when the pager was positioned. The tag is like "info::" plus the
                // formatted title, with region "R1" sent as "[R1]".
                if (currentPosition < articles.size()) {
                    String atItemTitle = TAGGING_PAGE + StringUtils.formatATInternetString(articles.get(currentPosition).title);
                    FTVStatsManager.getInstance().sendATInternetTag(getApplicationContext(), String.format("[%s]", region.idRegion), atItemTitle, region);
                }
            } else {
                Log.d(TAG, "Could not retrieve list of item from database");
            }
        } else {
            Log.d(TAG, "Could not retrieve list of item id from intent");
        }

    }

    private void setupView() {
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        viewPager = (ViewPager) findViewById(R.id.article_viewpager);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {

                setShareIntent();

                String title = articles.get(position).mainTag;
                actionBar.setTitle(title);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int position) {
            }
        });
    }

    /**
     * This keeps only ARTICLE items, in their original order; if none match, the result is empty
     * and the adapter has zero pages.
     */
    private static ArrayList<Item> retrieveArticle(ArrayList<Item> items) {
        ArrayList<Item> articles = new ArrayList<Item>();

        for (Item item : items) {
            if (item.type == Item.NewsItemType.ARTICLE) {
                articles.add(item);
            }
        }

        return articles;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.article_actions, menu);

        MenuItem actionShare = menu.findItem(R.id.article_action_share);
        // The provider is kept for setShareIntent, which does nothing until this has run.
        shareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(actionShare);
        actionShare.setIcon(R.drawable.ic_action_share);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (viewPager == null || adapter == null) {
            return super.onOptionsItemSelected(item);
        }
        int idx = viewPager.getCurrentItem();
        // The fragment comes from the adapter's cache of fragments it created, looked up by the
        // current page index.
        ArticleFragment fragment = (ArticleFragment) adapter.getFragment(idx);

        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            // The home button goes through onBackPressed, so it first walks the WebView history
            // like the back key.
            onBackPressed();
            return true;
        } else if (itemId == R.id.article_action_change_font_size_less) {
            fragment.shrinkFontSize();
            return true;
        } else if (itemId == R.id.article_action_change_font_size_more) {
            fragment.growFontSize();
            return true;
        } else if (itemId == R.id.article_action_comment) {
            ArticleCommentActivity.show(this, getString(R.string.article_comment_title), articles.get(idx), region);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }

    public void setShareIntent() {
        int currentPageIndex = viewPager.getCurrentItem();
        // The share URL is looked up by the visible article's idItem. For example, if a URL for id
        // 42 arrives while id 17 is shown, it is cached and applied when the user pages to 42.
        Item item = articles.get(currentPageIndex);

        String urlPartage = itemURLPartageMap.get(item.idItem);
        if (urlPartage != null && shareActionProvider != null) {
            ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(this);
            builder.setType("text/plain");
            builder.setText(urlPartage);
            Intent shareIntent = builder.getIntent();
            shareActionProvider.setShareIntent(shareIntent);
        }
    }

    @Override
    public void onBackPressed() {
        if (viewPager == null || adapter == null) {
            super.onBackPressed();
            return;
        }

        int idx = viewPager.getCurrentItem();
        ArticleFragment fragment = (ArticleFragment) adapter.getFragment(idx);
        // The order here is to go back in the page's own WebView history and re-show the action
        // bar, then let the chrome client consume the press, and only then fall back to the
        // default back behaviour.
        if (fragment != null && fragment.chromeClient != null) {
            if (fragment.bodyWebView.canGoBack()) {
                fragment.bodyWebView.goBack();
                getSupportActionBar().show();
            } else {
                if (!fragment.chromeClient.onBackPressed()) {
                    super.onBackPressed();
                }
            }

            // This calls WebView.onPause through reflection on the fragment's WebView, whichever
            // branch ran above; each reflective failure is only logged.
            try {
                Class.forName("android.webkit.WebView")
                     .getMethod("onPause", (Class[]) null)
                     .invoke(fragment.bodyWebView, (Object[]) null);
            } catch (IllegalArgumentException e) {
                Log.d(TAG, e.toString());
            } catch (IllegalAccessException e) {
                Log.d(TAG, e.toString());
            } catch (InvocationTargetException e) {
                Log.d(TAG, e.toString());
            } catch (NoSuchMethodException e) {
                Log.d(TAG, e.toString());
            } catch (ClassNotFoundException e) {
                Log.d(TAG, e.toString());
            }

        } else {
            super.onBackPressed();
        }

    }

    @Override
    public void onPageScrollStateChanged(int position) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // This keeps the index saved in onSaveInstanceState in step with the visible page.
        currentPosition = position;
        setShareIntent();
        Item item = articles.get(position);
        String title = item.mainTag;
        actionBar.setTitle(title);
        String atItemTitle = "info::" + StringUtils.formatATInternetString(item.title);
        FTVStatsManager.getInstance().sendATInternetTag(getApplicationContext(), String.format("[%s]", region.idRegion), atItemTitle, region);
    }

}
