/*
 * Drives MusicPlayer end to end with a loopback HTTP server and Robolectric's AudioTrack shadow.
 * The server sends 5 bytes, waits for a latch, sends 96003 more, then holds the connection open.
 * The test plays through MediaManager, starts the activity from the intent it produced, and checks
 * the bytes and format the track receives. It then checks pause, resume, replacement by another
 * item, stop, and an unsupported rate.
 */
package com.meltelin.mediacenter.musicplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.AudioFormat;

import com.meltelin.libdlna.impl.DlnaRoutingTest;
import com.meltelin.libdlna.impl.MediaManager;
import com.meltelin.libdlna.jni.PLT_MediaObject;
import com.meltelin.mediacenter.dlna.DlnaService;
import com.meltelin.wifidisplayreceiver.Host;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MusicPlayerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ByteArrayOutputStream mPlayed = new ByteArrayOutputStream();
    private volatile AudioFormat mFormat;
    /**
     * Collects every byte written to any shadowed AudioTrack, and the last format, under the
     * mPlayed lock.
     */
    private final ShadowAudioTrack.OnAudioDataWrittenListener mSpeaker = (track, data, format) -> {
        synchronized (mPlayed) {
            mPlayed.write(data, 0, data.length);
            mFormat = format;
        }
    };

    @After
    public void tearDown() {
        // The listener is registered on ShadowAudioTrack as a whole, so it must be removed before
        // the next test.
        ShadowAudioTrack.removeAudioDataListener(mSpeaker);
        Host.newProcess();
    }

    private int played() throws InterruptedException {
        // The fixed sleep gives the reader thread time, and also paces the polling in awaitPlayed.
        Thread.sleep(100);
        synchronized (mPlayed) {
            return mPlayed.size();
        }
    }

    private void awaitPlayed(int bytes) throws InterruptedException {
        // Polls up to 500 times, about 50 seconds, then asserts an exact count, so bytes beyond
        // the expected number also fail.
        for (int tries = 0; tries < 500 && played() < bytes; tries++) {
        }
        assertEquals(bytes, played());
    }

    @Test
    public void playsTheLpcmStreamAndAnswersTheRenderer() throws Exception {
        final byte[] first = { 0x01, 0x02, 0x03, 0x04, 0x05 };
        // Then one more second of 48 kHz mono, 96003 bytes.
        final byte[] second = new byte[96003];
        System.arraycopy(new byte[] { 0x06, 0x07, 0x08 }, 0, second, 0, 3);
        final CountDownLatch sendSecond = new CountDownLatch(1);
        final CountDownLatch end = new CountDownLatch(1);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/live.pcm", exchange -> {
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(first);
                out.flush();
                sendSecond.await(5, TimeUnit.SECONDS);
                out.write(second);
                out.flush();
                // Keeping the response open stops the reader from reaching end of stream, which
                // would turn the status to STOP.
                end.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        server.start();
        try {
            ShadowAudioTrack.addAudioDataListener(mSpeaker);
            DlnaService.getInstance(app);
            MediaManager manager = MediaManager.getInstance();
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/live.pcm";
            PLT_MediaObject lpcm = DlnaRoutingTest.mediaObject("object.item.audioItem.musicTrack",
                    "http-get:*:audio/L16;rate=48000;channels=1:DLNA.ORG_PN=LPCM", "");
            manager.play(url, lpcm);
            Intent intent = shadowOf(app).getNextStartedActivity();
            assertEquals(MusicPlayer.class.getName(), intent.getComponent().getClassName());
            assertEquals(48000, intent.getIntExtra("rate", 0));
            assertEquals(1, intent.getIntExtra("channel", 0));
            // setup runs onCreate, which registers the callback and starts the stream from the
            // intent.
            ActivityController<MusicPlayer> player = Robolectric.buildActivity(MusicPlayer.class, intent).setup();

            // Big-endian samples reach the track in its little-endian order; the odd byte waits.
            awaitPlayed(4);
            assertArrayEquals(new byte[] { 0x02, 0x01, 0x04, 0x03 }, mPlayed.toByteArray());
            assertEquals(48000, mFormat.getSampleRate());
            assertEquals(AudioFormat.CHANNEL_OUT_MONO, mFormat.getChannelMask());
            assertEquals(MediaManager.UPNP_PLAYBACK_STATUS_PLAY, manager.getPlaybackStatus());

            manager.pause();
            assertEquals(MediaManager.UPNP_PLAYBACK_STATUS_PAUSE, manager.getPlaybackStatus());
            // The second part is released while paused; the reader receives it but blocks in the
            // pause wait, so the count stays at 4.
            sendSecond.countDown();
            assertEquals("nothing plays while paused", 4, played());
            // Playing the same URL while paused resumes the stream instead of restarting it.
            manager.play(url, lpcm);
            // 5 + 96003 = 96008 bytes, an even count, so the kept 0x05 pairs with 0x06 and every
            // byte gets written.
            awaitPlayed(96008);
            assertEquals(MediaManager.UPNP_PLAYBACK_STATUS_PLAY, manager.getPlaybackStatus());
            assertArrayEquals(new byte[] { 0x02, 0x01, 0x04, 0x03, 0x06, 0x05, 0x08, 0x07 },
                    Arrays.copyOf(mPlayed.toByteArray(), 8));
            // 96008 bytes of 16-bit mono are 48004 frames, and 48004 * 1000 / 48000 is 1000 ms
            // after integer division.
            assertEquals(1000, manager.getCurPosition());

            manager.pause();
            // A different URL while paused finishes the current player and starts a new activity.
            manager.play(url + "?next", lpcm);
            assertTrue("another item replaces the paused one", player.get().isFinishing());
            Intent next = shadowOf(app).getNextStartedActivity();
            assertEquals(url + "?next", next.getDataString());
            player = Robolectric.buildActivity(MusicPlayer.class, next).setup();

            manager.stop();
            assertEquals(MediaManager.UPNP_PLAYBACK_STATUS_STOP, manager.getPlaybackStatus());
            // The assertions require that a 22050 Hz LPCM item finishes the player and starts no
            // activity.
            manager.play(url, DlnaRoutingTest.mediaObject("object.item.audioItem.musicTrack",
                    "http-get:*:audio/L16;rate=22050;channels=1:DLNA.ORG_PN=LPCM", ""));
            assertTrue(player.get().isFinishing());
            assertNull("a wrong rate starts nothing", shadowOf(app).getNextStartedActivity());
        } finally {
            end.countDown();
            server.stop(0);
        }
    }
}
