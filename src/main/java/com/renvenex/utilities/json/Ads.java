/*
 * Jackson bean wrapping the preroll collection of a JSON object; properties it does not declare
 * are ignored.
 */
package com.renvenex.utilities.json;

import java.util.Collection;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class Ads {
	
	private Collection<Preroll> preroll;
	
	/**
	 * Leaves preroll null, so callers must check it before iterating.
	 */
	public Ads() {
		this.preroll = null;
	}

	public Ads(Collection<Preroll> preroll) {
		this.preroll = preroll;
	}

	public Collection<Preroll> getPreroll() {
		return preroll;
	}

	public void setPreroll(Collection<Preroll> preroll) {
		this.preroll = preroll;
	}
	

}
