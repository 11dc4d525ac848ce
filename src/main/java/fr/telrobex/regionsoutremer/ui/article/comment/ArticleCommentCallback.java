/*
 * Lets the headless fragment pass loaded article details, and the Disqus thread id with its posts,
 * to the hosting activity.
 */
package fr.telrobex.regionsoutremer.ui.article.comment;

import fr.telrobex.regionsoutremer.backend.model.ItemDetails;
import fr.telrobex.regionsoutremer.backend.model.disqus.ListPosts;

public interface ArticleCommentCallback {
    void onReceivedItemDetails(ItemDetails itemDetails);
    void onReceivedListPost(String idThread, ListPosts listPosts);
}
