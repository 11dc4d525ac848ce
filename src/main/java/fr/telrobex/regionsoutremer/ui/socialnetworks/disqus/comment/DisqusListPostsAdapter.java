/*
 * Feeds a list widget with Disqus posts, one row per post, showing a caption made of the author's
 * name and the post's age, the message as plain text, and the author's avatar loaded through
 * Picasso. getView reuses recycled rows through a ViewHolder stored as the row's tag, parses the
 * post's creation timestamp, and hands it to computeCaption. computeCaption chooses a minute, hour
 * or day string resource by comparing that date with the moment the adapter was built. The list
 * passed to the constructor is kept as the same reference, so the adapter reads whatever that list
 * holds at each call.
 */
package fr.telrobex.regionsoutremer.ui.socialnetworks.disqus.comment;

import android.content.Context;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import fr.telrobex.regionsoutremer.FranceMasterApplication;
import fr.telrobex.regionsoutremer.R;
import fr.telrobex.regionsoutremer.backend.model.disqus.Post;
import fr.telrobex.regionsoutremer.ui.image.PicassoImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class DisqusListPostsAdapter extends BaseAdapter {

    private static final String TAG = "DisqusListPostsAdapter";
    /**
     * Reads timestamps up to whole seconds with no zone part, so the text is taken in the device's
     * default time zone; parse(String) also accepts text that continues past the seconds.
     */
    private static final SimpleDateFormat stringToDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.FRANCE);

    private ArrayList<Post> posts;

    /**
     * Captured once when the adapter is built, so every age is measured against that moment and
     * does not advance while the adapter lives.
     */
    private Date now = new Date();

    /**
     * Constructor.
     *
     * @param posts ArrayList<Post> of posts
     */
    public DisqusListPostsAdapter(ArrayList<Post> posts) {
        this.posts = posts;
    }

    @Override
    public int getCount() {
        return posts.size();
    }

    @Override
    public Post getItem(int position) {
        return posts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row ID.
        return position;
    }

    /**
     * Holds the row's child views so findViewById runs once per inflated row rather than on every
     * bind.
     */
    private static class ViewHolder {
        ImageView imageView;
        TextView txtCaption;
        TextView txtMessage;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no recycled row, so one is inflated with the
        // application context and no parent.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater)FranceMasterApplication.getContext().getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.disqus_post_item, null);
            holder = new ViewHolder();
            holder.txtCaption = (TextView) convertView.findViewById(R.id.post_caption);
            holder.txtMessage = (TextView) convertView.findViewById(R.id.post_message);
            holder.imageView = (ImageView) convertView.findViewById(R.id.post_avatar);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        Post post = getItem(position);

        // Post date
        Date date = convertDate(post.createdAt);

        String caption = computeCaption(post.author.name, date);
        holder.txtCaption.setText(caption);

        // Post message
        String message = Html.fromHtml(post.message).toString().replace("\n\n", "");
        // The text set here has its HTML markup turned into plain text, and each "\n\n" pair
        // removed, so "a\n\nb" shows as "ab".
        holder.txtMessage.setText(message);

        // Post avatar picture
        String imageUrl = post.author.avatar.permalink;
        // A null or empty avatar URL skips the image load.
        if (imageUrl != null && imageUrl.length() > 0) {
            PicassoImageLoader.INSTANCE.load(convertView.getContext(), imageUrl, holder.imageView);
        }
        return convertView;
    }

    /**
     * Any parse failure, including a null string, is logged and yields null; computeCaption then
     * shows only the author's name.
     */
    private Date convertDate(String dateString) {
        try {
            return stringToDateFormat.parse(dateString);
        }
        catch (Exception e) {
            Log.d(TAG,"Could not parse date:" + dateString);
            return null;
        }
    }

    /**
     * Picks the unit from the age. Under 60 minutes uses the minute string. Up to 24 hours
     * inclusive uses the hour string. Anything older uses whole days. For example, 90 minutes
     * gives minBetween 90, which is not under 60, then hourBetween 1, so the hour string gets 1.
     * An age of 25 hours goes to the day string with 1.
     */
    private String computeCaption(String authorName, Date dateTime) {
        int resourceId = 0;
        long time = 0;
        if (dateTime == null) {
            return authorName;
        }

        if ((time = minBetween(dateTime, now)) < 60) {
            resourceId = R.string.article_comment_post_caption_min;
        }
        else if ((time = hourBetween(dateTime, now)) <= 24) {
            resourceId = R.string.article_comment_post_caption_hour;
        }
        else {
            time = daysBetween(dateTime, now);
            resourceId = R.string.article_comment_post_caption_day;
        }
        // The resource string is formatted with the author name first and the count second, so its
        // placeholders must follow that order.
        String caption = String.format(FranceMasterApplication.getContext().getResources().getString(resourceId), authorName, time);
        return caption;
    }

    /**
     * Integer division truncates, so an age of 47 hours counts as 1 day.
     */
    private long daysBetween(Date postDate, Date now) {
        long timePost = postDate.getTime();
        long timeNow = now.getTime();
        long diff = timeNow - timePost;
        return (diff / 1000 / 60 / 60 / 24);
    }

    private long hourBetween(Date postDate, Date now) {
        long timePost = postDate.getTime();
        long timeNow = now.getTime();
        long diff = timeNow - timePost;
        return (diff / 1000 / 60 / 60);
    }

    private long minBetween(Date postDate, Date now) {
        long timePost = postDate.getTime();
        long timeNow = now.getTime();
        long diff = timeNow - timePost;
        return (diff / 1000 / 60);
    }
}
