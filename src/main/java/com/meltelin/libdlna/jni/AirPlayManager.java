/*
 * Starts and stops a native AirPlay server together with an mDNS helper service. startServer uses
 * a new thread to start the system service through a root shell, then reads the device name
 * property and starts the native server on a fixed port. stopServer uses another new thread to
 * stop the native server. Each call returns immediately, and the native peer is set up in the
 * private constructor and released in finalize.
 */
package com.meltelin.libdlna.jni;

import android.os.SystemProperties;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Airplay服务器端管理类
 *
 */

public class AirPlayManager {
    private static final String TAG = AirPlayManager.class.getSimpleName();
    private static final String MDNSSD = "mdnsd"; //assist bonjour service
    private static final String LIB_MDNSSD = "libmdnssd.so"; //assist bonjour service
    private static final String LIB_SHAIRPORT = "libshairport.so";
    private static final String LIB_PLIST = "libplist.so";
    private static final String DEFAULT_NAME = "MiniMax";
    private static final String TRUE = "true";
    private static final String RUNNING = "running";
    private static final String COMMAND_START = "ctl.start";
    private static final String COMMAND_STOP = "ctl.stop";
    private static final String MDNS_ENABLE = "init.svc.mdnsd";
    /*
     * airplay config required
     */
    private static final int PORT = 38421;
    private boolean mHasAirplay = true;
    private static AirPlayManager mInstance = null;

    private Object mLock = new Object();
    private int mNativeInstance;

    private AirPlayManager() {
        nativeSetup();
    }

    /**
     * Creates the single instance on first call, which runs nativeSetup.
     */
    public static AirPlayManager getInstance() {
        if (mInstance == null) {
            mInstance = new AirPlayManager();
        }
        return mInstance;
    }

    public void startServer() {
        /*
         * start mdnsd
         */
        Thread t = new Thread(new Runnable(){
            @Override
            public void run() {
                // The service must be started through a root shell before the native server
                // starts.
                execCmd("setprop " + COMMAND_START + " " + MDNSSD);

                // Falls back to DEFAULT_NAME when the device name property is unset.
                String name = SystemProperties.get("persist.sys.device_name", DEFAULT_NAME);
                nativeStartServer(name, PORT);
            }
        });
        t.setName("air-start");
        t.start();
    }

    public void stopServer() {
        if (mHasAirplay) {
            Thread t = new Thread(new Runnable(){
                @Override
                public void run() {
                    nativeStopServer();
                }
            });
            t.setName("air-stop");
            t.start();
        }
    }

    public static void execCmd(String cmd){
        Process process = null;
        DataOutputStream os = null;
        try {
            // Writes the command and then "exit" to a shell started with su, and waits for it to
            // end; errors are only printed.
            process = Runtime.getRuntime().exec("su");
            os = new DataOutputStream(process.getOutputStream());
            os.writeBytes(cmd+"\n");
            os.flush();
            os.writeBytes("exit\n");
            os.flush();
            process.waitFor();
        } catch (IOException e) {
            e.printStackTrace();
        } catch ( InterruptedException e ) {
            e.printStackTrace();
        }finally{
            try {
                if(os != null){
                    os.close();
                }
                if(process != null){
                    process.destroy();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    protected void finalize() throws Throwable {
        super.finalize();
        nativeFinalize();
    }

    static {
        // Loads the native library and registers natives once per class load, before any instance
        // exists.
        System.loadLibrary("dlna");
        nativeInit();
    }

    private static native void nativeInit();

    private native void nativeSetup();

    private native void nativeFinalize();

    private native void nativeStartServer(String name, int port);

    private native void nativeStopServer();
}
