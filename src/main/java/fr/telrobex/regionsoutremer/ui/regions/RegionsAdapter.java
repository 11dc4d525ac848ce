/*
 * Adapts two caller-owned region lists into one ListView. Row 0 is a geolocation row, followed by
 * a "selected" header and selected regions (both omitted when none are selected), then a "to
 * select" header and the remaining regions. getItemViewType maps positions to these sections, and
 * getCount and getItem use the same offsets. Checking or unchecking a row moves its region between
 * the two lists, re-sorts the target list, refreshes the list and notifies the listener.
 * Drag-and-drop reordering and removal act only on the selected section, and getSelectedRegions
 * exposes that live list.
 */
package fr.telrobex.regionsoutremer.ui.regions;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import fr.telrobex.regionsoutremer.FranceMasterApplication;
import fr.telrobex.regionsoutremer.R;
import fr.telrobex.regionsoutremer.backend.model.Region;
import fr.telrobex.regionsoutremer.backend.utils.FontUtilsKt;
import fr.telrobex.regionsoutremer.ui.utils.dragdrop.DropListener;
import fr.telrobex.regionsoutremer.ui.utils.dragdrop.RemoveListener;

import java.util.Collections;
import java.util.List;

public class RegionsAdapter extends BaseAdapter implements DropListener, RemoveListener {

    /**
     * Must cover every value getItemViewType returns, types 0 to 4, because ListView recycles
     * views per type.
     */
    protected static final int TYPE_MAX_COUNT = 5;

    protected static final int TYPE_GEOLOCATION_SELECTION = 0;
    protected static final int TYPE_SELECTED_TITLE = 1;
    protected static final int TYPE_SELECTED_REGION = 2;
    protected static final int TYPE_TO_SELECT_TITLE = 3;
    protected static final int TYPE_TO_SELECT_REGION = 4;

    /**
     * Both lists are the caller's own objects and are modified in place by every move, drop and
     * removal.
     */
    private final List<Region> selectedRegions;
    private final List<Region> toSelectRegions;

    private final OnRegionSelectionChangedListener listener;
    private final LocationServiceCallback callback;

    public RegionsAdapter(List<Region> selected, List<Region> toSelect, OnRegionSelectionChangedListener listener,
                          LocationServiceCallback callback) {
        selectedRegions = selected;
        toSelectRegions = toSelect;

        this.listener = listener;
        this.callback = callback;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_MAX_COUNT;
    }

    /**
     * With 2 selected and 3 to select: 0 is geolocation, 1 the selected header, 2–3 selected
     * regions, 4 the to-select header and 5–7 regions. With none selected, 1 is the to-select
     * header and 2 onward are regions.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_GEOLOCATION_SELECTION;
        } else if (position == 1 && selectedRegions.size() > 0) {
            return TYPE_SELECTED_TITLE;
        } else if (position > 1 && position < selectedRegions.size() + 2 && selectedRegions.size() > 0) {
            return TYPE_SELECTED_REGION;
        } else if ((position == selectedRegions.size() + 2 && selectedRegions.size() > 0)
                || (position == 1 && selectedRegions.size() == 0)) {
            return TYPE_TO_SELECT_TITLE;
        } else {
            return TYPE_TO_SELECT_REGION;
        }
    }

    /**
     * Adds the geolocation row and two headers (+3), or only one header (+2) when nothing is
     * selected. For example, 2 selected and 3 to select gives 8 rows.
     */
    @Override
    public int getCount() {
        if (selectedRegions.size() > 0) {
            return selectedRegions.size() + toSelectRegions.size() + 3;
        }

        return toSelectRegions.size() + 2;
    }

    /**
     * Returns null for the geolocation row and both headers. getView relies on that and binds no
     * region for them.
     */
    @Override
    public Region getItem(int position) {
        int type = getItemViewType(position);
        switch (type) {
            case TYPE_SELECTED_REGION:
                if (selectedRegions.size() > 0) {
                    return selectedRegions.get(position - 2);
                } else {
                    return null;
                }
            case TYPE_TO_SELECT_REGION:
                if (toSelectRegions.size() > 0) {
                    if (selectedRegions.size() == 0) {
                        return toSelectRegions.get(position - 2);
                    } else {
                        // Skips the geolocation row, both headers and the selected rows. With 2
                        // selected, position 5 maps to toSelectRegions index 0.
                        return toSelectRegions.get(position - selectedRegions.size() - 3);
                    }
                } else {
                    return null;
                }
            default:
                return null;
        }
    }

