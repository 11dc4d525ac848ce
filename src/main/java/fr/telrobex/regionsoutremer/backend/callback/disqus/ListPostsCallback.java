/*
 * Receives a Disqus ListPosts result, or an error notice without details.
 */
package fr.telrobex.regionsoutremer.backend.callback.disqus;

import fr.telrobex.regionsoutremer.backend.model.disqus.ListPosts;

public interface ListPostsCallback {

	void onReceivedListPosts(ListPosts theListPosts);
	void onError();
}
