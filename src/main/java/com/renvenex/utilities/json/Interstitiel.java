/*
 * Serializable Jackson bean for a JSON object giving timing values, impression strings, sources
 * and two string fields; unknown properties are ignored.
 */
package com.renvenex.utilities.json;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class Interstitiel implements Serializable {

	/**
	 * Fixed id for Java serialization; changing it makes instances serialized earlier fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Primitive floats default to 0 when the JSON omits them, so a missing value and an explicit 0
	 * look the same.
	 */
	private float duration;
	private float timeout;
	private float skipoffset;
	/**
	 * The lists and strings stay null when the JSON lacks them.
	 */
	private List<String> impression;
	private List<InterstitielSource> sources;
	private String clickthrough;
	private String open;
	
	public float getDuration() {
		return duration;
	}
	public void setDuration(float duration) {
		this.duration = duration;
	}
	public float getTimeout() {
		return timeout;
	}
	public void setTimeout(float timeout) {
		this.timeout = timeout;
	}
	public float getSkipoffset() {
		return skipoffset;
	}
	public void setSkipoffset(float skipoffset) {
		this.skipoffset = skipoffset;
	}
	public List<String> getImpression() {
		return impression;
	}
	public void setImpression(List<String> impression) {
		this.impression = impression;
	}
	public List<InterstitielSource> getSources() {
		return sources;
	}
	public void setSources(List<InterstitielSource> sources) {
		this.sources = sources;
	}
	public String getClickthrough() {
		return clickthrough;
	}
	public void setClickthrough(String clickthrough) {
		this.clickthrough = clickthrough;
	}
	public String getOpen() {
		return open;
	}
	public void setOpen(String open) {
		this.open = open;
	}
	
	
}
