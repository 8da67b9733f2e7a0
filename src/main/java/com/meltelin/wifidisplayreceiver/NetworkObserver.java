/*
 * Tracks whether the device has a usable network, meaning either a connected active network of
 * type Ethernet, Wi-Fi or Wi-Fi P2P, or an enabled Wi-Fi hotspot. A single shared instance reads
 * the starting state in its constructor and registers a receiver on the application context for
 * connectivity and hotspot broadcasts. Each broadcast refreshes its own flag, and only when that
 * flag changes is the combined value recomputed and sent to every listener. release unregisters
 * the receiver.
 */
package com.meltelin.wifidisplayreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class NetworkObserver {
	private final static String TAG = "NetworkObserver";
	/**
	 * Gets the new combined value; it is called from handleEvent while the observer's monitor is
	 * held.
	 */
	public interface AvailableListener {
		void updateAvailable(boolean available);
	}
	
	private final WifiManager mWifiManager;
	private final ConnectivityManager mConnManager;
	private final Context mContext;
	private final IntentFilter mFilter;
	private final BroadcastReceiver mReceiver;
	private boolean mAvailable = false;
	private AtomicBoolean mConnected = new AtomicBoolean(false);
	private AtomicBoolean mApEnabled = new AtomicBoolean(false);
	private ArrayList<AvailableListener> mListeners = new ArrayList<AvailableListener>();
	private static NetworkObserver mInstance;
	
	private NetworkObserver(Context context) {
		// The application context keeps the long-lived instance and its receiver from holding on
		// to the activity that created it.
		mContext = context.getApplicationContext();
		mWifiManager = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
		mConnManager = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		mFilter = new IntentFilter();
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		mFilter.addAction(WifiManager.WIFI_AP_STATE_CHANGED_ACTION);
		mReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				handleEvent(context, intent);
			}
		};
		
		NetworkInfo info = mConnManager.getActiveNetworkInfo();
		// For example, a connected Wi-Fi network gives true, a connected mobile network gives
		// false, and no active network (null) gives false.
		mConnected.set(info != null && 
							(info.getType() == ConnectivityManager.TYPE_ETHERNET
							|| info.getType() == ConnectivityManager.TYPE_WIFI
							|| info.getType() == ConnectivityManager.TYPE_WIFI_P2P)
							&& info.isConnected());
		mApEnabled.set(mWifiManager.isWifiApEnabled());
		// Either source is enough: hotspot on with nothing connected gives true.
		mAvailable = mConnected.get() || mApEnabled.get();
		mContext.registerReceiver(mReceiver, mFilter);
	}
	
	/**
	 * Created on the first call; contexts passed to later calls are ignored.
	 */
	public static NetworkObserver getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new NetworkObserver(context);
		}
		return mInstance;
	}
	
	/**
	 * mInstance is not cleared, so getInstance keeps returning this object, which no longer gets
	 * broadcasts.
	 */
	public void release() {
		mContext.unregisterReceiver(mReceiver);
	}
	
	private void handleEvent(Context context, Intent intent) {
		String action = intent.getAction();
		boolean needUpdate = false;
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
			NetworkInfo info = mConnManager.getActiveNetworkInfo();
			// Same rule as in the constructor.
			boolean connected = info != null && 
								(info.getType() == ConnectivityManager.TYPE_ETHERNET
								|| info.getType() == ConnectivityManager.TYPE_WIFI
								|| info.getType() == ConnectivityManager.TYPE_WIFI_P2P)
								&& info.isConnected();
			// Comparing before setting keeps broadcasts that repeat the same state from notifying
			// listeners.
			if (mConnected.get() != connected) {
				mConnected.set(connected);
				needUpdate = true;
			}
		} else if (WifiManager.WIFI_AP_STATE_CHANGED_ACTION.equals(action)){
			boolean enabled = mWifiManager.isWifiApEnabled();
			if (mApEnabled.get() != enabled) {
				mApEnabled.set(enabled);
				needUpdate = true;
			}
		}
		if (needUpdate) {
			// The recompute and the notification run under the same monitor as isAvailable, so a
			// reader never sees a half-finished update.
			synchronized (this) {
				mAvailable = mConnected.get() || mApEnabled.get();
				Log.e(TAG, "#########action = " + action + ", mAvailable = " + mAvailable);
				for (AvailableListener l : mListeners) {
					l.updateAvailable(mAvailable);
				}
			}
		}
	}
	
	synchronized public boolean isAvailable() {
		return mAvailable;
	}
	
	/**
	 * There is no duplicate check: a listener added twice is called twice per change, and each
	 * remove drops one occurrence.
	 */
	public void addAvailableListener(AvailableListener listener) {
		mListeners.add(listener);
	}
	
	public void removeAvailableListener(AvailableListener listener) {
		mListeners.remove(listener);
	}
}
