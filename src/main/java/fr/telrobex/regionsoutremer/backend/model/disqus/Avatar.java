/*
 * Describes a picture by a cache string and a permalink, with optional small and large variants
 * that are themselves Avatar objects, so instances can nest.
 */
package fr.telrobex.regionsoutremer.backend.model.disqus;

/**
 * 
 * Avatar model
 *
 */
public class Avatar {

	/***************/
	/** Variables **/
	/***************/

	public String cache;
	public String permalink;
	public Avatar smallAvatar;
	public Avatar largeAvatar;
	public Boolean isCustom;

	/*******************/
	/** Constructeur **/
	/*****************/

	public Avatar(String cache, String permalink, Avatar smallAvatar,
			Avatar largeAvatar, Boolean isCustom)
	{
		this.cache = cache;
		this.permalink = permalink;
		this.smallAvatar = smallAvatar;
		this.largeAvatar = largeAvatar;
		this.isCustom = isCustom;
	}

	/**
	 * Builds a leaf avatar with no size variants, and with isCustom left null rather than false.
	 */
	public Avatar(String cache, String permalink)
	{
		this(cache, permalink, null, null, null);
	}

	public Avatar()
	{
		this(null, null, null, null, null);
	}

	/****************************/
	/** Override de la classe **/
	/**************************/

	@Override
	public String toString()
	{
		String cache = "cache : " + this.cache + "\n";
		String permalink = "permalink : " + this.permalink + "\n";
		String small = "small : " + this.smallAvatar + "\n";
		String large = "large : " + this.largeAvatar + "\n";
		String custom = "custom : " + this.isCustom + "\n";

		// Variants print recursively inside this text, and a null variant prints as null, which
		// ends the recursion.
		return cache + permalink + small + large + custom;
	}

}
