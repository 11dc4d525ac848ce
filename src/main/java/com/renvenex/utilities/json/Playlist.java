/*
 * Jackson bean for one playlist entry: three strings and a Tracking block, with unknown JSON
 * properties ignored.
 */
package com.renvenex.utilities.json;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class Playlist {

	/**
	 * Jackson binds the JSON property campain through getCampain and setCampain, so the key must
	 * use that spelling.
	 */
	private String campain;
	private String src;
	private String type;
	private Tracking tracking;
	
	/**
	 * Starts the strings empty rather than null, so a JSON object that omits them still yields
	 * non-null strings; tracking stays null.
	 */
	public Playlist() {
		this.campain = "";
		this.src = "";
		this.type = "";
		this.tracking = null;
	}
	
	public Playlist(String campain, String src, String type, Tracking tracking) {
		this.campain = campain;
		this.src = src;
		this.type = type;
		this.tracking = tracking;
	}

	public String getSrc() {
		return src;
	}

	public void setSrc(String src) {
		this.src = src;
	}

	public Tracking getTracking() {
		return tracking;
	}

	public void setTracking(Tracking tracking) {
		this.tracking = tracking;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCampain() {
		return campain;
	}

	public void setCampain(String campain) {
		this.campain = campain;
	}
	
}
