/*
 * The app is launched the way a home screen would launch it. The package manager's launch intent
 * names the launcher class, which is loaded by name and built with that same intent. Then each row
 * of the switch list is printed with its check mark, followed by whether the alert is up.
 */
package com.meltelin.wifidisplayreceiver;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The README's start command: Robolectric starts the app from its manifest (ReceiverApp), then
 * the activity of the MAIN/LAUNCHER intent with the host's Wi-Fi up, and this prints the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartReceiver {

    @Test
    public void start() throws Exception {
        Host.wifi(true);
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // asSubclass throws ClassCastException if the launcher class is not an Activity, and a
        // missing class surfaces through the method's throws clause.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(launcher, launch).setup().get();

        System.out.println("Application: " + app.getClass().getName());
        System.out.println("Screen: " + launcher.getName());
        ListView list = screen.findViewById(R.id.list_switch);
        for (int i = 0; i < list.getCount(); i++) {
            // Each row prints as "(x) " or "( ) " followed by the adapter item's string form, so
            // the checked row is the saved switch state.
            System.out.println("  (" + (list.isItemChecked(i) ? "x" : " ") + ") " + list.getItemAtPosition(i));
        }
        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // getLatestDialog gives null when no dialog was shown, which counts here as "not shown".
        System.out.println("No-network alert: " + (alert != null && alert.isShowing() ? "shown" : "not shown"));
    }
}
