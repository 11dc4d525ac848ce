/*
 * A reduced post holding only ids, author and message; the constructor takes the post id and
 * thread id under other names and stores them in id and thread.
 */
package fr.telrobex.regionsoutremer.backend.model.disqus;

/**
 * 
 * PostDetail Model
 *
 */
public class PostDetail {

	public String id;
	public Author author;
	public String thread;
	public String message;

	public PostDetail(String idPost, Author author, String idThread, String msg)
	{
		this.id = idPost;
		this.thread = idThread;
		this.author = author;
		this.message = msg;
	}

	public PostDetail()
	{
		this(null, null, null, null);
	}

	@Override
	public String toString()
	{
		String id = "id : " + this.id + "\n";
		String author = "author : " + this.author + "\n";
		String thread = "thread : " + this.thread + "\n";
		String msg = "message : " + this.message + "\n";

		return id + author + thread + msg;
	}

}
