/*
 * Abstract fragment bound to a region and a tag; subclasses switch the tag through update and
 * reload content through refresh, reporting progress to a RefreshListener.
 */
package fr.telrobex.regionsoutremer.ui;

import androidx.fragment.app.Fragment;

import fr.telrobex.regionsoutremer.backend.model.Region;
import fr.telrobex.regionsoutremer.backend.model.Tag;

public abstract class FTVRegionFragment extends Fragment {
    public interface RefreshListener {
        public void onRefreshStarted();
        public void onRefreshFinished();
    }

    protected RefreshListener refreshListener;
    public Region region;
    public Tag tag;
    protected static final String REGION_KEY = "region";
    protected static final String TAG_KEY = "tag";

    /**
     * Counts any stored listener as an ongoing refresh, so this stays true until a subclass sets
     * the field back to null.
     */
    public boolean isRefreshing() {
        return refreshListener != null;
    }

    /**
     * Update the fragment with a new tag
     * @param tag
     */
    public abstract void update(Tag tag);

    /**
     * Refresh the fragment's content
     */
    public abstract void refresh(RefreshListener refreshListener);
}
