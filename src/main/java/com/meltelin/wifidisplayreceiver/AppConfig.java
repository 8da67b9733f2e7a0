/*
 * Keeps process-wide boolean settings in one private SharedPreferences file, behind a singleton
 * that is created lazily.
 */
package com.meltelin.wifidisplayreceiver;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Process-wide settings of the receiver, kept in SharedPreferences.
 */
public class AppConfig {
	private static final String PREFS_NAME = "config";
	private static AppConfig mInstance;
	private final SharedPreferences mPref;

	private AppConfig(Context context) {
		// The application context is kept, so the singleton holds no activity.
		mPref = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static AppConfig getInstance(Context context) {
		// Built on the first call only; later calls ignore their context.
		if (mInstance == null) {
			mInstance = new AppConfig(context);
		}
		return mInstance;
	}

	public boolean getBoolean(String key, boolean defValue) {
		return mPref.getBoolean(key, defValue);
	}

	public void setBoolean(String key, boolean value) {
		// commit writes synchronously, so the value is stored when this returns.
		mPref.edit().putBoolean(key, value).commit();
	}
}
