/*
 * Notified after the region adapter moves regions between its lists.
 */
package fr.telrobex.regionsoutremer.ui.regions;

public interface OnRegionSelectionChangedListener {

    void onRegionSelectionChanged();
}
