/*
 * Receives two tag lists, first level and second level, for one Region, or an error notice.
 */
package fr.telrobex.regionsoutremer.backend.callback;

import fr.telrobex.regionsoutremer.backend.model.Region;
import fr.telrobex.regionsoutremer.backend.model.Tag;

import java.util.List;

public interface TagsCallback {

	void onReceivedTags(List<Tag> firstLevelTag,List<Tag> secondLevelTag, Region theRegion);
	void onError();
}
