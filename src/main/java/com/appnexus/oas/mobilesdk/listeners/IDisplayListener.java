package com.appnexus.oas.mobilesdk.listeners;

import android.view.View;

/**
 * Implemented by the host application; a null view means no ad is available to display.
 */
public interface IDisplayListener {
	
	/**
	 * Lets application know that fetching of the ad is complete and is now ready for display.
	 * If the ad fetch is successful the first parameter of the method is populated with a view ready to be added to the view hierarchy else null is passed.
	 * @param adElement View instance for interstitial ad. For banner ad, the parent of the view is of BannerAdView type
	 * @param isAdReadyToDisplay boolean value confirming if the ad is available to display or not. Note : this field is just a duplication of the condition whether the first argument is null or not.
	 * 
	 */
	public void isReadyToDisplay(View adElement, boolean isAdReadyToDisplay);

}
