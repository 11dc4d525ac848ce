/*
 * Receives a Live for a given Region, or an error notice.
 */
package fr.telrobex.regionsoutremer.backend.callback;

import fr.telrobex.regionsoutremer.backend.model.Live;
import fr.telrobex.regionsoutremer.backend.model.Region;

public interface LiveCallback {

	void onError();
	void onReceivedLive(Live theLive, Region theRegion);
}
