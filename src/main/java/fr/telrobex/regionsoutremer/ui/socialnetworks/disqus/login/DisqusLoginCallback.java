package fr.telrobex.regionsoutremer.ui.socialnetworks.disqus.login;

/**
 * Implemented by the host activity. It is called after the access token has been saved.
 */
public interface DisqusLoginCallback {

    /**
     * Callback called when Disqus login was successful.
     */
    public void onLoginSuccess();

}
