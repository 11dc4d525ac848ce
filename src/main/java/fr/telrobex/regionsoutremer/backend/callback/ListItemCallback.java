/*
 * Receives a ListItem with the Tag and Region it was requested for, or an error notice.
 */
package fr.telrobex.regionsoutremer.backend.callback;

import fr.telrobex.regionsoutremer.backend.model.ListItem;
import fr.telrobex.regionsoutremer.backend.model.Region;
import fr.telrobex.regionsoutremer.backend.model.Tag;

public interface ListItemCallback {

	void onReceivedListItem(ListItem theListItem, Tag theTag, Region theRegion);
	void onListItemError();
}
