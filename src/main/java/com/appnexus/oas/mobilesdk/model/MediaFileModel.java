package com.appnexus.oas.mobilesdk.model;

/**
 * A media file of a video ad; its width is kept as the text the ad server sent.
 */
public class MediaFileModel {
	private String width;

	public String getWidth() {
		return width;
	}

	public void setWidth(String width) {
		this.width = width;
	}
}
