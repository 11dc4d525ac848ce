/*
 * Base list adapter for feeds of Item objects, with two row kinds: item rows and one trailing
 * loader row while the inherited isLoading flag is set. Subclasses implement getView and call
 * fillArticle or fillVideo to bind an Item's thumbnail, picto, tag, title and text, with clicks
 * going to the listener. update swaps in new content by mutating the list handed to the
 * constructor, so that list and this adapter share the same object.
 */
package fr.telrobex.regionsoutremer.ui.home;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import fr.telrobex.regionsoutremer.FranceMasterApplication;
import fr.telrobex.regionsoutremer.R;
import fr.telrobex.regionsoutremer.backend.model.Item;
import fr.telrobex.regionsoutremer.backend.utils.FontUtilsKt;
import fr.telrobex.regionsoutremer.ui.FTVItemListAdapter;
import fr.telrobex.regionsoutremer.ui.image.PicassoImageLoader;
import fr.telrobex.regionsoutremer.ui.utils.listeners.OnItemClickedListener;

import java.util.List;

public abstract class AbstractItemAdapter extends FTVItemListAdapter {

	protected List<Item> items;
	protected OnItemClickedListener itemListener;

	/**
	 * These type ids must stay in 0..TYPE_MAX_COUNT-1, because getViewTypeCount returns
	 * TYPE_MAX_COUNT.
	 */
	protected static final int TYPE_ARTICLES = 0;
	protected static final int TYPE_LOADER = 1;
	protected static final int TYPE_MAX_COUNT = 2;

	public AbstractItemAdapter(List<Item> items,
			OnItemClickedListener listener) {
		super();
		this.items = items;
		this.itemListener = listener;
	}


	@Override
	public int getViewTypeCount() {
		return TYPE_MAX_COUNT;
	}

	@Override
	public int getItemViewType(int position) {
        // With 5 items and isLoading set, getCount is 6 and position 5 is the loader row.
        // getItem(5) would be past the list, so getView must not fetch an item for that row.
        return isLoading && position == getCount() - 1 ? TYPE_LOADER
				: TYPE_ARTICLES;
	}	

	@Override
	public int getCount() {
		return items.size()+(isLoading?1:0);
	}

