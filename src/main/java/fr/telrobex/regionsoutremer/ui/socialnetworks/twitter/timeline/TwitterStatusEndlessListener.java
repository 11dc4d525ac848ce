package fr.telrobex.regionsoutremer.ui.socialnetworks.twitter.timeline;

/**
 * Listener permettant de mettre à jour les statuses de l'utilisateur
 */
public interface TwitterStatusEndlessListener {

    /**
     * On a atteint la fin des résultats
     */
    public void onStatusesEnded();

}
