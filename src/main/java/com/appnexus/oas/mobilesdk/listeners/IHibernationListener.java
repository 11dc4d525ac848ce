package com.appnexus.oas.mobilesdk.listeners;

/**
 * Screen on and off, as HibernationBroadcast reports them.
 */
public interface IHibernationListener {
	public void onScreenDisplayOn();

	public void onScreenDisplayOff();
}
