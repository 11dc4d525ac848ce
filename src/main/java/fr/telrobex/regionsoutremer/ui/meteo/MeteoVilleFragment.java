/*
 * Shows one city's forecast. newInstance stores the parcelable MeteoVille in the arguments and
 * onCreate reads it back. onCreateView sets the city name and fills eight cells, a morning and an
 * afternoon for each of four days, each through setupCell. setupCell fills only the sub-views the
 * cell layout has and only the values that are non-null, and the rest stay as inflated.
 */
package fr.telrobex.regionsoutremer.ui.meteo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import fr.telrobex.regionsoutremer.R;
import fr.telrobex.regionsoutremer.backend.model.MeteoVille;
import fr.telrobex.regionsoutremer.ui.image.PicassoImageLoader;

public class MeteoVilleFragment extends Fragment
{
	private static final String METEO_VILLE_KEY = "METEO_VILLE_KEY";
	private              MeteoVille meteoVille;

	public MeteoVilleFragment()
	{
	}

	public static MeteoVilleFragment newInstance(MeteoVille meteoVille)
	{
		MeteoVilleFragment fragment = new MeteoVilleFragment();
		Bundle args = new Bundle();
		args.putParcelable(METEO_VILLE_KEY, meteoVille);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Reading from the arguments instead of saved state works because the framework restores
		// arguments when it recreates the fragment.
		meteoVille = getArguments().getParcelable(METEO_VILLE_KEY);
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.meteo_ville_fragment, null);

		// City
		final TextView textCity = (TextView) view.findViewById(R.id.meteo_ville_text);
		String ville = meteoVille.nom;
		textCity.setText(ville);

		// The same two labels are reused for every morning and afternoon cell.
		final String morning = getResources().getString(R.string.meteo_morning);
		final String afternoon = getResources().getString(R.string.meteo_afternoon);

		setupCell(view.findViewById(R.id.meteo_cell_today_morning), morning, meteoVille.pictoDayAM, meteoVille.temperatureDayAM, meteoVille.wheaterDayAM);
		setupCell(view.findViewById(R.id.meteo_cell_today_afternoon), afternoon, meteoVille.pictoDay, meteoVille.temperatureDay, meteoVille.wheaterDay);

		setupCell(view.findViewById(R.id.meteo_cell_tomorrow_morning), morning, meteoVille.pictoTomorrowAM, meteoVille.temperatureTomorrowAM, meteoVille.wheaterTomorrowAM);
		setupCell(view.findViewById(R.id.meteo_cell_tomorrow_afternoon), afternoon, meteoVille.pictoTomorrow, meteoVille.temperatureTomorrow, meteoVille.wheaterTomorrow);

		// The J2 and J3 fields fill the third and fourth day rows.
		setupCell(view.findViewById(R.id.meteo_cell_day3_morning), morning, meteoVille.pictoJ2AM, meteoVille.temperatureJ2AM, meteoVille.wheaterJ2AM);
		setupCell(view.findViewById(R.id.meteo_cell_day3_afternoon), afternoon, meteoVille.pictoJ2, meteoVille.temperatureJ2, meteoVille.wheaterJ2);

		setupCell(view.findViewById(R.id.meteo_cell_day4_morning), morning, meteoVille.pictoJ3AM, meteoVille.temperatureJ3AM, meteoVille.wheaterJ3AM);
		setupCell(view.findViewById(R.id.meteo_cell_day4_afternoon), afternoon, meteoVille.pictoJ3, meteoVille.temperatureJ3, meteoVille.wheaterJ3);

		return view;
	}

	/**
	 * Each sub-view lookup is null-checked so cell layouts without one of them still work, and
	 * each null value leaves that sub-view untouched.
	 */
	void setupCell(View view, String postFix, String url, Integer temperature, String weather)
	{
		final ImageView image = (ImageView) view.findViewById(R.id.meteoImageView);
		// Only http or https URLs are loaded; a null or other URL leaves the layout's default
		// image.
		if (image != null && url != null && (URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url)))
		{
			PicassoImageLoader.INSTANCE.load(view.getContext(), url, image);
		}

		final TextView textAmpm = (TextView) view.findViewById(R.id.ampmTextView);
		if (textAmpm != null && postFix != null)
		{
			textAmpm.setText(postFix);
		}

		final TextView textTemperature = (TextView) view.findViewById(R.id.temperatureTextView);
		if (textTemperature != null && temperature != null)
		{
			// The integer is formatted with a Celsius suffix, so 27 gives "27°C".
			textTemperature.setText(String.format("%d°C", temperature));
		}

		final TextView textWeather = (TextView) view.findViewById(R.id.weatherTextView);
		if (textWeather != null && weather != null)
		{
			// Breaks the text on the space closest to its middle
			for (int i = weather.length() / 2, j = weather.length() / 2; i < weather.length(); ++i, --j)
			{
				// The scan moves outward from the middle, checking the right side first in each
				// round, and the first space found becomes a line break. Example "Pluie faible",
				// length 12: positions 6, then 7 and 5 are checked, and the space at 5 gives
				// "Pluie" over "faible".
				if (weather.charAt(i) == ' ')
				{
					weather = new StringBuilder(weather).replace(i, i + 1, "\n").toString();
					break;
				}
				if (j < 0)
				{
					break;
				}
				if (weather.charAt(j) == ' ')
				{
					weather = new StringBuilder(weather).replace(j, j + 1, "\n").toString();
					break;
				}
			}
			// A text with no space is shown unchanged on one line.
			textWeather.setText(weather);
		}

	}
}
