/*
 * Receives either a fetched ActuQuestion together with its Region, or a bare error notice.
 */
package fr.telrobex.regionsoutremer.backend.callback;

import fr.telrobex.regionsoutremer.backend.model.ActuQuestion;
import fr.telrobex.regionsoutremer.backend.model.Region;

public interface ActuQuestionCallback {

	void onReceveidActuQuestion(ActuQuestion theActuQuestion, Region theRegion);
	void onActuQuestionError();
}
