/*
 * Holds the video and audio descriptions of one region's live broadcast and compares two of them.
 */
package fr.telrobex.regionsoutremer.backend.model;

public class LiveInfo {

	public String videoDescription;
	public String audioDescription;
	public String region;
	
	public LiveInfo(String region, String videoDescription, String audioDescription ) {
		this.region = region;
		this.videoDescription = videoDescription;
		this.audioDescription = audioDescription;
	}
	
	public LiveInfo() {
		this.region = "";
		this.videoDescription="";
		this.audioDescription="";
	}
	
	/**
	 * Regions must match exactly, case included. A description is checked only when at least one
	 * side has it: two nulls count as a match, one null against a value does not, and two values
	 * must be equal. For example, video null on both sides and audio "A" on both gives true, while
	 * audio "A" against null gives false.
	 */
	public boolean isEqual( LiveInfo liveInfoToCompareWith ) {
		boolean equal = true;
		
		// First, check equality between regions
		equal = equal && region.equals(liveInfoToCompareWith.region);
		
		// In case that region are equal, check depending if we have something to compare to
		if ( this.videoDescription != null || liveInfoToCompareWith.videoDescription != null ) {
			equal = equal && ( this.videoDescription != null && liveInfoToCompareWith.videoDescription != null ) && this.videoDescription.equals(liveInfoToCompareWith.videoDescription);
		}
		
		if ( this.audioDescription != null || liveInfoToCompareWith.audioDescription != null ) {
			equal = equal && ( this.audioDescription != null && liveInfoToCompareWith.audioDescription != null ) && this.audioDescription.equals(liveInfoToCompareWith.audioDescription);
		}
		
		return equal;
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		
		sb.append( "region : " + this.region + "\n" );
		sb.append( "description video : " + this.videoDescription + "\n" );
		sb.append( "description audio : " + this.audioDescription + "\n" );
		return sb.toString();
	}
}
