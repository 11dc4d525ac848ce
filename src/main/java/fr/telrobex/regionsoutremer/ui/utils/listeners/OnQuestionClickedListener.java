/*
 * Callback given the ActuQuestion whose entry was clicked.
 */
package fr.telrobex.regionsoutremer.ui.utils.listeners;

import fr.telrobex.regionsoutremer.backend.model.ActuQuestion;

public interface OnQuestionClickedListener {
    void onQuestionClicked(ActuQuestion question);
}
