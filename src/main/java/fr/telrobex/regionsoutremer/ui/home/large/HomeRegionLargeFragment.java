/*
 * Builds a two-column article screen: a featured item with some articles in the left endless list,
 * and the other articles, plus weather, live and newscast panels when the tag is home, in the
 * right one. The split depends on orientation. For a null or "home" tag, a HomeTask fetches
 * everything and onHomeLoaded fills the shared itemsLeft/itemsRight lists. Otherwise the base
 * class path is used and the load override receives a ListItem, which loadArticles splits. When a
 * list reaches its end, onListEnded starts a LoadArticlesTasks call numbered by dataOccurs, and
 * refresh resets that counter to 1. Each page received is appended to the shared lists, and both
 * adapters are notified.
 */
package fr.telrobex.regionsoutremer.ui.home.large;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.appcompat.app.AppCompatActivity;

import fr.telrobex.regionsoutremer.FranceMasterApplication;
import fr.telrobex.regionsoutremer.R;
import fr.telrobex.regionsoutremer.backend.model.ActuQuestion;
import fr.telrobex.regionsoutremer.backend.model.Item;
import fr.telrobex.regionsoutremer.backend.model.ListItem;
import fr.telrobex.regionsoutremer.backend.model.Live;
import fr.telrobex.regionsoutremer.backend.model.LiveInfo;
import fr.telrobex.regionsoutremer.backend.model.MeteoHome;
import fr.telrobex.regionsoutremer.backend.model.Newscast;
import fr.telrobex.regionsoutremer.backend.model.Region;
import fr.telrobex.regionsoutremer.backend.model.Tag;
import fr.telrobex.regionsoutremer.backend.tasks.HomeTask;
import fr.telrobex.regionsoutremer.backend.tasks.LoadArticlesTasks;
import fr.telrobex.regionsoutremer.ui.FTVRegionFragment;
import fr.telrobex.regionsoutremer.ui.home.AbstractHomeRegionFragment;
import fr.telrobex.regionsoutremer.ui.home.large.landscape.ItemRightLandscapeAdapter;
import fr.telrobex.regionsoutremer.ui.home.large.portrait.ItemRightPortraitAdapter;
import fr.telrobex.regionsoutremer.ui.home.normal.HomeItemAdapter;
import fr.telrobex.regionsoutremer.ui.newsfeed.large.landscape.MultiColumnNewsFeedAdapter;
import fr.telrobex.regionsoutremer.ui.newsfeed.large.portrait.NewsFeedAdapter;
import fr.telrobex.regionsoutremer.ui.utils.endless.ItemEndlessListView;

import java.util.ArrayList;
import java.util.List;

public class HomeRegionLargeFragment extends AbstractHomeRegionFragment implements HomeTask.HomeTaskCallBack, LoadArticlesTasks.LoadArticlesTasksCallBack {
	
	/**
	 * Used as the prefix of log tags, usually followed by the region id.
	 */
	private static final String TAG = "HomeRegionLargeFragment";
	
	private ItemEndlessListView lvArticlesLeft;
	private ItemEndlessListView lvArticlesRight;
	private View viewNoFeed;
	/**
	 * Shared with the adapters built in onHomeLoaded and grown by addArticlestToLists on every
	 * page received; cleared only when a new home result arrives.
	 */
	private final List<Item> itemsRight = new ArrayList<Item>();
	private final List<Item> itemsLeft = new ArrayList<Item>();
	
	/**
	 * Puts region and tag into the fragment arguments, so the framework can restore them if it
	 * recreates the fragment.
	 */
	public static HomeRegionLargeFragment newInstance(String region, String tag) {
		HomeRegionLargeFragment f = new HomeRegionLargeFragment();
		Bundle b = new Bundle();
		b.putString("region", region);
		b.putString("tag", tag);
		f.setArguments(b);
		return f;
	}
	