    /**
     * The id is the position, so it follows the row and not the region when regions move.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Inflates a layout and holder per row type only when no recycled view is given. Because the
     * type count is reported, a recycled view always comes from the same type, so its tag can be
     * cast to that type's holder.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        View view = convertView;
        ViewHolder holder;
        final Region region = getItem(position);
        if (view == null) {
            holder = null;
            switch (type) {
                case TYPE_GEOLOCATION_SELECTION:
                    view = LayoutInflater.from(FranceMasterApplication.getContext()).inflate(
                            R.layout.regions_geolocation, null);
                    break;
                case TYPE_SELECTED_TITLE:
                    view = LayoutInflater.from(FranceMasterApplication.getContext()).inflate(
                            R.layout.regions_title, null);
                    holder = new SelectedRegionTitle();
                    ((SelectedRegionTitle) holder).txtTitle = (TextView) view.findViewById(R.id.regions_title_name);
                    break;
                case TYPE_SELECTED_REGION:
                    view = LayoutInflater.from(FranceMasterApplication.getContext()).inflate(
                            R.layout.regions_selected_region, null);
                    holder = new SelectedRegion();
                    ((SelectedRegion) holder).content = view.findViewById(R.id.regions_selected_region_content);
                    ((SelectedRegion) holder).btnMove = (ImageButton) view
                            .findViewById(R.id.regions_selected_region_move);
                    ((SelectedRegion) holder).txtName = (TextView) view
                            .findViewById(R.id.regions_selected_region_name);
                    ((SelectedRegion) holder).ckSelection = (CheckBox) view
                            .findViewById(R.id.regions_selected_region_selection);
                    break;
                case TYPE_TO_SELECT_TITLE:
                    view = LayoutInflater.from(FranceMasterApplication.getContext()).inflate(
                            R.layout.regions_title, null);
                    holder = new ToSelectRegionTitle();
                    ((ToSelectRegionTitle) holder).txtTitle = (TextView) view.findViewById(R.id.regions_title_name);
                    break;
                case TYPE_TO_SELECT_REGION:
                    view = LayoutInflater.from(FranceMasterApplication.getContext()).inflate(
                            R.layout.regions_to_select_region, null);
                    holder = new ToSelectRegion();
                    ((ToSelectRegion) holder).txtName = (TextView) view
                            .findViewById(R.id.regions_to_select_region_name);
                    ((ToSelectRegion) holder).ckSelection = (CheckBox) view
                            .findViewById(R.id.regions_to_select_region_selection);
                    ((ToSelectRegion) holder).content = view.findViewById(R.id.regions_selected_region_content);
                    break;
            }

            // The geolocation row stores a null tag. Its branch below uses the view directly and
            // never reads the holder.
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        Typeface typeface;
        switch (type) {
            case TYPE_GEOLOCATION_SELECTION:
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        callback.requestLocation();
                    }
                });
                break;
            case TYPE_SELECTED_TITLE:
                ((SelectedRegionTitle) holder).txtTitle.setText(R.string.regions_selected_region);
                break;
            case TYPE_SELECTED_REGION:
                if (region != null) {
                    SelectedRegion selectedRegionHolder = (SelectedRegion) holder;
                    // Returning false leaves the long press on the move handle unconsumed.
                    selectedRegionHolder.btnMove.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            return false;
                        }
                    });
                    selectedRegionHolder.txtName.setText(region.name);
                    typeface = FontUtilsKt.getBrownBold(view.getContext());
                    selectedRegionHolder.txtName.setTypeface(typeface);
                    // Unchecking a selected row moves its region back to the selectable list,
                    // which rebinds every row.
                    selectedRegionHolder.ckSelection.setChecked(true);
                    selectedRegionHolder.ckSelection.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (!isChecked) {
                                moveRegionToSelectable(region);
                            }
                        }
                    });
                }
                break;
            case TYPE_TO_SELECT_TITLE:
                ((ToSelectRegionTitle) holder).txtTitle.setText(R.string.regions_to_select_region);
                break;
            case TYPE_TO_SELECT_REGION:
                // A to-select row is selected either by checking its box or by tapping its content
                // container.
                if (region != null) {
                    ToSelectRegion toSelectedholder = (ToSelectRegion) holder;
                    toSelectedholder.txtName.setText(region.name);
                    typeface = FontUtilsKt.getBrownBold(view.getContext());
                    toSelectedholder.txtName.setTypeface(typeface);
                    toSelectedholder.ckSelection.setChecked(false);
                    toSelectedholder.ckSelection.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                moveRegionToSelected(region);
                            }
                        }
                    });
                    // Le conteneur n'existe que dans certains layouts.
                    if (toSelectedholder.content != null) {
                        toSelectedholder.content.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                moveRegionToSelected(region);
                            }
                        });
                    }
                }
                break;
        }

        return view;
    }

    /**
     * Removal uses Region.equals. The selectable list is re-sorted by Region's natural order
     * before the refresh, so the moved region lands in its sorted place.
     */
    private void moveRegionToSelectable(final Region region) {
        selectedRegions.remove(region);
        toSelectRegions.add(region);
        Collections.sort(toSelectRegions);
        notifyDataSetChanged();
        listener.onRegionSelectionChanged();
    }

