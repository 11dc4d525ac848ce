/*
 * Groups a list of tags under a region string; the constructors without a list start an empty one,
 * and toString prints each tag inside parentheses after the region.
 */
package fr.telrobex.regionsoutremer.backend.model;

import java.util.ArrayList;

public class TagRegion {
	public String region;
	public ArrayList<Tag> tags;

	public TagRegion(String region, ArrayList<Tag> tags) {
		this.region = region;
		this.tags = tags;
	}
	public TagRegion(String region) {
		this.region = region;
		tags = new ArrayList<Tag>();
	}
    public TagRegion(){
        this.region = null;
        this.tags = new ArrayList<Tag>();
    }
    
	public String toString() {
		StringBuilder out = new StringBuilder();
		out.append("region : " + this.region + " ( \n" );
		for (Tag t: tags) {
			out.append(t + "\n");
		}
        
		out.append(") \n");
		return out.toString();

	}
}
