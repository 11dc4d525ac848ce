/*
 * Groups a page of posts with the Cursor that places that page among the others.
 */
package fr.telrobex.regionsoutremer.backend.model.disqus;

import java.util.ArrayList;

/**
 * 
 * Model of the list of post
 *
 */
public class ListPosts {

	/*****************/
	/** Variables **/
	/***************/

	public ArrayList<Post> posts;
	public Cursor cursor;

	/*******************/
	/** Constructeur **/
	/*****************/

	public ListPosts(Cursor cursor, ArrayList<Post> posts)
	{
		this.cursor = cursor;
		this.posts = posts;
	}

	public ListPosts(Cursor cursor)
	{
		this(cursor, new ArrayList<Post>());
	}

	/**
	 * Both shorter constructors supply a fresh empty list, so posts is non-null unless null is
	 * passed in explicitly; the cursor stays null here.
	 */
	public ListPosts()
	{
		this(null, new ArrayList<Post>());
	}

	/****************************/
	/** Override de la classe **/
	/**************************/

	@Override
	public String toString()
	{
		String posts = "posts : " + this.posts + "\n";
		String cursor = "cursor : " + this.cursor + "\n";
		return posts + cursor;
	}

}
