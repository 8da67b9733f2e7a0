/*
 * Runs the receiver while the network is up: it turns on the DLNA renderer and the AirPlay server,
 * and posts a notification that shows the device name, address and on/off state. A NetworkObserver
 * listener starts these on first availability, stops them on loss, and restarts the app when the
 * network returns later. Wi-Fi Display connection events go to a shared ReceiverDisplayer. A
 * surface requested when a device connects is stored in mRequestSurface, and mWifiDisplayCallback
 * hands it back to WifiDisplayManager. Static fields let other classes read the displayer and the
 * display name without the service instance.
 */
package com.meltelin.wifidisplayreceiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemProperties;
import android.util.Log;
import android.view.Surface;
import android.widget.RemoteViews;

import com.meltelin.libdlna.jni.AirPlayManager;
import com.meltelin.mediacenter.dlna.DlnaService;
import com.meltelin.wifidisplay.WifiDisplayCallback;
import com.meltelin.wifidisplay.WifiDisplayListener;
import com.meltelin.wifidisplay.WifiDisplayManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

public class ResponsorService extends Service {
    

	private static final String TAG = "ResponsorService";
        
    
    private NotificationManager mNotiManager;

    private ReceiverApp mApp;

    private WifiDisplayManager mWifiDisplayManager;

    /**
     * Static so getReceiverDisplayer works without the service; each onCreate replaces it.
     */
    private static ReceiverDisplayer mWifiDisplayer;

    private NetworkObserver mNetworkObserver;

    /**
     * Both stay empty until startResponsor runs, so getDisplayName returns ": " before then.
     */
    private static String mDeviceName = "";

    private static String mIpAddress = "";
    
    /**
     * Written by mWifiDisplayListener on state 3 and read by mWifiDisplayCallback; it keeps the
     * last value after that surface is released.
     */
    private Surface mRequestSurface;

    /**
     * Set on the first start and never cleared here, so a later return of the network calls
     * restartApp instead of starting again.
     */
    private boolean mInitialized = false;
    
    /**
     * Chooses the notification's icon and state text, and tells onDestroy whether a stop is
     * needed.
     */
    private boolean mStarted = false;

    public static interface WifiDisplayer {
        void start();
        
        void finish();
        
        Surface requestSurface(String label);
        
        void releaseSurface(String label);
    }

    private static final String DEFAULT_NAME = "MiniMax";

    private static final String MDNS_ENABLE = "sys.mdnsd.enable";

    private boolean mHasAirplay = true;

    private static final String TRUE = "true";

    @Override
    public void onCreate() {
        Log.d(TAG, "#######onCreate()..");
        mApp = (ReceiverApp) getApplication();
        mNotiManager = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);   

        mWifiDisplayManager = WifiDisplayManager.getInstance();
        mWifiDisplayer = new ReceiverDisplayer(mWifiDisplayManager, mApp);
        // Both are registered before the network check, so events arriving after a start are not
        // lost.
        mWifiDisplayManager.setWifiDisplayListener(mWifiDisplayListener);
        mWifiDisplayManager.setWifiDisplayCallback(mWifiDisplayCallback);

        mNetworkObserver = NetworkObserver.getInstance(mApp);
        mNetworkObserver.addAvailableListener(mAvailableListener);
        
        // When the network is down here, the first start is left to mAvailableListener.
        if (mNetworkObserver.isAvailable()) {
            startResponsor();
            mInitialized = true;
        }

