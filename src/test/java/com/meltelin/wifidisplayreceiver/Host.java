package com.meltelin.wifidisplayreceiver;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.meltelin.libdlna.impl.MediaManager;
import com.meltelin.mediacenter.dlna.DlnaService;
import com.meltelin.wifidisplay.WifiDisplayManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** What the host would do around the app in the tests: the network, and a clean process. */
public final class Host {
    private Host() {
    }

    /** Process-wide singletons outlive a test in Robolectric's shared sandbox; a new process has none. */
    public static void newProcess() {
        ReflectionHelpers.setStaticField(NetworkObserver.class, "mInstance", null);
        ReflectionHelpers.setStaticField(AppConfig.class, "mInstance", null);
        ReflectionHelpers.setStaticField(DlnaService.class, "mInstance", null);
        ReflectionHelpers.setStaticField(MediaManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(WifiDisplayManager.class, "sInstance", null);
    }

    /** Sets the active network to Wi-Fi, up or down, without telling anyone. */
    public static void wifi(boolean up) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = ShadowNetworkInfo.newInstance(
                up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    /** Changes the Wi-Fi state and broadcasts it, as the system does. */
    public static void wifiChanges(boolean up) {
        wifi(up);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
