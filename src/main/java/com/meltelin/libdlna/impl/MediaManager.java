/*
 * Connects renderer commands to local Android playback. play(url, PLT_MediaObject) works out the
 * item type from the UPnP class or the URL. It sends LPCM audio to a PCM music player and
 * everything else to play(url, type, metadata), which either hands the URL to the live player or
 * launches a new player activity. Transport and query calls go through the weakly held
 * IRendererCallback and fall back to cached values when no player is alive. stop() schedules a
 * delayed finish on a main-thread Handler that the next object-based play cancels, and volume
 * calls map a 0–100 scale onto the music stream.
 */
package com.meltelin.libdlna.impl;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.meltelin.libdlna.jni.PLT_MediaItemResource;
import com.meltelin.libdlna.jni.PLT_MediaObject;
import com.meltelin.mediacenter.dlna.Common;
import com.meltelin.mediacenter.dlna.IRendererCallback;
import com.meltelin.mediacenter.dlna.ResMetadata;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 该类用来控制本机的媒体播放。
 */
public class MediaManager {
    private static final boolean DEBUG = true;
    public static final String METADATA = "matadata";
    private static final String TAG = MediaManager.class.getSimpleName();
    private static final String TIME_ZERO = "00:00:00";
    private static MediaManager mInstance;
    private static final Object sVolumeLock = new Object();
    private Context mContext;
    private PLT_MediaObject mCurMediaObj;
    private boolean mCanByteSeek = true;
    private int mCurrentPlayerType;
    /** The url of the last LPCM stream handed to the PCM player. */
    private String mLpcmUrl;
    private int mLastTrackDuration = 0;
    /** A moderate value is 3 seconds */
    private static final long PLAYER_LAUNCH_DELAY = 3000;
    private long mTimeElapse;
    private int mPlayMode;
    private static final int MSG_FINISH_PLAYER = 1;
    private int mOldVolume;
    /** status 获取时特殊状态 */
    public static final int UPNP_PLAYBACK_STATUS_TRANSITION = 3;
    public static final int UPNP_PLAYBACK_STATUS_ERROR = -1;
    public static final int UPNP_PLAYBACK_STATUS_STOP = 0;
    public static final int UPNP_PLAYBACK_STATUS_PLAY = 1;
    public static final int UPNP_PLAYBACK_STATUS_PAUSE = 2;

    public static final int UPNP_PLAYMODE_NORMAL = 0;

    public static final int UPNP_PLAYMODE_REPEAT_ONE = 1;

    public static final int UPNP_PLAYMODE_REPEAT_ALL = 2;

    public static final int UPNP_PLAYMODE_RANDOM = 3;

    /**
     * Registers itself as the single instance, so getInstance() returns null until this runs and a
     * second construction throws.
     */
    public MediaManager(Context context) {
        if(mInstance != null){
            throw new RuntimeException("Do not initialize the MediaManager twice!");
        }
        mInstance = this;
        mContext = context;

        AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        // Seeds the cached 0–100 volume from the stream; for example, a stream level of 7 gives
        // (int)(700 / 15f) = 46.
        mOldVolume = (int) (am.getStreamVolume(AudioManager.STREAM_MUSIC) * 100.0f / 15.0f);
    }

    public static MediaManager getInstance(){
        return mInstance;
    }

    /**
     * Held weakly, so the callback object can be collected; every caller treats a cleared
     * reference the same as no player.
     */
    private WeakReference<IRendererCallback> mRealPlayer;

    public void setRendererCallback(IRendererCallback rc)
    {
        mRealPlayer = new WeakReference<IRendererCallback>(rc);
    }

    public int getVolume(){
        synchronized(sVolumeLock){
            AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            int volume = am.getStreamVolume(AudioManager.STREAM_MUSIC);

            // Returns the exact value last set when the stream still matches it after scaling;
            // otherwise it scales back. For example, after setVolume(50) the stream holds 7 and
            // (int)(50 * 15 / 100f) = 7, so 50 is returned instead of the rounded (int)(700 / 15f)
            // = 46.
            return (volume == (int)(mOldVolume * 15 / 100.0f)) ? mOldVolume : (int)(volume * 100 / 15.0f);
        }

    }


