package com.meltelin.libdlna.jni;

/**
 * Media Renderer class defines a Media Renderer device. A Media Renderer device can be setup as remote for a Server/Controller device.
 * see C++ class PLT_MediaRenderer
 */

 public class PLT_MediaRenderer extends PLT_DeviceHost {
    private static final String TAG = PLT_MediaRenderer.class.getSimpleName();

    /**
     * Class Contructor
     * @param friendlyName
     * @param showIP : optional. Shows or Hides the IP address in the friendly name of the device.
     * @param uuid : optional. If NULL, the UUID will be set based on the device friendlyName and IP address.
     *               If non NULL, the UUID will be learned by the device as is
     * @param port: optional. The Media Renderer UPnP socket port, it must be a value not occupied by any other service, or 0 to automatically select a port.
     */
    public PLT_MediaRenderer(String friendlyName, boolean showIP, String uuid, int port){
        nativeSetup(friendlyName, showIP, uuid, port);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    static {
        System.loadLibrary("dlna");

        nativeInit();
    }

    private static native void nativeInit();

    private native void nativeSetup(String friendlyName, boolean showIP, String uuid, int port);

    private native void nativeFinalize();
}
