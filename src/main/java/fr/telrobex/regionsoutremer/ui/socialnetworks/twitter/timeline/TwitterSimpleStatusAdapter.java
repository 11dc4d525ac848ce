/*
 * Minimal list adapter that draws one row per Status from the list given to the constructor,
 * showing the tweet's numeric id, the author's name and the text. Rows use the view-holder
 * pattern, so a recycled row reuses its TextView references instead of looking them up again.
 */
package fr.telrobex.regionsoutremer.ui.socialnetworks.twitter.timeline;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import fr.telrobex.regionsoutremer.FranceMasterApplication;
import fr.telrobex.regionsoutremer.R;

import java.util.List;

import twitter4j.Status;

/**
 * Implémentation très simple d'un adaptateur de tweets
 */
public class TwitterSimpleStatusAdapter extends BaseAdapter {

    /**
     * The list is held by reference. Changes made to it by the caller only appear after the list
     * view is refreshed.
     */
    private List<Status> statuses;

    public TwitterSimpleStatusAdapter(List<Status> statuses) {
        this.statuses = statuses;
    }

    @Override
    public int getCount() {
        return statuses.size();
    }

    @Override
    public Status getItem(int position) {
        return statuses.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids follow row positions and do not stay attached to
        // a given tweet when the list changes.
        return position;
    }

    private static class ViewHolder {
        TextView txtId;
        TextView txtUser;
        TextView txtMessage;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflates with the application context and a null parent.
            LayoutInflater inflater = (LayoutInflater) FranceMasterApplication.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.twitter_timeline_item, null);
            holder = new ViewHolder();
            holder.txtId = (TextView) convertView.findViewById(R.id.twitter_timeline_id);
            holder.txtUser = (TextView) convertView.findViewById(R.id.twitter_timeline_user);
            holder.txtMessage = (TextView) convertView.findViewById(R.id.twitter_timeline_message);
            // Storing the holder in the tag lets the else branch reuse it when the row is
            // recycled.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Status status = getItem(position);
        // The long id is converted to text, because setText(int) would treat a number as a
        // resource id.
        holder.txtId.setText(String.valueOf(status.getId()));
        holder.txtUser.setText(status.getUser().getName());
        holder.txtMessage.setText(status.getText());
        return convertView;
    }
}
