/*
 * Lazily created singleton that sets up a native UPnP manager and starts or stops device hosts in
 * it. The static block loads the native library before any instance exists, and finalize releases
 * the native state.
 */
package com.meltelin.libdlna.jni;

import android.util.Log;

/**
 * This interface provides methods to manipulate the UPnP stack engine and add devices
 *
 */
public class UPnPManager {
    private static final String TAG = UPnPManager.class.getSimpleName();
    private static UPnPManager mInstance;

    public static final int ERROR_CODE_BASELINE = 4096;
    /**
     * Equals 4097, one past the 4096 baseline.
     */
    public static final int ERROR_CODE_DEVICE_STARTED = ERROR_CODE_BASELINE + 1;

    private PLT_UPnP mUPnP;

    private int mNativeInstance;

    private UPnPManager(){
        nativeSetup();
    }

    public static final UPnPManager getInstance(){
        if(mInstance == null){
            mInstance = new UPnPManager();
        }
        return mInstance;
    }

    public PLT_UPnP getUPnP(){
        return mUPnP;
    }

    /**
     * Run the device host
     * @param dev
     */
    public native void startDeviceHost(PLT_DeviceHost dev);

    public native void stopDeviceHost(PLT_DeviceHost dev);

    protected void finalize() throws Throwable {
        Log.w(TAG, "UPnPManager finalize");
        // The superclass finalizer runs before the native state is released.
        super.finalize();
        nativeFinalize();
    }

    static {
        System.loadLibrary("dlna");

        nativeInit();
    }

    private static native void nativeInit();

    private native void nativeSetup();

    private native void nativeFinalize();
}
