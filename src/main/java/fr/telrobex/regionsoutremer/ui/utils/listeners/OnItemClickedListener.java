/*
 * Callback given the Item whose entry was clicked.
 */
package fr.telrobex.regionsoutremer.ui.utils.listeners;

import fr.telrobex.regionsoutremer.backend.model.Item;

public interface OnItemClickedListener {
    void onItemClicked(Item item);
}
