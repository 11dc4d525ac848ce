/*
 * Receives the raw string response of a newsletter call, or an error.
 */
package fr.telrobex.regionsoutremer.backend.request.callback;

public interface NewsletterRequestCallback {
    void onReceivedAcknowledge(String response);
    void onError();
}
