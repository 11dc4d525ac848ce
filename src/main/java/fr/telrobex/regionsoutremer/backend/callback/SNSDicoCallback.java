/*
 * Receives the SNSDico list for a Region and Tag pair, or an error notice; the region comes first
 * in the argument order.
 */
package fr.telrobex.regionsoutremer.backend.callback;

import fr.telrobex.regionsoutremer.backend.model.Region;
import fr.telrobex.regionsoutremer.backend.model.SNSDico;
import fr.telrobex.regionsoutremer.backend.model.Tag;

import java.util.ArrayList;

public interface SNSDicoCallback {

	void onReceivedSNSDico(Region theRegion, Tag theTag, ArrayList<SNSDico> theDico);
	void onError();
}
