/*
 * Plain stand-in for the device's Miracast sink, which this machine lacks. It decodes and shows
 * nothing: it keeps the app's listener and callback, and a host-side connect or disconnect call
 * delivers the sink's events on the sink's own thread, as a device's would.
 */
package com.meltelin.wifidisplay;

import android.view.Surface;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class WifiDisplayManager {
    private static final int DEVICE_CONNECTED = 3;
    private static final int DEVICE_DISCONNECTED = 0;
    private static final int DISPLAY_CONNECTED = 2;
    private static final int DISPLAY_DISCONNECTED = 0;

    private static WifiDisplayManager sInstance;

    private final ExecutorService mSinkThread = Executors.newSingleThreadExecutor();
    private WifiDisplayListener mListener;
    private WifiDisplayCallback mCallback;
    private String mSourceIp;
    private int mSourcePort;
    private int mSourceType;
    private volatile Surface mSurface;

    public static synchronized WifiDisplayManager getInstance() {
        if (sInstance == null) {
            sInstance = new WifiDisplayManager();
        }
        return sInstance;
    }

    public void setWifiDisplayListener(WifiDisplayListener listener) {
        mListener = listener;
    }

    public void setWifiDisplayCallback(WifiDisplayCallback callback) {
        mCallback = callback;
    }

    /** Ends the connected source's session, if there is one. */
    public void exitWifiDisplayReceive() {
        disconnect();
    }

    /** Host side: a source connects; the sink then takes its surface from the callback. */
    public Future<?> connect(final String ipAddr, final int port, final int devType) {
        return mSinkThread.submit(new Runnable() {
            @Override
            public void run() {
                mSourceIp = ipAddr;
                mSourcePort = port;
                mSourceType = devType;
                mListener.onConnectChange(DISPLAY_CONNECTED, devType);
                mListener.onDeviceConnectChange(ipAddr, port, DEVICE_CONNECTED, devType);
                mSurface = mCallback.requestDisplaySurface();
            }
        });
    }

    /** Host side: the connected source goes away. */
    public Future<?> disconnect() {
        return mSinkThread.submit(new Runnable() {
            @Override
            public void run() {
                if (mSourceIp == null) {
                    return;
                }
                mSurface = null;
                mListener.onDeviceConnectChange(mSourceIp, mSourcePort, DEVICE_DISCONNECTED, mSourceType);
                mListener.onConnectChange(DISPLAY_DISCONNECTED, mSourceType);
                mSourceIp = null;
            }
        });
    }

    /** The surface the sink took for the current session, or null. */
    public Surface getDisplaySurface() {
        return mSurface;
    }
}
