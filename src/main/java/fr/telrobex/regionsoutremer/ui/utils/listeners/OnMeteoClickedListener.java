/*
 * Callback with no argument, told when the Meteo entry is clicked.
 */
package fr.telrobex.regionsoutremer.ui.utils.listeners;

public interface OnMeteoClickedListener {
    void onMeteoClicked();
}
