/*
 * Renders a given HTML string in a WebView that fills its parent's width and wraps its height.
 * Scrollbars and zoom are turned off and the layout is single-column in overview mode. The
 * settings are applied before the markup is loaded, and it is loaded with no base URL.
 */
package com.appnexus.oas.mobilesdk.ui.adview;

import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class XBannerVastView extends WebView {
	
	public XBannerVastView(Context context, String html) {
		super(context);

		this.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
		 changeWebviewSetting();
		 this.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
	}

	private void changeWebviewSetting(){
		  setHorizontalScrollBarEnabled(false);
		  setHorizontalScrollbarOverlay(false);
		  setVerticalScrollBarEnabled(false);
		  setVerticalScrollbarOverlay(false);

		  getSettings().setSupportZoom(false);
		  getSettings().setLoadWithOverviewMode(true);
		  getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		  
	}

}
