/*
 * Carries the paging state of a post list: previous and next markers, a total count and three
 * flags. ListPosts pairs it with its posts.
 */
package fr.telrobex.regionsoutremer.backend.model.disqus;

/**
 * 
 * Cursor model
 *
 */
public class Cursor {

	/***************/
	/** Variables **/
	/***************/

	public String id;
	public String previous;
	public String next;
	/**
	 * Boxed types let each value stay null when absent, which keeps it distinct from zero or
	 * false.
	 */
	public Integer total;
	public Boolean hasPrevious;
	public Boolean hasNext;
	public Boolean more;

	/*******************/
	/** Constructeur **/
	/*****************/

	public Cursor(String id, String previous, String next, Integer total,
			Boolean hasPrevious, Boolean hasNext, Boolean more)
	{
		this.id = id;
		this.previous = previous;
		this.next = next;
		this.total = total;
		this.hasPrevious = hasPrevious;
		this.hasNext = hasNext;
		this.more = more;
	}

	public Cursor()
	{
		this(null, null, null, null, null, null, null);
	}

	/****************************/
	/** Override de la classe **/
	/**************************/

	@Override
	public String toString()
	{
		String id = "id : " + this.id + "\n";
		String previous = "previous : " + this.previous + "\n";
		String next = "next : " + this.next + "\n";
		String total = "total : " + this.total + "\n";
		String hasPrevious = "hasPrevious : " + this.hasPrevious + "\n";
		String hasNext = "hasNext : " + this.hasNext + "\n";
		String more = "more : " + this.more + "\n";

		// Produces seven labelled lines in field order, printing null for any unset value.
		return id + previous + next + total + hasPrevious + hasNext + more;
	}
}
