/*
 * Holds the video and radio stream URLs and video id of one region's live broadcast.
 */
package fr.telrobex.regionsoutremer.backend.model;

public class Live {

	public String radioUrl;
	public String videoUrl;
	public String idSiVideo;
	public String region;
	
	public Live(String region, String videoUrl, String radioUrl, String idSiVideo) {
		this.region = region;
		this.videoUrl=videoUrl;
		this.idSiVideo=idSiVideo;
		this.radioUrl=radioUrl;
	}
	
	/**
	 * Empty strings instead of nulls make toString print blanks rather than "null".
	 */
	public Live() {
		this.region = "";
		this.radioUrl="";
		this.videoUrl="";
		this.idSiVideo="";
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		
		sb.append( "region : " + this.region + "\n" );
		sb.append( "id si video" + this.idSiVideo + "\n" );
		sb.append( "url video : " + this.videoUrl + "\n" );
		sb.append( "url radio : " + this.radioUrl + "\n" );
		return sb.toString();
	}
}
