/*
 * Receives a LiveInfo for a given Region, or an error notice without details.
 */
package fr.telrobex.regionsoutremer.backend.callback;

import fr.telrobex.regionsoutremer.backend.model.LiveInfo;
import fr.telrobex.regionsoutremer.backend.model.Region;

public interface LiveInfoCallback {

	void onError();
	void onReceivedLiveInfo(LiveInfo theLiveInfo, Region theRegion);
}
