package fr.telrobex.regionsoutremer.ui.socialnetworks.disqus.login;

/**
 * Implemented by the host activity to receive the authorization URL that is fetched in the
 * background.
 */
public interface DisqusAuthorizationURLCallback {

    /**
     * Callback notifying that an authorization url has been made available.
     *
     * @param url the authorization app url
     */
    public void onReceivedAuthorizationURL(String url);
}
