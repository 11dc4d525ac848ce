/*
 * A video item with the same level labels, video name and id fields as a newscast, all starting
 * null, and with its inherited type set to VIDEO.
 */
package fr.telrobex.regionsoutremer.backend.model;

public class Video extends Item {
	public String uiLevel1;
	public String uiLevel2;
	public String uiLevel3;
	public String uiLevel4;
	public String uiLevel5;
	public String videoName;
	public String idSiVideo;

	public Video() {
        this.uiLevel1 = null;
        this.uiLevel2 = null;
        this.uiLevel3 = null;
        this.uiLevel4 = null;
        this.uiLevel5 = null;
        this.videoName = null;
		this.idSiVideo = null;
        this.type = NewsItemType.VIDEO;
	}


}
