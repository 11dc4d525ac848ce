/*
 * Holds one comment author's profile as plain public fields. The full constructor sets every
 * field, the empty one leaves all of them null, and toString prints one labelled line per field.
 */
package fr.telrobex.regionsoutremer.backend.model.disqus;

/**
 * 
 * Author model
 *
 */
public class Author {

	/***************/
	/** Variables **/
	/***************/

	public String id;
	public String about;
	public Avatar avatar;
	public String username;
	public String name;
	public String profileUrl;

	/*******************/
	/** Constructeur **/
	/*****************/

	public Author(String id, String about, Avatar avatar, String username,
			String name, String profileUrl)
	{
		this.id = id;
		this.about = about;
		this.avatar = avatar;
		this.username = username;
		this.name = name;
		this.profileUrl = profileUrl;
	}

	/**
	 * Chains to the full constructor with nulls, so every field starts null, the avatar included.
	 */
	public Author()
	{
		this(null, null, null, null, null, null);
	}

	/****************************/
	/** Override de la classe **/
	/**************************/

	@Override
	public String toString()
	{
		String id = "id : " + this.id + "\n";
		String about = "about : " + this.about + "\n";
		String avatar = "avatar : " + this.avatar + "\n";
		String username = "username : " + this.username + "\n";
		String name = "name : " + this.name + "\n";
		String profileUrl = "profile url : " + this.profileUrl + "\n";

		// Fields are joined in declaration order. A null field prints as the text null, and the
		// avatar expands through Avatar.toString over several lines.
		return id + about + avatar + username + name + profileUrl;
	}

}
