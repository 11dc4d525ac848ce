/*
 * Keeps one shared toolbar setting per process: hideToolbarButton records a Boolean for each
 * button in a map that is created on first write, and isToolbarButtonHidden reads it back.
 */
package com.appnexus.oas.mobilesdk.configuration;

import java.util.HashMap;

public class XBrowserConfiguration {
	private static XBrowserConfiguration _instance;
	private HashMap<TOOLBAR_BUTTON, Boolean> toolbarButtonState;
	
	/**
	 * Synchronized so that concurrent first calls still create just one instance.
	 */
	public static synchronized XBrowserConfiguration getInstance() {
		if(_instance==null) {
			_instance=new XBrowserConfiguration();
		}
		return _instance;
	}
	
	public Boolean isToolbarButtonHidden(TOOLBAR_BUTTON toolbarButton, Boolean defaultValue){
		Boolean enabledState = defaultValue;
		// With no map yet, or no entry for the button, the caller's default is returned; an entry
		// stored as null comes back as null.
		if(toolbarButtonState != null && toolbarButtonState.containsKey(toolbarButton))
			enabledState = toolbarButtonState.get(toolbarButton);
		return enabledState;
	}
	
	public void hideToolbarButton(TOOLBAR_BUTTON toolbarButton, Boolean enabledState){
		if(toolbarButtonState == null)
			toolbarButtonState = new HashMap<TOOLBAR_BUTTON, Boolean>();
		toolbarButtonState.put(toolbarButton, enabledState);
	}
	
	public enum TOOLBAR_BUTTON{
		OPEN_IN_BROWSER, BACK, FORWARD, REFRESH
	}
	
}
