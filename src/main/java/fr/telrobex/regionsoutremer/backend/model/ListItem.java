/*
 * Holds one page of an item list: a description, featured items, the items themselves, the
 * previous and next paging values and SNS dictionaries, with a toString for logging.
 */
package fr.telrobex.regionsoutremer.backend.model;

import java.util.ArrayList;

public class ListItem {
	
	public String description = null; 
	public Item itemMEA = null;
	public ArrayList<Item> items = new ArrayList<Item>();
	public String pagingPrevious = null;
	public String pagingNext = null;
	public ArrayList<SNSDico> dicos = new ArrayList<SNSDico>();
	/**
	 * toString prints itemMEA but not this field.
	 */
	public Item mea = null;
	
	public String toString() {
		StringBuilder sb = new StringBuilder();
		
		sb.append("description " + this.description + "\n");
		sb.append("article MEA " + this.itemMEA + "\n");
		sb.append("SNS dicos (\n");
		for ( SNSDico dico : dicos ) {
			sb.append( dico + "\n" );
		} 
		sb.append( ") \n" );
		sb.append("articles ( \n");
		for ( Item item : items ) {
			sb.append( item + "\n" );
		} 
		sb.append( ") \n" );
		// A null paging value prints as the text "null".
		sb.append("paging previous : " + this.pagingPrevious + "\n" );
		sb.append("paging next : " + this.pagingNext + "\n" );
		return sb.toString();
	}

}
