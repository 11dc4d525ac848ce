/*
 * Builds the phone home list. Row 0 is a header bound to the live, live info, newscast, weather
 * and region data, and row 1 is the featured item. The remaining rows are articles, with a
 * question row at position 5 when the question has text and a loader row at the end while loading.
 * Header data starts null and is set later through the update methods, each of which refreshes the
 * list, while enableLoader adds or removes the loader row. getView inflates and binds a layout per
 * row type, and onItemClick routes clicks by the same row type to the item or question listener.
 */
package fr.telrobex.regionsoutremer.ui.home.normal;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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
import fr.telrobex.regionsoutremer.ui.utils.listeners.OnItemClickedListener;
import fr.telrobex.regionsoutremer.ui.utils.listeners.OnLiveClickedListener;
import fr.telrobex.regionsoutremer.ui.utils.listeners.OnMeteoClickedListener;
import fr.telrobex.regionsoutremer.ui.utils.listeners.OnNewscastClickedListener;
import fr.telrobex.regionsoutremer.ui.utils.listeners.OnQuestionClickedListener;
import fr.telrobex.regionsoutremer.ui.viewholder.HomeArticleViewHolder;
import fr.telrobex.regionsoutremer.ui.viewholder.HomeHeaderViewHolder;
import fr.telrobex.regionsoutremer.ui.viewholder.HomeMeaViewHolder;
import fr.telrobex.regionsoutremer.ui.viewholder.HomeQAViewHolder;

import java.util.List;

public class HomeItemAdapter extends AbstractItemAdapter {

    /**
     * Articles start after the header and featured rows, so a position p before the question row
     * reads items.get(p - 1).
     */
    private static final int SKIP_THE_MEA = 1;

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_MEA = 1;
    private static final int TYPE_ARTICLES = 2;
    private static final int TYPE_QA = 3;
    private static final int TYPE_LOADER = 4;
    private static final int TYPE_LIVE = TYPE_LOADER + 2;
    /**
     * Must be greater than every type getItemViewType returns; the five types 0 to 4 need a count
     * of 5.
     */
    private static final int TYPE_MAX_COUNT = 5;

    private static final int MEA_SIZE = 1;
    private static final int HEADER_SIZE = 1;
    private static final int ACTU_QUESTION_SIZE = 1;

    /**
     * These header fields stay null until the matching update method is called, and the header is
     * bound with whatever is set so far.
     */
    private Newscast newscast = null;
    private LiveInfo liveInfo = null;
    private Live live = null;
    private MeteoHome meteoHome = null;

    private final Item itemFocus;
    private final ActuQuestion actuQuestion;
    private final Region region;

    private final OnQuestionClickedListener questionListener;
    private final OnLiveClickedListener liveListener;
    private final OnNewscastClickedListener newscastListener;
    private final OnMeteoClickedListener meteoListener;

    public HomeItemAdapter(Region region, Item itemFocus, List<Item> items, ActuQuestion actuQuestion, OnItemClickedListener itemCallBack,
                           OnQuestionClickedListener qaCallBack, OnLiveClickedListener liveCallBack, OnNewscastClickedListener newcastCallBack,
                           OnMeteoClickedListener meteoCallBack) {
        super(items, itemCallBack);
        this.region = region;
        this.itemFocus = itemFocus;
        this.actuQuestion = actuQuestion;
        this.questionListener = qaCallBack;
        this.liveListener = liveCallBack;
        this.newscastListener = newcastCallBack;
        this.meteoListener = meteoCallBack;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_MAX_COUNT; // Header + QA + MEA + ARTICLES + LOADER
    }

    @Override
    public int getItemViewType(int position) {
        // The checks run in order, so the header, featured and question rows win over the loader
        // test; the loader only takes the last position when it is none of those.
        if (position == 0) {
            return TYPE_HEADER;
        } else if (position == 1) {
            return TYPE_MEA;
        } else if (position == (5) && hasActuQuestion()) {
            return TYPE_QA;
        } else if (isLoading && position == getCount() - 1) {
            return TYPE_LOADER;
        }
        return TYPE_ARTICLES;
    }

