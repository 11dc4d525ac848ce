/*
 * Receives Disqus Details on success, or an error notice.
 */
package fr.telrobex.regionsoutremer.backend.callback.disqus;

import fr.telrobex.regionsoutremer.backend.model.disqus.Details;

public interface DetailsCallback {

	void onReceivedDetails(Details theDetails);
	void onError();
}