	@Override
	protected ViewGroup createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The no-feed view starts hidden because displayFeed runs once the three views are found.
		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.home_region, container, false);
		lvArticlesLeft = (ItemEndlessListView) view.findViewById(R.id.home_region_list_left);
		lvArticlesRight = (ItemEndlessListView) view.findViewById(R.id.home_region_list_right);		
		viewNoFeed = view.findViewById(R.id.home_no_feed);
		displayFeed();
		return view;
	}
	
	@Override
	protected void requestDatas() {
		// Home management
		if(tag == null || tag.name.equals("home")) {
			// Results come back through onHomeLoaded or onHomeError, and progress through
			// onHomeTaskStarted and onHomeTaskFinished.
			new HomeTask(region, this).execute();
		} else {
			// Update the action bar title
			if(getActivity() != null) {
				((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(tag.name);
			}
			// Non-home tags are loaded by the base class after the action bar title is set to the
			// tag name.
			super.requestDatas();
		}
	}
	
	
	@Override
	protected void load(Tag tag, Region region, final ListItem listItem, ActuQuestion actuQuestion) {
		if(listItem != null) {
			startLoader();
			
			Item itemMea = null;
			List<Item> items = null;
			
			// If no itemMEA is provided, we take the first item from items list to be bigger
			if(listItem.itemMEA == null && listItem.items.size() > 0) {
				// Promotes the first item to featured and copies the rest, so it is not shown
				// twice. With three items and no itemMEA, item 0 becomes featured and items 1 and
				// 2 are listed.
				itemMea = listItem.items.get(0);
				items = new ArrayList<Item>();
				for(int i = 1; i < listItem.items.size(); i++) {
					items.add(listItem.items.get(i));
				}
			} else {
				itemMea = listItem.itemMEA;
				items = listItem.items;
			}
			
			// A null itemMea means either no itemMEA and an empty list, or an explicit null, so
			// the no-feed view is shown instead.
			if(itemMea != null) {
				displayFeed();
				
				lvArticlesLeft.setVerticalScrollBarEnabled(false);
				lvArticlesRight.setVerticalScrollBarEnabled(false);
				
				loadArticles(itemMea, items, actuQuestion);
				
				// Clearing isNewTag means later pages of the same tag are appended instead of
				// rebuilding the adapters.
				isNewTag = false;
				stopLoader();
			} else {
				stopLoader();
				try {
					displayNoFeed();
				} catch (NullPointerException e) {
					// The exception is only logged, with the region id in the tag.
					Log.d(TAG + "-load:" + region.idRegion, e.toString());
				}
			}
		} else {
			try {
				displayNoFeed();
			} catch (NullPointerException e) {
				Log.d(TAG + "-load:" + region.idRegion, e.toString());
			}
		}
	}
	
	/**
	 * Splits items into two lists and either builds new adapters or appends to the current ones.
	 * On the first occurrence it also requests live or newscast data, and weather. Items gathered
	 * in listRight go to the left list view and those in listLeft to the right one.
	 */
	private void loadArticles(Item itemMea, List<Item> items, ActuQuestion actuQuestion) {
		Log.d(TAG + "-loadArticles:" + region.idRegion, "Items size : " + items.size());
		
		boolean isAdapterRebuild = false;
		
		final List<Item> listLeft = new ArrayList<Item>();
		final List<Item> listRight = new ArrayList<Item>();
		
		boolean landscape = FranceMasterApplication.isLandscape();
		
		// Create list for left and right lists
		int index = 0;
		if (landscape) {
			int rightIndex = 0;
			// Landscape takes items in blocks of five: three go to listLeft, then two to
			// listRight. With seven items, listLeft gets 0, 1, 2, 5 and 6, and listRight gets 3
			// and 4.
			while (index < items.size()) {
				for (int j = rightIndex; j < rightIndex + 3; j++) {
					if (j < items.size()) {
						listLeft.add(items.get(j));
					}
				}

				for (int j = rightIndex + 3; j < rightIndex + 5; j++) {
					if (j < items.size()) {
						listRight.add(items.get(j));
					}
				}

				index += 5;
				rightIndex += 5;
			}

			// The flag is set only when the right list already holds a landscape adapter, so
			// existing content can be extended in place.
			if (lvArticlesRight.getAdapter() instanceof ItemRightLandscapeAdapter ||
					lvArticlesRight.getAdapter() instanceof MultiColumnNewsFeedAdapter) {
				isAdapterRebuild = true;
			}
			
			// Adapters are rebuilt when none exists, when the current one belongs to the other
			// orientation, or when the tag changed. Otherwise the new items are appended.
			if (lvArticlesRight.getAdapter() == null || !isAdapterRebuild || isNewTag) {
				final ItemLeftAdapter adapter = new ItemLeftAdapter(itemMea, listRight, this);
				lvArticlesLeft.setAdapter(adapter);
				lvArticlesLeft.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						adapter.onItemClick(position);
					}
				});
				
				// Only the home tag gets the adapter carrying the region panels; other tags get a
				// plain multi-column news feed.
				if(tag.name.equals("home")) {
					lvArticlesRight.setAdapter(new ItemRightLandscapeAdapter(region, listLeft, actuQuestion, this, this, this, this, this));
				} else {
					lvArticlesRight.setAdapter(new MultiColumnNewsFeedAdapter(listLeft, this));
				}
				
				lvArticlesLeft.setListener(this);
				lvArticlesRight.setListener(this);
			} else {
				lvArticlesLeft.addNewData(listRight);
				lvArticlesRight.addNewData(listLeft);
			}

		} else {
			int leftIndex = 0;
			// Portrait takes items in blocks of three: two go to listRight and the third to
			// listLeft. With five items, listRight gets 0, 1, 3 and 4, and listLeft gets 2.
			while (index < items.size()) {
				for (int j = leftIndex; j < leftIndex + 2; j++) {
					if (j < items.size()) {
						listRight.add(items.get(j));
					}
				}

				if (index + 2 < items.size()) {
					listLeft.add(items.get(index + 2));
				}

				index += 3;
				leftIndex += 3;
			}

			// Same check as in landscape, but against the portrait adapter types.
			if (lvArticlesRight.getAdapter() instanceof ItemRightPortraitAdapter ||
					lvArticlesRight.getAdapter() instanceof NewsFeedAdapter) {
				isAdapterRebuild = true;
			}
			
			if (lvArticlesRight.getAdapter() == null || !isAdapterRebuild || isNewTag) {
				final ItemLeftAdapter adapter = new ItemLeftAdapter(itemMea, listRight, this);
				lvArticlesLeft.setAdapter(adapter);
				lvArticlesLeft.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						adapter.onItemClick(position);
					}
				});
				
				if(tag.name.equals("home")) {
					lvArticlesRight.setAdapter(new ItemRightPortraitAdapter(region, listLeft, actuQuestion, this, this, this, this, this));
				} else {
					lvArticlesRight.setAdapter(new NewsFeedAdapter(listLeft, this));
				}
				
				lvArticlesLeft.setListener(this);
				lvArticlesRight.setListener(this);
			} else {
				lvArticlesLeft.addNewData(listRight);
				lvArticlesRight.addNewData(listLeft);
			}
		}
		
		// Request for live and newscast only for the first occurs
		if(dataOccurs == 1) {
			if (!landscape) {
				if(FranceMasterApplication.isLiveEnabled()) {
					requestLive();
					requestLiveInfos();
				} else {
					requestLastNewscast();
				}
			} else {
				// In landscape, live also has to be enabled for this region; otherwise the latest
				// newscast is requested instead.
				if(FranceMasterApplication.isLiveEnabled() && FranceMasterApplication.isLiveEnabledForRegion(region)) {
					requestLive();
					requestLiveInfos();
				} else {
					requestLastNewscast();
				}
			}
			
			requestMeteoInfos();
		}		
	}

	@Override
	protected void displayFeed() {
		// Null checks let this run before createView has found the views.
		if(lvArticlesLeft != null && lvArticlesRight != null) {
			lvArticlesLeft.setVisibility(View.VISIBLE);
			lvArticlesRight.setVisibility(View.VISIBLE);
		}
		if(viewNoFeed != null) {
			viewNoFeed.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void displayNoFeed() {
		if(lvArticlesLeft != null && lvArticlesRight != null) {
			lvArticlesLeft.setVisibility(View.GONE);
			lvArticlesRight.setVisibility(View.GONE);
		}
		if(viewNoFeed != null) {
			viewNoFeed.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void startItemLoader() {
		if(lvArticlesLeft != null && lvArticlesRight != null) {
			lvArticlesLeft.startLoading();
			lvArticlesRight.startLoading();
		}
		// The loader is hidden here as well as in stopItemLoader; the lists show their own loading
		// state instead.
		if(viewNoFeed != null && loader != null) {
			loader.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void stopItemLoader() {
		if(lvArticlesLeft != null && lvArticlesRight != null) {
			lvArticlesLeft.stopLoading();
			lvArticlesRight.stopLoading();
		}
		if(viewNoFeed != null && loader != null) {
			loader.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void receiveNewscast(final Newscast newscast) {
		// The newscast goes only to a right adapter of type AbstractItemRightAdapter. Otherwise,
		// or when it is null, it is just logged.
		if(lvArticlesRight != null && lvArticlesRight.getAdapter() != null && lvArticlesRight.getAdapter() instanceof AbstractItemRightAdapter) {
			if(newscast != null) {
				((AbstractItemRightAdapter) lvArticlesRight.getAdapter()).updateNewscast(newscast);
			} else {
				Log.d(TAG + "-receiveNewscast:" + region.idRegion, "Cannot udpate with an empty newscast");
			}
		} else {
			Log.d(TAG + "-receiveNewscast:" + region.idRegion, "adapter not found");
		}
	}
	
	@Override
	public void onHomeTaskStarted() {
		// The in-list spinner is shown only when no articles are held yet, so a refresh keeps the
		// current content visible.
		if(articles == null || articles.isEmpty()) {
			startItemLoader();
		}
	}
	
	@Override
	public void onHomeTaskFinished() {
		stopItemLoader();
		stopLoader();
	}
	
	@Override
	public void refresh(FTVRegionFragment.RefreshListener listener) {
		// Without a region nothing happens, and the listener is neither stored nor told that a
		// refresh started.
		if(region != null) {
			this.refreshListener = listener;
			dataOccurs = 1;
			requestDatas();
			if(refreshListener != null) {
				refreshListener.onRefreshStarted();
			}
		}
	}
	
	/*
	 * When the list is ended, it's time to request for new data
	 */
	@Override
	public void onListEnded() {
		// Post-increment: the task gets the value before the increment. After a refresh, the first
		// end of list sends occurs 1 and leaves dataOccurs at 2. Requests stop once occurs passes
		// 4 or isMaxOccursAcheived is set, but the counter keeps rising.
		int occurs = dataOccurs++;
		if(occurs <= 4 && !isMaxOccursAcheived) {
			Log.d(TAG + ":" + region.idRegion, "Load data for occurs " + occurs);
			new LoadArticlesTasks(region, occurs, this).execute();
		}
	}

	/**
	 * Appends to the shared lists. Each call sends its first three items (landscape) or first
	 * seven (portrait) to itemsLeft and the rest to itemsRight. Ten items in landscape give three
	 * left and seven right.
	 */
	private void addArticlestToLists(List<Item> items) {
		int size = items.size();
		
		// Create list for left and right lists
		if (FranceMasterApplication.isLandscape()) {
			for (int i = 0; i < size; i++) {
				if (i < 3) {
					itemsLeft.add(items.get(i));
				} else {
					itemsRight.add(items.get(i));
				}
			}
			
		} else {
			for (int i = 0; i < size; i++) {
				if (i < 7) {
					itemsLeft.add(items.get(i));
				} else {
					itemsRight.add(items.get(i));
				}
			}
		}
	}
	
	/**************************************************/
	/****** HomeTaskCallBack callbacks ************/
	/**************************************************/
	
	@Override
	public void onHomeLoaded(Item articleMEA, ListItem articles,
			ActuQuestion actuQuestion, MeteoHome meteoHome, Live live,
			LiveInfo liveInfo) {
		Log.d(TAG, "onHomeLoaded");

		// Both the list and the featured item are needed; otherwise no adapter is built, but the
		// refresh listener is still told it finished.
		if(articles != null && articleMEA != null) {
			this.articles = articles.items;
			this.articleMea = articleMEA;
			this.live = live;
			this.liveInfo = liveInfo;
			this.actuQuestion = actuQuestion;
			this.meteoHome = meteoHome;
			
			requestLastNewscast();
			
			// Remove the MEA item from list
			final List<Item> items = new ArrayList<Item>(this.articles);
			// Removes the first element equal to the featured item from a copy, so the stored
			// articles keep it.
			items.remove(this.articleMea);
	
			// Clearing first means a new home result replaces the earlier pages rather than adding
			// to them.
			itemsLeft.clear();
			itemsRight.clear();
			addArticlestToLists(items);
	
			// Create list for left and right lists
			if (FranceMasterApplication.isLandscape()) {
	
				if (lvArticlesLeft != null) {
					final ItemLeftAdapter adapter = new ItemLeftAdapter(
							this.articleMea, itemsLeft, this);
					lvArticlesLeft.setAdapter(adapter);
					lvArticlesLeft.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							adapter.onItemClick(position);
						}
					});
					lvArticlesLeft.setListener(this);
				}

				if (lvArticlesRight != null) {
					if(tag == null || tag.name.equals("home")) {
						ItemRightLandscapeAdapter adapterRight = new ItemRightLandscapeAdapter(region, itemsRight, actuQuestion, this, this, this, this, this);
						// In landscape the panels are filled before the adapter is attached to the
						// list.
						adapterRight.updateMeteoInfo(this.meteoHome);
						adapterRight.updateLive(this.live);
						adapterRight.updateLiveInfo(this.liveInfo);
						lvArticlesRight.setAdapter(adapterRight);
					} else {
						lvArticlesRight.setAdapter(new MultiColumnNewsFeedAdapter(itemsRight, this));
					}
					
					lvArticlesRight.setListener(this);
				}
			} else {
				final ItemLeftAdapter adapter = new ItemLeftAdapter(
						this.articleMea, itemsLeft, this);

				if (lvArticlesLeft != null) {
					lvArticlesLeft.setAdapter(adapter);
					lvArticlesLeft.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							adapter.onItemClick(position);
						}
					});
					lvArticlesLeft.setListener(this);
				}
				
				if (lvArticlesRight != null) {
					if(tag == null || tag.name.equals("home")) {
						ItemRightPortraitAdapter adapterRight = new ItemRightPortraitAdapter(region, itemsRight, actuQuestion, this, this, this, this, this);
						lvArticlesRight.setAdapter(adapterRight);
						// In portrait the panels are filled after the adapter is attached to the
						// list.
						adapterRight.updateMeteoInfo(this.meteoHome);
						adapterRight.updateLive(this.live);
						adapterRight.updateLiveInfo(this.liveInfo);
					} else {
						lvArticlesRight.setAdapter(new NewsFeedAdapter(itemsRight, this));
					}

					lvArticlesRight.setListener(this);
				}
			}
		}
		if(refreshListener != null) {
			refreshListener.onRefreshFinished();
		}
	}

	@Override
	public void onHomeError() {
		Log.e(TAG, "onHomeError");
		// The refresh listener is told it finished even on failure, so a pending refresh indicator
		// can end.
		displayNoFeed();
		if(refreshListener != null) {
			refreshListener.onRefreshFinished();
		}
	}
	
	/**************************************************/
	/****** LoadArticlesTasks callbacks ************/
	/**************************************************/
	
	@Override
	public void onLoadArticlesTaskStarted() {
		// Uses the base class adapter field, cast to HomeItemAdapter, and not the adapters of the
		// two lists here.
		if(adapter != null) {
			((HomeItemAdapter) adapter).enableLoader(true);
		}
	}
	
	@Override
	public void onLoadArticlesTaskFinished() {
		if(adapter != null) {
			((HomeItemAdapter) adapter).enableLoader(false);
		}
	}

	@Override
	public void onLoadArticlesReceived(ListItem items) {
		if(items != null && items.items != null) {
			// New pages go into the same shared lists as the home result; both list adapters are
			// then told to redraw.
			addArticlestToLists(items.items);
			
			if(lvArticlesLeft.getAdapter() != null) {
				lvArticlesLeft.getAdapter().notifyDataSetChanged();
			} 
			
			if(lvArticlesRight.getAdapter() != null) {
				lvArticlesRight.getAdapter().notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onLoadArticlesError() {
	}
	
}
