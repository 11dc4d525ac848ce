/*
 * Callback contract with one method for gaining and one for losing network connectivity.
 */
package fr.telrobex.regionsoutremer.ui.utils.receiver;

public interface NetworkChangeListener {

    void onConnect();

    void onDisconnect();
}
