/*
 * Receives the list of bookmarked regions once it has been gathered.
 */
package fr.telrobex.regionsoutremer.backend.callback;

import fr.telrobex.regionsoutremer.backend.model.Region;

import java.util.ArrayList;

public interface BookmarkedRegionsCallback {

	void onReceivedBookmarked(ArrayList<Region> theBookmarkedList);
}
