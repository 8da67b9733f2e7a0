/*
 * Starts ResponsorService under Robolectric, with Host setting the Wi-Fi state. It checks that the
 * service stores a UUID, brings up the DLNA renderer and AirPlay, and keeps a status notification
 * that follows the network. Mirroring tests connect the WifiDisplayManager sink, poll for the
 * MirrorActivity its thread launches and give that activity's view a surface. They then check what
 * disconnecting or leaving the screen undoes. The AirPlay test reaches the service binder only
 * through transact, and every test ends with Host.newProcess so singletons start empty.
 */
package com.meltelin.wifidisplayreceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.meltelin.libdlna.jni.AirPlayManager;
import com.meltelin.mediacenter.dlna.AirPlayService;
import com.meltelin.mediacenter.dlna.DlnaService;
import com.meltelin.mediacenter.dlna.IAirPlayService;
import com.meltelin.mediacenter.dlna.IRendererCallback;
import com.meltelin.mediacenter.dlna.ResMetadata;
import com.meltelin.mediacenter.videoplayer.VPlayerActivity;
import com.meltelin.wifidisplay.WifiDisplayManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ReceiverServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Its shadow records every notification the service posts or cancels.
     */
    private final NotificationManager notifications =
            (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @After
    public void tearDown() {
        Host.newProcess();
    }

    /**
     * The UUID the service stored in the "uuid" preferences, or null before any has been created.
     */
    private String uuid() {
        return app.getSharedPreferences("uuid", Context.MODE_PRIVATE).getString("UUID", null);
    }

    /**
     * The status notification, posted under id 0; null while none is shown.
     */
    private Notification status() {
        return shadowOf(notifications).getNotification(0);
    }

    /**
     * Inflates the notification's remote views into a throwaway FrameLayout to read the text shown
     * in the view with this id.
     */
    private String shown(Notification n, int id) {
        View content = n.contentView.apply(app, new FrameLayout(app));
        return ((TextView) content.findViewById(id)).getText().toString();
    }

    @Test
    public void hostsRendererAndAirPlayAndKeepsTheStatusNotification() {
        // Wi-Fi is up before create because the service waits for a network before starting, as
        // the next test shows.
        Host.wifi(true);
        ServiceController<ResponsorService> service = Robolectric.buildService(ResponsorService.class).create();
        String uuid = uuid();
        // A version-1 UUID in lowercase canonical form: the version digit is 1 and the variant
        // digit is 8, 9, a or b.
        assertTrue(uuid, uuid.matches("[0-9a-f]{8}-[0-9a-f]{4}-1[0-9a-f]{3}-[89ab][0-9a-f]{3}-[0-9a-f]{12}"));
        assertNotNull(ReflectionHelpers.getField(DlnaService.getInstance(app), "mRenderer"));
        assertNotNull(ReflectionHelpers.getStaticField(AirPlayManager.class, "mInstance"));
        Notification open = status();
        assertEquals(ResponsorService.getDisplayName(), shown(open, R.id.name));
        // The shown name is a fixed prefix followed by an address-like run of hex digits, dots,
        // colons, percent signs and word characters.
        assertTrue(shown(open, R.id.name).matches("MiniMax: [0-9a-fA-F.:%\\w]+"));
        assertEquals(app.getString(R.string.state_open), shown(open, R.id.state));
        assertEquals(R.drawable.ic_receiver_on, open.icon);
        assertEquals(ReceiverApp.ACTION_WIFIDISPLAY_RECEIVER, shadowOf(open.contentIntent).getSavedIntent().getAction());

        // Wi-Fi going down switches the state text and icon to closed without removing the
        // notification.
        Host.wifiChanges(false);
        assertEquals(app.getString(R.string.state_close), shown(status(), R.id.state));
        assertEquals(R.drawable.ic_receiver_off, status().icon);
        Host.wifiChanges(true);
        // Wi-Fi coming back kills the process so the app restarts. The kill record is cleared so
        // the later check sees only new kills.
        assertTrue("network back restarts the app", ShadowProcess.wasKilled(android.os.Process.myPid()));
        ShadowProcess.clearKilledProcesses();

        service.destroy();
        // Destroying the service removes its notification.
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        // A receiver that is gone no longer hears the network.
        Host.wifiChanges(true);
        Host.wifiChanges(false);
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));

        // A fresh process creating the service again reads the stored UUID back instead of making
        // a new one.
        Host.newProcess();
        Host.wifi(true);
        Robolectric.buildService(ResponsorService.class).create();
        assertEquals(uuid, uuid());
    }

    @Test
    public void serviceWaitsForTheNetworkBeforeStarting() {
        // With Wi-Fi down at create, nothing is posted until a connectivity broadcast reports
        // Wi-Fi up.
        Host.wifi(false);
        Robolectric.buildService(ResponsorService.class).create();
        assertNull(status());
        Host.wifiChanges(true);
        assertEquals(app.getString(R.string.state_open), shown(status(), R.id.state));
    }

    /**
     * The mirror screen comes from the sink's own thread. This polls up to 500 times, 10 ms apart,
     * idling the main looper each time, until a WifiDisplaySurface appears directly under the
     * content root.
     */
    private WifiDisplaySurface mirrorSurface(MirrorActivity mirror) throws Exception {
        ViewGroup root = mirror.findViewById(android.R.id.content);
        for (int tries = 0; tries < 500; tries++) {
            Host.idle();
            for (int i = 0; i < root.getChildCount(); i++) {
                if (root.getChildAt(i) instanceof WifiDisplaySurface) {
                    return (WifiDisplaySurface) root.getChildAt(i);
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no mirror surface");
    }

    /**
     * Polls the same way for the activity intent the sink's thread started, since it may not be
     * there on the first look.
     */
    private Intent nextStartedActivity() throws Exception {
        for (int tries = 0; tries < 500; tries++) {
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null) {
                return started;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("nothing started");
    }

    /** A source connects: the sink's thread opens the mirror screen and gets its surface. */
    private ActivityController<MirrorActivity> connect(WifiDisplayManager sink, Surface surface) throws Exception {
        // The returned future is awaited only after the view has been given its surface, with a 5
        // s limit.
        Future<?> connected = sink.connect("127.0.0.1", 7236, 1);
        Intent started = nextStartedActivity();
        assertEquals(MirrorActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<MirrorActivity> mirror = Robolectric.buildActivity(MirrorActivity.class, started).setup();
        WifiDisplaySurface view = mirrorSurface(mirror.get());
        final Surface given = surface;
        // The fake holder returns exactly the given surface, so the test can check that the sink
        // holds that same object.
        view.surfaceCreated(new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Surface getSurface() {
                return given;
            }
        });
        connected.get(5, TimeUnit.SECONDS);
        return mirror;
    }

    @Test
    public void mirroringOpensTheScreenHandsItsSurfaceToTheSinkAndClosesOnDisconnect() throws Exception {
        Host.wifi(true);
        Robolectric.buildService(ResponsorService.class).create();
        File video = new File(app.getFilesDir(), "clip.mp4");
        VPlayerActivity player = Robolectric.buildActivity(VPlayerActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(video))).setup().get();
        WifiDisplayManager sink = WifiDisplayManager.getInstance();

        Surface surface = new Surface();
        ActivityController<MirrorActivity> mirror = connect(sink, surface);
        assertSame(surface, sink.getDisplaySurface());
        // A video player that was open finishes once mirroring starts.
        assertTrue(player.isFinishing());
        WifiDisplaySurface view = mirrorSurface(mirror.get());

        // Disconnecting clears the sink's surface, detaches the view, drops its surface field and
        // finishes the mirror screen.
        sink.disconnect().get(5, TimeUnit.SECONDS);
        Host.idle();
        assertNull(sink.getDisplaySurface());
        assertNull(view.getParent());
        assertNull(ReflectionHelpers.getField(view, "mSurface"));
        assertTrue(mirror.get().isFinishing());
    }

    @Test
    public void mirrorScreenLeavingTheFrontEndsReceiving() throws Exception {
        Host.wifi(true);
        Robolectric.buildService(ResponsorService.class).create();
        WifiDisplayManager sink = WifiDisplayManager.getInstance();
        ActivityController<MirrorActivity> mirror = connect(sink, new Surface());

        // Pausing the mirror screen ends the session on the sink's side too, leaving it without a
        // surface.
        mirror.pause();
        // The sink ends the session on its own thread; a later call queues behind it.
        sink.disconnect().get(5, TimeUnit.SECONDS);
        Host.idle();
        assertNull(sink.getDisplaySurface());
        assertTrue(mirror.get().isFinishing());
    }

    @Test
    public void airPlayBinderReadsAndSetsTheSwitchAndTheTransportState() throws RemoteException {
        // The service's own binder; only transact is forwarded to it.
        final IBinder stub = Robolectric.buildService(AirPlayService.class).create().get().onBind(new Intent());
        // Another process sees only transact: this binder has no local interface.
        IBinder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return stub.transact(code, data, reply, flags);
            }
        };
        // With no local interface to find, asInterface returns a proxy, so every call below is
        // marshalled through Parcels.
        IAirPlayService airPlay = IAirPlayService.Stub.asInterface(remote);
        assertFalse(airPlay instanceof Binder);

        // AirPlay is off on a fresh service.
        assertFalse(airPlay.isAirPlayEnable());
        // The receiver is off, so nothing has made DlnaService yet.
        assertEquals(0, airPlay.getTransportState());

        airPlay.enableAirPlay(true);
        assertTrue(airPlay.isAirPlayEnable());
        // Turning AirPlay on starts ResponsorService.
        assertEquals(ResponsorService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // The transport state is whatever status the renderer callback reports, here a fixed 2.
        IRendererCallback paused = new StatusOnly(2);
        DlnaService.getInstance(app).setRendererCallback(paused);
        assertEquals(2, airPlay.getTransportState());
    }

    /**
     * Callback whose only meaningful answer is the fixed status; every other method does nothing
     * or returns 0.
     */
    private static class StatusOnly implements IRendererCallback {
        private final int mStatus;
        StatusOnly(int status) { mStatus = status; }
        public int getStatus() { return mStatus; }
        public void play(String url, ResMetadata metadata) { }
        public int getPosition() { return 0; }
        public void seek(int time) { }
        public void pause() { }
        public void stop() { }
        public int getMediaDuration() { return 0; }
        public void finish() { }
        public void setPlayMode(int mode) { }
        public int getPlayMode() { return 0; }
    }
}
