/*
 * Links ResponsorService's WifiDisplayer callbacks to MirrorActivity, and the constructor
 * registers itself with that activity. start launches the activity unless it is already in the
 * foreground. requestSurface blocks until the activity registers through setSurfaceActivity, then
 * returns the Surface of a newly built view. This object's monitor guards the activity reference
 * and the wait/notify handshake.
 */
package com.meltelin.wifidisplayreceiver;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.Surface;

import com.meltelin.mediacenter.videoplayer.VPlayerActivity;
import com.meltelin.wifidisplay.WifiDisplayManager;

public class ReceiverDisplayer implements ResponsorService.WifiDisplayer {
	private static final String TAG = "ReceiverDisplayer";
	private final WifiDisplayManager mWifiDisplayManager;
	private final Context mContext;
	private MirrorActivity mSurfaceActivity;
	private boolean mIsPaused = false;
	public ReceiverDisplayer(WifiDisplayManager wifiDisplayManager, Context context) {
		mWifiDisplayManager = wifiDisplayManager;
		mContext = context;
		
		MirrorActivity.setDisplayer(this);
	}
	
	@Override
	synchronized public void start() {
		// A registered but paused activity is relaunched, which brings it to the front; a null
		// reference starts a new one.
		if (mSurfaceActivity != null && !mIsPaused) {//mirror screen already showing in the foreground
			return;
		}
		Log.d(TAG, "#########start()..start mSurfaceActivity!!");
		Intent intent = new Intent(mContext, MirrorActivity.class);
		// mContext need not be an activity, and starting an activity from such a context requires
		// a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
		VPlayerActivity.finishRenderer();
	}
	@Override
	synchronized public void finish() {
		if (mSurfaceActivity != null) {
			mSurfaceActivity.finish();
			// Clearing the reference makes a later requestSurface wait for a new activity.
			mSurfaceActivity = null;
		}
	}
	
	@Override
	synchronized public Surface requestSurface(String label) {
		// wait() releases the monitor so setSurfaceActivity can run and notify; the loop checks
		// again, and interrupts are only logged.
		while(mSurfaceActivity == null) {
			try {
				wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// This blocks inside the activity until its view exists, and this lock stays held
		// meanwhile, so the other synchronized methods wait too.
		return mSurfaceActivity.requestSurfaceView(label).requestSurface();
	}
	@Override
	synchronized public void releaseSurface(String label) {
		if (mSurfaceActivity != null) {
			mSurfaceActivity.releaseSurface(label);
		}
	}
	synchronized public void setSurfaceActivity(MirrorActivity activity) {
		mSurfaceActivity = activity;
		// Only a registration wakes the waiters; clearing the reference on destroy wakes no one.
		if (mSurfaceActivity != null)
			notify();
	}
	
	public void onPause() {
		// Leaving the foreground ends the receive session, and the flag lets start relaunch the
		// activity.
		mWifiDisplayManager.exitWifiDisplayReceive();
		mIsPaused = true;
	}
	
	public void onResume() {
		mIsPaused = false;
	}
}
