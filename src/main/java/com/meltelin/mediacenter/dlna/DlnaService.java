/*
 * Holds one process-wide set of DLNA renderer objects: a MediaManager, a PLT_MediaRenderer and the
 * UPnPManager singleton. getInstance builds them on first call. That setup reads the device name
 * from a system property and loads the persisted UUID, generating and storing one on first run.
 * enableRenderer then starts or stops hosting the renderer, and setRendererCallback passes the
 * player callback to MediaManager.
 */
package com.meltelin.mediacenter.dlna;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemProperties;

import com.meltelin.libdlna.impl.MediaManager;
import com.meltelin.libdlna.jni.PLT_MediaRenderer;
import com.meltelin.libdlna.jni.UPnPManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public class DlnaService {
    public static final String TAG = "DlnaService";

    private static final String DEFAULT_NAME = "MiniMax";
    private static final int DEFAULT_PORT = 19300;
    private static final String DEFAULT_UUID = "ef87cb12-2254-11e2-be34-bcaec5e50c55";
    private static final boolean DEFAULT_SHOW_IP = true;

    private static final String UUID = "UUID";

    public static final int UPNP_PLAYBACK_STATUS_STOP 		  = 0;
    public static final int UPNP_PLAYBACK_STATUS_PLAY 		  = 1;
    public static final int UPNP_PLAYBACK_STATUS_PAUSE 		  = 2;
    public static final int UPNP_PLAYBACK_STATUS_TRANSITION   = 3;
    public static final int UPNP_PLAYBACK_STATUS_ERROR 	  =-1;

    private static DlnaService mInstance;
    private final Context mContext;
    private UPnPManager mUPnPManager;
    private PLT_MediaRenderer mRenderer;
    private MediaManager mMediaManager;
    private SharedPreferences mPref;
    private ExecutorService mNetworkThread;
    private ThreadPoolExecutor mDownloadThread;


    private DlnaService(Context context) {
        mContext = context.getApplicationContext();
        mMediaManager = new MediaManager(context);
        mPref = context.getSharedPreferences("uuid", Context.MODE_PRIVATE);
        initialize();
    }

    private void initialize(){
        mUPnPManager = UPnPManager.getInstance();

        String name = SystemProperties.get("persist.sys.device_name", DEFAULT_NAME);

        // Keeping the UUID in the "uuid" preferences lets the renderer keep the same identity
        // across restarts. commit writes it synchronously.
        String uuid = mPref.getString(UUID, "");
        if(uuid.equals("")){
            uuid = Common.UUIDVerionOneGenerator.genarate();
            mPref.edit().putString(UUID, uuid).commit();
        }
        mRenderer = new PLT_MediaRenderer(name, DEFAULT_SHOW_IP, uuid, DEFAULT_PORT);
    }

    /**
     * Only the first call's context is used; later calls return the existing instance.
     */
    public static DlnaService getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new DlnaService(context);
        }
        return mInstance;
    }

    /**
     * Created on first use. A single thread runs submitted network tasks one at a time, in
     * submission order.
     */
    ExecutorService getNetworkThread(){
        if(mNetworkThread == null){
            mNetworkThread = Executors.newSingleThreadExecutor();
        }

        return mNetworkThread;
    }
    
    /**
     * A fixed pool of two threads, so at most two downloads run at once.
     */
    ThreadPoolExecutor getDownloadThread(){
        if(mDownloadThread == null){
            mDownloadThread = (ThreadPoolExecutor) Executors.newFixedThreadPool(2);
        }

        return mDownloadThread;
    }

    public void setRendererCallback(IRendererCallback callback){
        mMediaManager.setRendererCallback(callback);
    }

    public void enableRenderer(boolean enabled) {
        if(enabled){
            mUPnPManager.startDeviceHost(mRenderer);
        }else{
            mUPnPManager.stopDeviceHost(mRenderer);
        }
    }
}
