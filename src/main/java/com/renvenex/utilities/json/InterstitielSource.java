package com.renvenex.utilities.json;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * One creative of an interstitial: its MIME type, its URL and, for an image, the screen
 * orientation ("portrait" or "landscape") it is made for.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class InterstitielSource implements Serializable {

	private static final long serialVersionUID = 1L;
	private String type;
	private String url;
	private String orientation;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getOrientation() {
		return orientation;
	}

	public void setOrientation(String orientation) {
		this.orientation = orientation;
	}
}
