/*
 * Shows a region's weather by city above an endless list of articles, by overriding the base item
 * fragment's hooks. load fetches the city forecasts from ObjectStore on first use and keeps them
 * in meteoVilles. loadArticles then picks a list adapter from the device form. On a tablet in
 * landscape the cities go to a ViewPager with left and right arrows and the list holds only
 * articles. On a tablet in portrait or a phone the cities go into the list adapter. Once an
 * adapter exists, later loads only append items.
 */
package fr.telrobex.regionsoutremer.ui.meteo;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;

import androidx.viewpager.widget.ViewPager;

import fr.telrobex.regionsoutremer.FranceMasterApplication;
import fr.telrobex.regionsoutremer.R;
import fr.telrobex.regionsoutremer.backend.ObjectStore;
import fr.telrobex.regionsoutremer.backend.callback.MeteoCallback;
import fr.telrobex.regionsoutremer.backend.model.ActuQuestion;
import fr.telrobex.regionsoutremer.backend.model.Item;
import fr.telrobex.regionsoutremer.backend.model.ListItem;
import fr.telrobex.regionsoutremer.backend.model.MeteoVille;
import fr.telrobex.regionsoutremer.backend.model.Region;
import fr.telrobex.regionsoutremer.backend.model.Tag;
import fr.telrobex.regionsoutremer.ui.home.AbstractItemFragment;
import fr.telrobex.regionsoutremer.ui.home.HomeActivity;
import fr.telrobex.regionsoutremer.ui.meteo.large.landscape.MeteoLargeLandscapeAdapter;
import fr.telrobex.regionsoutremer.ui.meteo.large.portrait.MeteoLargePortraitAdapter;
import fr.telrobex.regionsoutremer.ui.meteo.normal.MeteoNormalAdapter;
import fr.telrobex.regionsoutremer.ui.utils.endless.ItemEndlessListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment used to display the weather of a region's cities along with a list of articles.
 */
public class MeteoFragment extends AbstractItemFragment
{
	/**
	 * Root of the inflated layout; set in createView and nulled in onDestroyView, so the forecast
	 * callback can drop replies that arrive after the view is gone.
	 */
	ViewGroup view;
	// ui
	private View viewNoFeed;
	private ItemEndlessListView lvItems;

	/**
	 * City forecasts cached across loads; null until the first successful reply, which decides
	 * whether load sends a request or goes straight to loadArticles.
	 */
	private List<MeteoVille> meteoVilles;

	/**
	 * Only the region id and the tag name go into the arguments, so both region and tag must be
	 * non-null here.
	 */
	public static MeteoFragment newInstance(Region region, Tag tag)
	{
		MeteoFragment fragment = new MeteoFragment();
		Bundle args = new Bundle();
		args.putString("region", region.idRegion);
		args.putString("tag", tag.name);

		fragment.setArguments(args);
		return fragment;
	}


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		((HomeActivity) getActivity()).setActionBarTitle(getResources().getString(R.string.meteo_screen_title), true);
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	protected void startItemLoader()
	{
		// Until loadArticles has set an adapter there is nothing to page through, so the call is
		// only logged.
		if (lvItems.getAdapter() != null)
			lvItems.startLoading();
		else
			Log.d("MeteoFragment", "No adapter for item listview");
	}

	@Override
	protected void stopItemLoader()
	{
		if (lvItems.getAdapter() != null)
			lvItems.stopLoading();
		else
			Log.d("MeteoFragment", "No adapter for item listview");
	}

	@Override
	protected void displayFeed()
	{
		viewNoFeed.setVisibility(View.GONE);
		lvItems.setVisibility(View.VISIBLE);
	}

	/**
	 * viewNoFeed and lvItems are null until createView runs; calling this earlier throws the
	 * declared NullPointerException, which load catches.
	 */
	@Override
	protected void displayNoFeed() throws NullPointerException
	{
		viewNoFeed.setVisibility(View.VISIBLE);
		lvItems.setVisibility(View.GONE);
	}

	@Override
	protected ViewGroup createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		view = (ViewGroup) inflater.inflate(R.layout.meteo_frame, container, false);

		// Retrieves views
		viewNoFeed = view.findViewById(R.id.meteo_error);
		lvItems = (ItemEndlessListView) view.findViewById(R.id.meteo_list);

		// The layout's loader view is hidden but keeps its space, as INVISIBLE rather than GONE.
		View separator = view.findViewById(R.id.meteo_loader);
		separator.setVisibility(View.INVISIBLE);

		// Starts in the feed state, so the list is visible before any data arrives.
		displayFeed();