    @Override
    public int getCount() {
        // Example: 10 items with a question and no loading give 1 + 10 + 1 = 12 rows. The question
        // row is only added when header plus items reach 5, so position 5 exists. A null or empty
        // list gives 0 rows, or a single loader row while loading.
        int size = 0;
        if (items != null && !items.isEmpty()) {
            size = HEADER_SIZE + items.size();
            if (hasActuQuestion() && HEADER_SIZE + items.size() >= 5) {
                size++;
            }
        }
        return isLoading ? size + 1 : size;
    }

    private boolean hasActuQuestion() {
        return actuQuestion != null && (actuQuestion.question != null && !actuQuestion.question.equals(""));
    }

    @Override
    public Item getItem(int position) {
        if (position == 0) {
            return null;
        } else if (position == SKIP_THE_MEA) {
            return itemFocus;
        } else if (hasActuQuestion() && position > 5) {
            return items.get(position - (SKIP_THE_MEA + ACTU_QUESTION_SIZE));
        }
            return items.get(position - SKIP_THE_MEA);

    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Header
        // MEA
        // QA
        // Articles
        // Loader
        int type = getItemViewType(position);
        // Inflation only happens without a recycled view; ListView hands back a view of the same
        // type, so its tag already holds the matching holder.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            FTVItemListAdapter.ViewHolder holder = null;
            switch (type) {
                case TYPE_HEADER:
                    convertView = inflater.inflate(R.layout.home_header, parent, false);
                    holder = new HomeHeaderViewHolder(convertView);
                    break;
                case TYPE_MEA:
                    convertView = inflater.inflate(R.layout.home_article_mea, parent, false);
                    holder = new HomeMeaViewHolder(convertView);
                    break;
                case TYPE_ARTICLES:
                    convertView = inflater.inflate(R.layout.home_article_with_image, parent, false);
                    holder = new HomeArticleViewHolder(convertView);
                    break;
                case TYPE_QA:
                    convertView = inflater.inflate(R.layout.home_qa, parent, false);
                    holder = new HomeQAViewHolder(convertView);
                    break;
                case TYPE_LOADER:
                    // The loader row has no holder, so its tag stays unset and the bind switch
                    // below leaves it alone.
                    convertView = createLoader(parent);
                    break;
            }
            if (holder != null) {
                convertView.setTag(holder);
            }
        }
        switch (type) {
            case TYPE_HEADER:
                ((HomeHeaderViewHolder) convertView.getTag()).bind(liveInfo, liveListener, newscast, newscastListener, meteoHome, meteoListener, region, live);
                break;
            case TYPE_MEA:
                ((HomeMeaViewHolder) convertView.getTag()).bind(getItem(position));
                break;
            case TYPE_ARTICLES:
                ((HomeArticleViewHolder) convertView.getTag()).bind(getItem(position));
                break;
            case TYPE_QA:
                ((HomeQAViewHolder) convertView.getTag()).bind(actuQuestion);
                break;
        }
        return convertView;
    }

    /**
     * Each update stores the value and calls notifyDataSetChanged, which makes getView run again
     * and rebind the header.
     */
    public void updateNewscast(Newscast newscast) {
        this.newscast = newscast;
        notifyDataSetChanged();
    }

    public void updateLiveInfo(LiveInfo liveInfo) {
        this.liveInfo = liveInfo;
        notifyDataSetChanged();
    }

    public void updateLive(Live live) {
        this.live = live;
        notifyDataSetChanged();
    }

    public void updateMeteoInfo(MeteoHome meteoHome) {
        this.meteoHome = meteoHome;
        notifyDataSetChanged();
    }

    /**
     * Clicks on the header and loader rows do nothing. The item is looked up before the type check
     * for every row except the loader, and it is null for the header.
     */
    public void onItemClick(int position) {
        int type = getItemViewType(position);
        Item item = type == TYPE_LOADER ? null : getItem(position);

        switch (type) {
            case TYPE_MEA:
            case TYPE_ARTICLES:
                itemListener.onItemClicked(item);
                break;
            // The question row reports the stored question, not the item looked up for that
            // position.
            case TYPE_QA:
                questionListener.onQuestionClicked(actuQuestion);
                break;
        }
    }

    /**
     * Toggles the trailing loader row; getCount and getItemViewType both read the flag, so both
     * change on the next refresh.
     */
    public void enableLoader(boolean isLoading) {
        this.isLoading = isLoading;
        notifyDataSetChanged();
    }
}
