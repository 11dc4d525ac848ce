/*
 * Lets the region adapter ask its host to report a missing or malformed mail.
 */
package fr.telrobex.regionsoutremer.ui.pushalert;

public interface PushAlertListener {

    enum MessageType {
        NO_MAIL, MAIL_FORMAT
    }

    void showErrorMessage(MessageType messageType);
}
