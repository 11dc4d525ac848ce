package fr.telrobex.regionsoutremer.ui.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * PermissionHelper is a set of functions for checking and handling android permissions
 *
 */
public class PermissionHelper {
	// Camera
    private static final int PERMISSIONS_REQUEST_READ_CAMERA = 1;
    // Contact
    private static final int PERMISSIONS_REQUEST_READ_CONTACTS = 2;
    // Location 
    private static final int PERMISSIONS_REQUEST_READ_LOCATION = 3;
    // Phone
    private static final int PERMISSIONS_REQUEST_READ_CALL = 4;
    // Storage
    private static final int PERMISSIONS_REQUEST_READ_STORAGE = 5;

    // Camera permission
    private static final String[] PERMISSIONS_CAMERA = { 
    	Manifest.permission.CAMERA
    };

    // Contact permission
    private static final String[] PERMISSIONS_CONTACT = { 
    	Manifest.permission.READ_CONTACTS
    };

    // Location permission
    private static final String[] PERMISSIONS_LOCATION = { 
    	Manifest.permission.ACCESS_FINE_LOCATION,
    	Manifest.permission.ACCESS_COARSE_LOCATION
    };

    // Phone permission
    private static final String[] PERMISSIONS_CALL = { 
    	Manifest.permission.CALL_PHONE
    };

    // Storage permission
    private static final String[] PERMISSIONS_STORAGE = {
    	Manifest.permission.READ_EXTERNAL_STORAGE,
    	Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    // Check contact permission, request it if not allowed
    public static boolean checkContactPermission(Activity activity) {
    	// Only after Marshmallow
    	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
    		return true;
    	
    	// Each single-permission array holds exactly one entry, so only index 0 is checked.
    	int permissionGranted = activity.checkSelfPermission(PERMISSIONS_CONTACT[0]);

    	if (permissionGranted == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        else {
        	// The request is asynchronous. The user's answer arrives in the activity's
        	// onRequestPermissionsResult with this request code, where
        	// handleContactRequestPermissionsResult reads it.
        	activity.requestPermissions(PERMISSIONS_CONTACT, PERMISSIONS_REQUEST_READ_CONTACTS);
        }

        // false means "not granted yet, request sent". The caller should wait for the result
        // callback.
        return false;
    }

    /**
     * Handle the request permission result for a contact permission request
     * 
     * @return true if the permission was granted, false otherwise
     */
    public static boolean handleContactRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    	// The request code tells the five kinds apart, so the codes 1 to 5 must stay distinct. Any
    	// other code returns false.
    	if (requestCode == PERMISSIONS_REQUEST_READ_CONTACTS) {
	        // grantResults follows the order of the requested permissions array.
	        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
    			return true;
	        }
    	}

        return false;
    }


    // Check camera permission, request it if not allowed
    public static boolean checkCameraPermission(Activity activity) {
    	// Only after Marshmallow
    	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
    		return true;
    	
    	// The camera check follows the same pattern as the contact check.
    	int permissionGranted = activity.checkSelfPermission(PERMISSIONS_CAMERA[0]);

    	if (permissionGranted == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        else {
        	// Answered through handleCameraRequestPermissionsResult with code 1.
        	activity.requestPermissions(PERMISSIONS_CAMERA, PERMISSIONS_REQUEST_READ_CAMERA);
        }

        return false;
    }

    /**
     * Handle the request permission result for a camera permission
     * 
     * @return true if the permission was granted, false otherwise
     */
    public static boolean handleCameraRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    	if (requestCode == PERMISSIONS_REQUEST_READ_CAMERA) {
	        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
    			return true;
	        }
    	}

        return false;
    }


    // Check location permission, request it if not allowed
    public static boolean checkLocationPermission(Activity activity) {
    	// Only after Marshmallow
    	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
    		return true;
    	
    	// Both fine and coarse location must be granted. If either is missing, both are requested
    	// again.
    	int permissionGranted1 = activity.checkSelfPermission(PERMISSIONS_LOCATION[0]);
    	int permissionGranted2 = activity.checkSelfPermission(PERMISSIONS_LOCATION[1]);

    	if (permissionGranted1 == PackageManager.PERMISSION_GRANTED && permissionGranted2 == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        else {
        	// Answered through handleLocationRequestPermissionsResult with code 3.
        	activity.requestPermissions(PERMISSIONS_LOCATION, PERMISSIONS_REQUEST_READ_LOCATION);
        }

        return false;
    }

    /**
     * Handle the request permission result for a location permission
     * 
     * @return true if the permissions were granted, false otherwise
     */
    public static boolean handleLocationRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    	if (requestCode == PERMISSIONS_REQUEST_READ_LOCATION) {
	        // Index 0 is fine and index 1 is coarse, following PERMISSIONS_LOCATION; both must be
	        // granted.
	        if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED &&
	        	grantResults[1] == PackageManager.PERMISSION_GRANTED) {
    			return true;
	        }
    	}

        return false;
    }
    
    
    // Check call permission, request it if not allowed
    public static boolean checkCallPermission(Activity activity) {
    	// Only after Marshmallow
    	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
    		return true;
    	
    	int permissionGranted = activity.checkSelfPermission(PERMISSIONS_CALL[0]);

    	if (permissionGranted == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        else {
        	// Answered through handleCallRequestPermissionsResult with code 4.
        	activity.requestPermissions(PERMISSIONS_CALL, PERMISSIONS_REQUEST_READ_CALL);
        }

        return false;
    }

    /**
     * Handle the request permission result for a call permission
     * 
     * @return true if the permission was granted, false otherwise
     */
    public static boolean handleCallRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    	if (requestCode == PERMISSIONS_REQUEST_READ_CALL) {
	        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
    			return true;
	        }
    	}

        return false;
    }

    
    // Check storage permission, request it if not allowed
    public static boolean checkLStoragePermission(Activity activity) {
    	// Only after Marshmallow
    	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
    		return true;
    	
    	// Read and write storage must both be granted, or both are requested.
    	int permissionGranted1 = activity.checkSelfPermission(PERMISSIONS_STORAGE[0]);
    	int permissionGranted2 = activity.checkSelfPermission(PERMISSIONS_STORAGE[1]);
    	
    	if (permissionGranted1 == PackageManager.PERMISSION_GRANTED && permissionGranted2 == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        else {
        	activity.requestPermissions(PERMISSIONS_STORAGE, PERMISSIONS_REQUEST_READ_STORAGE);
        }

        return false;
    }

    /**
     * Handle the request permission result for a storage permission
     * 
     * @return true if the permissions were granted, false otherwise
     */
    public static boolean handleStorageRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    	if (requestCode == PERMISSIONS_REQUEST_READ_STORAGE) {
	        // Index 0 is read and index 1 is write, following PERMISSIONS_STORAGE.
	        if (grantResults[0] == PackageManager.PERMISSION_GRANTED &&
	        	grantResults[1] == PackageManager.PERMISSION_GRANTED) {

    			return true;
	        }
    	}

        return false;
    }
}