    /**
     * Sorting the selected list also replaces any order previously set by dragging.
     */
    private void moveRegionToSelected(final Region region) {
        toSelectRegions.remove(region);
        selectedRegions.add(region);
        Collections.sort(selectedRegions);
        notifyDataSetChanged();
        listener.onRegionSelectionChanged();
    }

    /**
     * Position minus 2 is the index in the selected list, so position 3 removes index 1. Positions
     * outside the selected rows are ignored. The selection listener is not called here.
     */
    @Override
    public void onRemove(int position) {
        if ((position - 2) >= 0 && (position - 2) < selectedRegions.size()) {
            selectedRegions.remove(position - 2);
            notifyDataSetChanged();
        }
    }

    /**
     * Both positions must fall on selected rows, or the drop is ignored. For [A, B, C], dropping
     * from 2 to 4 gives fromI 0 and toI 2. Removing A leaves [B, C], and inserting at 2 gives [B,
     * C, A].
     */
    @Override
    public void onDrop(int from, int to) {
        int fromI = from - 2;
        int toI = to - 2;
        if (toI >= 0 && toI < selectedRegions.size() && fromI >= 0 && fromI < selectedRegions.size()) {
            Region product = selectedRegions.get(fromI);
            selectedRegions.remove(fromI);
            selectedRegions.add(toI, product);
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the live list that this adapter keeps changing, not a copy.
     */
    public List<Region> getSelectedRegions() {
        return selectedRegions;
    }

    /**
     * Matches by idRegion rather than equals. Does nothing when the region is already selected or
     * absent from the to-select list.
     */
    public void selectRegion(Region region) {
        boolean regionAlreadySelected = false;
        for (Region selectedRegion : selectedRegions) {
            if (selectedRegion.idRegion.equals(region.idRegion)) {
                regionAlreadySelected = true;
            }
        }

        if (!regionAlreadySelected) {
            for (int i = 0; i < toSelectRegions.size(); i++) {
                if (toSelectRegions.get(i).idRegion.equals(region.idRegion)) {
                    toSelectRegions.remove(i);
                    // The argument instance is added, not the entry that was removed from
                    // toSelectRegions.
                    selectedRegions.add(region);
                    Collections.sort(selectedRegions);
                    notifyDataSetChanged();
                    listener.onRegionSelectionChanged();
                }
            }
        }
    }

    /**
     * Marker type that lets one variable in getView hold any row's holder.
     */
    private interface ViewHolder {

    }

    private static class SelectedRegionTitle implements ViewHolder {

        TextView txtTitle;
    }

    private static class SelectedRegion implements ViewHolder {

        View content;
        ImageButton btnMove;
        TextView txtName;
        CheckBox ckSelection;
    }

    private static class ToSelectRegionTitle implements ViewHolder {

        TextView txtTitle;
    }

    private static class ToSelectRegion implements ViewHolder {

        View content;
        TextView txtName;
        CheckBox ckSelection;
    }
}
