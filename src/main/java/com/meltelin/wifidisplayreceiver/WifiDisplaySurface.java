/*
 * Holds the Surface of this SurfaceView between creation and destruction. requestSurface lets a
 * caller block until a Surface exists. Every access to mSurface is synchronized on the view, and
 * surfaceCreated wakes all waiters.
 */
package com.meltelin.wifidisplayreceiver;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class WifiDisplaySurface extends SurfaceView implements SurfaceHolder.Callback {

    private static final String TAG = "WifiDisplaySurface";
    /**
     * Guarded by this object's monitor; null before creation, after destruction and after release.
     */
    private Surface mSurface;

    public WifiDisplaySurface (Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    public WifiDisplaySurface (Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        getHolder().addCallback(this);
    }

    public WifiDisplaySurface (Context context, AttributeSet attrs) {
        this (context, attrs, 0);
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceChanged (SurfaceHolder arg0, int arg1, int arg2, int arg3) {

    }

    @Override
    public synchronized void surfaceCreated (SurfaceHolder holder) {
        Log.d(TAG, "##############surfaceCreated()...");
        mSurface = holder.getSurface();
        // This wakes every thread blocked in requestSurface. Calling notifyAll() requires holding
        // the monitor, which the synchronized method provides.
        notifyAll();
        requestLayout();
        invalidate();
    }

    @Override
    public synchronized void surfaceDestroyed (SurfaceHolder holder) {
        Log.d(TAG, "##############surfaceDestroyed()...");
        // Cleared so later requestSurface calls wait for the next surfaceCreated.
        mSurface = null;
    }

    public synchronized Surface requestSurface() {
        // The loop rechecks after every wake or interrupt, so it never returns null. wait()
        // releases the monitor so surfaceCreated can run, unless it must run on this same blocked
        // thread.
        while (mSurface == null) {
            try {
                Log.d(TAG, "##############requestSurface()...mSurface == null, waiting...");
                wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return mSurface;
    }

    public synchronized void release() {
        // Does nothing when already null; after it runs, requestSurface blocks until a new surface
        // is created.
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
    }
}
