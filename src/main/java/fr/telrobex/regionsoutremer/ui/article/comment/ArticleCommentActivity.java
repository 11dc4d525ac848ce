/*
 * Shows an article's comment screen: a retained fragment with no UI loads the article details from
 * the local database, then the Disqus thread and its comment list, and hands each result back
 * through ArticleCommentCallback. The activity fills the comment list as data arrives, and on
 * tablets also the whole article: image, body web view, tag button and linked articles. A counter
 * of pending loads keeps a loading view over the content until every expected load has reported.
 * After a comment is posted from DisqusActivity, the fragment is replaced so both loads run again.
 * Data held in the retained fragment lets a recreated activity redraw from what was already
 * fetched.
 */
package fr.telrobex.regionsoutremer.ui.article.comment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import fr.telrobex.regionsoutremer.FranceMasterApplication;
import fr.telrobex.regionsoutremer.R;
import fr.telrobex.regionsoutremer.backend.DBManager;
import fr.telrobex.regionsoutremer.backend.ObjectStore;
import fr.telrobex.regionsoutremer.backend.RequestManager;
import fr.telrobex.regionsoutremer.backend.callback.ListItemCallback;
import fr.telrobex.regionsoutremer.backend.model.Item;
import fr.telrobex.regionsoutremer.backend.model.ItemDetails;
import fr.telrobex.regionsoutremer.backend.model.ListItem;
import fr.telrobex.regionsoutremer.backend.model.Region;
import fr.telrobex.regionsoutremer.backend.model.Tag;
import fr.telrobex.regionsoutremer.backend.model.disqus.ListPosts;
import fr.telrobex.regionsoutremer.ui.FTVNavigationUpActivity;
import fr.telrobex.regionsoutremer.ui.WebViewSettingsFactory;
import fr.telrobex.regionsoutremer.ui.article.ArticleActivity;
import fr.telrobex.regionsoutremer.ui.event.EventActivity;
import fr.telrobex.regionsoutremer.ui.image.PicassoImageLoader;
import fr.telrobex.regionsoutremer.ui.newsfeed.NewsFeedActivity;
import fr.telrobex.regionsoutremer.ui.socialnetworks.disqus.DisqusActivity;
import fr.telrobex.regionsoutremer.ui.socialnetworks.disqus.comment.DisqusListPostsAdapter;

import java.util.ArrayList;

public class ArticleCommentActivity extends FTVNavigationUpActivity implements ArticleCommentCallback {
    /**
     * Request code passed to DisqusActivity and matched in onActivityResult to recognise the
     * result of posting a comment.
     */
    private static final int DISQUS_REQUEST_CODE = 1;
    /**
     * Extra keys; the headless fragment reads the same key strings from the arguments it receives,
     * so both sides must keep equal values.
     */
    private static final String ID_ITEM_KEY = "ID_ITEM_KEY";
    private static final String REGION_KEY = "REGION_KEY";
    private static final String TAG = "ArticleCommentActivity";
    /**
     * Tag under which the retained fragment is added in onCreate and reloadData, and later looked
     * up again.
     */
    private static final String HEADLESS_FRAGMENT_TAG = "HEADLESS_FRAGMENT_TAG";
    private static final String TITLE_KEY = "TITLE_KEY";
    private FragmentManager fragmentManager = null;
    private Region region = null;
    private ItemDetails itemDetails = null;
    private ListPosts disqusListPost = null;
    private String idThread = null;
    private TextView titleTextView = null;
    private ImageView imageView = null;
    private TextView authorTextView = null;
    private final TextView descriptionTextView = null;
    private WebView bodyWebView = null;
    private TextView linkedArticleTextView = null;
    private TextView tagButton = null;
    private LinearLayout loadingView = null;
    private View contentView = null;
    private LinearLayout articleConnexeView = null;
    private ListView commentListView = null;
    private Button commentPostButton = null;
    private TextView noCommentTextView = null;
    private TextView commentTitleTextView = null;
    /**
     * Number of loads still expected before the content is shown; each hideLoadingView call
     * subtracts one, and the content appears only when the count reaches exactly zero.
     */
    private int nbRequest = 0;
    /**
     * Set at the end of onCreate; the callbacks ignore any result that arrives before then, so the
     * views and the counter are ready when a result is handled.
     */
    private boolean isActivityCreated = false;

