/*
 * Declares nine no-argument callbacks, one per interstitial ad stage named by each method, for a
 * listener to implement; nothing is passed or returned.
 */
package com.renvenex.utilities;

public interface Ad2playInterstitialStateListener {
	public void Ad2playInterstitialLoadAds();
	public void Ad2playInterstitialReceivedAds();
	public void Ad2playInterstitialPrintAds();
	public void Ad2playInterstitialStart(); 
	public void Ad2playInterstitialStop();
	public void Ad2playInterstitialIsImage();
	public void Ad2playInterstitialIsHTML();
	public void Ad2playInterstitialFinish();
	public void Ad2playInterstitialGotToBrowser();
}
