/*
 * Callback given the Newscast whose entry was clicked.
 */
package fr.telrobex.regionsoutremer.ui.utils.listeners;

import fr.telrobex.regionsoutremer.backend.model.Newscast;

public interface OnNewscastClickedListener {
    void onNewscastClicked(Newscast newscast);
}
