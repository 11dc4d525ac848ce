/*
 * Adapter for a list of tweets that can show an extra loading row at the end. The isLoading flag,
 * inherited from FTVItemListAdapter, adds one to the count and turns the last position into a
 * loader view made by createLoader. Every other row shows the profile picture, the name and
 * @screen name, the date and the text, plus reply and retweet buttons. Those buttons pass the
 * row's Status to the listeners given to the constructor. update replaces the contents of the
 * list, clears isLoading and refreshes the view.
 */
package fr.telrobex.regionsoutremer.ui.socialnetworks.twitter.timeline;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import fr.telrobex.regionsoutremer.FranceMasterApplication;
import fr.telrobex.regionsoutremer.R;
import fr.telrobex.regionsoutremer.ui.FTVItemListAdapter;
import fr.telrobex.regionsoutremer.ui.image.PicassoImageLoader;
import fr.telrobex.regionsoutremer.ui.socialnetworks.twitter.reply.OnReplyListener;
import fr.telrobex.regionsoutremer.ui.socialnetworks.twitter.retweet.OnRetweetListener;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import twitter4j.Status;

/**
 * Adaptateur d'un ListView affichant des tweets.
 *
 */
public class TwitterStatusAdapter extends FTVItemListAdapter {

    private final static int TYPE_TWEET = 0;
    private final static int TYPE_LOADER = 1;
    /**
     * There are two view types, 0 and 1, so the count is 2. ListView expects every value from
     * getItemViewType to lie between 0 and this count minus 1.
     */
    private final static int TYPE_MAX_COUNT = TYPE_LOADER + 1;

    private List<Status> statuses;
    /**
     * Répondre à un tweet
     */
    private OnReplyListener replyListener;
    /**
     * Retweeter un tweet
     */
    private OnRetweetListener retweetListener;

    /**
     * Ce holder contient les éléments graphiques du tweet que l'on affiche
     */
    private static class ViewHolder {
        /**
         * Image de profil du tweeteur
         */
        ImageView imgProfile;
        /**
         * nom sur le profil twitter
         */
        TextView txtName;
        /**
         * nom d'écran du tweeteur
         */
        TextView txtScreenName;
        /**
         * date de publication
         */
        TextView txtDate;
        /**
         * texte du tweet
         */
        TextView txtTweet;
        /**
         * bouton pour répondre à un tweet
         */
        Button btnReply;
        /**
         * Bouton pour retweeter la publication
         */
        Button btnRetweet;
    }

    /**
     * Constructeur
     */
    public TwitterStatusAdapter(List<Status> statuses, OnReplyListener replyListener, OnRetweetListener retweetListener) {
        this.statuses = statuses;
        this.replyListener = replyListener;
        this.retweetListener = retweetListener;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_MAX_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with 20 statuses and isLoading true, getCount is 21, position 20 is the loader,
        // and positions 0 to 19 are tweets.
        return (isLoading && position == getCount()-1)? TYPE_LOADER : TYPE_TWEET;
    }

    @Override
    public int getCount() {
        // The extra row exists only while isLoading is set. It has no Status behind it.
        return statuses.size() + (isLoading?1:0);
    }

    @Override
    public Status getItem(int position) {
        // Valid only for positions below statuses.size(). getView calls it only for tweet rows.
        return statuses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        // Stays null for loader rows, which are stored with a null tag. ListView recycles views
        // only within the same type, so getTag returns a ViewHolder for tweet rows.
        ViewHolder holder = null;
        if (convertView == null) {
            switch (type) {
                case TYPE_TWEET:
                    convertView = LayoutInflater.from(FranceMasterApplication.getContext())
                            .inflate(R.layout.home_event_twitter, null);
                    holder = new ViewHolder();
                    holder.imgProfile = (ImageView) convertView.findViewById(R.id.event_twitter_img);
                    holder.txtName = (TextView) convertView.findViewById(R.id.event_twitter_name);
                    holder.txtScreenName = (TextView) convertView.findViewById(R.id.event_twitter_screenname);
                    holder.txtTweet = (TextView) convertView.findViewById(R.id.event_twitter_text);
                    holder.txtDate = (TextView) convertView.findViewById(R.id.event_twitter_date);
                    holder.btnReply = (Button) convertView.findViewById(R.id.event_twitter_reply);
                    holder.btnRetweet = (Button) convertView.findViewById(R.id.event_twitter_retweet);
                    break;
                case TYPE_LOADER:
                    convertView = createLoader(parent);
                    break;
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // affichage du tweet
        if (type == TYPE_TWEET) {
            Status status = getItem(position);
            // The picture is loaded only when a non-empty mini profile URL is present.
            if (status != null && status.getUser() != null && status.getUser().getMiniProfileImageURL() != null && status.getUser().getMiniProfileImageURL().length() > 0) {
                PicassoImageLoader.INSTANCE.load(holder.imgProfile.getContext(), status.getUser().getMiniProfileImageURL(), holder.imgProfile);
            }
            holder.txtName.setText(status.getUser().getName());
            holder.txtScreenName.setText("@" + status.getUser().getScreenName());
            holder.txtTweet.setText(status.getText());
            // Shows a two-digit day and the abbreviated month name in the device's default locale.
            holder.txtDate.setText(new SimpleDateFormat("dd MMM", Locale.getDefault()).format(status.getCreatedAt()));
            // The button's tag carries this row's Status, and the click handler reads it from
            // view.getTag(). A recycled button therefore sends the status it is currently showing.
            holder.btnReply.setTag(status);
            holder.btnReply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    replyListener.onReply((Status)view.getTag());
                }
            });
            holder.btnRetweet.setTag(status);
            holder.btnRetweet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    retweetListener.onRetweet((Status) view.getTag());
                }
            });
        }
        return convertView;
    }

    /**
     * Remplace les tweets affichés par les nouvelles données
     */
    public void update(List<Status> data) {
        // Changes the list passed to the constructor in place, replacing all of its elements with
        // data.
        statuses.clear();
        statuses.addAll(data);
        // Clearing isLoading before the refresh removes the loader row, so getCount falls back to
        // statuses.size().
        isLoading = false;
        notifyDataSetChanged();
    }
}
