/*
 * Exercises the video player activity under Robolectric. Each test builds VPlayerActivity from an
 * intent and creates its video surface by hand. It then advances the main looper's clock so the
 * shadow MediaPlayer finishes preparing and the overlay's timers fire. Private fields of the
 * activity, its VideoView and the engine are read by reflection to check the source, playlist and
 * position. DLNA cases go through the MediaManager singleton, which launches the player with an
 * intent that the test picks up and starts itself. After each test, Host.newProcess clears the
 * process-wide singletons so the next test starts with none.
 */
package com.meltelin.mediacenter.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.meltelin.libdlna.impl.MediaManager;
import com.meltelin.libdlna.jni.PLT_MediaItemResource;
import com.meltelin.mediacenter.dlna.DlnaService;
import com.meltelin.mediacenter.dlna.LocalServer;
import com.meltelin.mediacenter.dlna.ResMetadata;
import com.meltelin.wifidisplayreceiver.Host;
import com.meltelin.wifidisplayreceiver.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {
    /**
     * Clip length in ms that every source reports. 120000 ms is two minutes, which the total-time
     * label shows as 0:02:00 and which the seek-bar arithmetic below divides by.
     */
    private static final int DURATION = 120000;
    private final Application app = RuntimeEnvironment.getApplication();
    private File mFolder;

    @Before
    public void setUp() throws IOException {
        // The media engine's part: every source is a two-minute clip that prepares in 100 ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(DURATION, 100));
        // Every file the tests create lives in this folder under the app's files dir; mkdirs
        // simply returns false when it already exists.
        mFolder = new File(app.getFilesDir(), "videos");
        mFolder.mkdirs();
    }

    @After
    public void tearDown() {
        // Clears the DLNA, media manager and other singletons so one test's renderer or callbacks
        // do not carry into the next.
        Host.newProcess();
    }

    private Uri file(String name) throws IOException {
        File f = new File(mFolder, name);
        new FileOutputStream(f).close();
        return Uri.fromFile(f);
    }

    /**
     * Reads the activity's private VideoView by reflection; these helpers depend on the field
     * names given here.
     */
    private static VideoView videoOf(VPlayerActivity player) {
        return ReflectionHelpers.getField(player, "mVideoView");
    }

    private static VideoControlPanel panelOf(VPlayerActivity player) {
        return ReflectionHelpers.getField(player, "mControlPanel");
    }

    /**
     * The MediaPlayer the VideoView currently owns. It is null when the view has none, as the
     * surface test checks, and its shadow records the source URI it was given.
     */
    private static MediaPlayer engineOf(VideoView view) {
        return ReflectionHelpers.getField(view, "mMediaPlayer");
    }

    /** The window system's part: the video surface comes up. */
    private static void surfaceCreated(VideoView view) {
        // Iterates over a copy so a callback that adds or removes callbacks while it runs cannot
        // disturb the loop.
        for (SurfaceHolder.Callback c : new ArrayList<>(shadowOf(view).getFakeSurfaceHolder().getCallbacks())) {
            c.surfaceCreated(view.getHolder());
        }
    }

    /** The window system's part: the video surface goes away. */
    private static void surfaceDestroyed(VideoView view) {
        for (SurfaceHolder.Callback c : new ArrayList<>(shadowOf(view).getFakeSurfaceHolder().getCallbacks())) {
            c.surfaceDestroyed(view.getHolder());
        }
    }

    /**
     * Moves the main looper's clock forward by the given time, running every message due in that
     * window, such as the 100 ms prepare and the overlay's hide timers.
     */
    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * setup() runs create, start and resume. The surface is then created by hand because the video
     * view opens its player only once it has one, as the surface-loss test shows.
     */
    private ActivityController<VPlayerActivity> start(Intent intent) {
        ActivityController<VPlayerActivity> controller = Robolectric.buildActivity(VPlayerActivity.class, intent).setup();
        surfaceCreated(videoOf(controller.get()));
        return controller;
    }

    /** A file on this machine, opened with VIEW and prepared. */
    private ActivityController<VPlayerActivity> playing(String name) throws IOException {
        // 200 ms is past the 100 ms prepare delay, so the clip is playing when this returns.
        ActivityController<VPlayerActivity> controller = start(new Intent(Intent.ACTION_VIEW, file(name)));
        idleFor(200);
        return controller;
    }

    @Test
    public void viewIntentsForAFileAndAnHttpUrlPlayWithASpinnerWhilePreparing() throws IOException {
        LocalServer server = new LocalServer();
        // The second source is an http URL served by a LocalServer, so one loop covers both the
        // file and the network path.
        Uri[] sources = { file("clip.mp4"), Uri.parse(server.serve("/clip.mp4", new byte[16], true)) };
        for (Uri source : sources) {
            VPlayerActivity player = start(new Intent(Intent.ACTION_VIEW, source)).get();
            VideoControlPanel panel = panelOf(player);
            // Checked before any idling: preparing takes 100 ms of looper time, so the loading
            // spinner is still up.
            assertTrue(panel.isShowing(VideoControlPanel.ITEM_ID_LOADING));
            idleFor(200);
            assertFalse(panel.isShowing(VideoControlPanel.ITEM_ID_LOADING));
            assertTrue(videoOf(player).isPlaying());
            // In both cases the engine is handed the intent's URI unchanged.
            assertEquals(source, shadowOf(engineOf(videoOf(player))).getSourceUri());
            assertTrue(panel.isShowing(VideoControlPanel.ITEM_ID_PLAY_PAUSE));
            assertTrue(panel.isShowing(VideoControlPanel.ITEM_ID_SEEKBAR));
        }
        server.close();
    }

    /** The media store: every video it knows, by file path. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Paths the provider reports; each test sets them before registering the provider.
         */
        static String[] sPaths;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor rows = new MatrixCursor(projection);
            for (String path : sPaths) {
                // A URI whose last segment is "media" lists every path. Any other last segment
                // picks the paths ending in that segment plus ".mp4", so .../media/1 yields the
                // path of 1.mp4.
                if (uri.getLastPathSegment().equals("media") || path.endsWith(uri.getLastPathSegment() + ".mp4")) {
                    rows.addRow(new Object[] { path });
                }
            }
            return rows;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void contentUrisPlayTheFileTheMediaStoreNamesWithItsVideosAsThePlaylist() throws IOException {
        Uri one = file("1.mp4");
        // gone.mp4 is listed but never created; the playlist assertion below expects only the
        // existing file.
        MediaStoreProvider.sPaths = new String[] { one.getPath(), new File(mFolder, "gone.mp4").getPath() };
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // The playListType extra makes the player build its list from the media store instead of
        // playing just the one URI.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("content://media/external/video/media/1"))
                .putExtra("android.intent.extra.playListType", "mediaProvider");
        VideoView video = videoOf(start(intent).get());
        idleFor(200);
        assertEquals(one, shadowOf(engineOf(video)).getSourceUri());
        // The missing file is dropped, leaving a one-entry playlist.
        assertEquals(Arrays.asList(one), ReflectionHelpers.getField(video, "mPlayList"));
    }

    @Test
    public void newIntentsWithTheSameActionOpenTheirOwnSource() throws IOException {
        Uri two = file("2.mp4");
        MediaStoreProvider.sPaths = new String[] { two.getPath() };
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        ActivityController<VPlayerActivity> controller = playing("clip.mp4");
        VideoView video = videoOf(controller.get());
        // A second VIEW intent reaches the running activity as a new intent and must replace the
        // clip with the media store's 2.mp4.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("content://media/external/video/media/2")));
        idleFor(200);
        assertEquals(two, shadowOf(engineOf(video)).getSourceUri());

        DlnaService.getInstance(app);
        MediaManager manager = MediaManager.getInstance();
        String first = "http://127.0.0.1:8080/first.mp4";
        String second = "http://127.0.0.1:8080/second.mp4";
        // Each round plays a URL through the renderer while the activity is paused. It then
        // delivers the player intent MediaManager started as a new intent and resumes, as happens
        // for an activity that is already running.
        for (String url : new String[] { first, second }) {
            controller.pause();
            manager.play(url, 1, null);
            controller.newIntent(nextPlayerIntent()).resume();
        }
        // The renderer last got second, so playing first again is a change of source; the open
        // player is expected to switch without another intent.
        manager.play(first, 1, null);
        idleFor(200);
        assertEquals("the renderer holds the second url", Uri.parse(first), shadowOf(engineOf(video)).getSourceUri());
    }

    /**
     * A single ACTION_UP at (10, 10) is what the activity is given as a tap; no ACTION_DOWN is
     * sent.
     */
    private static void tap(VPlayerActivity player) {
        long now = SystemClock.uptimeMillis();
        player.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    @Test
    public void overlayShowsControlsSeeksZoomsAndHidesAfterItsTimeOuts() throws IOException {
        VPlayerActivity player = playing("clip.mp4").get();
        VideoControlPanel panel = panelOf(player);
        VideoView video = videoOf(player);

        // The panel is up after preparing, so the first tap hides it and the second brings back
        // play/pause, seek bar and title.
        tap(player);
        assertFalse(panel.hasShowing());
        tap(player);
        assertTrue(panel.isShowing(VideoControlPanel.ITEM_ID_PLAY_PAUSE));
        assertTrue(panel.isShowing(VideoControlPanel.ITEM_ID_SEEKBAR));
        assertTrue(panel.isShowing(VideoControlPanel.ITEM_ID_TITLE_BAR));
        // The title bar shows the file's last path segment.
        assertEquals("clip.mp4", ((TextView) player.findViewById(R.id.title)).getText().toString());

        // One second of playback moves the position. Pausing and then idling half a second lets
        // the seek bar refresh from a position that no longer moves.
        idleFor(1000);
        video.pause();
        idleFor(500);
        SeekBar bar = player.findViewById(R.id.seekbar);
        int position = video.getCurrentPosition();
        assertTrue(position > 0);
        // The bar runs on a 0 to 1000 scale. A position of 1500 ms, for example, shows as 1000 *
        // 1500 / 120000 = 12 with integer division.
        assertEquals(1000 * position / DURATION, bar.getProgress());
        assertEquals("0:02:00", ((TextView) player.findViewById(R.id.total_time)).getText().toString());

        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        // Progress 250 of 1000 maps to 250 * 120000 / 1000 = 30000 ms, which the seek lands on and
        // the current-time label shows as 0:00:30.
        drag.onProgressChanged(bar, 250, true);
        drag.onStopTrackingTouch(bar);
        idleFor(10);
        assertEquals(30000, video.getCurrentPosition());
        assertEquals("0:00:30", ((TextView) player.findViewById(R.id.cur_time)).getText().toString());

        ImageButton zoom = player.findViewById(R.id.left_bttn);
        int[] drawables = { R.drawable.vplayer_bttn_zoom_fullscreen, R.drawable.vplayer_bttn_zoom_origin,
                R.drawable.vplayer_bttn_zoom_fullvideo };
        // The left button cycles the zoom mode 1, 2, 0. After click i the mode is (i + 1) % 3 and
        // the button's background is the drawable at index i.
        for (int i = 0; i < 3; i++) {
            zoom.performClick();
            assertEquals((i + 1) % 3, video.getZoomMode());
            assertEquals(drawables[i], shadowOf(zoom.getBackground()).getCreatedFromResId());
        }

        // The last click restarted the seek bar's 4 s; play/pause and title go after their 3 s.
        idleFor(3100);
        assertFalse(panel.isShowing(VideoControlPanel.ITEM_ID_PLAY_PAUSE));
        assertFalse(panel.isShowing(VideoControlPanel.ITEM_ID_TITLE_BAR));
        assertTrue(panel.isShowing(VideoControlPanel.ITEM_ID_SEEKBAR));
        // The seek bar's 4 s started at the last zoom click, and 3100 + 1000 ms passes it, so
        // nothing is left showing.
        idleFor(1000);
        assertFalse(panel.hasShowing());
    }

    @Test
    public void playPauseButtonTogglesPlaybackAndItsDrawable() throws IOException {
        VPlayerActivity player = playing("clip.mp4").get();
        VideoView video = videoOf(player);
        View button = findPlayPause(player);
        // While playing, the button shows the pause drawable; each click toggles playback and
        // swaps to the other drawable.
        assertEquals(R.drawable.vplayer_bttn_pause, shadowOf(button.getBackground()).getCreatedFromResId());
        button.performClick();
        assertFalse(video.isPlaying());
        assertEquals(R.drawable.vplayer_bttn_play, shadowOf(button.getBackground()).getCreatedFromResId());
        button.performClick();
        assertTrue(video.isPlaying());
    }

    /**
     * Returns the first sibling of the video view whose class is exactly ImageButton, so
     * subclasses are skipped; fails the test if there is none.
     */
    private static View findPlayPause(VPlayerActivity player) {
        android.view.ViewGroup root = (android.view.ViewGroup) videoOf(player).getParent();
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i).getClass() == ImageButton.class) {
                return root.getChildAt(i);
            }
        }
        throw new AssertionError("no play/pause button");
    }

    /**
     * Wraps a bare resource carrying only the given protocolInfo, the one field the seek checks
     * below vary.
     */
    private static ResMetadata metadata(String protocolInfo) {
        PLT_MediaItemResource res = new PLT_MediaItemResource();
        res.mProtocolInfo = protocolInfo;
        return new ResMetadata(res);
    }

    /**
     * Takes the next activity intent the application started, failing if there is none. The DLNA
     * path launches the player this way rather than the test building the intent.
     */
    private Intent nextPlayerIntent() {
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        return started;
    }

    @Test
    public void dlnaRendererDrivesThePlayerThroughMediaManager() {
        DlnaService.getInstance(app);
        MediaManager manager = MediaManager.getInstance();
        String first = "http://127.0.0.1:8080/first.mp4";
        manager.play(first, 1, metadata("http-get:*:video/mp4:DLNA.ORG_OP=10;DLNA.ORG_FLAGS=01700000"));
        Intent intent = nextPlayerIntent();
        assertEquals(VPlayerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("com.meltelin.action.START_DLNA_PLAYER", intent.getAction());
        assertEquals("video/*", intent.getType());
        ActivityController<VPlayerActivity> controller = start(intent);
        VideoView video = videoOf(controller.get());
        // Right after start the clip is still preparing, so the renderer reports TRANSITION until
        // the looper runs past the prepare delay.
        assertEquals(MediaManager.UPNP_PLAYBACK_STATUS_TRANSITION, manager.getPlaybackStatus());
        idleFor(1600);
        assertEquals(MediaManager.UPNP_PLAYBACK_STATUS_PLAY, manager.getPlaybackStatus());
        assertEquals(DURATION, manager.getMediaDuration());
        // Duration and position reported through the manager come from the video view.
        assertEquals(video.getCurrentPosition(), manager.getCurPosition());

        manager.pause();
        assertEquals(MediaManager.UPNP_PLAYBACK_STATUS_PAUSE, manager.getPlaybackStatus());
        int before = video.getCurrentPosition();
        // The target is in seconds: 20 means 20000 ms, as the last check of this test shows.
        manager.seek(20);
        idleFor(10);
        assertEquals("no byte seek: refused", before, video.getCurrentPosition());

        // Each pair is a renderer play mode and the VideoView mode it should set. Reading the mode
        // back through the manager gives the renderer value, not the view's.
        int[][] modes = { { 1, 3 }, { 2, 1 }, { 3, 4 }, { 0, 0 } };
        for (int[] mode : modes) {
            manager.setPlayMode(mode[0]);
            assertEquals(mode[1], video.getPlayMode());
            assertEquals(mode[0], manager.getPlayMode());
        }

        String second = "http://127.0.0.1:8080/second.mp4";
        // With null metadata, the running player switches to the new URL in place.
        manager.play(second, 1, null);
        idleFor(200);
        assertEquals(Uri.parse(second), shadowOf(engineOf(video)).getSourceUri());
        assertTrue(video.isPlaying());

        // Stop reports STOP at once but keeps the activity open for about 3 s before finishing it.
        manager.stop();
        assertEquals(MediaManager.UPNP_PLAYBACK_STATUS_STOP, manager.getPlaybackStatus());
        assertFalse(controller.get().isFinishing());
        idleFor(3000);
        assertTrue(controller.get().isFinishing());
        // The finished activity is torn down so the next play launches a fresh player.
        controller.pause().stop().destroy();

        manager.play(first, 1, metadata("http-get:*:video/mp4:DLNA.ORG_OP=01"));
        VPlayerActivity next = start(nextPlayerIntent()).get();
        idleFor(200);
        manager.pause();
        manager.seek(20);
        idleFor(10);
        // With operations 01 the seek goes through: 20 s lands at 20000 ms.
        assertEquals(20000, videoOf(next).getCurrentPosition());
    }

    @Test
    public void dlnaVolumeAndMuteGoThroughAudioManager() {
        DlnaService.getInstance(app);
        MediaManager manager = MediaManager.getInstance();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The manager's volume level scales to the music stream's steps: 60 gives 9 and 40 gives
        // 6, while getVolume returns the level that was set.
        manager.setVolume(60);
        assertEquals(9, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(60, manager.getVolume());
        manager.setMute(true);
        assertTrue(manager.isMute());
        // Setting a volume while muted clears the mute.
        manager.setVolume(40);
        assertFalse(manager.isMute());
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void audioKeepsItsSeekBar() {
        DlnaService.getInstance(app);
        MediaManager.getInstance().play("http://127.0.0.1:8080/song.mp3", 2, null);
        Intent intent = nextPlayerIntent();
        assertEquals("audio/*", intent.getType());
        VPlayerActivity player = start(intent).get();
        // Ten seconds is past every overlay timer; with audio the seek bar stays while play/pause
        // still hides.
        idleFor(10000);
        assertTrue(panelOf(player).isShowing(VideoControlPanel.ITEM_ID_SEEKBAR));
        assertFalse(panelOf(player).isShowing(VideoControlPanel.ITEM_ID_PLAY_PAUSE));
    }

    @Test
    public void curFolderPlaylistFollowsThePlayModeOnCompletion() throws IOException {
        Uri a = file("a.mp4");
        // The uppercase MKV extension still counts as video, while notes.txt is left out of the
        // folder playlist.
        Uri b = file("b.MKV");
        file("notes.txt");
        Intent intent = new Intent(Intent.ACTION_VIEW, a).putExtra("android.intent.extra.playListType", "curFolder");
        ActivityController<VPlayerActivity> controller = start(intent);
        VideoView video = videoOf(controller.get());
        idleFor(200);
        ArrayList<Uri> list = ReflectionHelpers.getField(video, "mPlayList");
        // Compared as sets because list order is not what this checks.
        assertEquals(new HashSet<>(Arrays.asList(a, b)), new HashSet<>(list));

        // REPEAT_ONE reopens the same clip. REPEAT_ALL steps from a to b and then wraps back to a.
        // RANDOM picks some entry of the list without closing the player.
        video.setPlayMode(VideoView.PLAYMODE_REPEAT_ONE);
        complete(video);
        assertEquals(a, shadowOf(engineOf(video)).getSourceUri());
        video.setPlayMode(VideoView.PLAYMODE_REPEAT_ALL);
        complete(video);
        assertEquals(b, shadowOf(engineOf(video)).getSourceUri());
        complete(video);
        assertEquals(a, shadowOf(engineOf(video)).getSourceUri());
        video.setPlayMode(VideoView.PLAYMODE_RANDOM);
        complete(video);
        assertTrue(list.contains(shadowOf(engineOf(video)).getSourceUri()));
        assertFalse(controller.get().isFinishing());

        video.setPlayMode(VideoView.PLAYMODE_SEQUENCE);
        // Putting the index back on the first entry makes the sequence run from there. The first
        // completion moves to the second clip; the second, at the list's end, finishes the
        // activity.
        ReflectionHelpers.setField(video, "mCurrentIndex", 0);
        complete(video);
        assertFalse(controller.get().isFinishing());
        complete(video);
        assertTrue("the sequence ends at the list's end", controller.get().isFinishing());
    }

    @Test
    public void playOnceClosesThePlayerOnCompletion() throws IOException {
        ActivityController<VPlayerActivity> controller = playing("a.mp4");
        // A plain VIEW intent without a playlist type plays once, so completion finishes the
        // activity.
        assertEquals(VideoView.PLAYMODE_PLAY_ONCE, videoOf(controller.get()).getPlayMode());
        complete(videoOf(controller.get()));
        assertTrue(controller.get().isFinishing());
    }

    /**
     * Fires the engine's completion callback directly, then idles 200 ms so the next source, if
     * any, gets past its 100 ms prepare.
     */
    private static void complete(VideoView video) {
        shadowOf(engineOf(video)).invokeCompletionListener();
        idleFor(200);
    }

    @Test
    public void positionIsKeptAcrossRecreation() throws IOException {
        ActivityController<VPlayerActivity> controller = playing("clip.mp4");
        // Paused at 45 s so the position stays fixed while the activity is recreated.
        videoOf(controller.get()).pause();
        videoOf(controller.get()).seekTo(45000);
        idleFor(10);
        // recreate builds a new activity and view. The new surface must be created again before
        // playback resumes at the saved 45000 ms.
        controller.recreate();
        VideoView video = videoOf(controller.get());
        surfaceCreated(video);
        idleFor(200);
        assertEquals(45000, video.getCurrentPosition());

        // Recreated while loading, with no position yet: the source plays from the start.
        controller = start(new Intent(Intent.ACTION_VIEW, file("other.mp4")));
        controller.recreate();
        video = videoOf(controller.get());
        surfaceCreated(video);
        idleFor(200);
        assertTrue(video.isPlaying());
    }

    @Test
    public void surfaceLostWhilePreparingReopensOnTheNextSurface() throws IOException {
        ActivityController<VPlayerActivity> controller = start(new Intent(Intent.ACTION_VIEW, file("clip.mp4")));
        VideoView video = videoOf(controller.get());
        // Pausing and destroying the surface before the 100 ms prepare ends leaves the view with
        // no engine, and resume alone does not make one.
        controller.pause();
        surfaceDestroyed(video);
        idleFor(200);
        controller.resume();
        assertNull("no player without a surface", engineOf(video));
        // The next surface reopens the clip and it plays.
        surfaceCreated(video);
        idleFor(200);
        assertTrue(video.isPlaying());
    }

    @Test
    public void failingSourceShowsTheErrorDialog() throws IOException {
        VPlayerActivity player = playing("clip.mp4").get();
        VideoView video = videoOf(player);
        // The error callback puts the view in its error state and raises a dialog with the network
        // error text.
        shadowOf(engineOf(video)).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 1004);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.network_error), shadowOf(dialog).getMessage().toString());
        assertTrue(video.inErrorState());
        // A renderer built over a view in error reports status -1.
        assertEquals(-1, new DlnaRenderer(video, null).getStatus());
        // The dialog closes by itself after about 3 s.
        idleFor(3100);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void zoomModesSizeTheVideo() {
        // Built without creating a surface or idling, since only measuring is checked; the file
        // need not exist.
        VPlayerActivity player = Robolectric.buildActivity(VPlayerActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("file:///none.mp4"))).setup().get();
        VideoView video = videoOf(player);
        video.onVideoSizeChanged(null, 1920, 1080);
        // For a 1920x1080 clip in a 1280x800 box, mode 0 keeps 16:9 at 1280 wide and 1280 * 1080 /
        // 1920 = 720 high. Modes 1 and 2 fill the box.
        int[][] expected = { { 1280, 720 }, { 1280, 800 }, { 1280, 800 } };
        for (int zoom = 0; zoom < 3; zoom++) {
            video.setZoomMode(zoom);
            video.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            assertEquals(expected[zoom][0], video.getMeasuredWidth());
            assertEquals(expected[zoom][1], video.getMeasuredHeight());
        }
        // Mode 2 is still set, and a 640x480 clip smaller than the box keeps its own size.
        video.onVideoSizeChanged(null, 640, 480);
        video.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        assertEquals(640, video.getMeasuredWidth());
        assertEquals(480, video.getMeasuredHeight());
        video.setZoomMode(VideoView.ZOOM_FULL_VIDEO_SIZE);
        video.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        // This mode scales the 4:3 clip to the 800 height: 800 * 640 / 480 = 1066.67, truncated to
        // 1066.
        assertEquals(1066, video.getMeasuredWidth());
        assertEquals(800, video.getMeasuredHeight());
    }
}