        super.onCreate();  
    }

    private void startResponsor() {
        // The address and name are read before sendNotification so the notification shows current
        // values.
        mIpAddress = getIPAddress();
        
        mDeviceName = SystemProperties.get("persist.sys.device_name", DEFAULT_NAME);
        
        DlnaService.getInstance(mApp).enableRenderer(true);

        if(mHasAirplay) {
            AirPlayManager.getInstance().startServer();
        }       
        
        // Set before sendNotification so the notification shows the open state and icon.
        mStarted = true;
        sendNotification();
    }

    private String getIPAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                  //如果inetAddress不为回路地址.则为我们需要得到的有效ip地址
                    if (!inetAddress.isLoopbackAddress() && !inetAddress.isLinkLocalAddress() && intf.isUp() &&
                            !intf.isLoopback() && !intf.isVirtual()) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (Exception ex) {

        }
        return "0.0.0.0";
    }

    private void stopResponsor() {
        
        DlnaService.getInstance(mApp).enableRenderer(false);

        if(mHasAirplay) {
            AirPlayManager.getInstance().stopServer();
        }
        
        mStarted = false;
        sendNotification();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "#######onDestroy()..");
        // Removed first so an availability change during teardown cannot start the receiver again.
        mNetworkObserver.removeAvailableListener(mAvailableListener);
        if (mStarted) {
            stopResponsor();
        }
        // Also removes notification id 0 posted by sendNotification.
        mNotiManager.cancelAll();

        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent arg0) {
        Log.d(TAG, "#######onBind()..");
        // Null means the service can only be started, not bound.
        return null;  
    }


	private NetworkObserver.AvailableListener mAvailableListener = new NetworkObserver.AvailableListener(){
        @Override
        public void updateAvailable(boolean available) {
			Log.d(TAG, "#################updateAvailable()..available = " + available + ", mInitialized = " + mInitialized);
            // Sequence example: available, then lost, then available gives startResponsor,
            // stopResponsor, then restartApp.
            if (available) {
                if (!mInitialized) {
                    startResponsor();
                    mInitialized = true;
                } else {
                    mApp.restartApp();
                }
            } else {
                // mInitialized stays true after this stop.
                if (mInitialized) {
                    stopResponsor();
                }
            }          
        }   
    };

	/**
	 * Always posts with id 0, so each call replaces the previous notification rather than adding
	 * one.
	 */
	public void sendNotification(){
        String name = getDisplayName();
        String what = mApp.getString(R.string.what);
        String state;
        int icon;
        
        if (mStarted) {
            state = mApp.getString(R.string.state_open);
            icon = R.drawable.ic_receiver_on;
        } 
        else {
            state = mApp.getString(R.string.state_close);
            icon = R.drawable.ic_receiver_off;
        }
        
        RemoteViews notiContent = new RemoteViews(mApp.getPackageName(), R.layout.notification_content);
        notiContent.setImageViewResource(R.id.icon, icon);
        notiContent.setTextViewText(R.id.name, name);
        notiContent.setTextViewText(R.id.what, what);
        notiContent.setTextViewText(R.id.state, state);

        Intent it = new Intent();
        it.setAction(ReceiverApp.ACTION_WIFIDISPLAY_RECEIVER);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and updates its extras
        // instead of creating a new one.
        PendingIntent pi = PendingIntent.getActivity(mApp, 0, it, PendingIntent.FLAG_UPDATE_CURRENT);   
        
        Notification noti = new Notification.Builder(mApp)   
                .setContentIntent(pi)
                .setContent(notiContent) 
                .setTicker(what + " " + state)
                .setSmallIcon(icon)   
                .getNotification();

        mNotiManager.notify(0, noti);        
    }

    private WifiDisplayListener mWifiDisplayListener = new WifiDisplayListener(){
        @Override
        public void onDeviceConnectChange(String ipAddr, int port, int connectState, int devType){
            Log.d(TAG, "##############onDeviceConnectChange().." + connectState + ", " + ipAddr + ", " + port + ", " + devType);
            String label = ipAddr + "." + port;
            // 3: connected, 1: ready, 0: disconnected
            if (connectState == 3) {
                // Kept so requestDisplaySurface can return it later.
                mRequestSurface = mWifiDisplayer.requestSurface(label);
            }
            else if (connectState == 1) {
                // Ready and disconnected both release the surface; other states are ignored.
                mWifiDisplayer.releaseSurface(label);
            }
            else if (connectState == 0) {
                mWifiDisplayer.releaseSurface(label);
            }
        }
        @Override
        public void onConnectChange(int wdState, int devType){
            Log.d(TAG, "##############onConnectChange().." + wdState + ", " + devType);
            // 2: connected, 0: disconnected
            if (wdState == 2) {
                mWifiDisplayer.start();
            }
            else if (wdState == 0) {
                mWifiDisplayer.finish();
            }
        }
    };

    private WifiDisplayCallback mWifiDisplayCallback = new WifiDisplayCallback() {
        @Override
        public Surface requestDisplaySurface() {
            // Null until some device has reached connect state 3.
            return mRequestSurface;
        }
    };
		
	public static ReceiverDisplayer getReceiverDisplayer() {
		return mWifiDisplayer;
	}

    public static String getDisplayName() {
        return mDeviceName + ": " + mIpAddress;
    }
}
