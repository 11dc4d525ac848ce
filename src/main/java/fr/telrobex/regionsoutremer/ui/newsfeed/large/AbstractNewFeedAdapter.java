/*
 * Base list adapter for news feeds with two row types: article rows and, while more items load, a
 * trailing loader row. getView returns null here; MultiColumnNewsFeedAdapter overrides it to build
 * the rows.
 */
package fr.telrobex.regionsoutremer.ui.newsfeed.large;

import android.view.View;
import android.view.ViewGroup;

import fr.telrobex.regionsoutremer.backend.model.Item;
import fr.telrobex.regionsoutremer.ui.home.AbstractItemAdapter;
import fr.telrobex.regionsoutremer.ui.utils.listeners.OnItemClickedListener;

import java.util.List;

public class AbstractNewFeedAdapter extends AbstractItemAdapter {

	protected static final int TYPE_ARTICLES = 0;
	protected static final int TYPE_LOADER = 1;
	/**
	 * Two types, 0 and 1, so list recycling keeps loader views and article views apart.
	 */
	protected static final int TYPE_MAX_COUNT = TYPE_LOADER + 1;

	public AbstractNewFeedAdapter(List<Item> items, OnItemClickedListener listener) {
		super(items, listener);
	}

	@Override
	public int getCount() {
		return super.getCount();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}



	@Override
	public int getViewTypeCount() {
		return TYPE_MAX_COUNT;
	}

	@Override
	public int getItemViewType(int position) {
		// Uses the overridable getCount, so in a subclass that counts rows the loader is the last
		// row, not the last item.
		return isLoading && position == getCount() - 1 ? TYPE_LOADER : TYPE_ARTICLES;
	}
}
