/*
 * Lays out news items three per list row for landscape, with a trailing loader row while items
 * load. getCount turns the item count into a row count, and getView maps row n to items 3n, 3n+1
 * and 3n+2, filling each cell through the inherited fillArticle. The cell views of each row are
 * cached in a ViewHolder kept as the row view's tag, so recycled rows skip the view lookups.
 */
package fr.telrobex.regionsoutremer.ui.newsfeed.large.landscape;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.telrobex.regionsoutremer.FranceMasterApplication;
import fr.telrobex.regionsoutremer.R;
import fr.telrobex.regionsoutremer.backend.model.Item;
import fr.telrobex.regionsoutremer.ui.newsfeed.large.AbstractNewFeedAdapter;
import fr.telrobex.regionsoutremer.ui.utils.listeners.OnItemClickedListener;

import java.util.List;

public class MultiColumnNewsFeedAdapter extends AbstractNewFeedAdapter {

	private static class ViewHolder {

		ViewGroup articleLeft;
		ViewGroup articleCenter;
		ViewGroup articleRight;
		ViewGroup qaCenter;

		/**
		 * Caches findViewById results in a SparseArray kept in the view's tag; getView must finish
		 * all of its get calls before it replaces that tag with the ViewHolder.
		 */
		public static <T extends View> T get(View view, int id) {
			SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
			if (viewHolder == null) {
				viewHolder = new SparseArray<View>();
				view.setTag(viewHolder);
			}
			View t = viewHolder.get(id);
			if (t == null) {
				t = view.findViewById(id);
				viewHolder.put(id, t);
			}
			return (T) t;
		}
	}

	public MultiColumnNewsFeedAdapter(List<Item> items, OnItemClickedListener articlelistener) {
		super(items, articlelistener);
	}

	@Override
	public int getCount() {
        // The row count is the item count divided by three and rounded up, plus one loader row
        // while loading: 6 items give 2 rows, and 7 give 3, or 4 while loading.
        if (items.size() % 3 == 0){
            return items.size() / 3 + (isLoading ? 1: 0);
        }
        else{
            return items.size() / 3 + 1 + (isLoading ? 1: 0);
        }

	}




	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		int type = getItemViewType(position);
		ViewHolder viewHolder = null;
		if (view == null) {
			switch (type) {
				case TYPE_ARTICLES:
					view = LayoutInflater.from(FranceMasterApplication.getContext()).inflate(R.layout.home_article_line_right, null);
					viewHolder = new ViewHolder();
					viewHolder.articleLeft = ViewHolder.get(view, R.id.home_line_article_left);
					viewHolder.articleCenter = ViewHolder.get(view, R.id.home_line_article_center);
					viewHolder.articleRight = ViewHolder.get(view, R.id.home_line_article_right);
					viewHolder.qaCenter = ViewHolder.get(view, R.id.home_line_qa_center);
					// The layout's Q&A cell, if it exists, is hidden in every article row of this
					// feed.
					if (viewHolder.qaCenter != null) {
						viewHolder.qaCenter.setVisibility(View.GONE);
					}
					break;
				case TYPE_LOADER:
					view = createLoader(parent);
					break;
			}
			// For a loader row the tag becomes null, since no holder is built.
			view.setTag(viewHolder);
		} else {
			// Recycled views arrive grouped by the type from getItemViewType, so an article row's
			// tag holds a matching ViewHolder.
			viewHolder = (ViewHolder) view.getTag();
		}

		if (type == TYPE_ARTICLES) {
			int leftPosition = position * 3;
			fillArticle(getItem(leftPosition), viewHolder.articleLeft);
			int centerPosition = leftPosition + 1;
			// In a partial last row the cells past the end of the list are hidden.
			if (centerPosition < items.size()) {
				// VISIBLE is set again because a recycled row may still have cells hidden from an
				// earlier partial row. With 7 items, row 2 fills item 6, the centre index 7 is out
				// of range, and both other cells are hidden. INVISIBLE keeps their space, so the
				// left cell keeps the same width as in full rows.
				viewHolder.articleCenter.setVisibility(View.VISIBLE);
				fillArticle(getItem(centerPosition), viewHolder.articleCenter);
				int rightPosition = centerPosition + 1;
				if (rightPosition < items.size()) {
					viewHolder.articleRight.setVisibility(View.VISIBLE);
					fillArticle(getItem(rightPosition), viewHolder.articleRight);
				} else {
					viewHolder.articleRight.setVisibility(View.INVISIBLE);
				}
			} else {
				viewHolder.articleCenter.setVisibility(View.INVISIBLE);
				viewHolder.articleRight.setVisibility(View.INVISIBLE);
			}
		}
		return view;
	}
}
