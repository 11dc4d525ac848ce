/*
 * Fills the home header, which has a live block and a weather block. The eight-argument bind
 * chooses what the live block shows: the live stream when live info exists and live is enabled
 * both globally and for the selected region, otherwise the latest newscast, otherwise nothing. The
 * weather block shows the MeteoHome data or is hidden. Click handlers are attached during bind and
 * capture the objects passed in, so a tap reports the objects of the bind that attached it; the
 * Item overload does nothing.
 */
package fr.telrobex.regionsoutremer.ui.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import fr.telrobex.regionsoutremer.FranceMasterApplication;
import fr.telrobex.regionsoutremer.R;
import fr.telrobex.regionsoutremer.backend.model.Item;
import fr.telrobex.regionsoutremer.backend.model.Live;
import fr.telrobex.regionsoutremer.backend.model.LiveInfo;
import fr.telrobex.regionsoutremer.backend.model.MeteoHome;
import fr.telrobex.regionsoutremer.backend.model.Newscast;
import fr.telrobex.regionsoutremer.backend.model.Region;
import fr.telrobex.regionsoutremer.backend.utils.FontUtilsKt;
import fr.telrobex.regionsoutremer.ui.home.PortalViewUtils;
import fr.telrobex.regionsoutremer.ui.image.PicassoImageLoader;
import fr.telrobex.regionsoutremer.ui.utils.ModuleUtils;
import fr.telrobex.regionsoutremer.ui.utils.listeners.OnLiveClickedListener;
import fr.telrobex.regionsoutremer.ui.utils.listeners.OnMeteoClickedListener;
import fr.telrobex.regionsoutremer.ui.utils.listeners.OnNewscastClickedListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class HomeHeaderViewHolder extends AbstractViewHolder {

    private final View frmLive;
    private final View frmWeather;
    private final ImageView imgPortal;
    private final View liveLoader;
    private final TextView txtTitle;
    private final TextView txtSubtitle;
    private final TextView txtDescription;
    private final ImageButton btnPlay;
    private final ImageButton btnJT;
    private final TextView txtCity;
    private final TextView txtTemperature;
    private final TextView txtCelsius;
    private final View weatherLoader;
    private final ImageView imgPicto;

    /**
     * Shared by all instances. Input is a French weekday, day, month name and year, and output is
     * dd/MM/yyyy. SimpleDateFormat keeps mutable state, so these must stay on one thread.
     */
    // EEEE: the host JVM knows no standalone day (c), which in French reads the same
    protected static SimpleDateFormat dateInFormat = new SimpleDateFormat("EEEE dd MMMM yyyy", Locale.FRANCE);
    protected static SimpleDateFormat dateOutFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE);

    /**
     * Every sub-view is searched inside its block, so the layout must contain both home_live and
     * home_weather or the lookups below fail on a null frame.
     */
    public HomeHeaderViewHolder(View v) {
        super(v);
        // live bloc
        frmLive = v.findViewById(R.id.home_live);
        frmWeather = v.findViewById(R.id.home_weather);
        imgPortal = (ImageView)v.findViewById(R.id.imgViewPortal);
        btnPlay = (ImageButton)frmLive.findViewById(R.id.live_img);
        btnJT = (ImageButton)frmLive.findViewById(R.id.vosjt_img);
        liveLoader = frmLive.findViewById(R.id.live_loader);
        txtTitle = (TextView)frmLive.findViewById(R.id.live_title);
        txtSubtitle = (TextView)frmLive.findViewById(R.id.live_subtitle);
        txtDescription = (TextView)frmLive.findViewById(R.id.live_description);

        // meteo bloc
        txtCity = (TextView)frmWeather.findViewById(R.id.meteo_city);
        txtTemperature = (TextView)frmWeather.findViewById(R.id.meteo_temperature);
        txtCelsius = (TextView)frmWeather.findViewById(R.id.meteo_celsius);
        weatherLoader = frmWeather.findViewById(R.id.meteo_loader);
        imgPicto = (ImageView)frmWeather.findViewById(R.id.meteo_picto);
    }

    public void bind(final LiveInfo liveInfo, final OnLiveClickedListener listener, final Newscast newscast, final OnNewscastClickedListener newscastListener, MeteoHome meteoHome, OnMeteoClickedListener onMeteoClickedListener, Region selectedRegion, final Live live) {
        Context ctx = frmLive.getContext();

        PortalViewUtils.INSTANCE.setPortalOnClickListener(imgPortal);

        // All three conditions must hold for the live branch; if any fails, the newscast branch is
        // tried next.
        if (liveInfo != null && FranceMasterApplication.isLiveEnabled() && FranceMasterApplication.isLiveEnabledForRegion(selectedRegion)) {
            txtSubtitle.setText(liveInfo.videoDescription);
            txtDescription.setVisibility(View.GONE);
            btnJT.setVisibility(View.GONE);
            // In the regions module the block becomes a button to the newscasts: the JT button
            // replaces the play button and the subtitle is hidden. No frame click listener is
            // attached in this branch, so the frame keeps whatever listener an earlier bind set.
            if(ModuleUtils.INSTANCE.isRegionsModule()) {
                txtTitle.setText(R.string.home_live_title_2);
                btnJT.setVisibility(View.VISIBLE);
                btnPlay.setVisibility(View.GONE);
                btnJT.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.OnJTClicked();
                    }
                });
                txtSubtitle.setVisibility(View.GONE);
            }
            else{
                // Elsewhere both the frame and the play button start the live stream.
                txtTitle.setText(ctx.getString(R.string.direct_tv_title));
                createOnLiveClickListener(listener, live);
                btnPlay.setVisibility(View.VISIBLE);
                txtSubtitle.setVisibility(View.VISIBLE);
            }
            txtTitle.setVisibility(View.VISIBLE);
            // The loader is hidden only once a live or newscast text is shown.
            liveLoader.setVisibility(View.GONE);

        } else if (newscast != null) {
            txtTitle.setText(R.string.home_tv_title_2);
            txtSubtitle.setText(newscast.titre);
            Date parsedDate = null;
            try {
                // The newscast date arrives as text; a failed parse is only logged, and parsedDate
                // stays null.
                parsedDate = dateInFormat.parse(newscast.date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // fall back to the raw date when it could not be parsed
            String date = parsedDate != null ? dateOutFormat.format(parsedDate) : newscast.date;
            txtDescription.setText(date);
            // This replaces the frame and play button listeners with newscast callbacks.
            createOnNewsCastClickListener(newscast,newscastListener);
            txtTitle.setVisibility(View.VISIBLE);
            txtSubtitle.setVisibility(View.VISIBLE);
            txtDescription.setVisibility(View.VISIBLE);
            liveLoader.setVisibility(View.GONE);
        } else {
            txtTitle.setVisibility(View.GONE);
            txtSubtitle.setVisibility(View.GONE);
            txtDescription.setVisibility(View.GONE);
        }

        txtTitle.setTypeface(FontUtilsKt.getBrownRegular(ctx));
        // The temperature is shown as a plain number through String.valueOf, with the Celsius sign
        // in its own view.
        if (meteoHome != null) {
            txtCity.setText(meteoHome.ville);
            txtTemperature.setText(String.valueOf(meteoHome.temperatureDay));
            txtCelsius.setVisibility(View.VISIBLE);
            PicassoImageLoader.INSTANCE.load(frmWeather.getContext(), meteoHome.pictoDay, imgPicto);

            // The weather frame gets its listener only when weather data is present.
            createOnMeteoClickListener(onMeteoClickedListener);
            imgPicto.setVisibility(View.VISIBLE);
            txtCity.setVisibility(View.VISIBLE);
            txtTemperature.setVisibility(View.VISIBLE);
            txtCelsius.setVisibility(View.VISIBLE);
            weatherLoader.setVisibility(View.GONE);
            txtCity.setTypeface(FontUtilsKt.getBrownBold(ctx));
            txtTemperature.setTypeface(FontUtilsKt.getBrownBold(ctx));
        } else {
            imgPicto.setVisibility(View.GONE);
            txtCity.setVisibility(View.GONE);
            txtTemperature.setVisibility(View.GONE);
            txtCelsius.setVisibility(View.GONE);
        }
    }

    /**
     * The whole weather frame is the click target, and the callback receives no data from this
     * holder.
     */
    private void createOnMeteoClickListener(final OnMeteoClickedListener listener) {
        frmWeather.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onMeteoClicked();
            }
        });
    }


    /**
     * Both handlers capture the Live passed to bind, so the frame and the play button report the
     * same stream.
     */
    private void createOnLiveClickListener(final OnLiveClickedListener listener, final Live live){
        frmLive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onLiveClicked(live);
            }
        });
        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onLiveClicked(live);
            }
        });
    }

    /**
     * This uses the same two views as the live listener, so whichever of the two was attached last
     * is the one that runs.
     */
    private void createOnNewsCastClickListener(final Newscast newscast,final OnNewscastClickedListener listener){
        frmLive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onNewscastClicked(newscast);
            }
        });
        btnPlay.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onNewscastClicked(newscast);
            }
        });
    }


    /**
     * The header is filled only by the eight-argument bind; this overload leaves the views
     * unchanged.
     */
    @Override
    public void bind(Item Object) {

    }


}
