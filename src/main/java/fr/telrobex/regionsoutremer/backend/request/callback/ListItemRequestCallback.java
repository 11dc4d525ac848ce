/*
 * Delivers a ListItem with a Tag and a Region passed alongside it and the request path, or signals
 * that the request failed without giving any detail.
 */
package fr.telrobex.regionsoutremer.backend.request.callback;

import fr.telrobex.regionsoutremer.backend.model.ListItem;
import fr.telrobex.regionsoutremer.backend.model.Region;
import fr.telrobex.regionsoutremer.backend.model.Tag;

public interface ListItemRequestCallback {
    void onReceveidListItem(ListItem listItem, Tag myNewsPlace, Region myRegion, String path);
    void onError();
}
