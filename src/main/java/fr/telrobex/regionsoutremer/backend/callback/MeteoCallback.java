/*
 * Receives the MeteoVille entries for the target Region as one list, or an error notice.
 */
package fr.telrobex.regionsoutremer.backend.callback;

import fr.telrobex.regionsoutremer.backend.model.MeteoVille;
import fr.telrobex.regionsoutremer.backend.model.Region;

import java.util.ArrayList;

public interface MeteoCallback {

	void onReceivedMeteo(ArrayList<MeteoVille> theMeteoVilles, Region targetRegion);
	void onError();
}
