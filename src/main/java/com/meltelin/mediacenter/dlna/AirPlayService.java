/*
 * Runs as a bound Android service that hands out a Binder for IAirPlayService. Its calls read and
 * set an on/off switch kept by the ReceiverApp application object, and report the playback status
 * held by MediaManager.
 */
package com.meltelin.mediacenter.dlna;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.meltelin.libdlna.impl.MediaManager;
import com.meltelin.wifidisplayreceiver.ReceiverApp;

public class AirPlayService extends Service {
	
	/**
	 * Every client that binds gets this same Stub instance.
	 */
	private final IBinder mService = new IAirPlayService.Stub() {

		@Override
		public boolean isAirPlayEnable(){
			return ((ReceiverApp) getApplication()).getSwitch();
		}

		@Override
		public void enableAirPlay(boolean enable) throws RemoteException {
			((ReceiverApp)getApplication()).setSwitch(enable);
		}

		@Override
		public int getTransportState() throws RemoteException {
			// MediaManager exists only once DlnaService has been made.
			DlnaService.getInstance(getApplicationContext());
			return MediaManager.getInstance().getPlaybackStatus();
		}
		
	};

	@Override
	public IBinder onBind(Intent intent) {
		return mService;
	}
	
	

}
