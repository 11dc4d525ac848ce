/*
 * Receives the Region picked when a region entry is clicked.
 */
package fr.telrobex.regionsoutremer.ui.regions;

import fr.telrobex.regionsoutremer.backend.model.Region;

public interface OnRegionClickedListener {

    void onRegionClicked(Region region);
}
