/*
 * Loads the landing-page URL from the launching Intent into a full-screen WebView and offers back,
 * forward, reload, open-externally and exit actions through the options menu. onCreate builds the
 * layout, loads the page, enables JavaScript and installs a client that keeps followed links in
 * the same WebView. onCreateOptionsMenu asks XBrowserConfiguration which items to add, and
 * onOptionsItemSelected maps their ids back to WebView calls, an external ACTION_VIEW Intent, or
 * finish(). The menu handler depends on mWebView and mContext as set in onCreate.
 */
package com.appnexus.oas.mobilesdk.ui.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import androidx.appcompat.app.AppCompatActivity;

import com.appnexus.oas.mobilesdk.configuration.XBrowserConfiguration;

/**
 * Same browser as XInAppBrowser, but AppCompatActivity supplies the action bar, so onCreate
 * requests no window feature.
 */
public class XInAppBrowserMaterialDesign extends AppCompatActivity {

	private WebView mWebView;
	private Context mContext = null;
	/**
	 * These ids tie the items added in onCreateOptionsMenu to the cases in onOptionsItemSelected,
	 * so they must stay distinct.
	 */
	private static final int MENU_ITEM_BACK = 100;
	private static final int MENU_ITEM_FORWARD = 101;
	private static final int MENU_ITEM_REFRESH = 102;
	private static final int MENU_ITEM_OPEN = 103;
	private static final int MENU_ITEM_EXIT = 104;
	private WebSettings webSettings;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mWebView = new WebView(this);
		RelativeLayout layout = new RelativeLayout(this);
		LayoutParams layoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		layout.setLayoutParams(layoutParams);
		layout.addView(mWebView);
		setContentView(layout);
		// getStringExtra returns null when the launcher set no "landingPageUrl" extra.
		String url = getIntent().getStringExtra("landingPageUrl");
		mWebView.loadUrl(url);
		webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new XWebViewClient());
	}

	/**
	 * Loading each requested address in the same view and returning true keeps navigation inside
	 * this activity instead of handing links to other apps.
	 */
	class XWebViewClient extends WebViewClient {
		public boolean shouldOverrideUrlLoading(final WebView view,
				String destinationAddress) {
			view.loadUrl(destinationAddress);
			return true;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		/**
		 * Adding action bar functionality using menu item
		 * */
		Boolean isOthers;
		Boolean openInBrowser;
		isOthers = false;
		openInBrowser = true;
		// Only this branch puts every item in the overflow with SHOW_AS_ACTION_NEVER and adds
		// Exit; below API 11 the items are plain and Exit is not offered.
		if (Build.VERSION.SDK_INT >= 11) {// HONEYCOMB API 11
			// An item is added only when isToolbarButtonHidden returns false. The Open in browser
			// check passes true as the second argument, while the other three pass false.
			if(!XBrowserConfiguration.getInstance().isToolbarButtonHidden(XBrowserConfiguration.TOOLBAR_BUTTON.BACK, isOthers)){
				menu.add(Menu.NONE, MENU_ITEM_BACK, 0, "Back").setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
			}
			if(!XBrowserConfiguration.getInstance().isToolbarButtonHidden(XBrowserConfiguration.TOOLBAR_BUTTON.FORWARD, isOthers)){
				menu.add(Menu.NONE, MENU_ITEM_FORWARD, 0, "Forward").setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
			}
			if(!XBrowserConfiguration.getInstance().isToolbarButtonHidden(XBrowserConfiguration.TOOLBAR_BUTTON.REFRESH, isOthers)){
				menu.add(Menu.NONE, MENU_ITEM_REFRESH, 0, "Refresh").setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
			}
			if(!XBrowserConfiguration.getInstance().isToolbarButtonHidden(XBrowserConfiguration.TOOLBAR_BUTTON.OPEN_IN_BROWSER, openInBrowser)){
				menu.add(Menu.NONE, MENU_ITEM_OPEN, 0, "Open in browser").setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
			}
			menu.add(Menu.NONE, MENU_ITEM_EXIT, 0, "Exit").setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		} else {
			if(!XBrowserConfiguration.getInstance().isToolbarButtonHidden(XBrowserConfiguration.TOOLBAR_BUTTON.BACK, isOthers)){
				menu.add(Menu.NONE, MENU_ITEM_BACK, 0, "Back");
			}
			if(!XBrowserConfiguration.getInstance().isToolbarButtonHidden(XBrowserConfiguration.TOOLBAR_BUTTON.FORWARD, isOthers)){
				menu.add(Menu.NONE, MENU_ITEM_FORWARD, 0, "Forward");
			}
			if(!XBrowserConfiguration.getInstance().isToolbarButtonHidden(XBrowserConfiguration.TOOLBAR_BUTTON.REFRESH, isOthers)){
				menu.add(Menu.NONE, MENU_ITEM_REFRESH, 0, "Refresh");
			}
			if(!XBrowserConfiguration.getInstance().isToolbarButtonHidden(XBrowserConfiguration.TOOLBAR_BUTTON.OPEN_IN_BROWSER, openInBrowser)){
				menu.add(Menu.NONE, MENU_ITEM_OPEN, 0, "Open in browser");
			}
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		/**
		 * Handling callbacks for the menu selection
		 * */
		switch (item.getItemId()) {
		case MENU_ITEM_BACK:
			mWebView.goBack();
			break;
		case MENU_ITEM_FORWARD:
			mWebView.goForward();
			break;
		case MENU_ITEM_REFRESH:
			mWebView.reload();
			break;

		case MENU_ITEM_OPEN:
			// With no current page getUrl() is null, so nothing is opened externally.
			if (mWebView != null && mWebView.getUrl() != null) {
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(mWebView.getUrl()));
				// Breaking here keeps this activity open after the external handler starts.
				mContext.startActivity(intent);
				break;
			}
			// no page to open: falls through and closes the browser
		case MENU_ITEM_EXIT:
			finish();
			break;
		}
		// Handled and unhandled ids alike return whatever the superclass reports.
		return super.onOptionsItemSelected(item);
	}
}
