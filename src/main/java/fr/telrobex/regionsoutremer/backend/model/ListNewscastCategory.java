/*
 * Pairs one featured newscast with its list of newscast categories.
 */
package fr.telrobex.regionsoutremer.backend.model;

import java.util.ArrayList;

public class ListNewscastCategory {
	
	public Newscast newscastMEA = null;
	/**
	 * Starts null rather than empty, so callers must set it before use.
	 */
	public ArrayList<NewscastCategory> newscastCategories = null;

}