    /**
     * Puts each extra only when its argument is non-null; the resulting extras are also handed
     * unchanged to the headless fragment as its arguments.
     */
    public static void show(Context context, String title, Item item, Region region) {
        Intent intent = new Intent(context, ArticleCommentActivity.class);
        if (region != null) {
            intent.putExtra(REGION_KEY, region.idRegion);
        }
        if (item != null) {
            intent.putExtra(ID_ITEM_KEY, item.idItem);
        }
        if (title != null) {
            intent.putExtra(TITLE_KEY, title);
        }
        context.startActivity(intent);
    }

    /**
     * Falls back to an empty string when the intent, its extras or the title is missing, so the
     * action bar never gets a null title.
     */
    public String getTitle(@Nullable Intent intent) {
        if (intent == null) {
            return "";
        }

        Bundle bundle = intent.getExtras();

        if (bundle == null) {
            return "";
        }

        String title = bundle.getString(TITLE_KEY);

        return title != null ? title : "";
    }

    /**
     * Returns an empty string when there is no intent or no extras, but null when the extras lack
     * the region key.
     */
    public String getIdRegion(Intent intent) {
        if (intent == null) {
            return "";
        }

        Bundle bundle = intent.getExtras();

        if (bundle == null) {
            return "";
        }

        return bundle.getString(REGION_KEY);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContent(R.layout.article_comment_main);
        setupView();

        String title = getTitle(getIntent());
        getSupportActionBar().setTitle(title);

        String idRegion = getIdRegion(getIntent());
        this.region = DBManager.getInstance().fetchRegion(TAG, idRegion);
        this.fragmentManager = this.getSupportFragmentManager();
        // The content stays hidden until hideLoadingView brings nbRequest down to zero.
        this.showLoadingView();

        // A fresh fragment delivers two results, the item details and the comment list. Example:
        // the count starts at 2, drops to 1 when the details arrive, and to 0 when the comments
        // arrive, which reveals the content.
        nbRequest = 2;
        //Find the Retained HeadLess Fragment
        ArticleCommentHeadlessFragment articleCommentHeadlessFragment = (ArticleCommentHeadlessFragment) fragmentManager.findFragmentByTag(HEADLESS_FRAGMENT_TAG);

        // No retained fragment means a first launch: one is created with the intent extras as
        // arguments and retained across configuration changes. commit() only schedules the add, so
        // the fragment's onCreate and its first callback run after this method, once
        // isActivityCreated is true.
        if (articleCommentHeadlessFragment == null) {
            Log.d(TAG, "Created headlessfragment");
            //If there is No Previous Fragment with the TAG
            articleCommentHeadlessFragment = new ArticleCommentHeadlessFragment();
            articleCommentHeadlessFragment.setArguments(this.getIntent().getExtras());
            articleCommentHeadlessFragment.setRetainInstance(true);

            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(articleCommentHeadlessFragment, HEADLESS_FRAGMENT_TAG);
            fragmentTransaction.commit();
        } else {
            Log.d(TAG, "Retrieved headlessfragment");
            //If there is a Previous Fragment with the TAG
            itemDetails = articleCommentHeadlessFragment.itemDetails;
            disqusListPost = articleCommentHeadlessFragment.disqusListPost;
            idThread = articleCommentHeadlessFragment.idThread;
            if (FranceMasterApplication.isTablet()) {
                reloadItemDetailsUI(itemDetails);
            }
            reloadComments();

            // One is counted for the hideLoadingView call right after, plus one for each load that
            // has not delivered yet. The content is revealed only once nothing is pending.
            nbRequest = 1;
            if (itemDetails == null) {
                nbRequest++;
            }
            if (disqusListPost == null && idThread == null) {
                nbRequest++;
            }

            hideLoadingView();
        }

        isActivityCreated = true;
    }

