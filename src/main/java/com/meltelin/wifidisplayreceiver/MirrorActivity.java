/*
 * Full-screen host for the mirrored picture. A placeholder text view is set as the content, and
 * its parent layout becomes the container to which WifiDisplaySurface views are added and from
 * which they are removed. ReceiverDisplayer must be set through setDisplayer before launch;
 * onCreate registers the activity with it, onDestroy unregisters it, and pause and resume are
 * forwarded. requestSurfaceView is called from another thread and blocks until the main thread has
 * built the view.
 */
package com.meltelin.wifidisplayreceiver;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

public class MirrorActivity extends Activity {
	private final static String TAG = "MirrorActivity";
	private Handler mHandler = new Handler();
	private WifiDisplaySurface mSurfaceView;
	/**
	 * Static so the displayer can be set before any instance exists; onCreate and every lifecycle
	 * method rely on it being set.
	 */
	private static ReceiverDisplayer mReceiverDisplayer;
	/**
	 * Set by the posted runnable and polled by the wait loop, so a wakeup that comes before the
	 * view exists is ignored.
	 */
	private volatile boolean mSurfaceCreated = false;
	private FrameLayout mRoot;
	private TextView mNoConnectTv;//if no connection, show this.
	@Override
	synchronized protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "########onCreate()1111111111111111");
		mNoConnectTv = new TextView(this);
		setContentView(mNoConnectTv, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		// setContentView places the text view inside the window's content FrameLayout, and that
		// layout is taken as the root for surface views.
		mRoot = (FrameLayout)mNoConnectTv.getParent();
		assert(mReceiverDisplayer != null);
		// Registering wakes any thread blocked in ReceiverDisplayer.requestSurface.
		mReceiverDisplayer.setSurfaceActivity(this);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	@Override
	protected void onDestroy() {
		Log.d(TAG, "#########onDestroy()1111111111111..");
		super.onDestroy();
		mReceiverDisplayer.setSurfaceActivity(null);
	}
	
	@Override
	protected void onPause() {
		Log.d(TAG, "#########onPause()..");
		mReceiverDisplayer.onPause();
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		Log.d(TAG, "#########onResume()..");
		mReceiverDisplayer.onResume();
		super.onResume();
	}
	
	/**
	 * Must not be called on the thread that owns mHandler, or the posted runnable could never run.
	 * wait() releases the monitor so the runnable can enter its synchronized block, and resetting
	 * the flag first makes the caller wait for the new view.
	 */
	synchronized public WifiDisplaySurface requestSurfaceView(final String label) {
		mSurfaceCreated = false;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				synchronized (MirrorActivity.this) {
					// A view that was never released is removed and released before it is
					// replaced.
					if (mSurfaceView != null) {
						Log.e(TAG, "########requestSurfaceView()..error!!mSurfaceView has not been released yet..");
						mRoot.removeView(mSurfaceView);
						mSurfaceView.release();
						mSurfaceView = null;
					}
					mSurfaceView = new WifiDisplaySurface(MirrorActivity.this);
					mSurfaceCreated = true;
					// The waiter can only resume after this block exits, so the view is already
					// added and laid out by the time it is returned.
					MirrorActivity.this.notify();
					mRoot.addView(mSurfaceView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
					mSurfaceView.requestLayout();
					mSurfaceView.invalidate();
				}
			}
		});
		// An interrupt is only logged and the loop keeps waiting.
		while (!mSurfaceCreated) {
			try {
				this.wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return mSurfaceView;
	}
	
	/**
	 * Only schedules the removal and returns before it happens; the label is used just for
	 * logging.
	 */
	synchronized public void releaseSurface(String label) {
		Log.d(TAG, "##########releaseSurface()..label = " + label);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				synchronized (MirrorActivity.this) {
					if (mSurfaceView != null) {
						mRoot.removeView(mSurfaceView);
						mSurfaceView.release();
						mSurfaceView = null;
					}
				}
			}
		});
	}

	public static void setDisplayer(ReceiverDisplayer displayer) {
		mReceiverDisplayer = displayer;
	}
}
