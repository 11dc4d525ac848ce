/*
 * Builds one swipeable page per MeteoVille, showing the town name and eight forecast cells:
 * morning and afternoon for today, tomorrow and two further days. instantiateItem inflates a new
 * page each time, styles the day headings, fills each cell through setupCell, adds the page to the
 * container and returns the page itself as its key. isViewFromObject compares that key by
 * identity, and destroyItem removes it. Because getItemPosition reports every page as gone, a data
 * change rebuilds all pages.
 */
package fr.telrobex.regionsoutremer.ui.meteo;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import fr.telrobex.regionsoutremer.backend.model.MeteoVille;
import fr.telrobex.regionsoutremer.backend.utils.FontUtilsKt;
import fr.telrobex.regionsoutremer.ui.image.PicassoImageLoader;

import java.util.List;

public class MeteoVillePagerAdapter extends PagerAdapter {

    private final Context context;
    /**
     * Held as passed and read by position. It must not be null, because the constructor calls
     * getCount, which calls size on it.
     */
    private final List<MeteoVille> meteos;

    public MeteoVillePagerAdapter(Context context, List<MeteoVille> meteos) {
        this.context = context;
        this.meteos = meteos;
        Log.d("MeteoVillePagerAdapter", "Count " + getCount());
    }

    @Override
    public int getCount() {
        return meteos.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // This identity test works only because instantiateItem returns the inflated page itself
        // as the key object.
        return view == ((View) o);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; the page is attached to the container by addView further
        // down.
        View layout = inflater.inflate(fr.telrobex.regionsoutremer.R.layout.meteo_ville_fragment, null);
        final TextView textView = (TextView)layout.findViewById(fr.telrobex.regionsoutremer.R.id.meteo_ville_text);
        setFonts(layout);

        // Both labels are read again for each page. The morning label goes to the four AM cells
        // and the afternoon label to the other four.
        String morning = context.getResources().getString(fr.telrobex.regionsoutremer.R.string.meteo_morning);
        String afternoon = context.getResources().getString(fr.telrobex.regionsoutremer.R.string.meteo_afternoon);

        MeteoVille meteo = meteos.get(position);
        textView.setText(meteo.nom);
        // Each call pairs one cell with its matching picto, temperature and weather fields: AM
        // fields fill morning cells, plain ones fill afternoon cells, and J2 and J3 feed the third
        // and fourth days.
        setupCell(layout.findViewById(fr.telrobex.regionsoutremer.R.id.meteo_cell_today_morning), morning, meteo.pictoDayAM, meteo.temperatureDayAM, meteo.wheaterDayAM);
        setupCell(layout.findViewById(fr.telrobex.regionsoutremer.R.id.meteo_cell_today_afternoon), afternoon, meteo.pictoDay, meteo.temperatureDay, meteo.wheaterDay);
        setupCell(layout.findViewById(fr.telrobex.regionsoutremer.R.id.meteo_cell_tomorrow_morning), morning, meteo.pictoTomorrowAM, meteo.temperatureTomorrowAM, meteo.wheaterTomorrowAM);
        setupCell(layout.findViewById(fr.telrobex.regionsoutremer.R.id.meteo_cell_tomorrow_afternoon), afternoon, meteo.pictoTomorrow, meteo.temperatureTomorrow, meteo.wheaterTomorrow);
        setupCell(layout.findViewById(fr.telrobex.regionsoutremer.R.id.meteo_cell_day3_morning), morning, meteo.pictoJ2AM, meteo.temperatureJ2AM, meteo.wheaterJ2AM);
        setupCell(layout.findViewById(fr.telrobex.regionsoutremer.R.id.meteo_cell_day3_afternoon), afternoon, meteo.pictoJ2, meteo.temperatureJ2, meteo.wheaterJ2);
        setupCell(layout.findViewById(fr.telrobex.regionsoutremer.R.id.meteo_cell_day4_morning), morning, meteo.pictoJ3AM, meteo.temperatureJ3AM, meteo.wheaterJ3AM);
        setupCell(layout.findViewById(fr.telrobex.regionsoutremer.R.id.meteo_cell_day4_afternoon), afternoon, meteo.pictoJ3, meteo.temperatureJ3, meteo.wheaterJ3);

        // The page must be in the container before it is returned, because destroyItem later
        // removes that same view from it.
        container.addView(layout);

        return layout;
    }

    /**
     * Only the today heading gets the bold face; the three later day headings get the regular one.
     */
    private static void setFonts(View view) {
        Context context = view.getContext();

        TextView today = view.findViewById(fr.telrobex.regionsoutremer.R.id.meteo_ville_today_text);
        TextView tomorrow = view.findViewById(fr.telrobex.regionsoutremer.R.id.meteo_ville_tomorrow_text);
        TextView aftertomorrow = view.findViewById(fr.telrobex.regionsoutremer.R.id.meteo_ville_aftertomorrow_text);
        TextView after3days = view.findViewById(fr.telrobex.regionsoutremer.R.id.meteo_ville_after3days_text);

        today.setTypeface(FontUtilsKt.getBrownBold(context));
        tomorrow.setTypeface(FontUtilsKt.getBrownRegular(context));
        aftertomorrow.setTypeface(FontUtilsKt.getBrownRegular(context));
        after3days.setTypeface(FontUtilsKt.getBrownRegular(context));
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * Each part of a cell is optional: a missing view or a null value leaves that part as
     * inflated. The image loads only for an http or https URL, so a null or relative picto leaves
     * the image view unchanged.
     */
    private static void setupCell(View cell, String ampm, String image, Integer temperature, String weather) {
        ImageView imageView = (ImageView)cell.findViewById(fr.telrobex.regionsoutremer.R.id.meteoImageView);
        if (imageView != null && image != null && (URLUtil.isHttpUrl(image) || URLUtil.isHttpsUrl(image))) {
            PicassoImageLoader.INSTANCE.load(imageView.getContext(), image, imageView);
        }
        TextView textView = (TextView)cell.findViewById(fr.telrobex.regionsoutremer.R.id.ampmTextView);
        if (textView != null && ampm != null)
            textView.setText(ampm);
        textView = (TextView)cell.findViewById(fr.telrobex.regionsoutremer.R.id.temperatureTextView);
        if (textView != null && temperature != null)
            textView.setText(String.format("%d°C", temperature));
        textView = (TextView)cell.findViewById(fr.telrobex.regionsoutremer.R.id.weatherTextView);
        if (textView != null && weather != null) {
            // Break the text onto two lines at the space nearest its middle
            int start = weather.length() / 2;
            int end = weather.length() / 2;
            // start walks right and end walks left from length/2, with the right index tested
            // first in each round. The first space found becomes one newline and the loop stops.
            // With no space, or with an empty string where the loop never runs, the text is set
            // unchanged. For "Ciel voilé" (10 chars) both indexes begin at 5. Round one finds no
            // space. In round two, 6 has none but 4 does, giving "Ciel\nvoilé".
            while (end >= 0 && start < weather.length()) {
                if (weather.charAt(start) == ' ') {
                    weather = weather.substring(0, start) + "\n" + weather.substring(start + 1, weather.length());
                    break;
                } else {
                    start++;
                }
                if (end >= 0) {
                    if (weather.charAt(end) == ' ') {
                        weather = weather.substring(0, end) + "\n" + weather.substring(end + 1, weather.length());
                        break;
                    }
                    else {
                        end--;
                    }
                }
            }
            textView.setText(weather);
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE means no existing page keeps its place, so notifyDataSetChanged destroys
        // every page and re-instantiates it from the current list.
        return POSITION_NONE;
    }

}
