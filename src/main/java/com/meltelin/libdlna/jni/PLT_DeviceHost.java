package com.meltelin.libdlna.jni;

public class PLT_DeviceHost {
    private static final String TAG = PLT_DeviceHost.class.getSimpleName();

    protected int mNativeInstance;

    /**
     * Add an icon to the Device.
     * This must be called before the device is added to the UPnP engine.
     * Icons are used to represent the device in user interfaces.
     * @param url : icon URL
     * @param mimeType : MIME Type
     * @param width : Width in pixels
     * @param height : Height in pixels
     * @param depth : Depth in pixels
     */
    public native void AddIcon(String url, String mimeType, int width, int height, int depth);


    protected void finalize() throws Throwable {
        super.finalize();
        nativeFinalize();
    }

    static {
        System.loadLibrary("dlna");
        nativeInit();
    }

    private static native void nativeInit();

    private native void nativeFinalize();
}
