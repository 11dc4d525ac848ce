package fr.telrobex.regionsoutremer.ui.socialnetworks.twitter.login;

/**
 * Appelé lorsque l'utilisateur s'est connecté à son compte twitter.
 */
public interface TwitterLoginCallback {

    /**
     * Takes no arguments, so the implementer must read any session state itself.
     */
    public void onLoginSuccess();

}