    /**
     *
     * @param volume : 0 - 100
     */
    public void setVolume(int volume){
        synchronized(sVolumeLock){
            AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);

            // Stores the unscaled request before converting, so getVolume can report it exactly;
            // for example, 50 becomes (int)(750 / 100f) = 7.
            mOldVolume = volume;
            volume = (int) ((volume * 15) / 100.0f);
            // Setting a volume always leaves the music stream unmuted.
            if (am.isStreamMute(AudioManager.STREAM_MUSIC)) am.setStreamMute(AudioManager.STREAM_MUSIC, false);

            am.setStreamVolume(AudioManager.STREAM_MUSIC, volume,
                    AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_VIBRATE);
        }

    }

    public void setMute(boolean bMute){
        synchronized(sVolumeLock){
            AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            int volume = am.getStreamVolume(AudioManager.STREAM_MUSIC);

            // Re-applies the unchanged level with the show-UI and vibrate flags before the mute
            // state changes.
            am.setStreamVolume(AudioManager.STREAM_MUSIC, volume,
                    AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_VIBRATE);
            am.setStreamMute(AudioManager.STREAM_MUSIC, bMute);
        }

    }

    public boolean isMute(){
        synchronized(sVolumeLock){
            AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            return am.isStreamMute(AudioManager.STREAM_MUSIC);
        }
    }

    /**
     * media播放
     *
     * @param url 待播放内容的路径；如果是网络内容为url地址.
     * @param mediaType : 播放媒体的类型 @see Common
     */
    public void play(String url, int mediaType, ResMetadata metadata){
        //check player status
        IRendererCallback rc = null;
        if(mRealPlayer == null){
            rc = null;
        }else{
            rc = mRealPlayer.get();
        }

        if(rc != null){
            // A live player of the same type receives the new URL directly; a player of another
            // type is finished and a new activity is launched. The comparison uses the type as
            // passed, before any UNKNOWN is resolved below.
            if(mediaType == mCurrentPlayerType){
                //The player is alive and the media type is the same, the player (PlayerActivity)
                //automatically determine whether  the call is a playback or restore.
                rc.play(url, metadata);
                return;
            }else {
                rc.finish();
            }
        }

        // An unknown type is guessed from the URL; if it stays unknown, the video player is used.
        if(mediaType == Common.ITEM_TYPE_UNKNOWN) mediaType = Common.getItemType(url);

        Intent intent = new Intent(Common.ACTION_START_DLNA_PLAYER);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("playmode", mPlayMode);
        switch(mediaType){
            case Common.ITEM_TYPE_UNKNOWN:
            case Common.ITEM_TYPE_VIDEO:
                intent.setClassName(mContext, "com.meltelin.mediacenter.videoplayer.VPlayerActivity");
                intent.setDataAndType(Uri.parse(url), "video/*");
                break;
            case Common.ITEM_TYPE_MUSIC:
                intent.setClassName(mContext, "com.meltelin.mediacenter.videoplayer.VPlayerActivity");
                intent.setDataAndType(Uri.parse(url), "audio/*");
                break;
            case Common.ITEM_TYPE_IMAGE:
                intent.setClassName(mContext, "com.meltelin.mediacenter.picplayer.PicActivity");
                intent.setDataAndType(Uri.parse(url), "image/*");
                break;
            // Other types leave the intent without a target class or data.
            default:
                break;
        }

        // The seek flag comes from the metadata and defaults to true; seek() drops requests while
        // it is false.
        if(metadata != null)
        {
            mCanByteSeek = metadata.canByteSeek();
            intent.putExtra(METADATA, metadata);
        }else{
            mCanByteSeek = true;
        }

        try {
            mContext.startActivity(intent);
        }catch(Exception e){
             e.printStackTrace();
             // A failed launch returns early, so neither the current player type nor the launch
             // time is updated.
             return;
        }

        mCurrentPlayerType = mediaType;
        // The launch time drives the TRANSITION status that getPlaybackStatus reports during the
        // first PLAYER_LAUNCH_DELAY milliseconds.
        mTimeElapse = System.currentTimeMillis();
    }

    private void playLPCM(String url, int rate, int channel){
        IRendererCallback rc = null;
        if(mRealPlayer == null){
            rc = null;
        }else{
            rc = mRealPlayer.get();
        }

        if(rc != null){
            // Only the paused stream itself is resumed; another item replaces it.
            if(rc.getStatus() == UPNP_PLAYBACK_STATUS_PAUSE && url.equals(mLpcmUrl)){
                rc.play(null, null);
                return;
            }else {
                //if this is not what we want, reset the play status.
                rc.finish();
            }
        }

        // Accepts only 48000 or 44100 Hz with 1 or 2 channels; a rate or channel count left at 0
        // by the parsing in play() fails here.
        if((rate != 48000 && rate != 44100) || (channel != 1 && channel != 2)){
            Log.e(TAG, "Error PCM type");
            return;
        }

        Intent intent = new Intent(Common.ACTION_START_DLNA_PLAYER);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClassName(mContext, "com.meltelin.mediacenter.musicplayer.MusicPlayer");
        intent.setDataAndType(Uri.parse(url), "audio/*");
        intent.putExtra("type", "pcm");
        intent.putExtra("rate", rate);
        intent.putExtra("channel", channel);
        try {
            mContext.startActivity(intent);
        }catch(Exception e){
            e.printStackTrace();
            return;
        }

        mCurrentPlayerType = Common.ITEM_TYPE_MUSIC_PCM;
        // Remembered so that a repeated play of the same paused stream resumes it instead of
        // relaunching.
        mLpcmUrl = url;
    }

    public void play(String url, PLT_MediaObject mediaObj) {
        // Cancels a finish scheduled by stop(), so a play that arrives within the delay keeps the
        // player.
        mHandler.removeMessages(MSG_FINISH_PLAYER);
        mCurMediaObj = mediaObj;

        int itemType = Common.ITEM_TYPE_UNKNOWN;
        String upnpObjectClass = mediaObj.getUPnPClass();
        PLT_MediaItemResource[] resArray = mediaObj.getMediaResources();

        ResMetadata metadata = null;
        // Only the first resource supplies metadata, the IFO URL and the protocol info.
        if(resArray.length > 0){
            metadata = new ResMetadata(resArray[0]);
            if (resArray[0].mIfoFielUrl.toLowerCase().startsWith("http"))
            {
                // The IFO request runs on the calling thread and completes before playback starts.
                sendIFOFileRequest(resArray[0].mIfoFielUrl);
            }
        }
        // The type is chosen by prefix, so subclasses such as "object.item.audioItem.musicTrack"
        // are also treated as music.
        if(upnpObjectClass != null && upnpObjectClass.startsWith("object.item.audioItem")){
            itemType = Common.ITEM_TYPE_MUSIC;
        }else if(upnpObjectClass != null && upnpObjectClass.startsWith("object.item.videoItem")){
            itemType = Common.ITEM_TYPE_VIDEO;
        }
        else if(upnpObjectClass != null && upnpObjectClass.startsWith("object.item.imageItem")){
            itemType = Common.ITEM_TYPE_IMAGE;
        }

        //if we cannot get the item type, guess it from the URL pattern
        if(itemType == Common.ITEM_TYPE_UNKNOWN) itemType = Common.getItemType(url);

        if(itemType == Common.ITEM_TYPE_MUSIC){
            String protocolInfo = null;
            if(resArray.length > 0) protocolInfo = resArray[0].mProtocolInfo;
            // When both options appear, the later check wins: 44100 over 48000 and one channel
            // over two. For example, "LPCM" with "rate=48000" and "channels=2" gives 48000 Hz,
            // stereo.
            if(protocolInfo != null && protocolInfo.contains("LPCM")){
                int rate = 0, channel = 0;
                if(protocolInfo.contains("rate=48000")) rate = 48000;
                if(protocolInfo.contains("rate=44100")) rate = 44100;
                if(protocolInfo.contains("channels=2")) channel = 2;
                if(protocolInfo.contains("channels=1")) channel = 1;

                playLPCM(url, rate, channel);
                return;
            }
        }


        play(url, itemType, metadata);
    }
    /**
     * 向服务器请求IFO文件（不读取返回内容）。
     * @param ifourl
     */
    private void sendIFOFileRequest(String ifourl)
    {
        HttpURLConnection connection = null;

        try {
            connection = (HttpURLConnection) new URL(ifourl).openConnection();
            connection.addRequestProperty("Pragma", "no-cache");
            // Opening and closing the input stream sends the GET request without reading the body;
            // failures are only printed.
            connection.getInputStream().close();

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
    /**
     * 当前媒体暂停
     */
    public void pause(){
        IRendererCallback rc = null;
        if(mRealPlayer == null){
            rc = null;
        }else{
            rc = mRealPlayer.get();
        }

        if(rc != null) rc.pause();
    }

    /**
     * 当前媒体停止播放
     */
    public void stop(){
        IRendererCallback rc = null;
        if(mRealPlayer == null){
            rc = null;
        }else{
            rc = mRealPlayer.get();
        }

        if(rc != null) {
            rc.stop();
            // Finishes the player PLAYER_LAUNCH_DELAY milliseconds after stopping, unless
            // play(url, PLT_MediaObject) removes the message first.
            mHandler.sendEmptyMessageDelayed(MSG_FINISH_PLAYER, PLAYER_LAUNCH_DELAY);
        }
    }

    /**
     * 当前媒体播放跳转
     * @param pos : multiplied by 1000 before it is passed to the player
     */
    public void seek(int pos){
        IRendererCallback rc = null;
        if(mRealPlayer == null){
            rc = null;
        }else{
            rc = mRealPlayer.get();
        }
        // Seeks are ignored while the current resource does not allow byte seeking.
        if(!mCanByteSeek){
            return;
        }
        // Scales the position by 1000 before passing it on; for example, 90 becomes 90000.
        if(rc != null) rc.seek(pos * 1000);
    }

    /**
     *
     * @param mode : one of the UPNP_PLAYMODE_* values
     */
    public void setPlayMode(int mode){
        IRendererCallback rc = null;
        if(mRealPlayer == null){
            rc = null;
        }else{
            rc = mRealPlayer.get();
        }

        if(rc != null) rc.setPlayMode(mode);
        // Cached even when no player is alive; play() passes it as the "playmode" extra at the
        // next launch.
        mPlayMode = mode;
    }

    /**
     *
     * @return : one of the UPNP_PLAYMODE_* values
     */
    public int getPlayMode(){
        IRendererCallback rc = null;
        if(mRealPlayer == null){
            rc = null;
        }else{
            rc = mRealPlayer.get();
        }

        // Refreshes the cache from the live player, so the cached value is returned once the
        // player is gone.
        if(rc != null) mPlayMode = rc.getPlayMode();
        return mPlayMode;
    }

    /**
     *
     * @return : UPNP_PLAYBACK_STATUS_TRANSITION, UPNP_PLAYBACK_STATUS_PLAY,
     *           UPNP_PLAYBACK_STATUS_PAUSE, UPNP_PLAYBACK_STATUS_STOP,
     *           UPNP_PLAYBACK_STATUS_ERROR.
     */
    public int getPlaybackStatus(){
        IRendererCallback rc = null;
        if(mRealPlayer == null){
            rc = null;
        }else{
            rc = mRealPlayer.get();
        }

        // Defaults to STOP; an exception from the player's getStatus also leaves STOP.
        int mediaStatus = UPNP_PLAYBACK_STATUS_STOP;
        if(rc != null){
            try{
                mediaStatus = rc.getStatus();
            }catch(Exception e){

            }
        }else{
            // With no player, any call within 3000 ms of the last launch reports TRANSITION. For
            // example, 1200 ms after launch this returns 3. Before any launch mTimeElapse is 0, so
            // STOP is returned.
            if(System.currentTimeMillis() - mTimeElapse < PLAYER_LAUNCH_DELAY){
                return UPNP_PLAYBACK_STATUS_TRANSITION;
            }
        }

        return mediaStatus;
    }

    public int getPlayCapacity(){
        return 0;
    }

    /**
     *
     * @return the last duration reported by the player
     */
    public int getMediaDuration(){
        IRendererCallback rc = null;
        if(mRealPlayer == null){
            rc = null;
        }else{
            rc = mRealPlayer.get();
        }
        // The last reported duration is kept and returned after the player goes away; it starts at
        // 0.
        if(rc != null) mLastTrackDuration = rc.getMediaDuration();
        return mLastTrackDuration;
    }

    public int getCurPosition(){
        IRendererCallback rc = null;
        if(mRealPlayer == null){
            rc = null;
        }else{
            rc = mRealPlayer.get();
        }

        // Reports position 0 when no player is alive.
        return (rc != null) ? rc.getPosition() : 0;
    }

    public void finish(){
        IRendererCallback rc = null;
        if(mRealPlayer == null){
            rc = null;
        }else{
            rc = mRealPlayer.get();
        }

        if(rc != null) rc.finish();
    }

    /**
     * Bound to the main looper, so the delayed finish runs on the main thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if(msg.what == MSG_FINISH_PLAYER){
                IRendererCallback rc = null;
                if(mRealPlayer == null){
                    rc = null;
                }else{
                    rc = mRealPlayer.get();
                }

                // The player may have been collected during the delay, so it is looked up again
                // here.
                if(rc != null) rc.finish();
            }
        }

    };
}
