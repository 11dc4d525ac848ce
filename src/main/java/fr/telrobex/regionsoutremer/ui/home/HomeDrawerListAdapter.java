/*
 * Supplies the rows of an expandable navigation drawer from a list of ItemMenu entries: each entry
 * is a group, and only group 0 turns its subitems into child rows. getGroupView and getChildView
 * inflate the same drawer_menu_item layout, cache its subviews in a ViewHolder stored as the view
 * tag, and then style each row. Groups with subitems look like section headers with an up or down
 * arrow, other groups are highlighted when their display name matches currentItem, and children
 * are highlighted when their display name matches currentRegion's name. Observers are ignored, so
 * changing items or the selection through the setters or selectJT does not by itself notify the
 * list.
 */
package fr.telrobex.regionsoutremer.ui.home;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ExpandableListAdapter;

import fr.telrobex.regionsoutremer.FranceMasterApplication;
import fr.telrobex.regionsoutremer.R;
import fr.telrobex.regionsoutremer.backend.model.Region;
import fr.telrobex.regionsoutremer.backend.utils.FontUtilsKt;
import fr.telrobex.regionsoutremer.ui.utils.ItemMenu;

import java.util.List;

public class HomeDrawerListAdapter implements ExpandableListAdapter {
    /**
     * Groups in drawer order; a group position indexes this list directly, and group and child
     * counts are derived from it.
     */
    private List<ItemMenu> items;

    /**
     * Region whose name is compared with child display names to mark the selected child; it must
     * be non-null whenever a child of group 0 is bound, because its name is read without a check.
     */
    private Region currentRegion;
    /**
     * Group entry shown as selected, matched by display name rather than identity, so two entries
     * with the same name would both be highlighted; null means no group is selected.
     */
    private ItemMenu currentItem;
    /**
     * Index into items of the entry that selectJT selects; it is fixed at construction, so it must
     * stay valid if setItems later swaps the list.
     */
    private final int jtPosition;

    public HomeDrawerListAdapter(List<ItemMenu> items, Region currentRegion, ItemMenu currentItem, int jtPosition) {
        this.items = items;
        this.currentRegion = currentRegion;
        this.currentItem = currentItem;
        this.jtPosition = jtPosition;
    }

    /**
     * Marks the entry at jtPosition as current; throws IndexOutOfBoundsException when jtPosition
     * is outside items, and only changes state, so the drawer shows it once rows are bound again.
     */
    public void selectJT() {
        setCurrentItem(items.get(jtPosition));
    }

    /**
     * Observers are not stored, so no change notifications ever reach the list through this
     * adapter.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public int getGroupCount() {
        return items.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The child count comes from the group entry's own size().
        return items.get(groupPosition).size();
    }

    @Override
    public ItemMenu getGroup(int groupPosition) {
        return items.get(groupPosition);
    }

    @Override
    public ItemMenu getChild(int groupPosition, int childPosition) {
        // Only the first group yields real children; any other position gets null, and
        // getChildView likewise builds rows only for group 0.
        if (groupPosition == 0) {
            return items.get(groupPosition).getSubitem(childPosition);
        }
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, so they shift when the list is reordered, which matches
        // hasStableIds returning false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Only the position within the group is used, so child ids repeat from one group to the
        // next.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Helper class to hold the subviews and reuse them to improve performance
     */
    private static class ViewHolder {
        CheckedTextView txtItem;
        View selection;
        View background;
        View menuCollapse;
    }


    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The inflater uses the application context, while fonts below are loaded from the
        // parent's context.
        LayoutInflater inflator = LayoutInflater.from(FranceMasterApplication.getContext());

        final Context context = parent.getContext();

