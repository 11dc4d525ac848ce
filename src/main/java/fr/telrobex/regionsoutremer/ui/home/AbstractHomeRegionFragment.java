/*
 * Base fragment for a region's home screen. It fetches a newscast, live info, weather and a live
 * stream from the ObjectStore singleton, stores each result in a protected field and passes it to
 * a hook that subclasses override to render it. Click handlers for the newscast, live, weather and
 * single newscasts first check connectivity. When online they open a HomeActivity screen or
 * VideoPlayerActivity; otherwise they ask the host activity to show the connection status. The
 * inherited region field must be set before any request method runs, since each one reads
 * region.idRegion.
 */
package fr.telrobex.regionsoutremer.ui.home;

import android.util.Log;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import fr.telrobex.regionsoutremer.FranceMasterApplication;
import fr.telrobex.regionsoutremer.backend.ObjectStore;
import fr.telrobex.regionsoutremer.backend.callback.LiveCallback;
import fr.telrobex.regionsoutremer.backend.callback.LiveInfoCallback;
import fr.telrobex.regionsoutremer.backend.callback.MeteoHomeCallback;
import fr.telrobex.regionsoutremer.backend.callback.NewscastCallback;
import fr.telrobex.regionsoutremer.backend.model.ActuQuestion;
import fr.telrobex.regionsoutremer.backend.model.ListItem;
import fr.telrobex.regionsoutremer.backend.model.Live;
import fr.telrobex.regionsoutremer.backend.model.LiveInfo;
import fr.telrobex.regionsoutremer.backend.model.MeteoHome;
import fr.telrobex.regionsoutremer.backend.model.Newscast;
import fr.telrobex.regionsoutremer.backend.model.NewscastCategory;
import fr.telrobex.regionsoutremer.backend.model.Region;
import fr.telrobex.regionsoutremer.backend.model.Tag;
import fr.telrobex.regionsoutremer.ui.FTVActivity;
import fr.telrobex.regionsoutremer.ui.utils.endless.ItemEndlessListView;
import fr.telrobex.regionsoutremer.ui.utils.listeners.OnLiveClickedListener;
import fr.telrobex.regionsoutremer.ui.utils.listeners.OnMeteoClickedListener;
import fr.telrobex.regionsoutremer.ui.utils.listeners.OnNewscastClickedListener;
import fr.telrobex.regionsoutremer.ui.video.VideoPlayerActivity;

import java.util.ArrayList;

public abstract class AbstractHomeRegionFragment extends AbstractItemFragment implements OnLiveClickedListener,OnMeteoClickedListener,OnNewscastClickedListener {
	
	/**
	 * Class.toString puts "class " before the full class name. The result is the log tag and,
	 * joined with ":" and the region id, the key that every ObjectStore request below is sent
	 * under.
	 */
	private static final String TAG = AbstractHomeRegionFragment.class.toString();
	
	protected Live live;
	/**
	 * newscast and liveInfo keep the last non-null result and are cleared on error; meteoHome is
	 * overwritten by every weather result, including null.
	 */
	protected Newscast newscast;
	protected LiveInfo liveInfo;
	protected MeteoHome meteoHome;
	
	/**
	 * Subclasses assign these from their layouts; every visibility method below checks for null,
	 * so they may stay unset.
	 */
	protected View viewNoFeed;
	protected ItemEndlessListView listView;
    protected View loader;
    protected SwipeRefreshLayout refresher;
    
    protected AbstractItemAdapter adapter;
	

	protected void requestLastNewscast() {
		
		ObjectStore.getInstance().getNewscast(TAG+":"+this.region.idRegion, region, new NewscastCallback() {
			
			@Override
			public void onReceivedNewscast(Newscast newscast, ArrayList<NewscastCategory> categ, Region region) {
				// A null newscast on success is ignored: the previous value stays and the hook is
				// not called. Only the error path passes null to receiveNewscast, so
				// implementations must accept null.
				if(newscast!=null)
				{
					AbstractHomeRegionFragment.this.newscast = newscast;
					receiveNewscast(newscast);
				}
			}

			@Override
			public void onError() {
				newscast = null;
				receiveNewscast(null);
			}

		});
	}
	
	protected abstract void receiveNewscast(final Newscast n);

	
	protected void requestLiveInfos() {
		Log.d(TAG,"requestLiveInfos");
		
		ObjectStore.getInstance().getLiveInfos(TAG+":"+this.region.idRegion, region, new LiveInfoCallback() {
			
			@Override
			public void onReceivedLiveInfo(LiveInfo newLiveInfo, Region r) {
				// As with the newscast, a null success result changes nothing; only onError clears
				// the field and sends null to the hook.
				if(newLiveInfo!=null)
				{
					liveInfo = newLiveInfo;
					receiveLiveInfos(newLiveInfo);
				}
			}
			
			@Override
			public void onError() {
				Log.e(TAG,"requestLiveInfos - error");
				liveInfo = null;
				receiveLiveInfos(null);
			}
			
		});
	}
	