    /***
     * Get views ids
     */
    private void setupView() {
        this.titleTextView = (TextView) this.findViewById(R.id.article_title_textview);
        this.imageView = (ImageView) this.findViewById(R.id.article_imageview);
        this.authorTextView = (TextView) this.findViewById(R.id.article_author_textview);

        // The body web view and the linked-article text view may be absent from the inflated
        // layout, hence the null checks; the comment button and the comment views are used without
        // a check.
        this.bodyWebView = (WebView) this.findViewById(R.id.article_body_webview);
        if (this.bodyWebView != null) {
            this.bodyWebView.setWebChromeClient(new WebChromeClient() {

                @Override
                public boolean onConsoleMessage(ConsoleMessage cm) {
                    // Forwards page console messages to logcat; returning true marks each message
                    // as handled.
                    Log.d("MyApplication", cm.message() + " -- From line "
                            + cm.lineNumber() + " of "
                            + cm.sourceId());
                    return true;
                }
            });
        }

        this.linkedArticleTextView = (TextView) this.findViewById(R.id.article_linked_article_textview);
        if (this.linkedArticleTextView != null) {
            // The linked-article header is a string resource parsed as HTML, so it is displayed as
            // styled text.
            Spanned resultText = Html.fromHtml(FranceMasterApplication.getContext().getResources().getString(R.string.article_linked_article_text));
            this.linkedArticleTextView.setText(resultText);
        }
        this.tagButton = (TextView) this.findViewById(R.id.article_tag_button);

        this.loadingView = (LinearLayout) this.findViewById(R.id.article_page_loading_view);
        this.contentView = this.findViewById(R.id.article_page_content_view);
        this.articleConnexeView = (LinearLayout) this.findViewById(R.id.article_connexe_container);

        this.commentListView = (ListView) findViewById(R.id.article_comment_list_view);
        this.commentPostButton = (Button) findViewById(R.id.article_comment_post_button);
        // Posting needs the loaded item details because the article title is passed to
        // DisqusActivity; the outcome returns through onActivityResult under DISQUS_REQUEST_CODE.
        this.commentPostButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemDetails == null) {
                    return;
                }
                DisqusActivity.showForPostForResult(ArticleCommentActivity.this, idThread, itemDetails.title, DISQUS_REQUEST_CODE);
            }
        });
        this.noCommentTextView = findViewById(R.id.article_comment_no_comment_textview);
        this.commentTitleTextView = findViewById(R.id.article_comment_title_textview);
    }

    /**
     * Shows the comment list when the thread has posts and the no-comment text otherwise. On
     * tablets the header gets a fixed string; on phones onReceivedItemDetails puts the article
     * title there instead.
     */
    private void reloadComments() {
        if (FranceMasterApplication.isTablet()) {
            this.commentTitleTextView.setText(R.string.article_comment_title);
        }
        if (this.disqusListPost == null || this.disqusListPost.posts.size() == 0) {
            showNoComment();
        } else {
            this.commentListView.setAdapter(new DisqusListPostsAdapter(this.disqusListPost.posts));
            // a thread's first comment replaces the "no comment" text
            this.commentListView.setVisibility(View.VISIBLE);
            this.noCommentTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the full article views. Both callers pass the details already stored in
     * this.itemDetails, and later steps (the log lines, the web view, the linked articles) read
     * the field rather than the parameter.
     */
    private void reloadItemDetailsUI(final ItemDetails itemDetails) {
        if (itemDetails == null) {
            Log.d(TAG, "Could not reload data because itemDetails is null");
            return;
        }

        Log.d(String.valueOf(this.itemDetails.idItem), "Reload data for idItem: " + this.itemDetails.idItem + ". STARTED");
        // Remplir chaque vue avec les informations récupérer
        this.setupTextView(this.titleTextView, itemDetails.title);

        if (itemDetails.imageUrl != null && !itemDetails.imageUrl.isEmpty()) {
            PicassoImageLoader.INSTANCE.load(contentView.getContext(), itemDetails.imageUrl, imageView);
            imageView.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(View.GONE);
        }

        // Never null here, because null details returned early above.
        String authorCaption = this.computeAuthorCaption(itemDetails);
        this.setupTextView(this.authorTextView, authorCaption.toString());
        this.setupTextView(this.descriptionTextView, itemDetails.shortTitle);

        // The web view is rebuilt from this.itemDetails.body.
        this.reloadWebView();

        if (itemDetails.mainTag != null && itemDetails.mainTag.length() > 0) {
            this.tagButton.setText(itemDetails.mainTag);
            this.tagButton.setVisibility(View.VISIBLE);
        } else {
            this.tagButton.setVisibility(View.GONE);
        }
        // Tapping the tag opens the items of the article's main tag. The tag is saved in the
        // database, and ObjectStore is then asked for its item list; the reply opens the event
        // screen or the region news feed.
        this.tagButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "loadSameTagsItems. SMARTPHONE. STARTED");
                // This tap adds a pending load, and each callback path below calls hideLoadingView
                // to balance it. Example: the count goes from 0 to 1 on the tap and back to 0 on
                // the reply, so the content shows again.
                ArticleCommentActivity.this.nbRequest++;
                ArticleCommentActivity.this.showLoadingView();

                Tag tag = new Tag();
                tag.isDisplayed = false;
                tag.isEvent = false;
                tag.isTopic = false;
                tag.idRegion = region.idRegion;
                tag.name = itemDetails.mainTag;
                tag.url = itemDetails.urlMainTag;

                // The tag returned by DBManager replaces the locally built one before the request
                // is made.
                tag = DBManager.getInstance().insertOrUpdateTag("loadSameTagsItems. SMARTPHONE.", tag, ArticleCommentActivity.this.region);

                ObjectStore.getInstance().getListItem(ArticleCommentActivity.this.region, tag, 4, new ListItemCallback() {
                    @Override
                    public void onReceivedListItem(ListItem listItem, Tag tag, Region region) {
                        ArrayList<Item> items = listItem.items;
                        // With a null or empty list, nothing is opened and the loading view is
                        // hidden.
                        if (items != null && items.size() != 0) {
                            // Nothing is opened or hidden once the activity is finishing.
                            if (!ArticleCommentActivity.this.isFinishing()) {
                                // The tag given to the callback decides between the event screen
                                // and the region news feed.
                                if (tag.isEvent) {
                                    EventActivity.show(getApplicationContext(), region, tag);
                                } else {
                                    NewsFeedActivity.showForOnlyRegion(ArticleCommentActivity.this, region, tag);
                                }

                                ArticleCommentActivity.this.hideLoadingView();
                            }

                            Log.d(TAG, "loadSameTagsItems. FINISHED");
                        } else if (!ArticleCommentActivity.this.isFinishing()) {
                            ArticleCommentActivity.this.hideLoadingView();
                        }
                    }

                    @Override
                    public void onListItemError() {
                        Log.d("loadSameTagsItems. SMARTPHONE.", "ERROR!");
                        if (!ArticleCommentActivity.this.isFinishing()) {
                            ArticleCommentActivity.this.hideLoadingView();
                        }

                        Log.d(TAG, "loadSameTagsItems. SMARTPHONE. FINISHED");
                    }
                });
            }
        });

        // Rows from an earlier call are cleared first so that a reload does not duplicate them.
        this.articleConnexeView.removeAllViews();
        if (this.itemDetails.linkedArticles != null && this.itemDetails.linkedArticles.size() > 0) {
            this.linkedArticleTextView.setVisibility(View.VISIBLE);
            int index = 0;
            for (Item article : this.itemDetails.linkedArticles) {
                int res = (article.urlThumbnail != null && article.urlThumbnail.length() > 0) ? R.layout.home_article_with_image : R.layout.home_article;
                View view = getLinkedArticleView(article);

                // Each row stores its position as its view tag; the click handler reads it back
                // and opens ArticleActivity on the whole linked list at that position.
                view.setTag(Integer.valueOf(index));
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Integer index = (Integer) v.getTag();

                        Region tmpRegion = region;
                        ArticleActivity.show(ArticleCommentActivity.this, itemDetails.title, itemDetails.linkedArticles, index, tmpRegion);
                    }
                });

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                view.setLayoutParams(params);

                this.articleConnexeView.addView(view);
                index++;
            }
        } else {
            this.linkedArticleTextView.setVisibility(View.GONE);
            Log.d(String.valueOf(this.itemDetails.idItem), "Reload data for idItem: " + this.itemDetails.idItem + ". NO ARTICLE CONNEXES");
        }

        Log.d(String.valueOf(this.itemDetails.idItem), "Reload data for idItem: " + this.itemDetails.idItem + ". FINISHED");
    }

    /**
     * Tablets get a title-only cell. Phones get the home article layout, with an image variant
     * only when a thumbnail URL exists, filled with the title, the main tag and the thumbnail.
     */
    private View getLinkedArticleView(Item article) {
        int res;
        if (FranceMasterApplication.isTablet()) {
            res = R.layout.article_linked_article_cell;
            View view = LayoutInflater.from(FranceMasterApplication.getContext()).inflate(res, null);
            TextView subtitle = view.findViewById(R.id.article_text);
            subtitle.setText(article.title);

            return view;
        } else {
            res = article.urlThumbnail != null && article.urlThumbnail.length() > 0 ? R.layout.home_article_with_image : R.layout.home_article;
            View view = LayoutInflater.from(FranceMasterApplication.getContext()).inflate(res, null);
            TextView subtitle = view.findViewById(R.id.article_text);
            subtitle.setText(article.title);
            TextView tag = view.findViewById(R.id.article_tag);
            tag.setText(article.mainTag);

            ImageView img = view.findViewById(R.id.article_img);
            if (img != null && article.urlThumbnail != null && article.urlThumbnail.length() > 0) {
                PicassoImageLoader.INSTANCE.load(contentView.getContext(), article.urlThumbnail, img);
            }

            return view;
        }
    }

    /**
     * Shows the view with the text, or hides it when the text is null or empty; a null view is
     * skipped.
     */
    private void setupTextView(TextView textView, @Nullable String text) {
        if (textView == null) {
            return;
        }

        if (text != null && !text.isEmpty()) {
            textView.setText(text);
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * Swaps the body web view for a new one at the same position in its LinearLayout parent. The
     * article HTML is loaded with RequestManager.urlBase() as base URL, so relative links and
     * resources resolve against it. This requires this.itemDetails to be set.
     */
    private void reloadWebView() {
        LinearLayout parent = (LinearLayout) this.bodyWebView.getParent();
        int index = parent.indexOfChild(this.bodyWebView);
        parent.removeView(this.bodyWebView);

        bodyWebView = new WebView(this);
        bodyWebView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        String mime = "text/html";
        String encoding = "UTF-8";
        String historyUrl = RequestManager.urlBase();
        bodyWebView.loadDataWithBaseURL(historyUrl, itemDetails.body, mime, encoding, null);

        WebViewSettingsFactory.INSTANCE.createInternalWebViewSettings(bodyWebView);

        parent.addView(bodyWebView, index);
    }

    /***
     * @param itemDetails
     * @return A string with a verbose caption containing infos about the author of the given `itemDetails`.
     */
    @Nullable
    private String computeAuthorCaption(@Nullable ItemDetails itemDetails) {
        if (itemDetails == null) {
            return null;
        }

        // Computing the author caption, from the author, the publication date and the modification date
        StringBuilder sb = new StringBuilder();
        // Example: author "A", publication "P" and modification "M" give "A le P\nM". With only a
        // modification date the result is just "M", and with no fields it is an empty string.
        if (itemDetails.author != null && !itemDetails.author.isEmpty()) {
            sb.append(itemDetails.author);
        }

        if (itemDetails.publicationDate != null && !itemDetails.publicationDate.isEmpty()) {
            if (sb.length() > 0) {
                sb.append(" le ");
            }
            sb.append(itemDetails.publicationDate);
        }

        if (itemDetails.modificationDate != null
                && !itemDetails.modificationDate.isEmpty()) {

            if (sb.length() > 0) {
                sb.append("\n");
            }
            sb.append(itemDetails.modificationDate);
        }

        return sb.toString();
    }

    /**
     * Leaves nbRequest unchanged; callers raise the count themselves when they add a load.
     */
    private void showLoadingView() {
        this.loadingView.setVisibility(View.VISIBLE);
        this.contentView.setVisibility(View.INVISIBLE);
    }

    /**
     * Only a count of exactly zero reveals the content; any other value leaves the visibility as
     * it is.
     */
    private void hideLoadingView() {
        this.nbRequest--;
        if (nbRequest == 0) {
            this.loadingView.setVisibility(View.INVISIBLE);
            this.contentView.setVisibility(View.VISIBLE);
        }
    }

    private void showNoComment() {
        this.commentListView.setVisibility(View.INVISIBLE);
        this.noCommentTextView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onReceivedItemDetails(@Nullable ItemDetails itemDetails) {
        if (isActivityCreated) {
            if (itemDetails != null) {
                this.itemDetails = itemDetails;
                if (FranceMasterApplication.isTablet()) {
                    reloadItemDetailsUI(this.itemDetails);
                } else {
                    if (this.commentTitleTextView != null) {
                        this.commentTitleTextView.setText(this.itemDetails.title);
                    }
                }

                this.hideLoadingView();
            }
        }
    }

    @Override
    public void onReceivedListPost(String idThread, ListPosts listPosts) {
        if (isActivityCreated) {

            this.disqusListPost = listPosts;
            this.idThread = idThread;
            reloadComments();
            this.hideLoadingView();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == DISQUS_REQUEST_CODE) {
            Log.d(TAG, "onActivityResult: Disqus result");
            if (resultCode == RESULT_OK) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        if (ArticleCommentActivity.this != null && !ArticleCommentActivity.this.isFinishing()) {
                            ArticleCommentActivity.this.reloadData();
                        }
                    }
                };
                Handler handler = new Handler();
                handler.postDelayed(runnable, 5000);
            }
        }
    }

    /**
     * Replaces the retained fragment with a new one built from the same extras. Its onCreate runs
     * reload again, so the details and the comments are fetched once more and delivered through
     * the callbacks.
     */
    private void reloadData() {

        ArticleCommentHeadlessFragment articleCommentHeadlessFragment = (ArticleCommentHeadlessFragment) fragmentManager.findFragmentByTag(HEADLESS_FRAGMENT_TAG);

        if (articleCommentHeadlessFragment != null) {
            Log.d(TAG, "reloadData: Removing previous headless fragment");
            fragmentManager
                    .beginTransaction()
                    .remove(articleCommentHeadlessFragment)
                    .commit();
        }
        Log.d(TAG, "reloadData: Reloading headless fragment");
        articleCommentHeadlessFragment = new ArticleCommentHeadlessFragment();
        articleCommentHeadlessFragment.setArguments(this.getIntent().getExtras());
        articleCommentHeadlessFragment.setRetainInstance(true);

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(articleCommentHeadlessFragment, HEADLESS_FRAGMENT_TAG);
        fragmentTransaction.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar Up button just finishes this activity and returns to the screen that
        // started it.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
