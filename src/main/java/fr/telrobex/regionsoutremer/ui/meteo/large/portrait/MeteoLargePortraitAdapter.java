/*
 * Builds the rows of a weather screen: a city pager at row 0, a title row at row 1, then article
 * rows that each show up to three items, and a loading row at the end while isLoading is set.
 * setupItems reorders the items list held by the superclass so that the focus item sits third,
 * which puts it in the third slot of the first article row; the constructor and update both run it
 * after the list is set. getView inflates a layout per view type on first use, keeps its child
 * views in a holder stored as the view's tag, and binds data on every call. The pager row's arrows
 * and page listener share updateLeftRightButton to show or hide each arrow from the current page.
 */
package fr.telrobex.regionsoutremer.ui.meteo.large.portrait;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.viewpager.widget.ViewPager;

import fr.telrobex.regionsoutremer.FranceMasterApplication;
import fr.telrobex.regionsoutremer.R;
import fr.telrobex.regionsoutremer.backend.model.Item;
import fr.telrobex.regionsoutremer.backend.model.MeteoVille;
import fr.telrobex.regionsoutremer.ui.FTVItemListAdapter;
import fr.telrobex.regionsoutremer.ui.home.AbstractItemAdapter;
import fr.telrobex.regionsoutremer.ui.meteo.MeteoVillePagerAdapter;
import fr.telrobex.regionsoutremer.ui.utils.listeners.OnItemClickedListener;

import java.util.ArrayList;
import java.util.List;

public class MeteoLargePortraitAdapter extends AbstractItemAdapter {

	/**
	 * Row view types returned by getItemViewType; TYPE_MAX_COUNT must stay one above the largest
	 * so getViewTypeCount covers every type.
	 */
	public static final int TYPE_METEOS_VILLES = 0;
	public static final int TYPE_ARTICLES = 1;
	public static final int TYPE_TITLE = 2;
    public static final int TYPE_LOADER = 3;
	public static final int TYPE_MAX_COUNT = TYPE_LOADER + 1;

	private final List<MeteoVille> meteoVilles;
	/**
	 * Optional item that setupItems places third; when null, nothing is inserted and the title row
	 * hides title3.
	 */
	private final Item itemFocus;

    public MeteoLargePortraitAdapter(List<MeteoVille> pMeteoVilles,
                                     Item pItemFocus,
                                     final List<Item> pItems,
                                     final OnItemClickedListener pItemListener) {
        super(pItems, pItemListener);
        meteoVilles = pMeteoVilles;
        itemFocus = pItemFocus;
        // Must follow the super call, because setupItems reads and rewrites the items list held by
        // the superclass.
        setupItems();
    }

	@Override
	public int getViewTypeCount() {
		return TYPE_MAX_COUNT;
	}

	@Override
	public int getItemViewType(final int position) {
		// Fixed rows come first, then the loader is tested before articles so that while loading
		// the last row is never bound as articles. With 7 items and loading, getCount is 6 and row
		// 5 is the loader.
		if (position == 0) {
			return TYPE_METEOS_VILLES;
		} else if (position == 1) {
			return TYPE_TITLE;
		} else if (isLoading && position == getCount() - 1) {
            return TYPE_LOADER;
        } else {
			return TYPE_ARTICLES;
		}
	}

	@Override
	public int getCount() {
		// Integer division: the pager and title rows plus (size + 2) / 3 article rows, plus one
		// while loading. For example, 7 items give 2 + 9 / 3 = 5 rows.
		return 2 + (items.size() + 2) / 3 + (isLoading ? 1 : 0);
	}