	protected void receiveLiveInfos(LiveInfo li) {}
	
	
	protected void requestMeteoInfos() {
		
		ObjectStore.getInstance().getMeteoHome(TAG+":"+this.region.idRegion, region, new MeteoHomeCallback() {
			
			@Override
			public void onReceivedMeteoHome(final MeteoHome meteoHomeValue, Region r) {
				// Unlike the other requests, a null result is still stored and forwarded, so
				// receiveMeteoHome gets null when the log reports that no update was needed.
				if(meteoHomeValue!=null)
				{
					Log.d(TAG+":"+r.idRegion,"Updated meteo : "+meteoHomeValue.ville);
				}
				else
				{
					Log.d(TAG+":"+r.idRegion,"No Need to update meteo");
				}
				
				meteoHome = meteoHomeValue;
				receiveMeteoHome(meteoHome);
			}
			
			@Override
			public void onError() {
				Log.e(TAG+":"+region.idRegion,"Error getting meteo");
				meteoHome = null;
				// A failure calls requestMeteoInfos again at once, with no count or delay, so the
				// hook is not called on error and requests repeat until a result arrives.
				requestMeteoInfos();
			}
		});
	}
	
	protected void receiveMeteoHome(MeteoHome m) {}
	
	
	protected void requestLive() {
		Log.d(TAG,"requestLive");
		
		ObjectStore.getInstance().getLive(TAG+":"+this.region.idRegion, region, "", new LiveCallback() {
			
			@Override
			public void onReceivedLive(Live l, Region r) {
				// Every live result, null included, goes to receiveLive; errors are only logged
				// and the hook is not called.
				receiveLive(l);
			}
			
			@Override
			public void onError() {
				Log.e(TAG+":"+region.idRegion,"on error live");
			}
		});
	}
	
	
	protected void receiveLive(Live l) {}
	
	
	@Override
	public void OnJTClicked() {
		
		// Each click handler acts only when online. Otherwise it shows the connection status on
		// the host, which is cast to FTVActivity and so must be one; isAdded guards against a
		// detached fragment with no activity.
		if(FranceMasterApplication.checkConnectionStatus())
		{
			// Only a HomeActivity host can open the newscast screen; on other hosts the click does
			// nothing when online.
			if(getActivity() instanceof HomeActivity) {
				((HomeActivity)getActivity()).displayNewsCast();
			}
		}
		else
		{
			if(isAdded())
				((FTVActivity)getActivity()).showConnectionStatus();
		}
	}
	
	
	@Override
	public void onLiveClicked(final Live live) {
	
		if(FranceMasterApplication.checkConnectionStatus())
		{
			// A live with a null or empty URL does nothing: audio keeps playing and no player
			// opens. When a URL exists, audio is paused before the player starts.
			if (live.videoUrl!=null && !live.videoUrl.isEmpty()) {
				FTVActivity.Companion.pauseAudioService();

				VideoPlayerActivity.Companion.showForDirect(getActivity(), live.videoUrl, live.idSiVideo);
			}
		}
		else
		{
			if(isAdded())
				((FTVActivity)getActivity()).showConnectionStatus();
		}
	}

	
	@Override
	public void onMeteoClicked() {
	
		if(FranceMasterApplication.checkConnectionStatus())
		{
			if(getActivity() instanceof HomeActivity) {
				((HomeActivity)getActivity()).showMeteo();
			}
		}
		else
		{
			if(isAdded())
				((FTVActivity)getActivity()).showConnectionStatus();
		}
	}

	@Override
	public void onNewscastClicked(Newscast newscast) {

		if(FranceMasterApplication.checkConnectionStatus())
		{
			// Audio is paused only under HomeActivity, but the player opens on any host.
			if (getActivity() instanceof HomeActivity) {
				FTVActivity.Companion.pauseAudioService();
			}

			VideoPlayerActivity.Companion.show(getActivity(), newscast.urlVideo, newscast.idSiVideo, newscast.uiLevel1, newscast.uiLevel2, newscast.uiLevel3, newscast.uiLevel4, newscast.uiLevel5, newscast.videoName);
		}
		else
		{
			if(isAdded())
				((FTVActivity)getActivity()).showConnectionStatus();
		}
	}

	/**
	 * Left empty: home fragments fill their list from the request methods above, not through this
	 * paging load.
	 */
	@Override
	protected void load(Tag tag, Region region, ListItem lastItem,
			ActuQuestion quest) {
		
	}

	@Override
	protected void startItemLoader() {
		if(loader!=null)
			loader.setVisibility(View.VISIBLE);
	}

	@Override
	protected void stopItemLoader() {
		if(loader!=null)
			loader.setVisibility(View.GONE);
	}
	
	@Override
	protected void displayFeed() {
		if(viewNoFeed!=null)
			viewNoFeed.setVisibility(View.GONE);
		
		if(listView!=null)
			listView.setVisibility(View.VISIBLE);
	}

	@Override
	protected void displayNoFeed() {
		if(viewNoFeed!=null)
			viewNoFeed.setVisibility(View.VISIBLE);
		
		if(listView!=null)
			listView.setVisibility(View.GONE);
	}

}
