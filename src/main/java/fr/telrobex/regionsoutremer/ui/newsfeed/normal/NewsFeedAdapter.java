/*
 * Adapts a news list that shows a highlighted focus item above the regular items. Position 0 is
 * always itemFocus, later positions map to items shifted back by one, and while isLoading the last
 * position is a loader row; getItemViewType, getCount and getItem all follow this layout. getView
 * inflates a layout per view type, caches its child views in a holder stored as the view tag, then
 * binds text, fonts and images on every call. onItemClick uses the same position mapping to hand
 * focus and article items to the listener.
 */
package fr.telrobex.regionsoutremer.ui.newsfeed.normal;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import fr.telrobex.regionsoutremer.FranceMasterApplication;
import fr.telrobex.regionsoutremer.R;
import fr.telrobex.regionsoutremer.backend.model.Item;
import fr.telrobex.regionsoutremer.backend.utils.FontUtilsKt;
import fr.telrobex.regionsoutremer.ui.FTVItemListAdapter;
import fr.telrobex.regionsoutremer.ui.home.AbstractItemAdapter;
import fr.telrobex.regionsoutremer.ui.image.PicassoImageLoader;
import fr.telrobex.regionsoutremer.ui.utils.listeners.OnItemClickedListener;

import java.util.List;

public class NewsFeedAdapter extends AbstractItemAdapter {

    /**
     * View type ids must run from 0 to TYPE_MAX_COUNT minus one, the range ListView expects from
     * getViewTypeCount.
     */
    protected static final int TYPE_MEA = 0;

    protected static final int TYPE_ARTICLES = 1;

    protected static final int TYPE_LOADER = 2;

    protected static final int TYPE_MAX_COUNT = 3;

    /**
     * Shown at position 0 and kept apart from items.
     */
    private final Item itemFocus;

    public NewsFeedAdapter(Item itemFocus, List<Item> items, OnItemClickedListener itemListener) {
        super(items, itemListener);
        this.itemFocus = itemFocus;
    }

    public int getItemViewType(int position) {
        // Position 0 is tested first, so the focus row wins even when it is also the last position
        // while loading. For example, with getCount() of 5 and isLoading set, position 4 is the
        // loader and positions 1 to 3 are articles.
        if (position == 0) {
            return TYPE_MEA;
        }
        if (isLoading && (position == (getCount() - 1))) {
            return TYPE_LOADER;
        }
        return TYPE_ARTICLES;
    }

    public int getViewTypeCount() {
        return TYPE_MAX_COUNT;
    }

    public int getCount() {
        // Adds the focus row to the parent's count, so each list position is one ahead of its
        // index in items.
        return super.getCount() + 1;
    }

