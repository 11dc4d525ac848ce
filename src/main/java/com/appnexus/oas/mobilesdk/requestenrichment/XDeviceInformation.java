package com.appnexus.oas.mobilesdk.requestenrichment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ReceiverCallNotAllowedException;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.appnexus.oas.mobilesdk.adcontroller.adgenerator.XMraidConfiguration;
import com.appnexus.oas.mobilesdk.utilities.XLogUtil;
import com.appnexus.oas.mobilesdk.utilities.XUtility;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * The Class XDeviceInformation.
 */
public class XDeviceInformation {
    /** The Constant TAG. */
    private static final String TAG = "XSDeviceInformation";
    
    /** The Battery intent object. */
    private static Intent BATTERY_INTENT;
    
    /** The Constant TELEPHONY MANAGER. */
    private static TelephonyManager TELEPHONY_MANAGER;

    /** The telephony manager. */
    private TelephonyManager telephonyManager;

    /** The device id. */
    private static String DEVICE_ID;

    /**
     * Gets the display density. A scaling factor for logical density independent pixel size related to physical resolution.
     *
     * @param context the context to access the metrics
     * @return the display density
     */
    public static float getDensity(Context context) {
        return getMetrics(context).density;
    }

    /**
     * Gets the display density. A logical density of the display indicating the resources that should be loaded for the device. Refer to the Android Docs for more info.
     *
     * @param context the context to access the metrics
     * @return the display density
     */
    public static int getDensityDpi(Context context) {
        return getMetrics(context).densityDpi;
    }

    /**
     * Gets the device id.
     * @param context Current context
     * @return the device id
     */
    public static String getDeviceId(Context context) {
        // The device id is looked up once and cached statically. If the lookup throws a
        // SecurityException, DEVICE_ID stays null, null is returned, and the lookup runs again on
        // the next call.
        if (DEVICE_ID == null) {
            if (TELEPHONY_MANAGER == null) {
                try {
                    TELEPHONY_MANAGER = (TelephonyManager) context.
                            getSystemService(Context.TELEPHONY_SERVICE);
                } catch (Exception ex) {
                    // If getSystemService throws, the constant Settings.Secure.ANDROID_ID itself
                    // is cached and returned.
                    DEVICE_ID = Settings.Secure.ANDROID_ID;
                    return Settings.Secure.ANDROID_ID;
                }
            }
            try {
                DEVICE_ID = TELEPHONY_MANAGER.getDeviceId();
            } catch (SecurityException ex) {
                XLogUtil.w(TAG, "DEVICE_ID could not be retrieved." );
            }
        }
        return DEVICE_ID;
    }

    /**
     * Gets the metrics for the current context object.
     *
     * @param context the context
     * @return metrics for the current context object.
     */
    private static DisplayMetrics getMetrics(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        // On API 17 and above, getRealMetrics reports the full display size, including system
        // decoration areas. Older versions report only the area available to the app.
        if (Build.VERSION.SDK_INT >= 17) {
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay().getRealMetrics(metrics);
        } else {
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay().getMetrics(metrics);
        }

        return metrics;
    }

    /**
     * Gets the screen width.
     *
     * @param context the context to find the screen width
     * @return the screen width
     */
    public static int getScreenWidth(Context context) {
        int width;
        if (context instanceof Activity) {
        	Window win = ((Activity) context).getWindow();
        	View viewportView = win.findViewById(android.R.id.content);
        	width = viewportView.getWidth();
        }
        else
        	width = 0;
        
        // The content view reports 0 before its first layout, and 0 is also used for a
        // non-Activity context. In both cases the width falls back to the display width.
        if (width == 0)
        	width = getMetrics(context).widthPixels;
        
        return width;
    }

