package com.sylanix.apps.tamil.aanmeegam;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.support.multidex.MultiDex;
import android.util.Log;

/**
 * The Application class which holds global level information / methods and
 * member variables (this can also be used for global level caching). 
 */

public class ReaderApplication extends Application {

	// Initialize the default values
	public ReaderApplication() {
		// Same as the field defaults; onCreate replaces both once resources and package info are
		// available.
		versionNo = 0;
		bmlPartIndexForNativeTamil = 0;
	}
	
	private String contentPath;
	public boolean isOlderAndroidVersion;
	private boolean imgsExist;

    private int versionNo;
    private int bmlPartIndexForNativeTamil;

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Must run here, before any code loads classes from secondary dex files, or those classes
		// are missing on older runtimes.
		MultiDex.install(this);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// The resource must hold a plain integer, otherwise parseInt throws and application start
		// fails.
		bmlPartIndexForNativeTamil = Integer.parseInt(getResources().getString(R.string.bml_part_index_for_native_text));
		// True below API level 16; getFontFaceName then picks an explicit font for index 0 instead
		// of returning null.
		isOlderAndroidVersion = (Build.VERSION.SDK_INT < 16);

        try {
            // If this lookup fails, versionNo stays 0, so canRatingNowShown never takes its
            // new-version branch.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionNo = pInfo.versionCode;
        } catch (Exception e) {}
    }

	/**
	 * Sections from the configured native text part index onwards are in Tamil format.
	 */
	public boolean isSectionInTamilFormat(int section) {
		return (section >= bmlPartIndexForNativeTamil);
	}

	public String getContentPath() {
		return contentPath;
	}

	public void setContentPath(String contentPath) {
		this.contentPath = contentPath;
	}

	public boolean isImgsExist() {
		return imgsExist;
	}
	
	public void setImgsExist(boolean imgsExist) {
		this.imgsExist = imgsExist;
	}

	/**
	 * Whether the Rateus popup can be shown or not
	 */
    public boolean canRatingNowShown() {
        Log.d("WHIREADER", "canRatingNowShown Invoked");

        // apply() updates the in-memory preferences at once, so reads here see writes from earlier
        // calls even before they reach disk.
        SharedPreferences appDataPrefs = getSharedPreferences(AppConstants.APP_PREF_KEY, MODE_PRIVATE);
        String key;

        // Find the version as set in the SharedPreference,
        // if no param exist, then initialize with default value (assume its old version only and upgraded)
        key = "GAME_CURRENT_VERSION_NO";
        // A missing key reads as 0, so the first run of any install with a positive versionCode is
        // treated as a new version.
        int storedVersionNo = appDataPrefs.getInt(key, 0);

        // If stored version is older, then reset the params and update the verionNo with latest
        if (storedVersionNo < versionNo) {
            Log.d("WHIREADER", "New Version, resetting the param");
            resetRateusParams();
            // resetRateusParams wrote a count of 0; this later write wins, so the first launch of
            // a version counts as one visit.
            setTotalTimesPlayed(1);
        } else {
            key = "RATEUS_HAS_USER_RATED";
            boolean hasUserRated = appDataPrefs.getBoolean(key, false);

            key = "RATEUS_HAS_USER_DENIED";
            boolean hasUserDenied = appDataPrefs.getBoolean(key, false);

            key = "RATEUS_TOTAL_TIMES_OPENED";
            int totalTimesVisited = appDataPrefs.getInt(key, 0);

            Log.d("WHIREADER", "Same version, checking the params [" +
                    hasUserRated + "][" +
                    hasUserDenied + "][" +
                    totalTimesVisited + "]");

            // Not yet rated or denied and opened often enough, then show; else increase the visit count
            if (!hasUserRated && !hasUserDenied && totalTimesVisited > 3) {
                resetTotalTimesPlayed();
                return true;
            }
            totalTimesVisited = appDataPrefs.getInt(key, 0);
            setTotalTimesPlayed(totalTimesVisited + 1);
        }

        return false;
    }

	/**
	 * Reset all Rateus params, when a new version is detected
	 */
	private void resetRateusParams() {
		SharedPreferences appDataPrefs = getSharedPreferences(AppConstants.APP_PREF_KEY, MODE_PRIVATE);
		Editor editor = appDataPrefs.edit();

		String key = "GAME_CURRENT_VERSION_NO";
		editor.putInt(key, versionNo);

		key = "RATEUS_HAS_USER_RATED";
		editor.putBoolean(key, false);

		key = "RATEUS_HAS_USER_DENIED";
		editor.putBoolean(key, false);

        key = "RATEUS_HAS_USER_ASKED_FIRST_TIME";
        editor.putBoolean(key, false);

        key = "RATEUS_TOTAL_TIMES_OPENED";
		editor.putInt(key, 0);

		// Apply at the end (commit asynchronously)
		editor.apply();
	}

	public int getFontFaceIndex() {
		SharedPreferences appDataPrefs = getSharedPreferences(AppConstants.APP_PREF_KEY, MODE_PRIVATE);
		return appDataPrefs.getInt(AppConstants.LAST_READ_FONT_FACE, AppConstants.DEFAULT_FONT_FACE_INDEX);
	}
	
	public String getFontFaceName() {
		SharedPreferences appDataPrefs = getSharedPreferences(AppConstants.APP_PREF_KEY, MODE_PRIVATE);
		int selectedFontFace = appDataPrefs.getInt(AppConstants.LAST_READ_FONT_FACE, AppConstants.DEFAULT_FONT_FACE_INDEX);
		
		String[] fontTypes = getResources().getStringArray(R.array.font_type);
		// Index 0 gives null on API 16 and above and the second font_type entry below it; any
		// other stored index must lie inside the font_type array.
		return (selectedFontFace == 0) ? (isOlderAndroidVersion ? fontTypes[1] : null) : fontTypes[selectedFontFace];
	}
	
	public void setFontFace( int fontFace ) {
		SharedPreferences appDataPrefs = getSharedPreferences(AppConstants.APP_PREF_KEY, MODE_PRIVATE);
        Editor editor = appDataPrefs.edit();
        
        editor.putInt(AppConstants.LAST_READ_FONT_FACE, fontFace);
        editor.apply();
	}

    /**
     * Resets the total no of times played to '0'
     */
    public void resetTotalTimesPlayed() {
        SharedPreferences appDataPrefs = getSharedPreferences(AppConstants.APP_PREF_KEY, MODE_PRIVATE);
        Editor editor = appDataPrefs.edit();

        String key = "RATEUS_TOTAL_TIMES_OPENED";
        editor.putInt(key, 0);
        editor.apply();
    }

    /**
     * Gets the total times the app was opened
     */
    public int getTotalTimesPlayed() {
        SharedPreferences appDataPrefs = getSharedPreferences(AppConstants.APP_PREF_KEY, MODE_PRIVATE);
        String key = "RATEUS_TOTAL_TIMES_OPENED";
        return appDataPrefs.getInt(key, 0);
    }

    /**
     * User rated the App, so no need to show again
     */
    public void setUserRated() {
        SharedPreferences appDataPrefs = getSharedPreferences(AppConstants.APP_PREF_KEY, MODE_PRIVATE);
        Editor editor = appDataPrefs.edit();

        String key = "RATEUS_HAS_USER_RATED";
        editor.putBoolean(key, true);
        editor.apply();
    }

    /**
     * User denied to rate the application, so wont show again
     */
    public void setUserDenied() {
        SharedPreferences appDataPrefs = getSharedPreferences(AppConstants.APP_PREF_KEY, MODE_PRIVATE);
        Editor editor = appDataPrefs.edit();

        String key = "RATEUS_HAS_USER_DENIED";
        editor.putBoolean(key, true);
        editor.apply();
    }

    public void setTotalTimesPlayed(int timesVisited) {

        // Whatever passed, save it in SharedPreference
        SharedPreferences appDataPrefs = getSharedPreferences(AppConstants.APP_PREF_KEY, MODE_PRIVATE);
        Editor editor = appDataPrefs.edit();

        String key = "RATEUS_TOTAL_TIMES_OPENED";
        editor.putInt(key, timesVisited);
        editor.apply();
    }
}
