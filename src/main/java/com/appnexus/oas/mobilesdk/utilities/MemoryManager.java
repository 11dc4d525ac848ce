/*
 * Takes one system memory snapshot when the object is constructed; the getters and the low-memory
 * check read that snapshot and do not refresh it.
 */
package com.appnexus.oas.mobilesdk.utilities;

import android.app.ActivityManager;
import android.content.Context;

public class MemoryManager {

	private ActivityManager activityManager;
	private ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();

	public MemoryManager(Context context) {
		activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		activityManager.getMemoryInfo(memoryInfo);
	}

	public Long getThresholdMemory() {
		return memoryInfo.threshold;
	}

	public Long getAvailableMemory() {
		return memoryInfo.availMem;
	}

	public Long getTotalMemory() {
		return memoryInfo.totalMem;
	}

	public boolean isOnLowMemory() {
		// Low means available memory is below threshold plus 10%. For example, a threshold of
		// 100,000,000 bytes gives 110,000,000, so 105,000,000 available counts as low.
		return getAvailableMemory() < getSDKThreshold(getThresholdMemory());
	}

	public Long getSDKThreshold(Long threshold) {
		// The cast drops any fractional part of the 10% term.
		return (long) (threshold + threshold * 0.1);// threshold level plus 10%
	}
}
