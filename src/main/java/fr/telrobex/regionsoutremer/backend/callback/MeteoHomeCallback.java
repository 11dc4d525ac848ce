/*
 * Receives the MeteoHome summary for a Region, or an error notice carrying no details.
 */
package fr.telrobex.regionsoutremer.backend.callback;

import fr.telrobex.regionsoutremer.backend.model.MeteoHome;
import fr.telrobex.regionsoutremer.backend.model.Region;

public interface MeteoHomeCallback {

	void onReceivedMeteoHome(MeteoHome theMeteoHome, Region theRegion);
	void onError();
}
