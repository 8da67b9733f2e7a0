/*
 * Wraps a MediaPlayer in a SurfaceView and runs it through a small state machine, so callers can
 * open, play, pause, seek and release a video at any moment, even before the surface exists or
 * while the player is still preparing. Requests that come too early are parked in mSourceTarget,
 * mPlayWhenPrepared and mSeekWhenPrepared, and surfaceCreated and onPrepared replay them later.
 * The view's measured size follows the video dimensions and the zoom mode. On completion, a play
 * list built by createPlayList supplies the next URI according to the play mode, and errors show a
 * dialog that closes itself. Subtitle, track and 3D calls pass through to the player and return -1
 * or null while there is none.
 */
package com.meltelin.mediacenter.videoplayer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.SubInfo;
import android.media.MediaPlayer.TrackInfoVendor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.meltelin.wifidisplayreceiver.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.Random;

public class VideoView extends SurfaceView implements SurfaceHolder.Callback,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnVideoSizeChangedListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnInfoListener {

    private static final String TAG = "VideoView";

    public static final int ZOOM_FULL_VIDEO_SIZE = 0;  //按viewport B 显示，保持A/B
    public static final int ZOOM_FULL_SCREEN_SIZE = 1; //充满整个viewport B， 可能会有拉伸
    public static final int ZOOM_ORIGIN_VIDEO_SIZE = 2; // 按 video的分辨率显示
    /**
     * Read by setVideoSize during measurement. Changing it through setZoomMode triggers a new
     * layout.
     */
    private int mZoomMode = ZOOM_FULL_VIDEO_SIZE;

    private Uri mUri;
    private Map<String, String> mHeaders;
    /**
     * Filled by createPlayList. onCompletion walks it according to mPlayMode and stores the chosen
     * position in mCurrentIndex.
     */
    private ArrayList<Uri> mPlayList = new ArrayList<Uri>();
    private int mCurrentIndex = 0; // uri在mPlayList中的序号

    /**
     * Play modes read by onCompletion. createPlayList switches to REPEAT_ALL whenever it builds a
     * folder or media store list.
     */
    static final int PLAYMODE_PLAY_ONCE = 0;
    static final int PLAYMODE_REPEAT_ALL = 1;
    static final int PLAYMODE_SEQUENCE = 2;
    static final int PLAYMODE_REPEAT_ONE = 3;
    static final int PLAYMODE_RANDOM = 4;
    private int mPlayMode = PLAYMODE_PLAY_ONCE;

    /**
     * initVideoPlayer puts this back to 2 each time a source is opened, without calling set3DMode.
     */
    private int m3DMode = 2; // set3DMode() 的序号，对应 mode_3d_list

    /**
     * The states are ordered: inPlaybackState relies on PREPARED, PLAYING, PAUSED and COMPLETED
     * all being at least STATE_PREPARED. CREATING means there is no surface yet. It is the initial
     * value, and surfaceDestroyed sets it again.
     */
    private static final int STATE_ERROR = -1;
    private static final int STATE_CREATING = 0;
    private static final int STATE_IDLE = 1;
    private static final int STATE_PREPARING = 2;
    private static final int STATE_PREPARED = 3;
    private static final int STATE_PLAYING = 4;
    private static final int STATE_PAUSED = 5;
    private static final int STATE_COMPLETED = 6;
    private int mCurrentState = STATE_CREATING;

    /**
     * A request held while the surface is missing or the player is preparing. OPEN reopens mUri
     * once that is possible, CLOSE releases the player when onPrepared fires, and NONE means
     * nothing is pending.
     */
    private static final int SOURCE_TARGET_NONE = 0;
    private static final int SOURCE_TARGET_OPEN = 1;
    private static final int SOURCE_TARGET_CLOSE = 2;
    private int mSourceTarget = SOURCE_TARGET_NONE;
    /**
     * Play and seek requests made while waiting for preparation. onPrepared applies them once and
     * clears them.
     */
    private boolean mPlayWhenPrepared = false;
    private int mSeekWhenPrepared = 0;
    /**
     * Position and playing flag captured by suspend() and replayed by resume(). The flag starts as
     * true, so a resume without an earlier suspend plays.
     */
    private int mSeekWhenResume = 0;
    private boolean mPlayWhenResume = true;
    /**
     * Set and cleared by the buffering start and end events in onInfo.
     */
    private boolean mIsBuffering = false;

    private MediaPlayer mMediaPlayer;
    /**
     * Built by the first onError that has a window, then reused with a new message.
     */
    private AlertDialog mOnErrorDialog;
    private PlayPauseListener mPlayPauseListener;

    /* Video属性 */
    private int mVideoWidth;
    /**
     * These stay 0 until the player reports them. While either dimension is 0, onMeasure keeps the
     * default size and resize does nothing.
     */
    private int mVideoHeight;
    private int mDuration;
    private int mCurrentBufferPercentage;

