package com.meltelin.libdlna.jni;

/**
 * MediaObject represents media items and containers from a server.
 * see C++ class PLT_MediaObject
 */
public class PLT_MediaObject {
    private int mNativeInstance;
    private String mUPnPClass;

    private PLT_MediaItemResource[] mMediaResources;

    private PLT_MediaObject(int nativeObj){
        mNativeInstance = nativeObj;
    }

    protected void finalize() throws Throwable {
        nativeFinalize();
    }

    static {
        System.loadLibrary("dlna");
        nativeInit();
    }

    private static native void nativeInit();

    private native void nativeFinalize();

    /**
     * get the object's UPnP Class, for example:
     * object.item.imageItem,
     * object.item.audioItem,
     * object.item.videoItem,...
     * @return the object's UPnP Class
     */
    public String getUPnPClass(){
        if(mUPnPClass == null){
            mUPnPClass = nativeGetUPnPClass();
        }
        return mUPnPClass;
    }
    private native String nativeGetUPnPClass();

    /**
     *
     * @return the MediaItemResources parsed from the MediaObject
     */
    public PLT_MediaItemResource[] getMediaResources(){
        if(mMediaResources == null){
            mMediaResources = nativeGetMediaResources();
        }
        return mMediaResources;
    }
    private native PLT_MediaItemResource[] nativeGetMediaResources();
}
