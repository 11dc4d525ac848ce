package fr.telrobex.regionsoutremer.ui.socialnetworks.twitter.retweet;

import twitter4j.Status;

/**
 * Retweeter un Status.
 */
public interface OnRetweetListener {

    /**
     * Lorsqu'on souhaite retweeter un status
     */
    public void onRetweet(Status status);

}