    /**
     * Each constructor registers the surface callback through initVideoView, so the view leaves
     * STATE_CREATING only when surfaceCreated runs.
     */
    public VideoView(Context context) {
        super(context);
        initVideoView();
    }

    public VideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        initVideoView();
    }

    public VideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initVideoView();
    }

    /**
     * 初始化一些参数
     */
    private void initVideoView() {

        // Registering this view as the holder callback drives the CREATING to IDLE transition and
        // the deferred open in surfaceCreated.
        getHolder().addCallback(this);
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
    }

    /**
     * 设置视频大小
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize returns the spec size for EXACTLY and AT_MOST and the video dimension for
        // UNSPECIFIED, so width and height form the largest box the parent allows. Only when both
        // video dimensions are known is that box fitted to the video.
        int width = getDefaultSize(mVideoWidth, widthMeasureSpec);
        int height = getDefaultSize(mVideoHeight, heightMeasureSpec);

        /**
         * xml根据指定视频大小，让VideoView测量时拿到这个大小
         * 比如<VideoView android:layout_height="200dip" android:layout_width="200dip"/>
         * 则width, height = 200
         */

        /**
         * setMeasuredDimension 设置大小后，左上角默认在0，0位置
         */
        if (mVideoWidth > 0 && mVideoHeight > 0) {
            setVideoSize( width, height);
        } else {
            setMeasuredDimension(width, height);
        }
    }

    /**
     * Fits the video into the maxWidth by maxHeight box according to the zoom mode and reports the
     * result as the measured size. FULL_SCREEN keeps the whole box. ORIGIN clamps each side to the
     * video size separately. Unknown mode values behave like FULL_SCREEN.
     */
    private void setVideoSize(int maxWidth, int maxHeight){
        int result_w = maxWidth;
        int result_h = maxHeight;
        switch(mZoomMode) {
        case ZOOM_FULL_SCREEN_SIZE:
            break;
        case ZOOM_ORIGIN_VIDEO_SIZE:
            if (result_w > mVideoWidth) {
                result_w = mVideoWidth;
            }
            if (result_h > mVideoHeight) {
                result_h = mVideoHeight;
            }
            break;
        case ZOOM_FULL_VIDEO_SIZE:
            // Aspect ratios are compared by cross multiplication, with no floating point. A
            // 1920x1080 video in a 1280x1024 box gives 1966080 > 1382400, so the height shrinks to
            // 1080*1280/1920 = 720. A 640x480 video in a 1280x720 box takes the other branch, and
            // the width becomes 640*720/480 = 960. Equal ratios leave the box unchanged.
            if (mVideoWidth * result_h > mVideoHeight * result_w) {
                result_h = mVideoHeight * result_w / mVideoWidth;
            } else if (mVideoWidth * result_h < mVideoHeight * result_w) {
                result_w = mVideoWidth * result_h / mVideoHeight;
            }
            break;
        default:
            break;
        }
        Log.d(TAG, "#################setVideoSize(), result: width = " + result_w + ", height = " + result_h);
        setMeasuredDimension(result_w, result_h);
    }

    public int getZoomMode() {
        return mZoomMode;
    }
    /**
     * There is no range check. Values outside the three constants fall to the default branch of
     * setVideoSize.
     */
    public void setZoomMode(int zoomMode) {
        mZoomMode = zoomMode;
        resize();
    }

    /**
     * setFixedSize sizes the surface buffer to the video's pixels. requestLayout reruns onMeasure,
     * so the view size follows mZoomMode.
     */
    private void resize() {
        if (mVideoWidth > 0 && mVideoHeight > 0) {
            getHolder().setFixedSize(mVideoWidth, mVideoHeight); // call And receive surfaceChanged()
            requestLayout();
            invalidate();
        }
    }

    /**
     * 根据type生成播放列表
     * @param type: 注意： 使用前必须先openSource()
     */
    public void createPlayList(String type) {
        // Without a current URI there is nothing to locate in a list, so the old list and play
        // mode are kept.
        if (mUri == null) {
            return;
        }
        // Any previous list is dropped, even if the new one ends up empty.
        mPlayList.clear();
        // curFolder lists files in mUri's directory whose extension matches an entry of
        // videoFileEnding, ignoring case. The order is whatever File.list returns, and subfolders
        // are not searched.
        if ("curFolder".equals(type)) {
            // 其他播放模式：生成当前文件夹的播放列表
            String[] endings = getResources().getStringArray(R.array.videoFileEnding);
            String filePath = mUri.getPath();
            // 得到路径
            int slashPosition = filePath.lastIndexOf('/');
            if (slashPosition >= 0) {
                String path = filePath.substring(0, slashPosition + 1);
                File folder = new File(path);
                // list() returns null when the folder cannot be read, which leaves the list empty.
                String[] filenames = folder.list();
                if (filenames != null) {
                    for (String filename : filenames) {
                        int endingPosition = filename.lastIndexOf('.');
                        // endingPosition > 0 skips names without a dot and names whose last dot is
                        // their first character.
                        if (endingPosition > 0) {
                            String ending = filename.substring(endingPosition + 1);
                            for (int i = 0; i < endings.length; i++) {
                                if (ending.equalsIgnoreCase(endings[i])) {
                                    mPlayList.add(Uri.fromFile(new File(path + filename)));
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            mPlayMode = PLAYMODE_REPEAT_ALL;
        } else if ("mediaProvider".equals(type)) {
            Cursor c = null;
            // 得到视频文件的URI
            Uri videosUri = MediaStore.Video.Media.getContentUri("external");

            final String[] VIDEO_PROJECTION = new String[] {
                MediaStore.Video.Media.DATA
            };
            try {
                // A failed query is logged and treated like an empty result.
                c = mContext.getContentResolver().query(videosUri, VIDEO_PROJECTION, null, null,
                        null);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            if (c != null) {
                try {
                    while (c.moveToNext()) {
                        String path = c.getString(0);
                        File file = new File(path);
                        if (file.exists()) {
                            mPlayList.add(Uri.fromFile(file));
                        }
                    }
                } finally {
                    // The cursor is closed even if reading a row throws.
                    c.close();
                }
            }
            mPlayMode = PLAYMODE_REPEAT_ALL;
        } else {
            // Any other type, including null, gives a one-entry list and leaves mPlayMode
            // unchanged.
            mPlayList.add(mUri);
        }
        // mCurrentIndex is the entry that equals mUri exactly, or 0 when none does.
        mCurrentIndex = 0;
        int size = mPlayList.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                if (mUri.equals(mPlayList.get(i))) {
                    mCurrentIndex = i;
                    break;
                }
            }
        }
    }
    public int getPlayMode() {
        return mPlayMode;
    }
    public void setPlayMode(int playMode) {
        mPlayMode = playMode;
    }

    /**
     * Clamps desiredSize to a measure spec. For example, 800 against AT_MOST 600 gives 600, and
     * against EXACTLY 600 also gives 600.
     */
    public int resolveAdjustedSize(int desiredSize, int measureSpec) {
        int result = desiredSize;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        switch (specMode) {
            case MeasureSpec.UNSPECIFIED:
                /*
                 * Parent says we can be as big as we want. Just don't be larger
                 * than max size imposed on ourselves.
                 */
                result = desiredSize;
                break;

            case MeasureSpec.AT_MOST:
                /*
                 * Parent says we can be as big as we want, up to specSize.
                 * Don't be larger than specSize, and don't be larger than the
                 * max size imposed on ourselves.
                 */
                result = Math.min(desiredSize, specSize);
                break;

            case MeasureSpec.EXACTLY:
                // No choice. Do what we are told.
                result = specSize;
                break;
        }
        return result;
    }

    /**
     * 打开源，重复open时，以最新的设置为准，previous open会被托管给release
     * @param uri uri格式为 file:// /http://
     */
    public void openSource(Uri uri) {
        openSource(uri, null);
    }
    /**
     * Stores the URI and headers at once, so a deferred open later uses the newest values. While
     * CREATING or PREPARING, the open is recorded as SOURCE_TARGET_OPEN and any pending play or
     * seek is cancelled, because those belonged to the previous source. Callers may set new ones
     * afterwards.
     */
    public void openSource(Uri uri, Map<String, String> headers) {
        if (uri == null) {
            Log.e(TAG, "error! uri can not be null");
            return;
        }
        mUri = uri;
        mHeaders = headers;
        if (mCurrentState == STATE_CREATING || mCurrentState == STATE_PREPARING) {
            Log.w(TAG, "openSource()..mCurrentState = " + mCurrentState + ", will try again later");
            mSourceTarget = SOURCE_TARGET_OPEN;
            mPlayWhenPrepared = false;
            mSeekWhenPrepared = 0;
        } else {
            openSource();
        }
    }
    /**
     * Replaces any current player with a new one for mUri. It releases first, resets the cached
     * video values, registers this view as every listener, binds the surface and starts
     * asynchronous preparation. Success arrives through onPrepared, and failure through onError.
     */
    private void openSource() {
        if (mUri == null) {
            Log.e(TAG, "can not open source, mUri = null");
            return;
        }
        onLoading();

        // Disable music when playing video.
        Intent i = new Intent("com.android.music.musicservicecommand");
        i.putExtra("command", "pause");
        mContext.sendBroadcast(i);

        // release leaves the state IDLE. It becomes PREPARING only after prepareAsync has been
        // called without throwing.
        release();
        initVideoPlayer();
        try {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setOnVideoSizeChangedListener(this);
            mMediaPlayer.setOnCompletionListener(this);
            mMediaPlayer.setOnErrorListener(this);
            mMediaPlayer.setOnBufferingUpdateListener(this);
            mMediaPlayer.setOnInfoListener(this);
            mMediaPlayer.setDataSource(mContext, mUri, mHeaders);
            // setDisplay needs the surface, which is why opening waits while the state is
            // CREATING.
            mMediaPlayer.setDisplay(getHolder());
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setScreenOnWhilePlaying(true);
            mMediaPlayer.prepareAsync();
            mCurrentState = STATE_PREPARING;
        } catch (IOException ex) {
            Log.e(TAG, "Unable to open source: " + mUri, ex);
            onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        } catch (IllegalArgumentException ex) {
            Log.e(TAG, "Unable to open source: " + mUri, ex);
            onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    /**
     * Clears the per-source values so that measurement and getDuration do not reuse the previous
     * video's numbers.
     */
    private void initVideoPlayer() {
        mVideoWidth = 0;
        mVideoHeight = 0;
        mDuration = 0;
        mCurrentBufferPercentage = 0;
        m3DMode = 2;
    }

    /**
     * 完全托管给目标状态机
     */
    public void releaseSource() {
        // The error dialog is closed first, whichever branch follows.
        if (mOnErrorDialog != null && mOnErrorDialog.isShowing()) {
            mOnErrorDialog.dismiss();
        }
        // In CREATING, only a queued open is cancelled here. A player that is still preparing is
        // freed later by onPrepared's CREATING branch.
        if (mCurrentState == STATE_CREATING) {
            Log.w(TAG, "releaseSource()..mCurrentState == STATE_CREATING, clear mSourceTarget");
            mSourceTarget = SOURCE_TARGET_NONE;
            mPlayWhenPrepared = false;
            mSeekWhenPrepared = 0;
        } else if (mCurrentState == STATE_PREPARING) {
            // A preparing player is not released here. The release is recorded as
            // SOURCE_TARGET_CLOSE and carried out by onPrepared.
            Log.w(TAG, "releaseSource()..mCurrentState == STATE_PREPARING, set mSourceTarget to SOURCE_TARGET_CLOSE");
            mSourceTarget = SOURCE_TARGET_CLOSE;
            mPlayWhenPrepared = false;
            mSeekWhenPrepared = 0;
        } else if (mCurrentState != STATE_IDLE) {
            // IDLE has no player to free, so only the other states reach release. ERROR is among
            // them, so a player kept after a failure is freed here.
            release();
        }
    }
    /** 该接口一般和 play 等对应,表示mMediaPlayer当前状态是往目标状态(STATE_PREPARED 或 STATE_PLAYING)努力 */
    public boolean inWaitingPreparedState() {
        // True while a player is preparing, or while an open is queued for surface creation. In
        // that case play, pause, seekTo, isPlaying and getCurrentPosition record or report intent
        // instead of touching the player.
        return mCurrentState == STATE_PREPARING
                || mCurrentState == STATE_CREATING && mSourceTarget == SOURCE_TARGET_OPEN;
    }
    /**
     * 状态机是否属于播放设备状态,该接口一般和 pause 、seekTo等对应
     * @return !(mMediaPlayer == null || mCurrentState < STATE_PREPARED)
     */
    public boolean inPlaybackState() {
        // COMPLETED and PAUSED count as playback states, so play and seekTo act on the player
        // after the end has been reached.
        return (mMediaPlayer != null && mCurrentState >= STATE_PREPARED);
    }

    public boolean inErrorState(){
        return mCurrentState == STATE_ERROR;
    }
    public boolean isBuffering(){
        return mIsBuffering;
    }
    public void suspend() {
        // Position and playing flag are read before releaseSource discards the player. If called
        // while preparing, these reads return the pending seek and play request instead.
        mPlayWhenResume = isPlaying();
        mSeekWhenResume = getCurrentPosition();
        releaseSource();
    }
    /** The position suspend() took, which resume() seeks back to. */
    public int getSuspendPosition() {
        return mSeekWhenResume;
    }
    /**
     * If the open is queued or still preparing, seekTo and play only set the pending fields, which
     * onPrepared applies. openSource clears those fields in the queued case, so the order open,
     * seek, play matters.
     */
    public void resume() {
        openSource(mUri, mHeaders);
        seekTo(mSeekWhenResume);
        if(mPlayWhenResume) {
            play();
        }
    }
    /** 与 openSource() 对应的状态机操作 */
    private void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        // The state becomes IDLE even when there was no player, which gives openSource a defined
        // starting state.
        mCurrentState = STATE_IDLE; // 处于 idle 状态
    }

    // 注意：UI那边start/stop是手动控制的，文案调整也是手动控制的
    public void play() {
        // There are three outcomes. While waiting for preparation, only the wish is stored. With a
        // prepared player that is not playing, it starts and the listener is told. Otherwise,
        // including already playing, ERROR and IDLE, the call is only logged.
        if (inWaitingPreparedState()) {
            mPlayWhenPrepared = true;
        } else if (inPlaybackState() && !mMediaPlayer.isPlaying()) {
            mMediaPlayer.start();
            mCurrentState = STATE_PLAYING;

            if (mPlayPauseListener != null)
                mPlayPauseListener.updatePlayPause(true);
        } else {
            Log.e(TAG, "call play() but do nothing");
        }
    }
    public void pause() {
        // While waiting, pausing cancels a pending play. The listener is told only when a real
        // player pauses.
        if (inWaitingPreparedState()) {
            mPlayWhenPrepared = false;
        } else if (inPlaybackState() && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            mCurrentState = STATE_PAUSED;
            
            if (mPlayPauseListener != null)
                mPlayPauseListener.updatePlayPause(false);
        } else {
            Log.e(TAG, "call pause() but do nothing");
        }
    }

    /**
     * Empty hooks for subclasses. onLoading fires on open and on buffering start,
     * onLoadingFinished on preparation and buffering end, onPrepared after preparation,
     * onCompletion at the end of each item, onFinished when the list ends or the error dialog is
     * confirmed, and onError after the dialog is shown.
     */
    public void onLoading(){}

    public void onLoadingFinished(){}

    public void onPrepared(){}

    public void onCompletion(){}

    public void onFinished(){}

    public void onError(){}

    public static interface PlayPauseListener {
        /**
         * 回调函数，当状态从play<=>pause切换时执行，就不包含缓冲的状态
         * @param isPlaying true=play, false=pause
         * */
        void updatePlayPause(boolean isPlaying);
    }
    /**
     * Only one listener is kept. A later call replaces it, and null stops updates.
     */
    public void setPlayPauseListener(PlayPauseListener l) {
        mPlayPauseListener = l;
    }

    // ==============================================================
    public int getDuration() {
        // Asks the player until it reports a non-zero duration, then returns the cached value.
        // initVideoPlayer clears the cache for the next source. Outside the playback states the
        // result is 0.
        if (inPlaybackState()) {
           if(mDuration == 0){
                mDuration = mMediaPlayer.getDuration();
            }
            return mDuration;
        }
        return 0;
    }

    /**
     * While waiting for preparation, it reports the pending seek target, which is also what
     * suspend saves in that case.
     */
    public int getCurrentPosition() {
        if (inPlaybackState()) {
            return mMediaPlayer.getCurrentPosition();
        }else if (inWaitingPreparedState()) {
            return mSeekWhenPrepared;
        }
        return 0;
    }

    /**
     * msec is not clamped. In the waiting case, onPrepared applies only values above 0, so
     * seekTo(0) before preparation has no effect.
     */
    public void seekTo(int msec) {
        if (inWaitingPreparedState()) {
            mSeekWhenPrepared = msec;
        } else if (inPlaybackState()) {
            mMediaPlayer.seekTo(msec);
        } else {
            Log.e(TAG, "call seekTo() but do nothing");
        }
    }

    /**
     * While preparing, it reports the pending play request, so callers see the intended state.
     */
    public boolean isPlaying() {
        if (inPlaybackState()) {
            return mMediaPlayer.isPlaying();
        }else if(inWaitingPreparedState()){
            return mPlayWhenPrepared;
        }
        return false;
    }

    /**
     * Holds the last buffering update, which initVideoPlayer resets to 0 for each source. With no
     * player it reads 0.
     */
    public int getBufferPercentage() {
        if (mMediaPlayer != null) {
            return mCurrentBufferPercentage;
        }
        return 0;
    }

    /**
     * 得到当前video的文件名(包括扩展名)
     *
     * @return video名字，没有时返回空串
     */
    public String getVideoName() {
        String name = "";
        if (mUri != null) {
            String path = mUri.getPath();
            int start = path.lastIndexOf('/');
            int end = path.length();
            // start < end - 1 rejects paths that end in a slash. For /a/b/ the last slash is the
            // final character and the name stays empty, while /a/b.mp4 gives b.mp4.
            if (start >= 0 && start < end - 1) {
                name = path.substring(start + 1);
            }
        }
        return name;
    }

    // ==============================================================
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
    }

    /**
     * Now that the surface exists, the view becomes IDLE and runs an open that was queued while
     * CREATING. A play or seek requested after queueing stays pending for onPrepared.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mCurrentState = STATE_IDLE;
        
        if (mSourceTarget == SOURCE_TARGET_OPEN) {
            mSourceTarget = SOURCE_TARGET_NONE;
            openSource();
        }
    }

    /**
     * Releases the player, or schedules its release, then forces CREATING so later opens wait for
     * a new surface. The order matters: release sets IDLE, which would otherwise let an open run
     * without a surface.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // after we return from this we can't use the surface any more
        Log.d(TAG, "##############surfaceDestroyed()...");

        releaseSource();
        mCurrentState = STATE_CREATING;
    }

    // ==============================================================
    // 准备完成，将要用于播放了
    @Override
    public void onPrepared(MediaPlayer mp) {
      
        // A newly prepared source closes an error dialog that is still showing.
        if(mOnErrorDialog != null && mOnErrorDialog.isShowing()){
            mOnErrorDialog.dismiss();
        }

        // A request made during preparation wins over this prepared player. CLOSE frees it, and
        // OPEN replaces it with a player for the newest mUri. Either way, a pending play or seek
        // is not applied here. If the surface went away meanwhile (CREATING), the player is freed
        // and the state stays CREATING, so that an open waits for surfaceCreated.
        if (mSourceTarget != SOURCE_TARGET_NONE || mCurrentState == STATE_CREATING) {
            // 准备期间有新的目标状态，按目标状态处理
            int target = mSourceTarget;
            mSourceTarget = SOURCE_TARGET_NONE;

            if (mCurrentState == STATE_CREATING) {
                // Only an open survives the lost surface. A close becomes NONE because the release
                // below already frees the player.
                mSourceTarget = target == SOURCE_TARGET_OPEN ? target : SOURCE_TARGET_NONE;
                release();
                // release sets IDLE, so CREATING is restored to keep opens waiting for a surface.
                mCurrentState = STATE_CREATING;
            } else if (target == SOURCE_TARGET_CLOSE) {
                release();
            } else if (target == SOURCE_TARGET_OPEN) {
                openSource();
            }
        } else {
            // Normal path: mark PREPARED, fire the hooks, apply the pending seek, start or stay
            // paused, then size the view.
            mCurrentState = STATE_PREPARED;

            onLoadingFinished();
            onPrepared();
            // The pending seek is cleared before it is issued, so a later preparation does not
            // repeat it.
            if (mSeekWhenPrepared > 0) {
                int seek = mSeekWhenPrepared;
                mSeekWhenPrepared = 0;
                mMediaPlayer.seekTo(seek);
            }

            if (mPlayWhenPrepared) {
                mPlayWhenPrepared = false;
                mMediaPlayer.start();
                mCurrentState = STATE_PLAYING;
                if (mPlayPauseListener != null)
                    mPlayPauseListener.updatePlayPause(true);
            }else{
                if (mPlayPauseListener != null)
                    mPlayPauseListener.updatePlayPause(false);
            }
            // Sizes are read after the start. A later onVideoSizeChanged overwrites them if the
            // stream reports other dimensions.
            mVideoWidth = mp.getVideoWidth();
            mVideoHeight = mp.getVideoHeight();
            resize();
        }
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int w, int h) {
        // Zero values leave resize idle and keep onMeasure on the default size.
        mVideoWidth = w;
        mVideoHeight = h;
        resize();
    }

    /**
     * Chooses the next list entry by play mode and opens it with a play request, which the new
     * player honours once prepared. If no entry is chosen, onFinished fires. An empty list always
     * finishes.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        mCurrentState = STATE_COMPLETED;
        onCompletion();
        // 播放下一个
        boolean finished = true;
        int size = mPlayList.size();
        if (size > 0) {
            int idx = mCurrentIndex;
            switch (mPlayMode) {
                case PLAYMODE_PLAY_ONCE:
                    finished = true;
                    break;
                case PLAYMODE_REPEAT_ALL:
                    finished = false;
                    // Wraps around: with 3 entries, index 2 moves to (2 + 1) % 3 = 0.
                    idx = (mCurrentIndex + 1) % size;
                    break;
                case PLAYMODE_SEQUENCE:
                    finished = false;
                    idx = (mCurrentIndex + 1) % size;
                    // Same step as REPEAT_ALL, but landing on index 0 ends playback. With 3
                    // entries, index 2 finishes. With a single entry, (0 + 1) % 1 = 0 finishes at
                    // once.
                    if (idx > 0)
                        finished = false;
                    else
                        finished = true;
                    break;
                // The index stays the same, so the same URI is reopened from the start.
                case PLAYMODE_REPEAT_ONE:
                    finished = false;
                    break;
                case PLAYMODE_RANDOM:
                    finished = false;
                    // Any entry may be drawn, including the current one.
                    Random rd = new Random();
                    idx = rd.nextInt(size);
                    break;
            }
            if (!finished) {
                mCurrentIndex = idx;
                mUri = mPlayList.get(mCurrentIndex);
                // The state is COMPLETED here, so openSource starts preparation at once and play
                // only sets mPlayWhenPrepared. The current headers are reused for every entry.
                openSource(mUri, mHeaders);
                play();
                return;
            }
        }
        onFinished();
    }

    /**
     * if onError return true, onCompletion will not be called
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.e(TAG, "onError()..what = " + what + ",extra = " + extra);
        // ERROR keeps playback calls away from the failed player until it is released or a new
        // source opens.
        mCurrentState = STATE_ERROR;
        
        // Without a window token the view is not attached and no dialog can be shown. In that case
        // only the state changes, and the onError hook is not called.
        if (getWindowToken() != null) {
            int messageId;

            // The message is chosen in this order: the progressive playback error first, then the
            // app's network text when extra is 1004, else the generic text.
            if (what == MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK) {
                messageId = com.android.internal.R.string.VideoView_error_text_invalid_progressive_playback;
            } else if (extra == 1004) {
                messageId = R.string.network_error;
            } else {
                messageId = com.android.internal.R.string.VideoView_error_text_unknown;
            }

            // The dialog is built once and then reused with the message of the current error.
            if (mOnErrorDialog == null) {
                mOnErrorDialog = new AlertDialog.Builder(mContext)
                        .setTitle(com.android.internal.R.string.VideoView_error_title)
                        .setMessage(messageId)
                        .setPositiveButton(com.android.internal.R.string.VideoView_error_button,
                                new DialogInterface.OnClickListener() {
                                    // Only confirming the dialog ends the session through
                                    // onFinished. The timed close below does not.
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        onFinished();
                                    }
                                }).setCancelable(false).show();
            } else {
                mOnErrorDialog.setMessage(mContext.getText(messageId));
                mOnErrorDialog.show();
            }
            // 3秒后自动关闭出错对话框
            this.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The timer checks for the dialog again, because it may already be closed by
                    // the time it runs.
                    if (mOnErrorDialog != null) {
                        if (mOnErrorDialog.isShowing()) {
                            mOnErrorDialog.dismiss();
                        }
                    }
                }
            }, 3000);

            onError();
        }
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        mCurrentBufferPercentage = percent;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Only buffering start and end are consumed and return true. Any other info code returns
        // false, as unhandled.
        boolean ret = true;
        Log.d(TAG, "onInfo()..what = " + what + ", extra = " + extra);
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            mIsBuffering = true;
            onLoading();
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            mIsBuffering = false;
            onLoadingFinished();
        } else {
            ret = false;
        }
        return ret;
    }

    // ==============================================================
    public SubInfo[] getSubList() {
        // Subtitle calls forward to the current player object and answer -1, or null for lists and
        // the charset, when there is none.
        return mMediaPlayer != null ? mMediaPlayer.getSubList() : null;
    }

    public int getCurSub() {
        return mMediaPlayer != null ? mMediaPlayer.getCurSub() : -1;
    }

    public int switchSub(int index) {
        return mMediaPlayer != null ? mMediaPlayer.switchSub(index) : -1;
    }

    /**
     * The subtitle gate is static and player-wide, so it works without an open source.
     */
    public static int setSubGate(boolean onoff) {
        return MediaPlayer.setGlobalSubGate(onoff);
    }

    public static boolean getSubGate() {
        return MediaPlayer.getGlobalSubGate();
    }

    public int setSubColor(int color) {
        return mMediaPlayer == null ? -1 : mMediaPlayer.setSubColor(color);
    }

    public int getSubColor() {
        return mMediaPlayer == null ? -1 : mMediaPlayer.getSubColor();
    }

    public int setSubFrameColor(int color) {
        return mMediaPlayer == null ? -1 : mMediaPlayer.setSubFrameColor(color);
    }

    public int getSubFrameColor() {
        return mMediaPlayer == null ? -1 : mMediaPlayer.getSubFrameColor();
    }

    public int setSubFontSize(int size) {
        return mMediaPlayer == null ? -1 : mMediaPlayer.setSubFontSize(size);
    }

    public int getSubFontSize() {
        return mMediaPlayer == null ? -1 : mMediaPlayer.getSubFontSize();
    }

    public int setSubCharset(String typeString) {
        return mMediaPlayer == null ? -1 : mMediaPlayer.setSubCharset(typeString);
    }

    public String getSubCharset() {
        return mMediaPlayer == null ? null : mMediaPlayer.getSubCharset();
    }

    public int setSubPosition(int pos) {
        return mMediaPlayer == null ? -1 : mMediaPlayer.setSubPosition(pos);
    }

    public int getSubPosition() {
        return mMediaPlayer == null ? -1 : mMediaPlayer.getSubPosition();
    }

    public int setSubDelay(int delay) {
        return mMediaPlayer == null ? -1 : mMediaPlayer.setSubDelay(delay);
    }

    public int getSubDelay() {
        return mMediaPlayer == null ? -1 : mMediaPlayer.getSubDelay();
    }

    /**
     * Track calls follow the same rule: null or -1 while there is no player.
     */
    public TrackInfoVendor[] getTrackList() {
        return mMediaPlayer != null ? mMediaPlayer.getTrackList() : null;
    }

    public int getCurTrack() {
        return mMediaPlayer != null ? mMediaPlayer.getCurTrack() : -1;
    }

    public int switchTrack(int index) {
        return mMediaPlayer == null ? -1 : mMediaPlayer.switchTrack(index);
    }

    /**
     * Read from resources each time. set3DMode takes an index into this array.
     */
    public String[] get3DModeList() {
        return getResources().getStringArray(R.array.mode_3d_list);
    }
    public int getCurrent3DMode() {
        return m3DMode;
    }
    /**
     * Maps a mode index to input and output dimension types. Indexes 8 to 21 also pass a
     * setAnaglaghType value. m3DMode is recorded even when there is no player and every forwarded
     * call returned -1.
     */
    public void set3DMode(int value) {
        if (value == 0) {
            setInputDimensionType(2);
            setOutputDimensionType(2);
        } else if (value == 1) {
            setInputDimensionType(3);
            setOutputDimensionType(2);
        } else if (value == 2) {
            // Index 2 sets only the output type and leaves the input type as it was.
            setOutputDimensionType(0);
        } else if (value == 3) {
            setInputDimensionType(2);
            setOutputDimensionType(1);
        } else if (value == 4) {
            setInputDimensionType(3);
            setOutputDimensionType(1);
        } else if (value == 5) {
            setInputDimensionType(1);
            setOutputDimensionType(1);
        } else if (value == 6) {
            setInputDimensionType(4);
            setOutputDimensionType(1);
        } else if (value == 7) {
            setInputDimensionType(5);
            setOutputDimensionType(1);

        } else if (value == 8) {
            setInputDimensionType(2);
            setAnaglaghType(0);
            setOutputDimensionType(3);
        } else if (value == 9) {
            setInputDimensionType(2);
            setAnaglaghType(1);
            setOutputDimensionType(3);
        } else if (value == 10) {
            setInputDimensionType(2);
            setAnaglaghType(2);
            setOutputDimensionType(3);
        } else if (value == 11) {
            setInputDimensionType(2);
            setAnaglaghType(3);
            setOutputDimensionType(3);
        } else if (value == 12) {
            setInputDimensionType(2);
            setAnaglaghType(4);
            setOutputDimensionType(3);
        } else if (value == 13) {
            setInputDimensionType(2);
            setAnaglaghType(5);
            setOutputDimensionType(3);
        } else if (value == 14) {
            setInputDimensionType(2);
            setAnaglaghType(6);
            setOutputDimensionType(3);
        } else if (value == 15) {
            setInputDimensionType(3);
            setAnaglaghType(0);
            setOutputDimensionType(3);
        } else if (value == 16) {
            setInputDimensionType(3);
            setAnaglaghType(1);
            setOutputDimensionType(3);
        } else if (value == 17) {
            setInputDimensionType(3);
            setAnaglaghType(2);
            setOutputDimensionType(3);
        } else if (value == 18) {
            setInputDimensionType(3);
            setAnaglaghType(3);
            setOutputDimensionType(3);
        } else if (value == 19) {
            setInputDimensionType(3);
            setAnaglaghType(4);
            setOutputDimensionType(3);
        } else if (value == 20) {
            setInputDimensionType(3);
            setAnaglaghType(5);
            setOutputDimensionType(3);
        } else if (value == 21) {
            setInputDimensionType(3);
            setAnaglaghType(6);
            setOutputDimensionType(3);
        } else {
            // Values outside 0 to 21 change nothing and leave m3DMode as it was.
            return;
        }
        m3DMode = value;
    }
    /**
     * Pass-throughs to the player that return -1 while no source is open.
     */
    public int setAnaglaghType(int type) {
        return mMediaPlayer == null ? -1 : mMediaPlayer.setAnaglaghType(type);
    }
    public int getAnaglaghType() {
        return mMediaPlayer == null ? -1 : mMediaPlayer.getAnaglaghType();
    }
    public int setInputDimensionType(int type) {
        return mMediaPlayer == null ? -1 : mMediaPlayer.setInputDimensionType(type);
    }
    public int getInputDimensionType() {
        return mMediaPlayer == null ? -1 : mMediaPlayer.getInputDimensionType();
    }
    public int setOutputDimensionType(int type) {
        return mMediaPlayer == null ? -1 : mMediaPlayer.setOutputDimensionType(type);
    }
    public int getOutputDimensionType() {
        return mMediaPlayer == null ? -1 : mMediaPlayer.getOutputDimensionType();
    }
    // ===========================================================

}
