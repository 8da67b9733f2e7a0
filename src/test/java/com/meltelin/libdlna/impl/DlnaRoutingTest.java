/*
 * Checks how MediaManager.play routes a DLNA media object: which activity it starts, with what
 * data, MIME type, LPCM extras and ResMetadata. A second test passes ResMetadata through a Parcel
 * and reads the byte-seek flag. mediaObject builds the native objects by reflection and is also
 * used by MusicPlayerTest.
 */
package com.meltelin.libdlna.impl;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.meltelin.libdlna.jni.PLT_MediaItemResource;
import com.meltelin.libdlna.jni.PLT_MediaObject;
import com.meltelin.mediacenter.dlna.DlnaService;
import com.meltelin.mediacenter.dlna.LocalServer;
import com.meltelin.mediacenter.dlna.ResMetadata;
import com.meltelin.wifidisplayreceiver.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DlnaRoutingTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        Host.newProcess();
    }

    /** Builds a media object as the native renderer does: its class and one resource. */
    public static PLT_MediaObject mediaObject(String upnpClass, String protocolInfo, String ifoUrl) {
        // PLT_MediaObject is made through its int constructor by reflection, and its private class
        // and resource fields are set directly.
        PLT_MediaObject object = ReflectionHelpers.callConstructor(PLT_MediaObject.class,
                ReflectionHelpers.ClassParameter.from(int.class, 1));
        PLT_MediaItemResource res = new PLT_MediaItemResource();
        res.mProtocolInfo = protocolInfo;
        res.mIfoFielUrl = ifoUrl;
        ReflectionHelpers.setField(object, "mUPnPClass", upnpClass);
        ReflectionHelpers.setField(object, "mMediaResources", new PLT_MediaItemResource[] { res });
        return object;
    }

    private Intent played(String url, String upnpClass, String protocolInfo) {
        // Each play should start exactly one activity; getNextStartedActivity takes it from the
        // application's queue.
        MediaManager.getInstance().play(url, mediaObject(upnpClass, protocolInfo, ""));
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void mediaObjectsGoToThePlayerOfTheirClassElseOfTheirUrl() throws Exception {
        DlnaService.getInstance(app);
        // In DLNA.ORG_OP=01 the second digit is '1', so every routed item below must report byte
        // seek.
        String http = "http-get:*:video/mp4:DLNA.ORG_OP=01";
        // Each row is the URL, the UPnP class, the expected activity's short name and the expected
        // MIME type. Generic or null classes fall back to the URL: .JPG in upper case, .mp3, and
        // .mkv followed by a query.
        String[][] cases = {
                { "http://127.0.0.1/media/1", "object.item.videoItem.movie", "VPlayerActivity", "video/*" },
                { "http://127.0.0.1/media/2", "object.item.audioItem.musicTrack", "VPlayerActivity", "audio/*" },
                { "http://127.0.0.1/media/3", "object.item.imageItem.photo", "PicActivity", "image/*" },
                { "http://127.0.0.1/media/4.JPG", "object.item", "PicActivity", "image/*" },
                { "http://127.0.0.1/media/5.mp3", null, "VPlayerActivity", "audio/*" },
                { "http://127.0.0.1/media/6.mkv?session=2", "object.item", "VPlayerActivity", "video/*" },
        };
        for (String[] c : cases) {
            Intent intent = played(c[0], c[1], http);
            assertEquals(c[0], intent.getDataString());
            // The regex strips everything up to the last dot, so only the simple class name is
            // compared.
            assertEquals(c[0], c[2], intent.getComponent().getShortClassName().replaceAll(".*\\.", ""));
            assertEquals(c[0], c[3], intent.getType());
            assertEquals(true, intent.<ResMetadata>getParcelableExtra(MediaManager.METADATA).canByteSeek());
        }
        // An audio/L16 resource goes to MusicPlayer, and the rate and channel count in its
        // protocol info become intent extras.
        Intent lpcm = played("http://127.0.0.1/media/7", "object.item.audioItem",
                "http-get:*:audio/L16;rate=44100;channels=2:DLNA.ORG_PN=LPCM");
        assertEquals("com.meltelin.mediacenter.musicplayer.MusicPlayer", lpcm.getComponent().getClassName());
        assertEquals(44100, lpcm.getIntExtra("rate", 0));
        assertEquals(2, lpcm.getIntExtra("channel", 0));

        try (LocalServer server = new LocalServer()) {
            String ifo = server.serve("/movie.ifo", new byte[] { 1 }, true);
            MediaManager.getInstance().play("http://127.0.0.1/media/8.mp4",
                    mediaObject("object.item.videoItem", http, ifo));
            // Playing an item whose resource carries an IFO URL fetches that URL exactly once.
            assertEquals(Arrays.asList("/movie.ifo"), server.requested);
        }
    }

    @Test
    public void byteSeekComesFromTheDlnaOperationFlags() {
        // canByteSeek reads the character right after the OP flag's first digit: 01 and 11 give
        // true, 10 and 00 give false; no flags or null info allow seeking.
        String[][] cases = { { "http-get:*:video/mp4:DLNA.ORG_OP=01;DLNA.ORG_CI=0", "true" },
                { "http-get:*:video/mp4:DLNA.ORG_OP=11", "true" },
                { "http-get:*:video/mp4:DLNA.ORG_OP=10", "false" },
                { "http-get:*:video/mp4:DLNA.ORG_OP=00", "false" },
                { "http-get:*:video/mp4:*", "true" }, { null, "true" } };
        for (String[] c : cases) {
            PLT_MediaItemResource res = new PLT_MediaItemResource();
            res.mProtocolInfo = c[0];
            // The metadata is written to and read back from a Parcel, so the check runs on the
            // copy a player would receive.
            android.os.Parcel parcel = android.os.Parcel.obtain();
            parcel.writeParcelable(new ResMetadata(res), 0);
            parcel.setDataPosition(0);
            ResMetadata travelled = parcel.readParcelable(ResMetadata.class.getClassLoader());
            assertEquals(c[0], Boolean.parseBoolean(c[1]), travelled.canByteSeek());
        }
    }
}
