/*
 * Abstract list adapter base that adds a shared loading flag and two ways to inflate the
 * list_loader row. Subclasses supply every standard adapter method themselves. startUpdate and
 * stopUpdate flip isLoading and refresh the list only when the flag really changes, and subclasses
 * may check the flag when sizing or building rows.
 */
package fr.telrobex.regionsoutremer.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import fr.telrobex.regionsoutremer.FranceMasterApplication;
import fr.telrobex.regionsoutremer.R;

public abstract class FTVItemListAdapter extends BaseAdapter {

    public static interface ViewHolder {

    }

    /**
     * Changed only through startUpdate and stopUpdate, so each change is paired with one
     * notifyDataSetChanged.
     */
    protected boolean isLoading = false;

    @Override
    public abstract int getCount();

    @Override
    public abstract Object getItem(int position);

    @Override
    public abstract long getItemId(int position);

    @Override
    public abstract int getViewTypeCount();

    @Override
    public abstract int getItemViewType(int position);

    @Override
    public abstract View getView(int position, View convertView, ViewGroup parent);

    public View createLoader() {
        // Inflating with the application context and a null root drops any layout parameters
        // declared on the loader's root element; the overload below keeps them.
        LayoutInflater inflater = (LayoutInflater) FranceMasterApplication.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // inflate the loader view
        View convertView = inflater.inflate(R.layout.list_loader, null);
        return convertView;
    }

    public View createLoader(ViewGroup parent) {
        // inflate the loader view
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_loader, parent, false);
        return convertView;
    }

    public void startUpdate() {
        // The guard skips a redundant notifyDataSetChanged when loading is already on; stopUpdate
        // does the same when it is already off.
        if(!isLoading) {
            isLoading = true;
            notifyDataSetChanged();
        }
    }

    public void stopUpdate() {
        if(isLoading) {
            isLoading = false;
            notifyDataSetChanged();
        }
    }
}
