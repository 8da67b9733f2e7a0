/*
 * Robolectric tests of the receiver's on/off screen, of app start-up and of the no-network alert.
 * In the first test, clicking a row of MainActivity's two-row list stores the "switch" flag,
 * starts or stops ResponsorService and finishes the activity. The second test has ReceiverApp
 * start the service on creation when the flag is already true. The third test, with Wi-Fi off, has
 * an alert send the user to Wi-Fi settings, show again on return, follow network changes, and
 * finish the activity through its negative button.
 */
package com.meltelin.wifidisplayreceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ReceiverSwitchTest {

    @After
    public void tearDown() {
        Host.newProcess();
    }

    /**
     * Reads the flag straight from the "config" preferences rather than through app code, so it
     * checks what was really stored; it gives false when nothing was written.
     */
    private static boolean savedSwitch() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE)
                .getBoolean("switch", false);
    }

    @Test
    public void choosingOnSavesAndStartsTheServiceAndOffStopsIt() {
        Host.wifi(true);
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication shadowApp = shadowOf(app);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.findViewById(R.id.list_switch);
        assertEquals(2, list.getAdapter().getCount());
        // Row 1 (off) is checked at first because nothing is saved yet and the read defaults to
        // false; row 0 turns the receiver on.
        assertEquals(1, list.getCheckedItemPosition());
        // Clicking with a null view, position 0 and id 0 is enough to fire the list's item-click
        // handling.
        list.performItemClick(null, 0, 0);
        assertTrue(savedSwitch());
        assertEquals(ResponsorService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());
        // Choosing a row also closes the screen, so a new activity must be built to check the next
        // step.
        assertTrue(main.isFinishing());

        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list2 = again.findViewById(R.id.list_switch);
        // The new activity checks row 0, which shows that the choice is read back from storage
        // rather than kept in the first activity.
        assertEquals(0, list2.getCheckedItemPosition());
        list2.performItemClick(null, 1, 1);
        assertFalse(savedSwitch());
        // getNextStoppedService takes the next entry from the shadow's record of stopService
        // calls; turning off must stop the same service class that turning on started.
        assertEquals(ResponsorService.class.getName(), shadowApp.getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void appStartedWithSavedOnStartsTheService() {
        AppConfig.getInstance(RuntimeEnvironment.getApplication()).setBoolean("switch", true);
        Host.newProcess();
        ReceiverApp app = new ReceiverApp();
        // Application.attach is not public API, so it is called by reflection with the test
        // application's base context before onCreate, in the order the system itself uses.
        ReflectionHelpers.callInstanceMethod(app, "attach",
                ReflectionHelpers.ClassParameter.from(Context.class, RuntimeEnvironment.getApplication().getBaseContext()));
        app.onCreate();
        assertTrue(app.getSwitch());
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ResponsorService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void noNetworkAlertOpensWifiSettingsShowsAgainAndLeavesWithTheNetwork() {
        Host.wifi(false);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // With Wi-Fi off the alert appears during setup(), so the shadow's most recent dialog is
        // the one to test.
        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(alert.isShowing());

        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The click's effects are checked only after Host.idle().
        Host.idle();
        assertFalse(alert.isShowing());
        Intent settings = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_WIFI_SETTINGS, settings.getAction());
        // Returns result code 0 for the settings intent, as if the user came back; Wi-Fi is still
        // off, so the alert must show again.
        shadowOf(main).receiveResult(settings, 0, null);
        assertTrue(alert.isShowing());

        // The alert follows each later change: hidden while the network is up, shown again when it
        // drops.
        Host.wifiChanges(true);
        assertFalse(alert.isShowing());
        Host.wifiChanges(false);
        assertTrue(alert.isShowing());

        alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Host.idle();
        // The negative button leaves the app instead of waiting for a network.
        assertTrue(main.isFinishing());
    }
}
