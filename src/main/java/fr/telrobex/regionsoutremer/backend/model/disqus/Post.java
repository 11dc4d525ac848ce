/*
 * Models one post: its id, a nested Author, its creation time, the rendered and raw message texts,
 * and the id of its thread.
 */
package fr.telrobex.regionsoutremer.backend.model.disqus;

/**
 * 
 * Model of a post
 *
 */
public class Post {

	/***************/
	/** Variables **/
	/***************/

	public String thread;
	public String message;
	public String rawMessage;
	public String id;
	public Author author;
	public String createdAt;

	/*******************/
	/** Constructeur **/
	/*****************/

	public Post(String id, Author author, String createdAt,
			String message, String rawMessage, String thread)
	{
		// Parameter order differs from field order: id comes first in the signature, but thread is
		// assigned first here.
		this.thread = thread;
		this.message = message;
		this.rawMessage = rawMessage;
		this.id = id;
		this.author = author;
		this.createdAt = createdAt;
	}

	public Post()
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
		String auhtor = "auhtor : " + this.author + "\n";
		String createdAt = "created at : " + this.createdAt + "\n";
		String msg = "message : " + this.message + "\n";
		String rawMsg = "raw message : " + this.rawMessage + "\n";
		String thread = "thread : " + this.thread + "\n";
		// The author's multi-line text is embedded after its label, so the output spans more lines
		// than its six labels.
		return id + auhtor + createdAt + msg + rawMsg + thread;
	}

}
