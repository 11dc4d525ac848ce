package fr.telrobex.regionsoutremer.ui.socialnetworks.twitter.reply;

import twitter4j.Status;

/**
 * Listener permettant de répondre à un tweet
 */
public interface OnReplyListener {

    /**
     * Lorsque on souhaite répondre à un Status
     */
    public void onReply(Status status);

}
