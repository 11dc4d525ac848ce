/*
 * Adapter for a list with a single row, a WebView showing the bundled legals.html asset. getView
 * inflates the row only when there is no recycled view and keeps the WebView in a holder stored as
 * the view's tag. Each time the row is bound it sets a client that sends tapped links to an
 * outside app, then reloads the page.
 */
package fr.telrobex.regionsoutremer.ui.legals;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.TextView;

import fr.telrobex.regionsoutremer.R;

/**
 * Adapter used by LegalsFragment
 */

public class LegalsAdapter extends BaseAdapter
{
	/**
	 * Value returned by getCount; LEGALS_POSITION (0) is the only position that gets a layout.
	 */
	private static final int ITEMS_COUNT = 1;

	private static final int LEGALS_POSITION = 0;
	private final Context context;
    /**
     * Android asset URL, served from the app package's assets folder.
     */
    private static final String FILE_ANDROID_ASSET_LEGALS_HTML = "file:///android_asset/legals.html";

    public LegalsAdapter(Context context)
	{
		this.context = context;
	}


	/**
	 * Common type so that the view tag can hold more than one kind of holder.
	 */
	private interface ViewHolder
	{
	}

	private static class TextViewHolder implements ViewHolder
	{
		TextView text;
	}

	private static class WebViewHolder implements ViewHolder
	{
		WebView webView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{

		ViewHolder holder;

		// A recycled row already carries its holder in its tag, so inflation and view lookup
		// happen only when convertView is null.
		if (convertView == null)
		{
			holder = null;

			switch (position)
			{
				case LEGALS_POSITION:
					// Inflated against the parent without attaching, so the list adds the row
					// itself and the XML layout params still apply.
					convertView = LayoutInflater.from(context).inflate(R.layout.legals_web, parent, false);

					holder = new WebViewHolder();
					((WebViewHolder) holder).webView = (WebView) convertView.findViewById(R.id.webview);

					break;
			}

			convertView.setTag(holder);
		}
		else
			holder = (ViewHolder) convertView.getTag();

		// Runs for new and recycled rows alike, so the page is reloaded every time the row is
		// bound.
		switch (position)
		{
			case LEGALS_POSITION:
				((WebViewHolder) holder).webView.setWebViewClient(new WebViewClient()
				{
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url)
					{
						// Each link tap becomes an ACTION_VIEW intent for another app; returning
						// true keeps the WebView from loading the link itself.
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						// startActivity from a Context that is not an Activity requires
						// FLAG_ACTIVITY_NEW_TASK.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
						return true;
					}
				});
				((WebViewHolder) holder).webView.loadUrl(FILE_ANDROID_ASSET_LEGALS_HTML);
				break;
		}



		return convertView;
	}


	@Override
	public int getViewTypeCount()
	{
		return 1;
	}

	@Override
	public int getItemViewType(int position)
	{
		return position;
	}

	@Override
	public int getCount()
	{
		return ITEMS_COUNT;
	}

	@Override
	public Object getItem(int position)
	{
		// No data objects back the rows; a row is known only by its position.
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}
}
