/*
 * Builds a WebView in code, sets it to run JavaScript, places it in content_frame so it fills the
 * frame, and loads the URL from the intent. A back press first walks back through the web view's
 * history, and only leaves the screen once there is no earlier page.
 */
package fr.telrobex.regionsoutremer.ui.home;

import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import fr.telrobex.regionsoutremer.R;
import fr.telrobex.regionsoutremer.ui.FTVNavigationUpActivity;

/**
 * Shows a web page inside the app (the extra "url"): external items, lives, push links and the
 * portal. Links stay in the web view.
 */
public class WebViewLoaderActivity extends FTVNavigationUpActivity {

    public static final String EXTRA_URL = "url";

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This class sets no content view of its own, so the content_frame looked up below has to
        // come from the layout that super.onCreate sets up.
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        ((ViewGroup) findViewById(R.id.content_frame)).addView(webView,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // If the intent has no url extra, the web view stays blank and loading is skipped.
        String url = getIntent().getStringExtra(EXTRA_URL);
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    /**
     * Gives other code access to the view; it is null until onCreate has run.
     */
    public WebView getWebView() {
        return webView;
    }

    @Override
    public void onBackPressed() {
        // The null check covers a back press before onCreate has built the view.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
