/*
 * Reports either the ItemDetails obtained for a request, together with the path it came from, or
 * an error without data.
 */
package fr.telrobex.regionsoutremer.backend.request.callback;

import fr.telrobex.regionsoutremer.backend.model.ItemDetails;

public interface ItemDetailsRequestCallback {
    void onReceveidItemDetails(ItemDetails item, String path);
    void onError();
}
