/*
 * Receives the OAuth verifier, or null, taken from the login redirect.
 */
package fr.telrobex.regionsoutremer.ui.socialnetworks.twitter.login;

public interface TwitterVerifierCallback {

    public void onReceivedVerifier(String verifier);

}
