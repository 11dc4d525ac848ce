/*
 * Base adapter for a home list whose first row is a header holding a live/newscast panel and a
 * weather panel, followed by article rows and, while the inherited isLoading flag is set, a
 * trailing loader row. Subclasses supply the article holder, the article binding and the two
 * background resources. The header shows state pushed in through the update methods: each one
 * stores its value and, except updateLive, calls notifyDataSetChanged, and getView then rebuilds
 * both panels. Until data or a loaded flag arrives, each panel shows its loader. Click listeners
 * read the fields at tap time, not at bind time.
 */
package fr.telrobex.regionsoutremer.ui.home.large;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import fr.telrobex.regionsoutremer.FranceMasterApplication;
import fr.telrobex.regionsoutremer.R;
import fr.telrobex.regionsoutremer.backend.model.ActuQuestion;
import fr.telrobex.regionsoutremer.backend.model.Item;
import fr.telrobex.regionsoutremer.backend.model.Live;
import fr.telrobex.regionsoutremer.backend.model.LiveInfo;
import fr.telrobex.regionsoutremer.backend.model.MeteoHome;
import fr.telrobex.regionsoutremer.backend.model.Newscast;
import fr.telrobex.regionsoutremer.backend.model.Region;
import fr.telrobex.regionsoutremer.ui.FTVItemListAdapter;
import fr.telrobex.regionsoutremer.ui.home.AbstractItemAdapter;
import fr.telrobex.regionsoutremer.ui.home.PortalViewUtils;
import fr.telrobex.regionsoutremer.ui.image.PicassoImageLoader;
import fr.telrobex.regionsoutremer.ui.utils.listeners.OnItemClickedListener;
import fr.telrobex.regionsoutremer.ui.utils.listeners.OnLiveClickedListener;
import fr.telrobex.regionsoutremer.ui.utils.listeners.OnMeteoClickedListener;
import fr.telrobex.regionsoutremer.ui.utils.listeners.OnNewscastClickedListener;
import fr.telrobex.regionsoutremer.ui.utils.listeners.OnQuestionClickedListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public abstract class AbstractItemRightAdapter extends AbstractItemAdapter {

    /**
     * View types used for recycling. TYPE_MAX_COUNT is reported as the type count and must stay
     * above every other type constant.
     */
    protected static final int TYPE_HEADER = 0;
    protected static final int TYPE_ARTICLES = 1;
    protected static final int TYPE_LOADER = 2;
    protected static final int TYPE_MAX_COUNT = 3;

    // full French date of a newscast, reformatted with dateOutFormat
    // (EEEE: the host JVM knows no standalone day, c, which in French reads the same)
    protected static final SimpleDateFormat dateInFormat = new SimpleDateFormat("EEEE dd MMMM yyyy",
            Locale.FRANCE);

    protected static final SimpleDateFormat dateOutFormat = new SimpleDateFormat("dd/MM/yyyy",
            Locale.FRANCE);

    /**
     * These point into the single header view. They are assigned only when that header is inflated
     * and are reused when the same view comes back recycled at position 0.
     */
    private View newscastLiveHeader;
    private View weatherHeader;
    private Live live = null;
    private LiveInfo liveInfo = null;
    private MeteoHome meteoHome = null;
    private Newscast newscast = null;
    /**
     * Separates "still waiting" from "answer arrived but empty". updateLiveInfo and updateNewscast
     * both set it even when passed null, so the loader disappears once either answers.
     */
    private boolean isLiveNewscastLoaded = false;
    /**
     * Same role for the weather panel. It is set by updateMeteoInfo even for a null value.
     */
    private boolean isMeteoInfosLoaded = false;
    private final Region region;
    protected ActuQuestion actuQuestion;
    protected OnQuestionClickedListener questionListener;
    private final OnLiveClickedListener liveListener;
    private final OnNewscastClickedListener newscastListener;
    private final OnMeteoClickedListener meteoListener;
    private ImageView imgPortal;

    public AbstractItemRightAdapter(Region region,
                                    List<Item> items,
                                    ActuQuestion actuQuestion,
                                    OnItemClickedListener itemClickedListener,
                                    OnQuestionClickedListener questionClickedListener,
                                    OnLiveClickedListener OnLiveClicked,
                                    OnNewscastClickedListener OnNewscastClicked,
                                    OnMeteoClickedListener OnMeteoClicked) {
        super(items, itemClickedListener);
        this.region = region;
        this.actuQuestion = actuQuestion;
        this.questionListener = questionClickedListener;
        this.liveListener = OnLiveClicked;
        this.newscastListener = OnNewscastClicked;
        this.meteoListener = OnMeteoClicked;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_MAX_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        // return the partial type of the item
        if (position == 0) {
            return TYPE_HEADER;
        } else if (isLoading && (position == getCount() - 1)) { // pour afficher le loader à la fin de la liste
            return TYPE_LOADER;
        } else {
            return TYPE_ARTICLES;
        }
    }

    @Override
    public int getCount() {
        // Counts the header at 0, then the articles. For example, 5 items give rows 1–5, plus a
        // loader at row 6 while loading.
        return items.size() + 1 + (isLoading ? 1 : 0); //+ 1 for header
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        // Stays null for header and loader rows, so those views get a null tag and only article
        // rows carry a holder.
        FTVItemListAdapter.ViewHolder holder = null;

        if (convertView == null) {
            if (type == TYPE_HEADER) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_header, parent, false);
                // Header sub-views are captured into fields here. Later header binds use these
                // fields rather than searching convertView.
                newscastLiveHeader = convertView.findViewById(R.id.home_live);
                weatherHeader = convertView.findViewById(R.id.home_weather);
                imgPortal = convertView.findViewById(R.id.imgViewPortal);

            } else if (type == TYPE_ARTICLES) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_article_line_right, parent, false);
                holder = createArticleViewHolder(convertView);
            } else if (type == TYPE_LOADER) {
                convertView = createLoader(parent);
            } else {
                convertView = createLoader(parent);
            }
            convertView.setTag(holder);
        } else if (type != TYPE_HEADER) {
            // if it's not header, get the view holder
            holder = (FTVItemListAdapter.ViewHolder) convertView.getTag();
        }

        if (type == TYPE_HEADER) {
            // header
            View liveBackground = newscastLiveHeader.findViewById(R.id.live_background);
            View liveContent = newscastLiveHeader.findViewById(R.id.live_content);
            View liveLoader = newscastLiveHeader.findViewById(R.id.live_loader);
            ImageButton liveImg = newscastLiveHeader.findViewById(R.id.live_img);
            ImageButton jtImg = newscastLiveHeader.findViewById(R.id.vosjt_img);
            PortalViewUtils.INSTANCE.setPortalOnClickListener(imgPortal);


            // Both buttons are hidden on every bind, and only the chosen branch shows one. This
            // keeps a recycled header from showing a stale button.
            liveImg.setVisibility(View.GONE);
            jtImg.setVisibility(View.GONE);
            // When live is disabled app-wide, only the newscast background is set, and the panel's
            // content and loader visibility are left as the last bind set them.
            if(FranceMasterApplication.isLiveEnabled()){
            if (FranceMasterApplication.isLiveEnabledForRegion(region)) {
                liveBackground.setBackgroundResource(getLiveBackground());
            } else {
                liveBackground.setBackgroundResource(getNewscastBackground());
            }


            // Live info takes priority over a newscast, but only for a region where live is
            // enabled. Otherwise the newscast branch is tried.
            if (liveInfo != null && FranceMasterApplication.isLiveEnabledForRegion(region)) {
                // There is a direct !
                TextView liveTitle = liveContent.findViewById(R.id.live_title);
                TextView liveSubtitle = liveContent.findViewById(R.id.live_subtitle);
                TextView liveDate = liveContent.findViewById(R.id.live_description);
                // The package-name test picks between two layouts. A name containing "region"
                // shows the jtImg button wired to OnJTClicked and hides the subtitle. Any other
                // name shows the live description and the liveImg button wired to onLiveClicked.
                if (FranceMasterApplication.getContext().getPackageName().contains("region")){
                    liveTitle.setText(R.string.home_live_title_2);
                    liveSubtitle.setVisibility(View.GONE);
                    jtImg.setVisibility(View.VISIBLE);
                    createOnJTClickListener(liveContent, jtImg);
                }else {
                    liveTitle.setText(convertView.getContext().getResources().getString(R.string.direct_tv_title));
                    liveSubtitle.setText(liveInfo.videoDescription);
                    liveSubtitle.setVisibility(View.VISIBLE);
                    liveDate.setVisibility(View.GONE);
                    liveImg.setVisibility(View.VISIBLE);
                    createLiveClickListener(liveContent, liveImg);
                }
                liveContent.setVisibility(View.VISIBLE);
                liveLoader.setVisibility(View.GONE);

            } else if (newscast != null) {
                // There is a newscast
                TextView liveTitle = liveContent.findViewById(R.id.live_title);
                TextView liveSubtitle = liveContent.findViewById(R.id.live_subtitle);
                TextView liveDate = liveContent.findViewById(R.id.live_description);

                liveTitle.setText(R.string.home_tv_title_2);

                liveSubtitle.setText(newscast.titre);
                liveSubtitle.setVisibility(View.VISIBLE);
                liveDate.setVisibility(View.VISIBLE);
                // The newscast date must match dateInFormat's full French day and month names. On
                // ParseException the stack trace is printed and the date text is left blank;
                // otherwise it is shown as digits, day/month/year.
                Date d = null;
                try {
                    d = dateInFormat.parse(newscast.date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                liveDate.setText(d != null ? dateOutFormat.format(d) : "");
                liveImg.setVisibility(View.VISIBLE);

                liveContent.setVisibility(View.VISIBLE);
                liveLoader.setVisibility(View.GONE);

                createNewCastOnClickListener(liveContent, liveImg);

            } else
            {

                liveImg.setVisibility(View.GONE);
                liveContent.setVisibility(View.GONE);
                // With neither live info nor a newscast, the loader shows until one of the two
                // update methods has run. After that, both loader and content are hidden.
                if (isLiveNewscastLoaded) {
                    liveLoader.setVisibility(View.GONE);
                } else {
                    liveLoader.setVisibility(View.VISIBLE);
                }
            }
        } else {
            liveBackground.setBackgroundResource(getNewscastBackground());
        }

        View weatherContent = weatherHeader.findViewById(R.id.meteo_content);
        View weatherLoader = weatherHeader.findViewById(R.id.meteo_loader);
        ImageView iconInfoMeteo = weatherHeader.findViewById(R.id.meteo_picto);
        // Weather follows the same scheme as the live panel. The temperature is shown through
        // String.valueOf, and the picto URL is loaded by PicassoImageLoader into meteo_picto.
        if (meteoHome != null) {
            TextView weatherCityTxt = weatherHeader.findViewById(R.id.meteo_city);
            TextView weatherTxt = weatherHeader.findViewById(R.id.meteo_temperature);
            TextView weatherUnityTxt = weatherHeader.findViewById(R.id.meteo_celsius);

            weatherCityTxt.setText(meteoHome.ville);
            weatherTxt.setText(String.valueOf(meteoHome.temperatureDay));
            weatherUnityTxt.setVisibility(View.VISIBLE);
            PicassoImageLoader.INSTANCE.load(convertView.getContext(), meteoHome.pictoDay, iconInfoMeteo);
            iconInfoMeteo.setVisibility(View.VISIBLE);
            weatherContent.setVisibility(View.VISIBLE);
            weatherLoader.setVisibility(View.GONE);
            // Runs on every header bind, replacing the previous click listener on weatherHeader.
            createOnMeteoClickListener();
        } else {
            iconInfoMeteo.setVisibility(View.GONE);
            weatherContent.setVisibility(View.GONE);
            if (isMeteoInfosLoaded) {
                weatherLoader.setVisibility(View.GONE);
            } else {
                weatherLoader.setVisibility(View.VISIBLE);
            }
        }
    }else

    {
        // load article data
        if (type == TYPE_ARTICLES) {
            // The position is passed unchanged, so it still counts the header row.
            loadArticles(holder, position);
        }
    }

        return convertView;
}

    private void createOnMeteoClickListener() {
        weatherHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                meteoListener.onMeteoClicked();
            }
        });

    }

    /**
     * The button and the whole content area open the same target. The newscast field is read at
     * click time, so a later updateNewscast is honoured without rebinding.
     */
    private void createNewCastOnClickListener(View liveContent, ImageButton liveImg) {
        liveImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                newscastListener.onNewscastClicked(newscast);
            }
        });
        liveContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                newscastListener.onNewscastClicked(newscast);
            }
        });
    }

    /**
     * Passes the live field as it is at click time. updateLive sets that field without refreshing
     * the list.
     */
    private void createLiveClickListener(View liveContent, ImageButton liveImg) {

        liveImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                liveListener.onLiveClicked(live);
            }
        });
        liveContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                liveListener.onLiveClicked(live);
            }
        });
    }

    /**
     * Both the button and the content area call OnJTClicked, which takes no argument.
     */
    private void createOnJTClickListener(View liveContent, ImageButton jtImg) {
        jtImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                liveListener.OnJTClicked();
            }
        });
        liveContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                liveListener.OnJTClicked();
            }
        });
    }

    protected abstract void loadArticles(FTVItemListAdapter.ViewHolder viewHolder, int position);

    /**
     * The parameter shadows the actuQuestion field, and the click listener hands over the
     * parameter. Expects container to hold a home_qa_question text view.
     */
    protected void fillQA(ActuQuestion actuQuestion, ViewGroup container) {
        // fill item

        TextView txtQuestion = container.findViewById(R.id.home_qa_question);
        txtQuestion.setText(actuQuestion.question);

        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                questionListener.onQuestionClicked(actuQuestion);
            }
        });
    }

    /**
     * Only stores the value. No refresh is needed because live is read solely by the click
     * listeners.
     */
    public void updateLive(Live live) {
        this.live = live;
    }

    /**
     * Marks the live/newscast panel as answered, then asks the list to rebind so the header drops
     * its loader.
     */
    public void updateLiveInfo(LiveInfo liveInfo) {
        this.liveInfo = liveInfo;
        isLiveNewscastLoaded = true;
        notifyDataSetChanged();
    }

    /**
     * Marks weather as answered, even for null, then rebinds so the weather loader hides.
     */
    public void updateMeteoInfo(MeteoHome meteoHome) {
        this.meteoHome = meteoHome;
        isMeteoInfosLoaded = true;
        notifyDataSetChanged();
    }

    /**
     * Shares isLiveNewscastLoaded with updateLiveInfo, so whichever arrives first ends the loader.
     */
    public void updateNewscast(Newscast newscast) {
        this.newscast = newscast;
        isLiveNewscastLoaded = true;
        notifyDataSetChanged();
    }

    protected abstract FTVItemListAdapter.ViewHolder createArticleViewHolder(View convertView);

    /**
     * Drawable resource used as the panel background when live is enabled for the region.
     */
    protected abstract int getLiveBackground();

    protected abstract int getNewscastBackground();
}
