/*
 * Holds tag lists grouped by region and a flat list of topics, each topic carrying its region id,
 * and looks up either kind for a given region.
 */
package fr.telrobex.regionsoutremer.backend.model;

import java.util.ArrayList;

public class ListTag {
	
	public ArrayList<TagRegion> tags = new ArrayList<TagRegion>();
	public ArrayList<Tag> topics = new ArrayList<Tag>();
	
	public String toString() {
		StringBuilder sb = new StringBuilder();
		
		sb.append( "tags ( \n" );
		for ( TagRegion tag : tags ) {
			sb.append( tag + "\n" );
		} 
		sb.append( ") \n" );
		sb.append( "tag topics : " + topics + "\n" );
		return sb.toString();
	}

	/**
	 * Returns the tag list of the first entry whose region matches the region's id ignoring case,
	 * or null when none matches.
	 */
	public ArrayList<Tag> findTagsForRegion(Region region) {
		ArrayList<Tag> resultTags = null;
		for ( TagRegion tag : tags ) {
			if ( tag.region.equalsIgnoreCase(region.idRegion ) ) {
				resultTags = tag.tags;
				break;
			}
		} 
		return resultTags;
	}

	/**
	 * Always returns a new list, empty when no topic has a matching region id (compared ignoring
	 * case).
	 */
	public ArrayList<Tag> findTopicsForRegion(Region region) {
		ArrayList<Tag> resultTags = new ArrayList<Tag>();
		
		for ( Tag tag : topics ) {
			if ( tag.idRegion.equalsIgnoreCase(region.idRegion) ) {
				resultTags.add(tag);
			}
		} 
		return resultTags;
	}
	
	
}
