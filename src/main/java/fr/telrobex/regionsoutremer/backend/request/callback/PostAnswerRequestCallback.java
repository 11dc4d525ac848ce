/*
 * Receives the id string returned on success, or an error without data.
 */
package fr.telrobex.regionsoutremer.backend.request.callback;

public interface PostAnswerRequestCallback {
    void onReceveidAcknowledge(String id);
    void onError();
}