	@Override
	public Item getItem(int position) {
		// Returns null because one row holds up to three items, so a position maps to no single
		// item.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, final View convertView, ViewGroup parent) {
		final int type = getItemViewType(position);

		View view = convertView;
		FTVItemListAdapter.ViewHolder viewHolder;
		// A row is built only when nothing is recycled; a recycled view is taken to match the
		// type, which holds as long as getViewTypeCount and getItemViewType agree.
		if (view == null) {
            final LayoutInflater inflater = LayoutInflater.from(FranceMasterApplication.getContext());
			switch (type) {
				case TYPE_METEOS_VILLES:
					view = inflater.inflate(R.layout.meteo_view_pager, parent, false);
					// The get helper caches lookups in a SparseArray kept as the view's tag, so
					// every lookup must run before the setTag below replaces that tag with the
					// holder.
					viewHolder = new PagerViewHolder();
					((PagerViewHolder)viewHolder).viewPager = PagerViewHolder.get(view, R.id.meteo_viewpager);
					((PagerViewHolder)viewHolder).btnLeft = PagerViewHolder.get(view, R.id.meteo_left_button);
					((PagerViewHolder)viewHolder).btnRight = PagerViewHolder.get(view, R.id.meteo_right_button);
					break;
				case TYPE_TITLE:
					view = inflater.inflate(R.layout.meteo_titles_row, parent, false);
					viewHolder = new TitleViewHolder();
					((TitleViewHolder)viewHolder).title1 = TitleViewHolder.get(view, R.id.title1);
					((TitleViewHolder)viewHolder).title2 = TitleViewHolder.get(view, R.id.title2);
					((TitleViewHolder)viewHolder).title3 = TitleViewHolder.get(view, R.id.title3);
					break;
				case TYPE_ARTICLES:
					view = inflater.inflate(R.layout.meteo_multiple_articles_cell, parent, false);
					viewHolder = new ArticleViewHolder();
					((ArticleViewHolder)viewHolder).article1 = ArticleViewHolder.get(view, R.id.meteo_article1);
					((ArticleViewHolder)viewHolder).article2 = ArticleViewHolder.get(view, R.id.meteo_article2);
					((ArticleViewHolder)viewHolder).article3 = ArticleViewHolder.get(view, R.id.meteo_article3);
					((ArticleViewHolder)viewHolder).video = ArticleViewHolder.get(view, R.id.meteo_video);
					((ArticleViewHolder)viewHolder).separator2 = ArticleViewHolder.get(view, R.id.meteo_separator2);
					break;
				case TYPE_LOADER:
					// The loader row has no holder, so its tag is null and the bind step below has
					// no case for it.
					view = createLoader(parent);
					viewHolder = null;
					break;
				default:
					viewHolder = null;
					break;
			}
            view.setTag(viewHolder);
        } else {
            // Reuses the holder from the first inflation, so no child lookups run again.
            viewHolder = (FTVItemListAdapter.ViewHolder)view.getTag();
        }

		switch (type) {
			case TYPE_METEOS_VILLES:
				// Captured as finals for the listeners below; the listeners are set again on each
				// bind and replace the earlier ones.
				final ViewPager viewPager = ((PagerViewHolder)viewHolder).viewPager;
				final ImageButton btnLeft = ((PagerViewHolder)viewHolder).btnLeft;
				final ImageButton btnRight = ((PagerViewHolder)viewHolder).btnRight;
				((PagerViewHolder)viewHolder).btnLeft.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View pView) {
						// Clamped so the left arrow never moves before page 0.
						viewPager.setCurrentItem(Math.max(0, viewPager.getCurrentItem() - 1), true);
						updateLeftRightButton(viewPager, btnLeft, btnRight);
					}
				});
				((PagerViewHolder)viewHolder).btnRight.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View pView) {
						// Clamped to the last city page: with 4 cities and page 3 showing, the
						// pager stays on page 3.
						viewPager.setCurrentItem(Math.min(meteoVilles.size() - 1, viewPager.getCurrentItem() + 1), true);
						updateLeftRightButton(viewPager, btnLeft, btnRight);
					}
				});

				// The pager adapter is created once per row view, so a recycled row keeps its
				// adapter and current page instead of starting again at the first city.
				if (((PagerViewHolder)viewHolder).viewPager.getAdapter() == null) {
					((PagerViewHolder)viewHolder).viewPager.setAdapter(new MeteoVillePagerAdapter(FranceMasterApplication.getContext(), meteoVilles));
				}
				((PagerViewHolder)viewHolder).viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageScrolled(int pPosition, float pPositionOffset, int pPositionOffsetPixels) {

					}

					@Override
					public void onPageSelected(int pPosition) {
						updateLeftRightButton(viewPager, btnLeft, btnRight);
					}

					@Override
					public void onPageScrollStateChanged(int pState) {

					}
				});
				break;
			case TYPE_ARTICLES: {
				// Each article row shows three consecutive items: row 2 covers items 0 to 2, row 4
				// covers items 6 to 8.
				final int firstPosition = (position - 2) * 3;
				final int secondPosition = firstPosition + 1;
				final int thirdPosition = firstPosition + 2;

				// Empty slots use INVISIBLE rather than GONE so they keep their width and the last
				// row stays aligned when the item count is not a multiple of three.
				if (firstPosition < items.size()) {
					((ArticleViewHolder) viewHolder).article1.setVisibility(View.VISIBLE);
					fillArticle(items.get(firstPosition), ((ArticleViewHolder) viewHolder).article1);
				} else {
					((ArticleViewHolder) viewHolder).article1.setVisibility(View.INVISIBLE);
				}

				// The separator goes with the second slot, so it shows only when a second item
				// exists.
				if (secondPosition < items.size()) {
					((ArticleViewHolder) viewHolder).article2.setVisibility(View.VISIBLE);
					fillArticle(items.get(secondPosition), ((ArticleViewHolder) viewHolder).article2);
					((ArticleViewHolder) viewHolder).separator2.setVisibility(View.VISIBLE);
				} else {
					((ArticleViewHolder) viewHolder).article2.setVisibility(View.INVISIBLE);
					((ArticleViewHolder) viewHolder).separator2.setVisibility(View.INVISIBLE);
				}

				if (thirdPosition < items.size()) {
					final Item thirdItem = items.get(thirdPosition);
					// Only the third slot can hold a video: an ARTICLE shows article3 and hides
					// video with GONE, any other type does the reverse, so one of the two takes
					// the space.
					if (thirdItem.type == Item.NewsItemType.ARTICLE) {
						((ArticleViewHolder) viewHolder).article3.setVisibility(View.VISIBLE);
						((ArticleViewHolder) viewHolder).video.setVisibility(View.GONE);
						fillArticle(thirdItem, ((ArticleViewHolder) viewHolder).article3);
					} else {
						((ArticleViewHolder) viewHolder).article3.setVisibility(View.GONE);
						((ArticleViewHolder) viewHolder).video.setVisibility(View.VISIBLE);
						fillVideo(thirdItem, ((ArticleViewHolder) viewHolder).video);
					}
				} else {
					((ArticleViewHolder) viewHolder).article3.setVisibility(View.INVISIBLE);
					((ArticleViewHolder) viewHolder).video.setVisibility(View.INVISIBLE);
				}
				break;
			}
			// title2 is always hidden and title3 appears only when a focus item was given.
			case TYPE_TITLE:
				((TitleViewHolder)viewHolder).title1.setVisibility(View.VISIBLE);
				((TitleViewHolder)viewHolder).title2.setVisibility(View.INVISIBLE);
				((TitleViewHolder)viewHolder).title3.setVisibility(itemFocus == null ? View.GONE : View.VISIBLE);
				break;
		}

		return view;
	}

	/**
	 * Builds the new order in a separate list before clearing items, since clearing first would
	 * lose the source. For items [A, B, C, D] and focus F the result is [A, B, F, C, D], so F
	 * lands in slot three of the first article row; with fewer than two items F simply follows
	 * them, e.g. [A] gives [A, F].
	 */
	private void setupItems() {
    	final List<Item> resultItems = new ArrayList<>();
		if (items != null) {
            if (items.size() >= 1) {
				resultItems.add(items.get(0));
			}
            if (items.size() >= 2) {
				resultItems.add(items.get(1));
			}
            if (itemFocus != null) {
                resultItems.add(itemFocus);
            }
            for (int index = 2; index < items.size(); ++index) {
                resultItems.add(items.get(index));
            }
        }
		items.clear();
        items.addAll(resultItems);
    }

    @Override
    public void update(final List<Item> pItems) {
        super.update(pItems);
        // Runs the focus insertion again after each refresh so the focus item keeps its third
        // place.
        setupItems();
    }

	private void updateLeftRightButton(ViewPager viewPager, ImageButton btnLeft, ImageButton btnRight) {
		// Left arrow hidden on the first page, right arrow hidden on the last; with one city both
		// are hidden.
		btnLeft.setVisibility(viewPager.getCurrentItem() == 0 ? View.INVISIBLE : View.VISIBLE);
		btnRight.setVisibility(viewPager.getCurrentItem() < meteoVilles.size() - 1 ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Holds the pager and its two arrow buttons for row 0.
	 */
	private static class PagerViewHolder implements FTVItemListAdapter.ViewHolder {
		ViewPager viewPager;
		ImageButton btnLeft;
		ImageButton btnRight;

		/**
		 * Returns an instance of {@link View} associated to that id.
		 *
		 * @param view The parent view
		 * @param id The view id to be fetched
		 * @param <T> Class which extends {@link android.view.View}
		 * @return The view which id is associated with
		 */
		@SuppressWarnings("unchecked")
		public static <T extends View> T get(View view, int id) {
			// Reads the per-view cache of children from the tag, creating it on first use; a child
			// that findViewById does not find is cached as null and looked up again on the next
			// call.
			SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
			if (viewHolder == null) {
				viewHolder = new SparseArray<>();
				view.setTag(viewHolder);
			}
			View childView = viewHolder.get(id);
			if (childView == null) {
				childView = view.findViewById(id);
				viewHolder.put(id, childView);
			}
			return (T) childView;
		}
	}

	/**
	 * Holds the three title views; its get helper caches lookups the same way as
	 * PagerViewHolder.get.
	 */
	private static class TitleViewHolder implements FTVItemListAdapter.ViewHolder {
		View title1;
		View title2;
		View title3;

		/**
		 * Returns an instance of {@link View} associated to that id.
		 *
		 * @param view The parent view
		 * @param id The view id to be fetched
		 * @param <T> Class which extends {@link android.view.View}
		 * @return The view which id is associated with
		 */
		@SuppressWarnings("unchecked")
		public static <T extends View> T get(View view, int id) {
			SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
			if (viewHolder == null) {
				viewHolder = new SparseArray<>();
				view.setTag(viewHolder);
			}
			View childView = viewHolder.get(id);
			if (childView == null) {
				childView = view.findViewById(id);
				viewHolder.put(id, childView);
			}
			return (T) childView;
		}
	}

	/**
	 * Holds the three article slots, the video slot that can replace the third, and the separator
	 * after the second slot.
	 */
	private static class ArticleViewHolder implements FTVItemListAdapter.ViewHolder {
		View article1;
		View article2;
		View article3;
		View video;
		View separator2;

		/**
		 * Returns an instance of {@link View} associated to that id.
		 *
		 * @param view The parent view
		 * @param id The view id to be fetched
		 * @param <T> Class which extends {@link android.view.View}
		 * @return The view which id is associated with
		 */
		@SuppressWarnings("unchecked")
		public static <T extends View> T get(View view, int id) {
			SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
			if (viewHolder == null) {
				viewHolder = new SparseArray<>();
				view.setTag(viewHolder);
			}
			View childView = viewHolder.get(id);
			if (childView == null) {
				childView = view.findViewById(id);
				viewHolder.put(id, childView);
			}
			return (T) childView;
		}
	}
}
