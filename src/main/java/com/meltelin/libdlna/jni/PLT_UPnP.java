/*
 * Java peer of the native UPnP engine. It stores a native pointer from its private constructor and
 * forwards device, control-point, start and stop calls to native methods that return int results.
 */
package com.meltelin.libdlna.jni;

public class PLT_UPnP {
    private int mInstance;

    private PLT_UPnP(int nativePointer) {
        mInstance = nativePointer;
    }

    protected void finalize() throws Throwable {
        super.finalize();
        nativeFinalize();
    }

    public native int AddCtrlPoint(PLT_ControlPoint controlPoint);

    public native int RemoveCtrlPoint(PLT_ControlPoint controlPoint);

    public native int AddDevice(PLT_DeviceHost device);

    public native int RemoveDevice(PLT_DeviceHost device);

    public native void SetIgnoreLocalUUIDs(boolean ignore);

    public native int Start();

    public native int Stop();

    /**
     *
     * @return true if the instance is running now
     */
    public native boolean IsRunning();

    static {
        System.loadLibrary("dlna");
        nativeInit();
    }

    private static native void nativeInit();

    private native void nativeSetup();

    /**
     * Static, so the finalize call passes no instance to native code.
     */
    private static native void nativeFinalize();
}
