/*
 * Delivers a ListTag with the Region it belongs to and the request path, or signals failure
 * without detail.
 */
package fr.telrobex.regionsoutremer.backend.request.callback;

import fr.telrobex.regionsoutremer.backend.model.ListTag;
import fr.telrobex.regionsoutremer.backend.model.Region;

public interface TagsRequestCallback {
    void onReceveidTags(ListTag listTag, Region selectedRegion, String path);
    void onError();
}
