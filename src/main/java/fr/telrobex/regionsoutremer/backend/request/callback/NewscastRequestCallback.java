/*
 * Delivers a ListNewscastCategory together with the Region it was requested for and the request
 * path, or signals failure without detail.
 */
package fr.telrobex.regionsoutremer.backend.request.callback;

import fr.telrobex.regionsoutremer.backend.model.ListNewscastCategory;
import fr.telrobex.regionsoutremer.backend.model.Region;

public interface NewscastRequestCallback {
    void onReceveidNewscast(ListNewscastCategory listNewscastCategory, Region selectedRegion, String path);
    void onError();
}
