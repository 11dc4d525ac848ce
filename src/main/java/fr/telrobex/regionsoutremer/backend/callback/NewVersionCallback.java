/*
 * Receives a Newscast with its NewscastCategory list and Region, or an error notice; it matches
 * NewscastCallback apart from the method name.
 */
package fr.telrobex.regionsoutremer.backend.callback;

import fr.telrobex.regionsoutremer.backend.model.Newscast;
import fr.telrobex.regionsoutremer.backend.model.NewscastCategory;
import fr.telrobex.regionsoutremer.backend.model.Region;

import java.util.ArrayList;

public interface NewVersionCallback {

	void onReceivedNewsVersion(Newscast theNewscast, ArrayList<NewscastCategory> theCategourisation, Region theRegion);
	void onError();
}