	@Override
	public Item getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an id does not follow its item when the list changes.
		return position;
	}

	@Override
	public abstract View getView(int position, View convertView, ViewGroup parent);

	/**
	 * The view and the item must both be non-null. The layout must contain every article_* id,
	 * since the lookups are used without checks.
	 */
	protected void fillArticle(final Item item,View article) {
		 if (article != null && item!=null) {
			 ImageView image = (ImageView)article.findViewById(R.id.article_img);
			 ImageView picto = (ImageView)article.findViewById(R.id.article_picto);
			 
			 View pictureContainer = article.findViewById(R.id.article_img_container);
			 
			 TextView tag = (TextView)article.findViewById(R.id.article_tag);
			 TextView title = (TextView)article.findViewById(R.id.article_title);
	         TextView text = (TextView)article.findViewById(R.id.article_text);
	         
	         // A picto is shown only together with a thumbnail, and INVISIBLE keeps its space.
	         // Text gets 3 lines beside a picture and up to 10 when the container is GONE.
	         if(item.urlThumbnail!=null && item.urlThumbnail.length()>0)
	         {
	        	 pictureContainer.setVisibility(View.VISIBLE);
	        	 image.setBackgroundColor(FranceMasterApplication.getContext().getResources().getColor(R.color.black));
	        	 PicassoImageLoader.INSTANCE.load(image.getContext(), item.urlThumbnail, image);

				 if(item.urlPicto!=null && item.urlPicto.length()>0)
				 {
					 picto.setVisibility(View.VISIBLE);
					 PicassoImageLoader.INSTANCE.load(image.getContext(), item.urlPicto, picto);
				 }
				 else
					 picto.setVisibility(View.INVISIBLE);

	        	 text.setMaxLines(3);
	         }
	         else
	         {
	        	 pictureContainer.setVisibility(View.GONE);
	        	 text.setMaxLines(10);
	         }

			 tag.setText(item.mainTag);

			 // This is an external news -> displays the source in the secondary color before the title
			 if (item.type == Item.NewsItemType.EXTERN) {
				 // Credits are skipped when null or the literal text "null"; the string then
				 // starts with a space and the span covers 0..0, colouring nothing. With credits
				 // "ABC" the span covers 0..3, so only "ABC" takes the secondary colour.
				 String title_external = "";

				 if (item.credits != null && !item.credits.equals("null"))
					 title_external = item.credits;

				 Spannable stringText = new SpannableString(title_external + " " + item.title);
				 stringText.setSpan(new ForegroundColorSpan(FranceMasterApplication.getContext().getResources().
						 getColor(R.color.secondary_color)), 0, title_external.length(), 33);

				 title.setText(stringText);

			 } else { // standard item -> just title
				 title.setText(item.title);
			 }

	         title.setTypeface(FontUtilsKt.getBrownBold(article.getContext()));
	         text.setText(item.description);
	         
	         // The listener is set on every bind and captures this item, so a recycled row reports
	         // the item it was last filled with.
	         article.setOnClickListener(new View.OnClickListener()
             {
                 public void onClick(View view) {
                	 itemListener.onItemClicked(item);
                 }
             });
        }
    }
	
	
	/**
	 * Same pattern for video rows, using the event_video_* ids. Image and picto are loaded without
	 * checking their URLs, and the text's line limit is not set.
	 */
	protected void fillVideo(final Item video,View s_video) {
		 if (s_video != null &&      video!=null) {
			 ImageView      image = (ImageView)s_video.findViewById(R.id.event_video_img);
			 ImageView      picto = (ImageView)s_video.findViewById(R.id.event_video_picto);
	         TextView text = (TextView)s_video.findViewById(R.id.event_video_text);
	         image.setBackgroundColor(FranceMasterApplication.getContext().getResources().getColor(R.color.black));
			 PicassoImageLoader.INSTANCE.load(image.getContext(), video.urlThumbnail, image);
			 PicassoImageLoader.INSTANCE.load(image.getContext(), video.urlPicto, picto);

	         text.setText(video.title);
	         
	         s_video.setOnClickListener(new View.OnClickListener()
             {
                 public void onClick(View view) {
                	 itemListener.onItemClicked(video);
                 }
             });
        }
    }


	// Replaces the content only when the first item or the size differs
	public void update(List<Item> newItems) {
		
		// An empty list is filled and the view is notified of the change.
		if(items!=null && items.size() == 0 && newItems!=null)
		{
			// This branch also runs when newItems is empty, notifying the view for a list that is
			// still empty.
			items.clear();
			items.addAll(newItems);
			notifyDataSetChanged();
			Log.d("AbstractItemAdapter","New items size : "+items.size());
			return;
		}
		 
        Log.d("AbstractItemAdapter","Current dataSource size:"+(items!=null?items.size():0));
        Log.d("AbstractItemAdapter","Current newItems size:"+(newItems!=null?newItems.size():0));
		
		boolean reload = false;
		// A null list, or a null or empty newItems, leaves the content as it is, so this method
		// never clears a non-empty list.
		if(items!=null && newItems!=null && newItems.size()>0)
		{
			Item i1 = items.get(0);
			Item i2 = newItems.get(0);
			
			// Example: current A,B,C and new A,B,C,D share the first id but differ in size, so the
			// list reloads. A,X,C against A,B,C matches on both checks and is not applied.
			if(i1.idItem!=i2.idItem) reload =true;
			
			if(items.size() != newItems.size()) reload = true;
			
			if(reload)
			{
				// Clearing and refilling keeps the same list object, so the list passed to the
				// constructor now holds the new contents.
				items.clear();
				items.addAll(newItems);
				notifyDataSetChanged();
				Log.d("AbstractItemAdapter","New items size : "+items.size());
				return;
			}
		}
		Log.d("AbstractItemAdapter","Nothing to update");
			
	}

}
