/*
 * Checks Common's media helpers against fixed inputs and a LocalServer: item type from the URL or
 * sniffed bytes, time strings, version-one UUIDs, downloads, and Utils formatting of sizes, file
 * names and document paths.
 */
package com.meltelin.mediacenter.dlna;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.meltelin.mediacenter.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class CommonTest {

    @Test
    public void itemTypeFromUrlPatternElseFromSniffedHeader() throws Exception {
        // Matches go by the URL's extension, case-insensitively and ignoring a query or port: 3
        // for pictures, 2 for audio, 1 for video.
        Object[][] byPattern = {
                { "http://host/a.jpg", 3 }, { "https://host:8080/x/b.JPEG?w=1", 3 }, { "file:///sdcard/c.png", 3 },
                { "http://host/d.bmp", 3 }, { "http://host/e.mp3", 2 }, { "http://host/f.WMA?id=7", 2 },
                { "http://host/g.mp4", 1 }, { "http://host/h.mkv", 1 }, { "http://host/i.m3u8", 1 },
                { "http://host/j.3gpp2", 1 }, { "http://host/k.rmvb", 1 }, { "http://host:1/l.ts", 1 },
        };
        for (Object[] c : byPattern) {
            assertEquals((String) c[0], c[1], Common.getItemType((String) c[0]));
        }
        byte[] jpeg = { (byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 0, 16, 'J', 'F', 'I', 'F', 0, 1 };
        byte[] png = { (byte) 0x89, 'P', 'N', 'G', 0x0D, 0x0A, 0x1A, 0x0A, 0, 0 };
        // These URLs match no pattern, so the type comes from the first bytes fetched; /a.mp3x
        // proves an unmatched extension does not stop the sniffing.
        try (LocalServer server = new LocalServer()) {
            assertEquals(3, Common.getItemType(server.serve("/photo", jpeg, true)));
            assertEquals(3, Common.getItemType(server.serve("/a.mp3x", png, true)));
            assertEquals(3, Common.getItemType(server.serve("/bitmap", new byte[] { 'B', 'M', 1 }, true)));
            assertEquals(0, Common.getItemType(server.serve("/text", "hello".getBytes(), true)));
            // Each of the four sniffed URLs is requested exactly once.
            assertEquals(4, server.requested.size());
        }
        // An unreachable URL, a null stream and a one-byte stream all give 0 rather than an
        // exception.
        assertEquals("unreachable", 0, Common.getItemType("http://127.0.0.1:1/nothing"));
        assertEquals(0, Common.detectItemType(null));
        assertEquals("short read", 0, Common.detectItemType(new ByteArrayInputStream(new byte[] { 'J' })));
    }

    @Test
    public void timesConvertBothWays() {
        // 1 h 2 min 3 s is 3600000 + 120000 + 3000 = 3723000 ms; the .5 fraction is dropped, and
        // unpadded fields parse the same.
        assertEquals(3723000, Common.HmsToMillis("01:02:03.5"));
        assertEquals(3723000, Common.HmsToMillis("1:2:3"));
        assertEquals(0, Common.HmsToMillis(null));
        assertEquals(0, Common.HmsToMillis(""));
        // Two or four fields, or any field that is not a number, throw IllegalArgumentException.
        for (String bad : new String[] { "1:2", "1:2:3:4", "a:00:00", "00:b:00", "00:00:c" }) {
            try {
                Common.HmsToMillis(bad);
                fail(bad);
            } catch (IllegalArgumentException expected) {
            }
        }
        // 3723500 ms loses its half second, and 90000000 ms is 25 hours, which is not wrapped at
        // 24.
        assertEquals("01:02:03", Common.millisToHms(3723500));
        assertEquals("25:00:00", Common.millisToHms(90000000));
        // The same 3725000 ms is 1:02:05 with padded minutes and seconds, but 1:2:5 from
        // toDuration.
        assertEquals("1:02:05", Utils.stringForTime(3725000));
        assertEquals("1:2:5", Utils.Tools.toDuration(3725000));
    }

    @Test
    public void versionOneUuidCarriesTheTimeVersionAndVariant() {
        String uuid = Common.UUIDVerionOneGenerator.genarate();
        // The fixed 1 is the version digit; the next group must start with 8, 9, a or b.
        assertTrue(uuid, uuid.matches("[0-9a-f]{8}-[0-9a-f]{4}-1[0-9a-f]{3}-[89ab][0-9a-f]{3}-[0-9a-f]{12}"));
        String[] f = uuid.split("-");
        // The 60-bit timestamp is rebuilt as the low 12 bits of time_hi, then time_mid, then
        // time_low.
        long intervals = (Long.parseLong(f[2], 16) & 0x0FFF) << 48 | Long.parseLong(f[1], 16) << 32
                | Long.parseLong(f[0], 16);
        // Dividing by the intervals per millisecond and subtracting the Gregorian offset gives
        // epoch milliseconds, which must be within a minute of now.
        long millis = intervals / Common.UUIDVerionOneGenerator.INTERVALS_PER_MILLI
                - Common.UUIDVerionOneGenerator.GREGORIAN_CHANGE_OFFSET;
        assertTrue(Math.abs(System.currentTimeMillis() - millis) < 60000);
        assertNotEquals(uuid, Common.UUIDVerionOneGenerator.genarate());
    }

    @Test
    public void downloadSucceedsOnlyWhenTheLengthIsKnownAndMet() throws Exception {
        File dest = new File(RuntimeEnvironment.getApplication().getCacheDir(), "download.tmp");
        byte[] body = new byte[1000];
        // The last byte is non-zero, so a file cut short or left all zero would not match the
        // body.
        body[999] = 9;
        try (LocalServer server = new LocalServer()) {
            assertTrue(Common.downloadSync(dest.getPath(), server.serve("/known", body, true)));
            assertArrayEquals(body, Files.readAllBytes(dest.toPath()));
            // The same body sent chunked, without Content-Length, counts as a failed download.
            assertFalse("no Content-Length", Common.downloadSync(dest.getPath(), server.serve("/chunked", body, false)));
        }
        assertFalse(Common.downloadSync(dest.getPath(), "http://127.0.0.1:1/nothing"));
    }

    @Test
    public void sizesFileNamesAndDocumentPaths() {
        // 5000000 / 1048576 is about 4.77 Mb and 512 bytes is 0.50 Kb; each result ends in a
        // space.
        assertEquals(String.format("%.2f Mb ", 4.77), Utils.Tools.toSize(5000000));
        assertEquals(String.format("%.2f Kb ", 0.5), Utils.Tools.toSize(512));
        assertEquals(String.format("%.2f Gb ", 2.0), Utils.Tools.toSize(2L * 1073741824));
        Locale locale = Locale.getDefault();
        // The number follows the default locale, so under Locale.GERMANY the decimal point becomes
        // a comma.
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals("decimal comma", "4,77 Mb ", Utils.Tools.toSize(5000000));
        } finally {
            Locale.setDefault(locale);
        }
        // These asserts pin the results: the name between the last slash and the dot; the slash
        // kept when there is no dot; null when the only dot comes before the last slash.
        assertEquals("b", Utils.Tools.getFileName("/a/b.mp4"));
        assertEquals("/b", Utils.Tools.getFileName("/a/b"));
        assertEquals(null, Utils.Tools.getFileName("/a.d/b"));
        assertEquals("without the document assets, the default directory",
                "file:///android_asset/document/zh_cn/help.html",
                Utils.Tools.getHtmlDocument(RuntimeEnvironment.getApplication(), Utils.DOCUMENT_HELP));
    }
}
