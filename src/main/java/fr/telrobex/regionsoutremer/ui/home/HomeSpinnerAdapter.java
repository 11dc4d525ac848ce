/*
 * Backs a spinner whose closed state shows the region name as a title over the selected tag's
 * display name, and whose dropdown lists each tag's display name. Callers set the region and the
 * tag list through the setters before the spinner asks for views. getView and getDropDownView each
 * recycle rows through their own holder object, stored in the view's tag. A null tag list behaves
 * as an empty one in every accessor.
 */
package fr.telrobex.regionsoutremer.ui.home;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import fr.telrobex.regionsoutremer.FranceMasterApplication;
import fr.telrobex.regionsoutremer.R;
import fr.telrobex.regionsoutremer.backend.model.Region;
import fr.telrobex.regionsoutremer.backend.model.Tag;

import java.util.List;

public class HomeSpinnerAdapter implements SpinnerAdapter {

    /**
     * Caches the closed row's two text views so that a recycled view skips findViewById.
     */
    private static class ViewHolder {
        TextView txtTitle;
        TextView txtSubtitle;
    }

    private static class DropDownViewHolder {
        TextView txtItem;
    }

    /**
     * Null until setTags is called, and may be set back to null by the caller.
     */
    private List<Tag> tags;
    private Region region;

    public HomeSpinnerAdapter() {
        super();
    }

    public void setRegion(Region region) {
        this.region = region;
    }

    public void setTags(List<Tag> tags) {
        this.tags = tags;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver dataSetObserver) {

    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {

    }

    @Override
    public int getCount() {
        // A null list counts as zero rows instead of throwing.
        if (tags == null) {
            return 0;
        }
        return tags.size();
    }

    @Override
    public Tag getItem(int position) {
        if (tags == null) {
            return null;
        }
        // Positions at or past the end give null. A negative position still reaches List.get and
        // throws IndexOutOfBoundsException.
        return position < tags.size() ? tags.get(position) : null;
    }

    @Override
    public long getItemId(int i) {
        // The id is simply the position, so ids follow positions and are not stable when a new tag
        // list is set.
        return i;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        // Inflates through the application context's inflater service, not the parent's context.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater)
                    FranceMasterApplication.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.spinner_header, parent, false);

            holder = new ViewHolder();
            holder.txtTitle = (TextView) convertView.findViewById(R.id.spinner_title);
            holder.txtSubtitle = (TextView) convertView.findViewById(R.id.spinner_subtitle);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Reads region without a null check, so setRegion must run before the spinner lays out its
        // first row.
        holder.txtTitle.setText(region.name);

        Tag tag = getItem(position);
        if (tag != null) {
            holder.txtSubtitle.setText(tag.getDisplayName());
        } else {
            // Clears the subtitle so a recycled view does not keep a previous tag's text.
            holder.txtSubtitle.setText("");
        }

        return convertView;
    }

    @Override
    public int getItemViewType(int i) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        return tags == null || tags.isEmpty();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        final DropDownViewHolder holder;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater)
                    FranceMasterApplication.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.spinner_item, parent, false);
            
            holder = new DropDownViewHolder();
            holder.txtItem = (TextView) convertView.findViewById(R.id.text);

            convertView.setTag(holder);
        } else {
            holder = (DropDownViewHolder) convertView.getTag();
        }

        // getItem already guards the upper bound. The catch covers a negative position and leaves
        // the row blank.
        try {
            Tag tag = getItem(position);
            if (tag != null) {
                holder.txtItem.setText(tag.getDisplayName());
            } else {
                holder.txtItem.setText("");
            }
        } catch (IndexOutOfBoundsException e) {
            holder.txtItem.setText("");
        }

        return convertView;
    }
}
