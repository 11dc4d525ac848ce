/*
 * Callbacks for a mediated AdView's lifecycle: loaded, failed with a result code, clicked,
 * expanded, collapsed and closed.
 */
package com.appnexus.oas.mobilesdk.listeners;

import com.appnexus.opensdk.AdView;
import com.appnexus.opensdk.ResultCode;

public interface IMediatedAdEventsListener{
    void onMediatedAdExpanded(AdView adView);
    void onMediatedAdLoaded(AdView adView);
    void onMediatedAdClicked(AdView adView);
    void onMediatedAdFailed(AdView adView, ResultCode resultCode);
    void onMediatedAdCollapsed(AdView adView);
    void onMediatedAdClosed(AdView adView);
}
