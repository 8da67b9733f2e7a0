/*
 * Checks that PicActivity shows pictures from files and HTTP, scaled for a 960x540 mdpi screen,
 * with a fallback picture when loading fails. It also checks that MediaManager starts it and
 * pushes the next picture into the running activity. shownAfter bridges the activity's loader
 * thread and the paused main looper.
 */
package com.meltelin.mediacenter.picplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.meltelin.libdlna.impl.MediaManager;
import com.meltelin.mediacenter.dlna.DlnaService;
import com.meltelin.mediacenter.dlna.LocalServer;
import com.meltelin.wifidisplayreceiver.Host;
import com.meltelin.wifidisplayreceiver.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-mdpi")
public class PicActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        Host.newProcess();
    }

    private static byte[] png(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank ARGB bitmap compressed at full quality gives a valid PNG of the given size.
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private Uri file(String name, byte[] content) throws IOException {
        File f = new File(app.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(content);
        }
        return Uri.fromFile(f);
    }

    /** Waits for the loader thread's picture to reach the screen, and returns it. */
    private static Bitmap shownAfter(PicActivity pic, Bitmap before) throws InterruptedException {
        ImageView view = pic.findViewById(R.id.image_view);
        for (int tries = 0; tries < 500; tries++) {
            // The loader thread hands its picture to the main thread, so the paused looper must be
            // idled before the view can change.
            shadowOf(Looper.getMainLooper()).idle();
            // The bitmap must differ from before, so a second picture is only accepted once it
            // replaces the first.
            if (view.getDrawable() != null && ((BitmapDrawable) view.getDrawable()).getBitmap() != before) {
                // Once a picture is shown, the progress bar must already be gone.
                assertEquals(View.GONE, pic.findViewById(R.id.progress_bar).getVisibility());
                return ((BitmapDrawable) view.getDrawable()).getBitmap();
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no picture shown");
    }

    @Test
    public void showsFileAndHttpPicturesSampledToTheScreenAndTheFallbackOnFailure() throws Exception {
        try (LocalServer server = new LocalServer()) {
            // Each source and the size it shows: sampled to the 960x540 screen, else bg_home.
            Object[][] cases = {
                    { file("big.png", png(2000, 1200)).toString(), 1000, 600 },
                    { server.serve("/big.png", png(2000, 1200), true), 1000, 600 },
                    { Uri.fromFile(new File(app.getFilesDir(), "missing.png")).toString(), 64, 36 },
                    { file("broken.png", "not a picture".getBytes()).toString(), 64, 36 },
            };
            for (Object[] c : cases) {
                PicActivity pic = Robolectric.buildActivity(PicActivity.class,
                        new Intent(Intent.ACTION_VIEW, Uri.parse((String) c[0]))).setup().get();
                Bitmap shown = shownAfter(pic, null);
                assertEquals(c[1], shown.getWidth());
                assertEquals(c[2], shown.getHeight());
            }
        }
    }

    @Test
    public void dlnaPushesTheNextPictureAndReadsTheStatus() throws Exception {
        DlnaService.getInstance(app);
        MediaManager manager = MediaManager.getInstance();
        // The 3 here is the same value Common.getItemType returns for pictures, and it routes to
        // PicActivity.
        manager.play(file("one.png", png(100, 80)).toString(), 3, null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(PicActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("image/*", intent.getType());
        PicActivity pic = Robolectric.buildActivity(PicActivity.class, intent).setup().get();
        Bitmap first = shownAfter(pic, null);
        assertEquals(100, first.getWidth());

        // The second picture goes to the activity already running, which must show it in place of
        // the first.
        manager.play(file("two.png", png(120, 90)).toString(), 3, null);
        assertEquals(120, shownAfter(pic, first).getWidth());
        // Play, pause and stop all report their status through the renderer callback of the open
        // picture viewer.
        assertEquals(MediaManager.UPNP_PLAYBACK_STATUS_PLAY, manager.getPlaybackStatus());
        manager.pause();
        assertEquals(MediaManager.UPNP_PLAYBACK_STATUS_PAUSE, manager.getPlaybackStatus());
        manager.stop();
        assertEquals(MediaManager.UPNP_PLAYBACK_STATUS_STOP, manager.getPlaybackStatus());
        assertNotNull(intent.getData());
    }
}
