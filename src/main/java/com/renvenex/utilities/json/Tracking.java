/*
 * Jackson bean holding, for each of twenty event names, a list of strings read from the JSON
 * property of the same name; unknown properties are ignored. Every list is null until set by
 * Jackson through the setters, by the twenty-argument constructor or by a caller. Getters hand out
 * the stored list itself and setters keep the given reference, so a caller who changes a returned
 * list changes this object.
 */
package com.renvenex.utilities.json;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class Tracking {

	/**
	 * Fields are declared as ArrayList, not List, so Jackson builds that concrete type and the
	 * setters accept only it.
	 */
	private ArrayList<String> impression;
	private ArrayList<String> clickthrough;
	private ArrayList<String> start;
	private ArrayList<String> pause;
	private ArrayList<String> firstQuartile;
	private ArrayList<String> midpoint;
	private ArrayList<String> thirdQuartile;
	private ArrayList<String> complete;
	private ArrayList<String> mute;
	private ArrayList<String> fullscreen;
	private ArrayList<String> rewind;
	private ArrayList<String> unmute;
	private ArrayList<String> expand;
	private ArrayList<String> collapse;
	private ArrayList<String> acceptInvitation;
	private ArrayList<String> close;
	private ArrayList<String> resume;
	private ArrayList<String> creativeView;
	/**
	 * These last two are the only fields the no-argument constructor does not assign; Java's
	 * default still leaves them null.
	 */
	private ArrayList<String> almostComplete;
	private ArrayList<String> exitFullscreen;

	/**
	 * Assigns null to eighteen of the twenty lists; absent JSON properties keep these nulls, so
	 * each list must be null-checked before use.
	 */
	public Tracking() {
		this.impression = null;
		this.clickthrough = null;
		this.start = null;
		this.pause = null;
		this.firstQuartile = null;
		this.midpoint = null;
		this.thirdQuartile = null;
		this.complete = null;
		this.mute = null;
		this.fullscreen = null;
		this.rewind = null;
		this.unmute = null;
		this.expand = null;
		this.collapse = null;
		this.acceptInvitation = null;
		this.close = null;
		this.resume = null;
		this.creativeView = null;
	}
	
	/**
	 * Takes all twenty lists positionally in field order; since every parameter has the same type,
	 * swapping two arguments compiles and silently stores lists under the wrong event.
	 */
	public Tracking(ArrayList<String> impression, ArrayList<String> clickthrough, ArrayList<String> start,
			ArrayList<String> pause, ArrayList<String> firstQuartile, ArrayList<String> midpoint,
			ArrayList<String> thirdQuartile, ArrayList<String> complete, ArrayList<String> mute,
			ArrayList<String> fullscreen, ArrayList<String> rewind, ArrayList<String> unmute, ArrayList<String> expand,
			ArrayList<String> collapse, ArrayList<String> acceptInvitation, ArrayList<String> close,
			ArrayList<String> resume, ArrayList<String> creativeView, ArrayList<String> almostComplete,
			ArrayList<String> exitFullscreen) {
		// Explicit call to Object's constructor; it does nothing beyond the implicit one.
		super();
		this.impression = impression;
		this.clickthrough = clickthrough;
		this.start = start;
		this.pause = pause;
		this.firstQuartile = firstQuartile;
		this.midpoint = midpoint;
		this.thirdQuartile = thirdQuartile;
		this.complete = complete;
		this.mute = mute;
		this.fullscreen = fullscreen;
		this.rewind = rewind;
		this.unmute = unmute;
		this.expand = expand;
		this.collapse = collapse;
		this.acceptInvitation = acceptInvitation;
		this.close = close;
		this.resume = resume;
		this.creativeView = creativeView;
		this.almostComplete = almostComplete;
		this.exitFullscreen = exitFullscreen;
	}

	/**
	 * Returns the stored list, not a copy; null when the property was absent.
	 */
	public ArrayList<String> getImpression() {
		return impression;
	}

	/**
	 * Keeps the caller's list by reference; passing null clears the event.
	 */
	public void setImpression(ArrayList<String> impression) {
		this.impression = impression;
	}

	public ArrayList<String> getClickthrough() {
		return clickthrough;
	}

	public void setClickthrough(ArrayList<String> clickthrough) {
		this.clickthrough = clickthrough;
	}

	/**
	 * Each pair below follows the same pattern: a plain read and write of one field with no
	 * copying or checks, which Jackson uses to bind the matching property name.
	 */
	public ArrayList<String> getStart() {
		return start;
	}


	public void setStart(ArrayList<String> start) {
		this.start = start;
	}


	public ArrayList<String> getPause() {
		return pause;
	}


	public void setPause(ArrayList<String> pause) {
		this.pause = pause;
	}


	/**
	 * Jackson maps the camel-case property firstQuartile to this pair, so the JSON key must match
	 * that spelling and case.
	 */
	public ArrayList<String> getFirstQuartile() {
		return firstQuartile;
	}


	public void setFirstQuartile(ArrayList<String> firstQuartile) {
		this.firstQuartile = firstQuartile;
	}


	public ArrayList<String> getMidpoint() {
		return midpoint;
	}


	public void setMidpoint(ArrayList<String> midpoint) {
		this.midpoint = midpoint;
	}


	public ArrayList<String> getThirdQuartile() {
		return thirdQuartile;
	}


	public void setThirdQuartile(ArrayList<String> thirdQuartile) {
		this.thirdQuartile = thirdQuartile;
	}


	public ArrayList<String> getComplete() {
		return complete;
	}


	public void setComplete(ArrayList<String> complete) {
		this.complete = complete;
	}


	public ArrayList<String> getMute() {
		return mute;
	}


	public void setMute(ArrayList<String> mute) {
		this.mute = mute;
	}


	public ArrayList<String> getFullscreen() {
		return fullscreen;
	}


	public void setFullscreen(ArrayList<String> fullscreen) {
		this.fullscreen = fullscreen;
	}


	public ArrayList<String> getRewind() {
		return rewind;
	}


	public void setRewind(ArrayList<String> rewind) {
		this.rewind = rewind;
	}


	public ArrayList<String> getUnmute() {
		return unmute;
	}


	public void setUnmute(ArrayList<String> unmute) {
		this.unmute = unmute;
	}


	public ArrayList<String> getExpand() {
		return expand;
	}


	public void setExpand(ArrayList<String> expand) {
		this.expand = expand;
	}


	public ArrayList<String> getCollapse() {
		return collapse;
	}


	public void setCollapse(ArrayList<String> collapse) {
		this.collapse = collapse;
	}


	public ArrayList<String> getAcceptInvitation() {
		return acceptInvitation;
	}


	public void setAcceptInvitation(ArrayList<String> acceptInvitation) {
		this.acceptInvitation = acceptInvitation;
	}


	public ArrayList<String> getClose() {
		return close;
	}


	public void setClose(ArrayList<String> close) {
		this.close = close;
	}


	public ArrayList<String> getResume() {
		return resume;
	}


	public void setResume(ArrayList<String> resume) {
		this.resume = resume;
	}


	public ArrayList<String> getCreativeView() {
		return creativeView;
	}


	public void setCreativeView(ArrayList<String> creativeView) {
		this.creativeView = creativeView;
	}


	/**
	 * Reads a field the no-argument constructor leaves unassigned, so it is null unless set.
	 */
	public ArrayList<String> getAlmostComplete() {
		return almostComplete;
	}


	public void setAlmostComplete(ArrayList<String> almostComplete) {
		this.almostComplete = almostComplete;
	}


	public ArrayList<String> getExitFullscreen() {
		return exitFullscreen;
	}


	/**
	 * Adding an event needs a new field, an accessor pair and a constructor parameter in the
	 * matching position.
	 */
	public void setExitFullscreen(ArrayList<String> exitFullscreen) {
		this.exitFullscreen = exitFullscreen;
	}

	
}
