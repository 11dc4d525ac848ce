/*
 * Builds the rows of a weather screen with one item per row: a city pager at row 0, title rows,
 * article or video rows, and a last loading row while isLoading is set. With a focus item, row 1
 * is a title, row 2 the focus item (video layout if it is a VIDEO), row 3 a second title, and list
 * items start at row 4; without one, a title at row 1 precedes items from row 2. getView,
 * articleLayoutId and onItemClick all map positions to items with these offsets, so they must
 * change together.
 */
package fr.telrobex.regionsoutremer.ui.meteo.normal;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import fr.telrobex.regionsoutremer.FranceMasterApplication;
import fr.telrobex.regionsoutremer.R;
import fr.telrobex.regionsoutremer.backend.model.Item;
import fr.telrobex.regionsoutremer.backend.model.MeteoVille;
import fr.telrobex.regionsoutremer.backend.utils.FontUtilsKt;
import fr.telrobex.regionsoutremer.ui.FTVItemListAdapter;
import fr.telrobex.regionsoutremer.ui.home.AbstractItemAdapter;
import fr.telrobex.regionsoutremer.ui.image.PicassoImageLoader;
import fr.telrobex.regionsoutremer.ui.meteo.MeteoVillePagerAdapter;
import fr.telrobex.regionsoutremer.ui.utils.listeners.OnItemClickedListener;

import java.util.List;

public class MeteoNormalAdapter extends AbstractItemAdapter {

	/**
	 * View types; TYPE_MAX_COUNT stays one above the largest so getViewTypeCount covers them all.
	 */
	private static final int TYPE_METEOS_VILLES = 0;
    private static final int TYPE_ARTICLES = 1;
    private static final int TYPE_VIDEO = 2;
    private static final int TYPE_TITLE = 3;
    private static final int TYPE_LOADER = 4;
    private static final int TYPE_MAX_COUNT = TYPE_LOADER + 1;

	private final Context context;
	private final List<MeteoVille> meteoVilles;
	/**
	 * Optional item given its own rows 1 to 3; its presence shifts every list item down by two
	 * rows.
	 */
	private final Item itemFocus;

    public MeteoNormalAdapter(final List<MeteoVille> pMeteoVilles,
							  final Item pItemFocus,
                              final List<Item> pItems,
                              final OnItemClickedListener itemListener) {
        super(pItems, itemListener);
        // Application context used to inflate layouts and read colors and fonts for every row.
        context = FranceMasterApplication.getContext();
        meteoVilles = pMeteoVilles;
        itemFocus = pItemFocus;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_MAX_COUNT;
    }

    @Override
    public int getItemViewType(final int position) {
        // Titles are tested before the loader so rows 1 and 3 stay titles; row 2 uses the video
        // type only for a VIDEO focus item, and any other focus type falls through to the article
        // type.
        if (position == 0) {
            return TYPE_METEOS_VILLES;
        } else if (itemFocus != null) {
            if (position == 1 || position == 3) {
                return TYPE_TITLE;
            } else if (position == 2 && itemFocus.type == Item.NewsItemType.VIDEO) {
                return TYPE_VIDEO;
            } else if (isLoading && position == getCount() - 1) {
                return TYPE_LOADER;
            } else {
                return TYPE_ARTICLES;
            }
        } else {
            if (position == 1) {
                return TYPE_TITLE;
            } else if (isLoading && position == getCount() - 1) {
                return TYPE_LOADER;
            } else {
                return TYPE_ARTICLES;
            }
        }
    }

    @Override
    public int getCount() {
		// Counts the pager, one title or the three focus rows, one row per item, and the loader.
		// With a focus item, 5 items and loading: 1 + 3 + 5 + 1 = 10 rows, row 9 being the loader.
		return 1 + (itemFocus == null ? 1 : 3) + items.size() + (isLoading ? 1 : 0);
    }

