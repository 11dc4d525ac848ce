/*
 * Receives a Newscast together with a list of NewscastCategory entries and its Region, or an error
 * notice with no details.
 */
package fr.telrobex.regionsoutremer.backend.callback;

import fr.telrobex.regionsoutremer.backend.model.Newscast;
import fr.telrobex.regionsoutremer.backend.model.NewscastCategory;
import fr.telrobex.regionsoutremer.backend.model.Region;

import java.util.ArrayList;

public interface NewscastCallback {

	void onReceivedNewscast(Newscast theNewscast, ArrayList<NewscastCategory> theCategourisation, Region theRegion);
	void onError();
}