        // For a new row, subviews are looked up once, the selection marker and background are
        // hidden until styled, and the holder is stored as the tag so recycled rows skip
        // findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflator.inflate(R.layout.drawer_menu_item, parent, false);
            holder.txtItem = (CheckedTextView) convertView.findViewById(R.id.menu_item_text);
            holder.selection = convertView.findViewById(R.id.menu_selection);
            holder.selection.setVisibility(View.GONE);
            holder.background = convertView.findViewById(R.id.menu_backround);
            holder.background.setVisibility(View.GONE);
            holder.menuCollapse = convertView.findViewById(R.id.menu_collapse);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        final ItemMenu groupItem = getGroup(groupPosition);
        // Groups with subitems become section headers: bold text ending up white, background
        // shown, marker INVISIBLE so it still takes its space, and the collapse arrow shown.
        if (groupItem != null && groupItem.hasSubitems()) {
            holder.txtItem.setText(groupItem.getDisplayName());
            holder.txtItem.setChecked(isExpanded);
            holder.txtItem.setTypeface(FontUtilsKt.getBrownBold(context));
            holder.txtItem.setTextColor(FranceMasterApplication.getContext().getResources().getColor(R.color.title_color2));
            holder.selection.setVisibility(View.INVISIBLE);
            holder.background.setVisibility(View.VISIBLE);
            holder.txtItem.setTextColor(Color.WHITE);
            holder.menuCollapse.setVisibility(View.VISIBLE);

            if (holder.menuCollapse != null) {
                // The arrow follows expansion: collapsed shows R.drawable.up, and isExpanded true
                // switches to R.drawable.down.
                int id = R.drawable.up;
                if (isExpanded) {
                    id = R.drawable.down;
                }
                holder.menuCollapse.setBackgroundDrawable(convertView.getContext().getResources().getDrawable(id));
            }
        } else {
            // Plain entries: no arrow or background, and a bold font with a visible marker only
            // when currentItem has the same display name; a recycled view may come from a header
            // row, so every subview is set again here.
            holder.txtItem.setChecked(isExpanded);
            holder.menuCollapse.setVisibility(View.GONE);

            holder.txtItem.setText(groupItem.getDisplayName());
            holder.txtItem.setTextColor(FranceMasterApplication.getContext().getResources().getColor(R.color.title_color));
            holder.background.setVisibility(View.GONE);
            if (currentItem != null && currentItem.getDisplayName().equals(groupItem.getDisplayName())) {
                holder.txtItem.setTypeface(FontUtilsKt.getBrownBold(context));
                holder.selection.setVisibility(View.VISIBLE);
            } else {
                holder.txtItem.setTypeface(FontUtilsKt.getBrownRegular(context));
                holder.selection.setVisibility(View.INVISIBLE);
            }
        }

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        final Context context;
        ViewHolder holder;

        // Only group 0 produces child views; for any other group null is returned.
        if (groupPosition == 0) {
            context = parent.getContext();
            if (convertView == null) {
                LayoutInflater inflator = LayoutInflater.from(FranceMasterApplication.getContext());
                convertView = inflator.inflate(R.layout.drawer_menu_item, parent, false);
                holder = new ViewHolder();
                holder.txtItem = (CheckedTextView) convertView.findViewById(R.id.menu_item_text);
                holder.selection = convertView.findViewById(R.id.menu_selection);
                holder.selection.setVisibility(View.GONE);
                holder.background = convertView.findViewById(R.id.menu_backround);
                holder.background.setVisibility(View.GONE);
                holder.menuCollapse = convertView.findViewById(R.id.menu_collapse);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final ItemMenu child = getChild(groupPosition, childPosition);
            if (child != null) {
                // Child rows get the gray-to-darkgray selector as their pressed/normal background.
                convertView.setBackgroundResource(R.drawable.selector_gray_to_to_darkgray);
                holder.menuCollapse.setVisibility(View.GONE);
                holder.txtItem.setText(child.getDisplayName());
                holder.txtItem.setTextColor(FranceMasterApplication.getContext().getResources().getColor(R.color.title_color2));
                // A child counts as selected when its display name equals the current region's
                // name, e.g. a child named like currentRegion.name gets the bold font and visible
                // marker.
                if (child.getDisplayName().equals(currentRegion.name)) {
                    holder.txtItem.setTypeface(FontUtilsKt.getBrownBold(context));
                    holder.selection.setVisibility(View.VISIBLE);
                } else {
                    holder.txtItem.setTypeface(FontUtilsKt.getBrownRegular(context));
                    holder.selection.setVisibility(View.INVISIBLE);
                }
            }
            return convertView;
        }
        return null;
    }

    @Override
    public boolean isEmpty() {
        return items.isEmpty();
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
    }

    /**
     * Combined ids ignore the group id and return the child or group id unchanged.
     */
    @Override
    public long getCombinedChildId(long groupId, long childId) {
        return childId;
    }

    @Override
    public long getCombinedGroupId(long groupId) {
        return groupId;
    }

    /**
     * Returning false makes the list ask isChildSelectable for each child, and only children of
     * group 0 answer true.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return (groupPosition == 0);
    }

    public List<ItemMenu> getItems() {
        return items;
    }

    /**
     * Replaces the list without notifying the view; the drawer shows the new entries only once it
     * binds rows again.
     */
    public void setItems(List<ItemMenu> items) {
        this.items = items;
    }

    public Region getCurrentRegion() {
        return currentRegion;
    }

    public void setCurrentRegion(Region currentRegion) {
        this.currentRegion = currentRegion;
    }

    public ItemMenu getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(ItemMenu currentItem) {
        this.currentItem = currentItem;
    }

}
