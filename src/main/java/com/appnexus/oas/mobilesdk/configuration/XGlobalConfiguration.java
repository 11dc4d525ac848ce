package com.appnexus.oas.mobilesdk.configuration;

import android.location.Location;

public class XGlobalConfiguration {
	private static XGlobalConfiguration _instance;
	/**
	 * -1 until setGlobalMediationEnabled is called, then 1 or 0.
	 */
	protected int mediationEnabledVal = -1;
	protected Location mediationTargetLocation;

	public static synchronized XGlobalConfiguration getInstance() {
		if (_instance == null) {
			_instance = new XGlobalConfiguration();
		}
		return _instance;
	}
	
	/**
	 * Raw value, so callers can tell unset (-1) from disabled (0).
	 */
	public int getGlobalMediationEnabled() {
		return this.mediationEnabledVal;
	}

	/**
	 * Returns Mediation status of the Global Settings
	 * @return boolean
	 */
	public Boolean isGlobalMediationEnabled() {
		// Unset (-1) reads as false, the same as disabled.
		return this.mediationEnabledVal == 1 ? true : false;
	}
	
	/**
	 * Sets the Mediation status of the Global Settings.
	 * @param isMediationEnabled
	 */
	public void setGlobalMediationEnabled(Boolean isMediationEnabled){
		// A null argument throws NullPointerException on unboxing.
		this.mediationEnabledVal = (isMediationEnabled == true) ? 1: 0;
	}
	
	/**
	 * Returns the target location for mediation
	 * @return Location
	 */
	public Location getMediationTargetLocation(){
		return this.mediationTargetLocation;
	}
	
	/**
	 * Sets the target location for mediation.
	 * @param mediationTargetLocation
	 */
	public void setMediationTargetLocation(Location mediationTargetLocation){
		this.mediationTargetLocation = mediationTargetLocation;
	}
}