		return view;

	}

	@Override
	public void onDestroyView()
	{
		view = null;
		super.onDestroyView();
	}

	@Override
	protected void load(Tag tag, Region region, final ListItem item, ActuQuestion actualSubject)
	{


		// A null listItem means nothing to show, which switches to the no-feed view.
		if (listItem != null)
		{
			// The loader started here is stopped at once when cities are cached, otherwise in the
			// forecast callback.
			startLoader();
			displayFeed();
			final Item itemMEA = listItem.itemMEA;
			final ArrayList<Item> items = listItem.items;

			lvItems.setVerticalScrollBarEnabled(false);

			// Enable endless scroll (loading more)
			lvItems.setListener(this);

			// Cities are requested only while the cache is empty; later loads reuse meteoVilles
			// and show the articles at once.
			if (meteoVilles == null)
			{
				// GET météo villes
				requestMeteoVilles(itemMEA, items);
			}
			else
			{
				loadArticles(itemMEA, items);
				stopLoader();
			}
		}
		else
		{
			// If the views do not exist yet the exception is only logged, and the screen is left
			// as it is.
			try
			{
				Log.d("MeteoFragment:load", "Display no feed no items");
				displayNoFeed();
			} catch (NullPointerException e)
			{
			  Log.d("MeteoFragment:load", e.toString());
			}
		}

	}

	private void loadArticles(final Item itemMEA, final List<Item> items)
	{
		// The adapter is chosen once; after that, new pages of items are appended through
		// addNewData.
		if (lvItems.getAdapter() == null)
		{
			if (FranceMasterApplication.isTablet())
			{
				if (FranceMasterApplication.isLandscape())
				{
					final ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.meteo_viewpager);
					final ImageButton leftButton = (ImageButton) rootView.findViewById(R.id.meteo_left_button);
					final ImageButton rightButton = (ImageButton) rootView.findViewById(R.id.meteo_right_button);
					// Arrows appear only for two or more cities; updateLeftRightButton in
					// setupPager then hides the one pointing past the current end.
					if (meteoVilles != null && meteoVilles.size() > 1)
					{
						leftButton.setVisibility(View.VISIBLE);
						rightButton.setVisibility(View.VISIBLE);
					}
					else
					{
						leftButton.setVisibility(View.GONE);
						rightButton.setVisibility(View.GONE);
					}
					setupPager(viewPager, leftButton, rightButton);
					// In landscape the cities live in the pager, so the list adapter receives only
					// the articles.
					lvItems.setAdapter(new MeteoLargeLandscapeAdapter(itemMEA, items, this));
				}
				else
				{
					lvItems.setAdapter(new MeteoLargePortraitAdapter(meteoVilles, itemMEA, items, this));
				}
			}
			else
			{
				final MeteoNormalAdapter adapter = new MeteoNormalAdapter(meteoVilles, itemMEA, items, this);
				lvItems.setAdapter(adapter);
				// On phones, row taps are passed to the adapter, which works out what the position
				// means.
				lvItems.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long id)
					{
						adapter.onItemClick(position);
					}
				});


			}
		}
		else
		{
			lvItems.addNewData(items);
		}

	}

	private void setupPager(final ViewPager viewPager, final ImageButton leftButton, final ImageButton rightButton)
	{
		leftButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Clamped at 0, so the left arrow never moves before the first city.
				viewPager.setCurrentItem(Math.max(0, viewPager.getCurrentItem() - 1), true);
				updateLeftRightButton(viewPager, leftButton, rightButton);
			}
		});
		rightButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Clamped at the last index: with 3 cities, page 2 plus 1 gives 3, which clamps to
				// 2.
				viewPager.setCurrentItem(Math.min(meteoVilles.size() - 1, viewPager.getCurrentItem() + 1), true);
				updateLeftRightButton(viewPager, leftButton, rightButton);
			}
		});
		// Swiping changes the page too, so arrow visibility is refreshed whenever a page is
		// selected, not only on arrow clicks.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{

			}

			@Override
			public void onPageSelected(int position)
			{
				updateLeftRightButton(viewPager, leftButton, rightButton);

			}

			@Override
			public void onPageScrollStateChanged(int state)
			{

			}
		});

		// The pager adapter is set once, so running setupPager again keeps the current page.
		if (viewPager.getAdapter() == null)
		{
			viewPager.setAdapter(new MeteoVillePagerAdapter(getActivity(), meteoVilles));
		}
		updateLeftRightButton(viewPager, leftButton, rightButton);

	}

	private void updateLeftRightButton(final ViewPager viewPager, final ImageButton leftButton, final ImageButton rightButton)
	{
		// Left is hidden on the first page and right on the last; with a single city, index 0 is
		// at least size minus 1 (0), so both arrows are hidden. INVISIBLE keeps their space.
		leftButton.setVisibility(viewPager.getCurrentItem() <= 0 ? View.INVISIBLE : View.VISIBLE);
		rightButton.setVisibility(viewPager.getCurrentItem() >= meteoVilles.size() - 1 ? View.INVISIBLE : View.VISIBLE);
	}

	private void requestMeteoVilles(final Item itemMEA, final List<Item> items)
	{
		ObjectStore.getInstance().getMeteo(region, new MeteoCallback()
		{
			@Override
			public void onReceivedMeteo(ArrayList<MeteoVille> object, Region region)
			{
				// A reply after onDestroyView is ignored and the cache stays empty, so the next
				// load requests again.
				if (view != null)
				{
					meteoVilles = object;
					loadArticles(itemMEA, items);
					stopLoader();
				}
			}

			@Override
			public void onError()
			{
				// On error the cities stay null and no adapter is set, so a later load sends the
				// request again.
				stopLoader();
			}
		});
	}
}
