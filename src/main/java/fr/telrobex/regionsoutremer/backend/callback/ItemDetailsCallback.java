/*
 * Receives fetched ItemDetails, or an error notice with no detail.
 */
package fr.telrobex.regionsoutremer.backend.callback;

import fr.telrobex.regionsoutremer.backend.model.ItemDetails;

public interface ItemDetailsCallback {

	void onReceveidItemDetails(ItemDetails theItemDetails);
	void onError();
}
