/*
 * Jackson bean for a JSON object holding a source string, an Ads block, a Tracking block and two
 * optional flags; unknown JSON properties are skipped instead of failing.
 */
package com.renvenex.utilities.json;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class Ad2play {

	private String src;
	private Ads ads;
	private Tracking tracking;
	/**
	 * Boolean objects rather than primitives, so a flag absent from the JSON stays null and can be
	 * told apart from false.
	 */
	private Boolean autoplay;
	private Boolean controls;
	
	public Ad2play() {
		this.src = "";
		this.ads = null;
		this.tracking = null;
	}

	public Ad2play(String src, Ads ads, Tracking tracking) {
		this.src = src;
		this.ads = ads;
		this.tracking = tracking;
	}

	public String getSrc() {
		return src;
	}

	public void setSrc(String src) {
		this.src = src;
	}

	public Ads getAds() {
		return ads;
	}

	public void setAds(Ads ads) {
		this.ads = ads;
	}

	public Tracking getTracking() {
		return tracking;
	}

	public void setTracking(Tracking tracking) {
		this.tracking = tracking;
	}
	
	public Boolean getAutoplay() {
		return autoplay;
	}

	public void setAutoplay(Boolean autoplay) {
		this.autoplay = autoplay;
	}

	public Boolean getControls() {
		return controls;
	}

	public void setControls(Boolean controls) {
		this.controls = controls;
	}
	
}
