/*
 * Receives the PostDetail of a posted Disqus comment, or an error notice.
 */
package fr.telrobex.regionsoutremer.backend.callback.disqus;

import fr.telrobex.regionsoutremer.backend.model.disqus.PostDetail;

public interface PostCommentCallback {

	void onReceivedPostDetail(PostDetail thePostDetail);
	void onError();
}
