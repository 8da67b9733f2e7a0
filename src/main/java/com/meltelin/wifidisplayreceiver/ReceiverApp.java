/*
 * Holds the on/off switch for ResponsorService and saves it in AppConfig under "switch". onCreate
 * restores the saved value, which starts the service when it is true. setSwitch acts only on a
 * real change, and restartApp and exitApp end the process.
 */
package com.meltelin.wifidisplayreceiver;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class ReceiverApp extends Application {
	
	private static final String TAG = "ReceiverApp";
	public static final String ACTION_WIFIDISPLAY_RECEIVER = "com.meltelin.action.WifiDisplayReceiver";
	public static final String ACTION_WIFIDISPLAY_DISPLAYER = "com.meltelin.action.WifiDisplayer";
	/**
	 * Starts false so that restoring true counts as a change and starts the service, while
	 * restoring false does nothing.
	 */
	private boolean mSwitch = false;
	private AppConfig mConfig;
	@Override
	public void onCreate() {
		mConfig = AppConfig.getInstance(this);
		setSwitch(mConfig.getBoolean("switch", false));
		super.onCreate();
		
		PackageManager pm = this.getPackageManager();  
        PackageInfo pi = null;
        try {
		  // The package info is used only for the version log line.
		  pi = pm.getPackageInfo(this.getPackageName(), 0);  
		  Log.d("FireAir", "Version code " + pi.versionName);
		} catch (PackageManager.NameNotFoundException e) {
		  // never happen
		}
	}
	
	public void setSwitch(boolean value) {
		// For example, calling setSwitch(true) twice saves and starts the service once, and the
		// second call does nothing.
		if (mSwitch != value) {
			mSwitch = value;
			mConfig.setBoolean("switch", mSwitch);
			if (mSwitch) {
				startService(new Intent(this, ResponsorService.class));
			} else {
				stopService(new Intent(this, ResponsorService.class));
			}
		}
	}
	
	public boolean getSwitch() {
		return mSwitch;
	}
	
	public void restartApp() {
		// Only kills the process; unlike exitApp it doesn't stop ResponsorService first.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	public void exitApp() {
		stopService(new Intent(this, ResponsorService.class));
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
