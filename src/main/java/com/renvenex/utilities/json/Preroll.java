package com.renvenex.utilities.json;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * One preroll of the playlist: its media, its duration in seconds (as text), the page its click
 * opens and its tracking URLs. Unknown JSON properties are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class Preroll {

	private String src;
	private String duration;
	private String clickthrough;
	private Tracking tracking;

	public String getSrc() {
		return src;
	}

	public void setSrc(String src) {
		this.src = src;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getClickthrough() {
		return clickthrough;
	}

	public void setClickthrough(String clickthrough) {
		this.clickthrough = clickthrough;
	}

	public Tracking getTracking() {
		return tracking;
	}

	public void setTracking(Tracking tracking) {
		this.tracking = tracking;
	}
}