    @Override
    public Item getItem(int position) {
        // Returns null; items are resolved from positions inside getView and onItemClick instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, final View convertView, ViewGroup parent) {
        final int type = getItemViewType(position);
        View view=convertView;
        FTVItemListAdapter.ViewHolder viewHolder;
        // A recycled article row is rebuilt when its inflated layout, with or without image,
        // differs from what the item at this position needs, since both layouts share one view
        // type.
        if(view==null || (type == TYPE_ARTICLES && view.getTag() instanceof ArticleViewHolder
                && ((ArticleViewHolder) view.getTag()).layoutId != articleLayoutId(position))){
			final LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            switch (type) {
				case TYPE_METEOS_VILLES:
					view = inflater.inflate(R.layout.meteo_view_pager, parent, false);
					viewHolder = new PagerViewHolder();
					((PagerViewHolder)viewHolder).viewPager = (ViewPager)view.findViewById(R.id.meteo_viewpager);
					((PagerViewHolder)viewHolder).btnLeft = (ImageButton)view.findViewById(R.id.meteo_left_button);
					((PagerViewHolder)viewHolder).btnRight = (ImageButton)view.findViewById(R.id.meteo_right_button);
					break;
				case TYPE_ARTICLES:
					// The item is resolved here only to choose its layout; the bind step below
					// resolves it again.
					if (items.size() > 0 || itemFocus != null) {
						final ArticleViewHolder articleViewHolder = new ArticleViewHolder();
						final Item item;
						if (itemFocus != null) {
							if (position == 2) {
								item = itemFocus;
							} else {
								item = items.get(position - 4);
							}
						} else {
							item = items.get(position - 2);
						}
						// A non-empty thumbnail URL selects the image layout; a null or empty one
						// selects the text-only layout.
						int layout_id = item.urlThumbnail != null && item.urlThumbnail.length() > 0 ? R.layout.home_article_with_image : R.layout.home_article;
						view = inflater.inflate(layout_id, parent, false);
						// Kept so a later recycle can compare it with articleLayoutId.
						articleViewHolder.layoutId = layout_id;
						articleViewHolder.imgThumb = (ImageView) view.findViewById(R.id.article_img);
						articleViewHolder.imgPicto = (ImageView) view.findViewById(R.id.article_picto);
						articleViewHolder.txtTag = (TextView) view.findViewById(R.id.article_tag);
						articleViewHolder.txtText = (TextView) view.findViewById(R.id.article_text);
						articleViewHolder.txtCredits = (TextView) view.findViewById(R.id.article_credits);
						viewHolder = articleViewHolder;
					} else {
						viewHolder = null;
					}
					break;
				case TYPE_VIDEO:
					view = inflater.inflate(R.layout.home_event_video, parent, false);
					viewHolder = new VideoViewHolder();
					((VideoViewHolder)viewHolder).imgThumb = (ImageView)view.findViewById(R.id.event_video_img);
					((VideoViewHolder)viewHolder).imgPicto = (ImageView)view.findViewById(R.id.event_video_picto);
					((VideoViewHolder)viewHolder).txtText = (TextView)view.findViewById(R.id.event_video_text);
					break;
				case TYPE_TITLE:
					view = inflater.inflate(R.layout.meteo_titles_row, parent, false);
					viewHolder = new TitleViewHolder();
					((TitleViewHolder)viewHolder).title1 = view.findViewById(R.id.title1);
					((TitleViewHolder)viewHolder).title2 = view.findViewById(R.id.title2);
					((TitleViewHolder)viewHolder).title3 = view.findViewById(R.id.title3);
					break;
				case TYPE_LOADER:
					view = createLoader(parent);
					viewHolder = null;
					break;
				default:
					viewHolder = null;
					break;
			}
            view.setTag(viewHolder);
        }else{
            viewHolder=(FTVItemListAdapter.ViewHolder) view.getTag();
        }

        switch (type) {
			case TYPE_METEOS_VILLES:
				final ViewPager viewPager = ((PagerViewHolder)viewHolder).viewPager;
				final ImageButton btnLeft = ((PagerViewHolder)viewHolder).btnLeft;
				final ImageButton btnRight = ((PagerViewHolder)viewHolder).btnRight;
				((PagerViewHolder)viewHolder).btnLeft.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View pView) {
						viewPager.setCurrentItem(Math.max(0, viewPager.getCurrentItem() - 1), true);
						updateLeftRightButton(viewPager, btnLeft, btnRight);
					}
				});
				((PagerViewHolder)viewHolder).btnRight.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View pView) {
						viewPager.setCurrentItem(Math.min(meteoVilles.size() - 1, viewPager.getCurrentItem() + 1), true);
						updateLeftRightButton(viewPager, btnLeft, btnRight);
					}
				});

				// The pager gets a new adapter on every bind, so the page is read first and
				// restored without animation to keep a recycled row on the same city.
				// Clip-to-padding off lets pages draw into the pager's padding, and an offscreen
				// limit of 1 keeps one page built on each side.
				final int currentPage = ((PagerViewHolder)viewHolder).viewPager.getCurrentItem();
				((PagerViewHolder)viewHolder).viewPager.setAdapter(new MeteoVillePagerAdapter(context, meteoVilles));
				((PagerViewHolder)viewHolder).viewPager.setCurrentItem(currentPage, false);
				((PagerViewHolder)viewHolder).viewPager.setClipToPadding(false);
				((PagerViewHolder)viewHolder).viewPager.setOffscreenPageLimit(1);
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
				// Sets the arrows for the restored page at once instead of waiting for a page
				// change.
				updateLeftRightButton(viewPager, btnLeft, btnRight);
				break;
            // Binds the focus item, since this type only occurs at row 2 with a VIDEO focus item;
            // images load only for non-empty URLs, so without a thumbnail the black background
            // stays.
            case TYPE_VIDEO:
                ((VideoViewHolder)viewHolder).imgThumb.setBackgroundColor(context.getResources().getColor(R.color.black));

                if(((VideoViewHolder)viewHolder).imgThumb!=null && itemFocus.urlThumbnail!=null && itemFocus.urlThumbnail.length()>0) {
					PicassoImageLoader.INSTANCE.load(view.getContext(), itemFocus.urlThumbnail, ((VideoViewHolder) viewHolder).imgThumb);
                }
                if(((VideoViewHolder)viewHolder).imgPicto!=null && itemFocus.urlPicto!=null && itemFocus.urlPicto.length()>0) {
					PicassoImageLoader.INSTANCE.load(view.getContext(), itemFocus.urlPicto, ((VideoViewHolder) viewHolder).imgPicto);
                }

                ((VideoViewHolder)viewHolder).txtText.setText(itemFocus.title);

				((VideoViewHolder)viewHolder).txtText.setTypeface(FontUtilsKt.getBrownBold(context));

                // No click listener is set on this row, so it reacts to clicks only through
                // onItemClick.
                break;
            case TYPE_ARTICLES:
                // Same mapping as articleLayoutId and onItemClick: with a focus item, row 2 is the
                // focus and row 5 is items[1]; without one, row 5 is items[3].
                final Item item;
                if (itemFocus != null) {
					if (position == 2) {
						item = itemFocus;
					} else {
						item = items.get(position - 4);
					}
				} else {
					item = items.get(position - 2);
				}
                ArticleViewHolder holder = (ArticleViewHolder) viewHolder;

                // The null checks on the image views let a layout without them bind only text; the
                // black background is set only when a thumbnail will load.
                if(holder.imgThumb!=null && item.urlThumbnail!=null && item.urlThumbnail.length()>0) {
					holder.imgThumb.setBackgroundColor(context.getResources().getColor(R.color.black));
					PicassoImageLoader.INSTANCE.load(view.getContext(), item.urlThumbnail, holder.imgThumb);
                }
                if (holder.imgPicto != null && item.urlPicto != null && item.urlPicto.length() > 0) {
					PicassoImageLoader.INSTANCE.load(view.getContext(), item.urlPicto, holder.imgPicto);
                }
                holder.txtTag.setText(item.mainTag);
                holder.txtText.setText(item.title);

                if (item.type == Item.NewsItemType.EXTERN) {
                    // A missing credit or the literal text "null" becomes an empty prefix.
                    final String credits = item.credits != null && !item.credits.equals("null") ? item.credits : "";
                    final Spannable wordtoSpan = new SpannableString(credits + " " + item.title);
                    // Colors only the credit prefix: for credits "XYZ" and title "Storm", the text
                    // is "XYZ Storm" and characters 0 to 3 get the secondary color.
                    wordtoSpan.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.secondary_color)), 0, credits.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.txtText.setText(wordtoSpan);
                    // txtCredits is hidden in both branches; for EXTERN items the credit appears
                    // only inside the text.
                    holder.txtCredits.setVisibility(View.GONE);
                } else {
                    holder.txtText.setText(item.title);
                    holder.txtCredits.setVisibility(View.GONE);
                }
				holder.txtText.setTypeface(FontUtilsKt.getBrownBold(context));

                // Set again on each bind so a recycled row reports the item it now shows.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View pView) {
						itemListener.onItemClicked(item);
                    }
                });
				break;
			case TYPE_TITLE:
				// With a focus item, row 1 shows only title3 and row 3 shows only title1; without
				// one, row 1 shows title1; title2 is always hidden.
				if (itemFocus != null && position == 1)
					((TitleViewHolder)viewHolder).title1.setVisibility(View.GONE);
				else
					((TitleViewHolder)viewHolder).title1.setVisibility(View.VISIBLE);
				((TitleViewHolder)viewHolder).title2.setVisibility(View.GONE);
				if (itemFocus != null && position == 1)
					((TitleViewHolder)viewHolder).title3.setVisibility(View.VISIBLE);
				else
					((TitleViewHolder)viewHolder).title3.setVisibility(View.GONE);
				break;
			case TYPE_LOADER:
                // Returns a new loader view rather than the inflated or recycled one.
                return createLoader(parent);
        }
		return view;
    }

	/**
	 * Repeats getView's position mapping and thumbnail test so the recycle check can tell which
	 * layout a position needs without binding it.
	 */
	private int articleLayoutId(final int position) {
		final Item item = itemFocus != null ? (position == 2 ? itemFocus : items.get(position - 4)) : items.get(position - 2);
		return item.urlThumbnail != null && item.urlThumbnail.length() > 0 ? R.layout.home_article_with_image : R.layout.home_article;
	}

	private void updateLeftRightButton(ViewPager viewPager, ImageButton btnLeft, ImageButton btnRight) {
		btnLeft.setVisibility(viewPager.getCurrentItem() == 0 ? View.INVISIBLE : View.VISIBLE);
		// Left arrow hidden on the first page, right arrow hidden on the last; with one city both
		// are hidden.
		btnRight.setVisibility(viewPager.getCurrentItem() < meteoVilles.size() - 1 ? View.VISIBLE : View.INVISIBLE);
	}

    /**
     * Resolves a clicked position the same way as getView; title, pager and loader rows fall
     * through the switch and do nothing.
     */
    public void onItemClick(final int position) {
        final Item item;
        switch (getItemViewType(position)) {
            case TYPE_ARTICLES:
				if (itemFocus != null) {
					if (position == 2) {
						item = itemFocus;
					} else {
						item = items.get(position - 4);
					}
				} else {
					item = items.get(position - 2);
				}
				itemListener.onItemClicked(item);
                break;
            case TYPE_VIDEO:
				itemListener.onItemClicked(itemFocus);
				break;
        }
    }

    /**
     * layoutId records which article layout was inflated, for the recycle check in getView.
     */
    private static class ArticleViewHolder implements FTVItemListAdapter.ViewHolder{
        ImageView imgThumb;
        ImageView imgPicto;
        TextView txtTag;
        TextView txtText;
        TextView txtCredits;
        int layoutId;
    }

    private static class VideoViewHolder implements FTVItemListAdapter.ViewHolder{
        ImageView imgThumb;
        ImageView imgPicto;
        TextView txtText;
    }

	private static class TitleViewHolder implements FTVItemListAdapter.ViewHolder {
		View title1;
		View title2;
		View title3;
	}

    private static class PagerViewHolder implements FTVItemListAdapter.ViewHolder{
        ViewPager viewPager;
		ImageButton btnLeft;
		ImageButton btnRight;
    }
}
