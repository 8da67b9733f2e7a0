/*
 * Compile-only stand-in for the device's vendor MediaPlayer: the standard members the project
 * calls, plus the vendor subtitle, track and 3D members. The build drops its classes after
 * compiling, so at run time the platform's (here Robolectric's) own MediaPlayer is used. Bodies
 * throw as SDK stubs do.
 */
package android.media;

import android.content.Context;
import android.net.Uri;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.Map;

public class MediaPlayer {
    public static final int MEDIA_ERROR_UNKNOWN = 1;
    public static final int MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK = 200;
    public static final int MEDIA_INFO_BUFFERING_START = 701;
    public static final int MEDIA_INFO_BUFFERING_END = 702;

    /**
     * This stub's constructor always throws, as does every method body below. Android's
     * MediaPlayer constructor instead creates a player in its idle state, ready for setDataSource
     * and prepareAsync.
     */
    public MediaPlayer() { throw new RuntimeException("Stub!"); }

    public interface OnPreparedListener { void onPrepared(MediaPlayer mp); }
    public interface OnVideoSizeChangedListener { void onVideoSizeChanged(MediaPlayer mp, int width, int height); }
    public interface OnCompletionListener { void onCompletion(MediaPlayer mp); }
    public interface OnErrorListener { boolean onError(MediaPlayer mp, int what, int extra); }
    public interface OnBufferingUpdateListener { void onBufferingUpdate(MediaPlayer mp, int percent); }
    public interface OnInfoListener { boolean onInfo(MediaPlayer mp, int what, int extra); }

    /** Vendor: one subtitle stream, its name in the given charset. */
    public static class SubInfo {
        public byte[] name;
        public String charset;
    }

    /** Vendor: one audio track, its name in the given charset. */
    public static class TrackInfoVendor {
        public byte[] name;
        public String charset;
    }

    public void setOnPreparedListener(OnPreparedListener l) { throw new RuntimeException("Stub!"); }
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener l) { throw new RuntimeException("Stub!"); }
    public void setOnCompletionListener(OnCompletionListener l) { throw new RuntimeException("Stub!"); }
    public void setOnErrorListener(OnErrorListener l) { throw new RuntimeException("Stub!"); }
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener l) { throw new RuntimeException("Stub!"); }
    public void setOnInfoListener(OnInfoListener l) { throw new RuntimeException("Stub!"); }
    public void setDataSource(Context context, Uri uri, Map<String, String> headers)
            throws IOException, IllegalArgumentException, SecurityException, IllegalStateException { throw new RuntimeException("Stub!"); }
    public void setDisplay(SurfaceHolder sh) { throw new RuntimeException("Stub!"); }
    public void setAudioStreamType(int streamtype) { throw new RuntimeException("Stub!"); }
    public void setScreenOnWhilePlaying(boolean screenOn) { throw new RuntimeException("Stub!"); }
    public void prepareAsync() throws IllegalStateException { throw new RuntimeException("Stub!"); }
    public void start() throws IllegalStateException { throw new RuntimeException("Stub!"); }
    public void pause() throws IllegalStateException { throw new RuntimeException("Stub!"); }
    public void reset() { throw new RuntimeException("Stub!"); }
    public void release() { throw new RuntimeException("Stub!"); }
    public boolean isPlaying() { throw new RuntimeException("Stub!"); }
    public void seekTo(int msec) throws IllegalStateException { throw new RuntimeException("Stub!"); }
    public int getDuration() { throw new RuntimeException("Stub!"); }
    public int getCurrentPosition() { throw new RuntimeException("Stub!"); }
    public int getVideoWidth() { throw new RuntimeException("Stub!"); }
    public int getVideoHeight() { throw new RuntimeException("Stub!"); }

    // Vendor subtitle members.
    public SubInfo[] getSubList() { throw new RuntimeException("Stub!"); }
    public int getCurSub() { throw new RuntimeException("Stub!"); }
    public int switchSub(int index) { throw new RuntimeException("Stub!"); }
    public static int setGlobalSubGate(boolean showSub) { throw new RuntimeException("Stub!"); }
    public static boolean getGlobalSubGate() { throw new RuntimeException("Stub!"); }
    public int setSubColor(int color) { throw new RuntimeException("Stub!"); }
    public int getSubColor() { throw new RuntimeException("Stub!"); }
    public int setSubFrameColor(int color) { throw new RuntimeException("Stub!"); }
    public int getSubFrameColor() { throw new RuntimeException("Stub!"); }
    public int setSubFontSize(int size) { throw new RuntimeException("Stub!"); }
    public int getSubFontSize() { throw new RuntimeException("Stub!"); }
    public int setSubCharset(String charset) { throw new RuntimeException("Stub!"); }
    public String getSubCharset() { throw new RuntimeException("Stub!"); }
    public int setSubPosition(int percent) { throw new RuntimeException("Stub!"); }
    public int getSubPosition() { throw new RuntimeException("Stub!"); }
    public int setSubDelay(int time) { throw new RuntimeException("Stub!"); }
    public int getSubDelay() { throw new RuntimeException("Stub!"); }

    // Vendor audio track members.
    public TrackInfoVendor[] getTrackList() { throw new RuntimeException("Stub!"); }
    public int getCurTrack() { throw new RuntimeException("Stub!"); }
    public int switchTrack(int index) { throw new RuntimeException("Stub!"); }

    // Vendor 3D members.
    public int setInputDimensionType(int type) { throw new RuntimeException("Stub!"); }
    public int getInputDimensionType() { throw new RuntimeException("Stub!"); }
    public int setOutputDimensionType(int type) { throw new RuntimeException("Stub!"); }
    public int getOutputDimensionType() { throw new RuntimeException("Stub!"); }
    public int setAnaglaghType(int type) { throw new RuntimeException("Stub!"); }
    public int getAnaglaghType() { throw new RuntimeException("Stub!"); }
}
