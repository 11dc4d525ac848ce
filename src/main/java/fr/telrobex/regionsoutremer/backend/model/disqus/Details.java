/*
 * Holds a detail record whose fields all start null, except identifiers, which starts as an empty
 * list; toString prints only id, author, message and creation time.
 */
package fr.telrobex.regionsoutremer.backend.model.disqus;

import java.util.ArrayList;

public class Details {

	public String feed = null;
	public String category = null;
	public Boolean canModerate = null;
	public String author = null;
	public String forum = null;
	public String title = null;
	public Integer userScore = null;
	/**
	 * The only field with a non-null start, so callers can add identifiers without a null check.
	 */
	public ArrayList<String> identifiers = new ArrayList<String>();
	public Integer likes = null;
	public Integer dislikes = null;
	public String createdAt = null;
	public String slug = null;
	public Boolean isClosed = null;
	public Integer posts = null;
	public Boolean userSubscription = null;
	public String link = null;
	public String message = null;
	public Boolean canPost = null;
	public String id = null;
	public Boolean isDeleted = null;

	@Override
	public String toString()
	{
		String id = "id : " + this.id + "\n";
		String author = "author : " + this.author + "\n";
		String message = "message : " + this.message + "\n";
		String createdAt = "created at : " + this.createdAt + "\n";
		return id + author + message + createdAt;
	}

}