    /**
     * Gets the screen height.
     *
     * @param context the context
     * @param placementType the placement type
     * @return the screen height
     */
    public static int getScreenHeight(Context context, XMraidConfiguration.PLACEMENT_TYPES placementType) {
    	
    	int height = 0;
    	
    	if (context instanceof Activity)
    	{    		
    		Window win = ((Activity) context).getWindow();
    		View viewportView = win.findViewById(android.R.id.content);    		
    		height = viewportView.getHeight();
    		// On API 10 and below the content height includes the status bar, so its approximated
    		// height is subtracted.
    		if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1)
    		{
    			height -= getStatusBarHeight(context);    		
    		}
    		try {            
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // For an interstitial shown in an Activity with an action bar, the action bar
                // height is added back to the content height. Any failure here is only logged, and
                // the height computed so far is kept.
                if (placementType == XMraidConfiguration.PLACEMENT_TYPES.INTERSTITIAL
                		&& ((Activity) context).getActionBar() != null) {
                	TypedArray actionbarSizeTypedArray = context.getTheme().obtainStyledAttributes(new int[] {android.R.attr.actionBarSize});
                	int abh = (int) actionbarSizeTypedArray.getDimension(0, 0);
                	actionbarSizeTypedArray.recycle();
                	XLogUtil.d(TAG, "actionbar height: " + abh);
                	height += abh;
                }
            }
    		} catch (Exception ex) {
    			XLogUtil.w(TAG, "Couldn't factor actionbar height: " + ex.getMessage());
    		}
    	}
    	
    	// The fallback also applies when the content view has not been laid out yet.
    	if (height == 0)    	{
    		// Fall back to the display height minus the approximated status bar height.
    		height = getMetrics(context).heightPixels - getStatusBarHeight(context);
    	}
    	        
        return height;
    }

    /**
     * Gets the screen layout height.
     *
     * @param context the context
     * @return the screen layout height
     */
    public static int getScreenLayoutHeight(Context context) {
        int layoutHeight;
        if (context instanceof Activity) {
            Window win = ((Activity) context).getWindow();
            View viewportView = win.findViewById(android.R.id.content);
            layoutHeight = viewportView.getLayoutParams().height;
        } else {
            layoutHeight = 0;
        }

        
        // Only an exact 0 triggers the fallback. That fallback value goes through
        // XUtility.getExpandedSizeInDP, while a value read from the layout params is returned
        // unchanged.
        if (layoutHeight == 0)
        {
        	layoutHeight = getMetrics(context).heightPixels - getStatusBarHeight(context);
        	layoutHeight = XUtility.getExpandedSizeInDP(context, layoutHeight);
        }
        XLogUtil.d(TAG, "getLayoutHeight: " + layoutHeight);
        return layoutHeight;
    }

    /**
     * Gets the screen layout width.
     *
     * @param context the context
     * @return the screen layout width
     */
    public static int getScreenLayoutWidth(Context context) {
        int layoutWidth;
        if (context instanceof Activity) {
            Window win = ((Activity) context).getWindow();
            View viewportView = win.findViewById(android.R.id.content);
            layoutWidth = viewportView.getLayoutParams().width;
        }
        else
            layoutWidth = 0;
        
        if (layoutWidth == 0)        
        {
        	layoutWidth = getMetrics(context).widthPixels;
        	// As with the height, only the fallback width goes through
        	// XUtility.getExpandedSizeInDP.
        	layoutWidth = XUtility.getExpandedSizeInDP(context, layoutWidth);
        }
        XLogUtil.d(TAG, "getLayoutWidth: " + layoutWidth);
        return layoutWidth;
    }

    /**
     * Gets the status bar height.
     *
     * @param context the context
     * @return the status bar height
     */
    private static int getStatusBarHeight(Context context) {
        int height;
        int density = getDensityDpi(context);

        // These are fixed pixel heights per density bucket, not values read from the system.
        // Densities not listed, such as tvdpi, use the medium value of 25.
        switch (density) {
            case DisplayMetrics.DENSITY_LOW:
                height = 19;
                break;
            case DisplayMetrics.DENSITY_HIGH:
                height = 38;
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                height = 25;
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                height = 75;
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                height = 50;
                break;
            case DisplayMetrics.DENSITY_XXXHIGH:
                height = 100;
                break;
            default:
                height = 25;
                break;
        }
        XLogUtil.d(TAG, "Status Bar height " + height);
        return height;
    }

    /**
     * Gets the screen orientation.
     *
     * @param context the context
     * @return the screen orientation
     */
    public static int getScreenOrientation(Context context) {
        return context.getResources().getConfiguration().orientation;
    }

    /**
     * Checks if the current connection is 3g.
     *
     * @param context the context to find the connection type
     * @return true, if evaluate to 3 g
     */
    public static boolean is3G(Context context) {
        if (!isWifi(context)) {
            if (TELEPHONY_MANAGER == null) {
                TELEPHONY_MANAGER = (TelephonyManager) context.
                        getSystemService(Context.TELEPHONY_SERVICE);
            }
            // NETWORK_TYPE_LTE exists only from Honeycomb on, so LTE is excluded from 3G only on
            // those versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                if (TELEPHONY_MANAGER.getNetworkType() == TelephonyManager.NETWORK_TYPE_LTE) {
                    return false;
                }
            }
            // Any mobile type other than EDGE, GPRS or unknown counts as 3G.
            int networkType = TELEPHONY_MANAGER.getNetworkType();
            //3G > EDGE or GPRS or unknown
            return networkType != TelephonyManager.NETWORK_TYPE_EDGE && networkType != TelephonyManager.NETWORK_TYPE_GPRS && networkType != TelephonyManager.NETWORK_TYPE_UNKNOWN;
        } else {
            return false;
        }
    }

    /**
     * Checks if the current connection is 4g.
     *
     * @param context the context
     * @return true, if evaluate to 4g
     */
    public static boolean is4G(Context context) {
        if (!isWifi(context) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (TELEPHONY_MANAGER == null) {
                TELEPHONY_MANAGER = (TelephonyManager) context.
                        getSystemService(Context.TELEPHONY_SERVICE);
            }
            // The value 13 equals TelephonyManager.NETWORK_TYPE_LTE.
            if (TELEPHONY_MANAGER.getNetworkType() == 13) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks if the current screen orientation is Portrait Mode.
     *
     * @param context Current context
     * @return true, if in Portrait Mode
     */
    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    public static boolean isPortrait(Context context) {
        WindowManager wm = (WindowManager) context.
                getSystemService(Context.WINDOW_SERVICE);
        // Rotation is relative to the device's natural orientation. This treats the natural
        // orientation and its 180 degree turn as portrait.
        int orientation = wm.getDefaultDisplay().getRotation();
        // for phone or small screen tablet
        return orientation == Surface.ROTATION_0 || orientation == Surface.ROTATION_180;
    }

    /**
     * Checks if the current connection is connected to the internet.
     *
     * @param context the context
     * @return true, if online
     */
    public static boolean isOnline(Context context) {
        // Without the network state permission the device is assumed to be online, and so is it
        // when a lookup throws. A mobile or wifi link that is still connecting also counts as
        // online.
        if (context.getPackageManager().checkPermission(
                android.Manifest.permission.ACCESS_NETWORK_STATE,
                context.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
            XLogUtil.w(TAG, "Access Network State not granted in Manifest - assuming ONLINE.");
            return true;
        }
        ConnectivityManager cm = (ConnectivityManager) context.
                getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            return cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).
                    getState() == NetworkInfo.State.CONNECTED
                    || cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState()
                    == NetworkInfo.State.CONNECTED
                    || cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState()
                    == NetworkInfo.State.CONNECTING
                    || cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState()
                    == NetworkInfo.State.CONNECTING;
        } catch (Exception ex) {
            XLogUtil.w(TAG, "Exception in getNetworkInfo - assuming ONLINE.");
            return true;
        }
    }

    /**
     * Checks if the current connection is using Wifi.
     *
     * @param context Current context
     * @return true, if evaluates to Wifi
     */
    public static boolean isWifi(Context context) {
        // Without the permission, or if a lookup throws, the connection is treated as not wifi. A
        // wifi link that is connecting counts as wifi.
        if (context.getPackageManager().checkPermission(
                android.Manifest.permission.ACCESS_NETWORK_STATE,
                context.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
            XLogUtil.w(TAG, "Access Network State not granted in Manifest - assuming mobile connection.");
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.
                getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            return (cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState()
                    == NetworkInfo.State.CONNECTED
                    || cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState()
                    == NetworkInfo.State.CONNECTING);
        } catch (Exception ex) {
            XLogUtil.w(TAG, "Exception in getNetworkInfo - assuming mobile connection.");
            return false;
        }
    }

    /**
     * Gets the battery level.
     *
     * @param context the current context
     * @return the battery level
     */
    public static int getBatteryLevel(Context context) {    	
    	// The sticky battery intent is fetched once, on the application context, and reused on
    	// later calls.
    	if (BATTERY_INTENT == null)
    	{
    		try
    		{
    	    	IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
    	    	BATTERY_INTENT = context.getApplicationContext().registerReceiver(null, ifilter);    	    	
    		}
    		catch (ReceiverCallNotAllowedException ex)
    		{
    			// If registering is not allowed from this context, 100 is returned and nothing is
    			// cached, so the next call tries again.
    			XLogUtil.w(TAG, "Skipping start of phone status receivers from start interstitial.");
    			BATTERY_INTENT = null;
    			return 100;
    		}
    	}
    	
    	Intent batteryStatus = BATTERY_INTENT;
        
    	int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
    	int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

    	// The level is scaled to a percent, e.g. level 45 with scale 50 gives 90. The cast
    	// truncates rather than rounds.
    	float batteryPct = 100 * ((float)level / (float)scale);
        
        return (int)batteryPct;
    }

    /**
     * Gets the total memory.
     *
     * @return the total memory
     */
    @SuppressWarnings("resource")
	public long getTotalMemory() {
        String str1 = "/proc/meminfo";

        String str2;
        String[] arrayOfString;
        long initial_memory = -1;
        try {
        	
            FileReader localFileReader = new FileReader(str1);
            BufferedReader localBufferedReader = new BufferedReader(
                    localFileReader, 8192);

            // The first line of /proc/meminfo looks like "MemTotal: 2048000 kB". Splitting on
            // whitespace gives ["MemTotal:", "2048000", "kB"], so index 1 is the total in kB.
            str2 = localBufferedReader.readLine();// meminfo
            arrayOfString = str2.split("\\s+");

            for (String num : arrayOfString) {
                // The meminfo line itself is used as the log tag here.
                XLogUtil.i(str2, num + "\t");
            }

            // total Memory
            initial_memory = Integer.valueOf(arrayOfString[1]).intValue() * 1024L;

            localBufferedReader.close();

            XLogUtil.d(TAG, "Initial Memory" + initial_memory);
            // The kB value is multiplied by 1024L to get bytes, e.g. 2048000 kB gives 2097152000.
            // If reading the file throws an IOException, -1 is returned.
            return initial_memory;
        } catch (IOException e) {

            e.printStackTrace();
        }
              
        return initial_memory;

    }

    /**
     * Gets the mcc code.
     *
     * @param networkOperator the network operator
     * @return the mcc code
     */
    public String getMccCode(String networkOperator) {
        if (networkOperator == null) {
            return "";
        } else {
            int mncPortionLength = this.mncPortionLength(networkOperator);
            // The leading min(3, length) characters are returned, e.g. "310260" gives "310". A
            // string shorter than 3 characters is returned whole.
            return networkOperator.substring(0, mncPortionLength);
        }
    }

    /**
     * Gets the mnc code.
     *
     * @param networkOperator the network operator
     * @return the mnc code
     */
    public String getMncCode(String networkOperator) {
        if (networkOperator == null) {
            return "";
        } else {
            int mncPortionLength = this.mncPortionLength(networkOperator);
            // The characters after the first min(3, length) are returned, e.g. "310260" gives
            // "260". A string of 3 or fewer characters gives "".
            return networkOperator.substring(mncPortionLength);
        }
    }

    /**
     * Sets the iso country code.
     *
     * @return the string
     */
    public String setIsoCountryCode() {
        return this.getNetworkOperator();
    }

    /**
     * Sets the carrier name.
     *
     * @return the string
     */
    public String setCarrierName() {
        return this.getNetworkOperator();
    }

    /**
     * Gets the network operator.
     *
     * @return the network operator
     */
    public String getNetworkOperator() {
        String networkOperator = this.telephonyManager.getNetworkOperator();
        if (this.telephonyManager.getPhoneType()
                == TelephonyManager.PHONE_TYPE_CDMA
                && this.telephonyManager.getSimState()
                == TelephonyManager.SIM_STATE_READY) {
            // On a CDMA phone with a ready SIM, the SIM operator replaces the network operator.
            networkOperator = this.telephonyManager.getSimOperator();
        }

        return networkOperator;
    }

    /**
     * Number of characters in the networkOperator String corresponding to the MNC portion.
     *
     * @param networkOperator the network operator
     * @return the int
     */
    public int mncPortionLength(String networkOperator) {
        return Math.min(3, networkOperator.length());
    }

    /**
     * Device pixel to mraid point.
     *
     * @param pixelValue the pixel value
     * @param context the context
     * @return the int
     */
    public static int devicePixelToMraidPoint(int pixelValue, Context context) {
        float scaledDensity = context.getResources().getDisplayMetrics().density;
        // Pixels are divided by the display density, e.g. 300 px at density 2.0 gives 150 points.
        return Math.round(pixelValue / scaledDensity);
    }

    /**
     * Mraid point to device pixel.
     *
     * @param mraidPointValue the mraid point value
     * @param context the context
     * @return the int
     */
    public static int mraidPointToDevicePixel(int mraidPointValue, Context context) {
        // Points are multiplied by the display density, e.g. 3 points at density 1.5 gives 4.5,
        // which rounds to 5 pixels.
        return Math.round(mraidPointValue
                * context.getResources().getDisplayMetrics().density);	// 0.5 rounded up to 1
    }
}