    public Item getItem(int position) {
        if (position == 0) {
            return itemFocus;
        } else {
            // Subtracts one for the focus row; the loader row sits at the end. For example,
            // position 3 gives index 2. Any index outside items yields null, which
            // getView and onItemClick skip.
            int index = (position -1 );
            if (index <= items.size() - 1 && index >= 0) {
                return items.get(index);
            }
            return null;
        }
    }
	
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
        FTVItemListAdapter.ViewHolder vh = null;
		if (convertView == null) {
			switch (type) {
			case TYPE_MEA:
				convertView = LayoutInflater.from(FranceMasterApplication.getContext()).inflate(R.layout.home_article_mea, null);
				vh = new MeaViewHolder();
				MeaViewHolder mvh =(MeaViewHolder)vh;
				mvh.txtMeaTag = (TextView)convertView.findViewById(R.id.home_article_mea_tag);
				mvh.txtMeaTitle = (TextView)convertView.findViewById(R.id.home_article_mea_title);
				mvh.txtMeaText = (TextView)convertView.findViewById(R.id.home_article_mea_text);
				mvh.imgMea = (ImageView)convertView.findViewById(R.id.home_article_mea_img);
				mvh.pictoMea = (ImageView)convertView.findViewById(R.id.home_article_mea_picto);
				break;
			case TYPE_ARTICLES:
				// The layout is chosen once, at inflation, from this item's thumbnail URL, giving
				// a row with or without an image. A recycled row keeps that layout for later
				// items, which is why binding checks imgThumb for null.
				if (items.size() > 0) {
                    Item item = getItem(position);
					vh = new ArticleViewHolder();
					int layoutId = R.layout.home_article;
					if (item.urlThumbnail != null && item.urlThumbnail.length() > 0) {
						layoutId = R.layout.home_article_with_image;
					}
					convertView = LayoutInflater.from(FranceMasterApplication.getContext()).inflate(layoutId, parent, false);
					ArticleViewHolder avh =(ArticleViewHolder)vh;
					avh.imgThumb = (ImageView)convertView.findViewById(R.id.article_img);
					avh.imgPicto = (ImageView)convertView.findViewById(R.id.article_picto);
					avh.txtTag = (TextView)convertView.findViewById(R.id.article_tag);
					avh.txtText = (TextView)convertView.findViewById(R.id.article_text);
					avh.txtCredits = (TextView)convertView.findViewById(R.id.article_credits);
				}
				break;
			case TYPE_LOADER:
				convertView = createLoader(parent);
				break;
			}
            // For the loader row vh is still null, so its tag is null; the binding switch below
            // never reads it for that type.
            convertView.setTag(vh);
		} else {
			vh = (FTVItemListAdapter.ViewHolder) convertView.getTag();
		}
		// Binding runs for fresh and recycled views alike; the loader type falls to the default
		// case and is returned as created.
		Item item = getItem(position);
		if (item != null) {
			switch (type) {
			case TYPE_MEA:				
				convertView.setBackgroundColor(FranceMasterApplication.getContext().getResources().getColor(R.color.white));
				// External items get their credits prefixed to the title, coloured with
				// secondary_color over the credits characters only. For example, credits "ABC" and
				// title "Storm" give "ABC Storm" coloured on indexes 0 to 3; credits that are null
				// or the text "null" give " Storm" with an empty span.
				if (item.type == Item.NewsItemType.EXTERN) {
					String credits = "";
					if (item.credits != null && !item.credits.equals("null")) {
						credits = item.credits;
					}
					Spannable line2 = new SpannableString(credits + " " + item.title);
					line2.setSpan(new ForegroundColorSpan(FranceMasterApplication.getContext().getResources().getColor(R.color.secondary_color)), 0, credits.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					((MeaViewHolder) vh).txtMeaTitle.setText(line2);
				} else {
					((MeaViewHolder) vh).txtMeaTitle.setText(item.title);
				}
                ((MeaViewHolder) vh).txtMeaTitle.setTypeface(FontUtilsKt.getBrownBold(convertView.getContext()));
				((MeaViewHolder) vh).txtMeaTag.setText(item.mainTag);
				((MeaViewHolder) vh).txtMeaText.setText(item.description);
				// Images load only while imgMea has no drawable, so once a picture is set on this
				// row, later binds with another focus item keep it.
				if (((MeaViewHolder) vh).imgMea.getDrawable() == null) {
					if (item.urlThumbnail != null && item.urlThumbnail.length() > 0) {
                        PicassoImageLoader.INSTANCE.load(convertView.getContext(), item.urlThumbnail, ((MeaViewHolder) vh).imgMea);
					}
					if (item.urlPicto != null && item.urlPicto.length() > 0) {
                        PicassoImageLoader.INSTANCE.load(convertView.getContext(), item.urlPicto, ((MeaViewHolder) vh).pictoMea);
					}
				}
				break;
			case TYPE_ARTICLES:				
				// imgThumb is null when the inflated layout has no article_img view, and then
				// neither image is touched. Otherwise a missing URL clears the drawable so a
				// recycled row does not show the previous item's picture.
				if (((ArticleViewHolder) vh).imgThumb != null) {
					((ArticleViewHolder) vh).imgThumb.setBackgroundColor(FranceMasterApplication.getContext().getResources().getColor(R.color.black));
					if (item.urlThumbnail != null && item.urlThumbnail.length() > 0) {
                        PicassoImageLoader.INSTANCE.load(convertView.getContext(), item.urlThumbnail, ((ArticleViewHolder) vh).imgThumb);
					} else {
						((ArticleViewHolder) vh).imgThumb.setImageDrawable(null);
					}
					if (item.urlPicto != null && item.urlPicto.length() > 0) {
                        PicassoImageLoader.INSTANCE.load(convertView.getContext(), item.urlPicto, ((ArticleViewHolder) vh).imgPicto);
					} else if (((ArticleViewHolder) vh).imgPicto != null) {
						((ArticleViewHolder) vh).imgPicto.setImageDrawable(null);
					}
				}
				((ArticleViewHolder) vh).txtTag.setText(item.mainTag);
				((ArticleViewHolder) vh).txtText.setText(item.title);
                ((ArticleViewHolder) vh).txtText.setTypeface(FontUtilsKt.getBrownBold(convertView.getContext()));
				// txtCredits is hidden in both branches; credits reach the screen only inside the
				// title of external items.
				if(item.type == Item.NewsItemType.EXTERN) {
                    String credits = "";
                    if (item.credits != null && !item.credits.equals("null")) {
                        credits = item.credits;
                    }
                    Spannable line2 = new SpannableString(credits + " " + item.title);
                    line2.setSpan(new ForegroundColorSpan(FranceMasterApplication.getContext().getResources().getColor(R.color.secondary_color)), 0, credits.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ((ArticleViewHolder) vh).txtText.setText(line2);
                    ((ArticleViewHolder) vh).txtCredits.setVisibility(View.GONE);
                }
                else {
                    ((ArticleViewHolder) vh).txtText.setText(item.title);
                    ((ArticleViewHolder) vh).txtCredits.setVisibility(View.GONE);
                }
				break;
			default:
				break;
			}
		}
		return convertView;
	}

	/**
	 * Only focus and article rows reach the listener, and only with a non-null item; taps on the
	 * loader or on positions past the end of items are ignored.
	 */
	public void onItemClick(int position) {
		int type = getItemViewType(position);
        Item item = getItem(position);
        switch (type) {
            case TYPE_MEA:
            case TYPE_ARTICLES:
                if (item != null) {
                    itemListener.onItemClicked(item);
                }
                break;
        }
	}
	
	private static class ArticleViewHolder  implements FTVItemListAdapter.ViewHolder {
		ImageView imgThumb;
		ImageView imgPicto;	
		TextView txtTag;
		TextView txtText;
		TextView txtCredits;
	}
	
	private static class MeaViewHolder  implements FTVItemListAdapter.ViewHolder {
		TextView txtMeaTag;
		TextView txtMeaTitle;
		TextView txtMeaText;
		ImageView imgMea;
		ImageView pictoMea;
	}
	
}
