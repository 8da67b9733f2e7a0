/*
 * Adapts DLNA renderer commands to a VideoView. Commands that change playback are posted to the UI
 * thread of the Activity that owns the view, and status, position and duration are read directly
 * on the calling thread. mUri remembers the open source. A play with the same URL only resumes,
 * while a new URL reopens the view. stop releases the source and clears mUri, so the next play
 * always reopens.
 */
package com.meltelin.mediacenter.videoplayer;

import android.app.Activity;
import android.net.Uri;
import android.view.View;

import com.meltelin.libdlna.impl.MediaManager;
import com.meltelin.mediacenter.dlna.IRendererCallback;
import com.meltelin.mediacenter.dlna.ResMetadata;

import java.util.HashMap;
import java.util.Map;

public class DlnaRenderer implements IRendererCallback {
	@SuppressWarnings("unused")
	private static final String TAG = "DlnaRenderer";
	
	/**
	 * Its context must be an Activity, since every command casts it to one.
	 */
	private final VideoView mVideoView;
	private Uri mUri;
	
	public DlnaRenderer(VideoView videoView, Uri uri) {
		mVideoView = videoView;
		mUri = uri;
	}

	@Override
	public void play(final String url, final ResMetadata metadata) {
		Activity app = (Activity) mVideoView.getContext();
        app.runOnUiThread(new Runnable() {
			public void run(){
				if (url != null) {
	            	Uri uri = Uri.parse(url);
	            	if (uri.equals(mUri)) {
						mVideoView.play();
					}else {
						mUri = uri;
						mVideoView.setVisibility(View.GONE);
						mVideoView.setVisibility(View.VISIBLE);
						// When metadata says the source cannot byte-seek, the source is opened
						// with an empty header map. Otherwise, including when metadata is null,
						// the overload without headers is used.
						if (metadata != null && !metadata.canByteSeek()) {
							Map<String, String> headers = new HashMap<String, String>();
							mVideoView.openSource(mUri, headers);
						}else {
							mVideoView.openSource(mUri);
						}
						mVideoView.play();
					}
				}
			}
		});
		
	}

	@Override
	public void stop() {
		Activity app = (Activity)mVideoView.getContext();
        app.runOnUiThread(new Runnable() {
            public void run() {
            	mVideoView.releaseSource();
				mUri = null;
            }
        });
	}
	
	@Override
	public void seek(final int position) {
		Activity app = (Activity)mVideoView.getContext();
        app.runOnUiThread(new Runnable() {
            public void run() {
            	mVideoView.seekTo(position);
            }
        });
	}
	
	@Override
	public int getMediaDuration() {
		return mVideoView.getDuration();
	}
	
	@Override
	public int getPosition() {
		return mVideoView.getCurrentPosition();
	}
	
	@Override
	public void pause() {
		Activity app = (Activity)mVideoView.getContext();
        app.runOnUiThread(new Runnable() {
            public void run() {
            	mVideoView.pause();
            }
        });
	}
	
	@Override
	public void finish() {
		// Unlike the other commands, this runs on the calling thread rather than being posted to
		// the UI thread.
		Activity app = (Activity)mVideoView.getContext();
		app.finish();
	}

	/**
	 * A view in playback state at 800 ms reports TRANSITION, while one paused at 5000 ms reports
	 * PAUSE. Outside playback state, a view waiting to be prepared reports TRANSITION, an errored
	 * view reports ERROR and anything else reports STOP.
	 */
	@Override
	public int getStatus() {
		int res = MediaManager.UPNP_PLAYBACK_STATUS_TRANSITION;
		if (mVideoView.inPlaybackState()) {
			// While buffering or within the first 1000 ms, the status is reported as preparing
			// (TRANSITION) rather than playing or paused.
			if (mVideoView.isBuffering() || getPosition() <= 1000) {
				res = MediaManager.UPNP_PLAYBACK_STATUS_TRANSITION;
			}else {
				res = mVideoView.isPlaying() ? MediaManager.UPNP_PLAYBACK_STATUS_PLAY : MediaManager.UPNP_PLAYBACK_STATUS_PAUSE;
			}
        }else {
        	if (mVideoView.inWaitingPreparedState()) {
				res = MediaManager.UPNP_PLAYBACK_STATUS_TRANSITION;
			}else if (mVideoView.inErrorState()) {
				res = MediaManager.UPNP_PLAYBACK_STATUS_ERROR;
			}else {
				res = MediaManager.UPNP_PLAYBACK_STATUS_STOP;
			}
        }
		return res;
	}
	
	// maps renderer play modes to the video view's play modes
	@Override
	public void setPlayMode(int playmode) {
		// Any other value becomes PLAY_ONCE. getPlayMode reverses this.
		if (playmode == MediaManager.UPNP_PLAYMODE_REPEAT_ONE) {
			mVideoView.setPlayMode(VideoView.PLAYMODE_REPEAT_ONE); 
		}else if (playmode == MediaManager.UPNP_PLAYMODE_REPEAT_ALL) {
			mVideoView.setPlayMode(VideoView.PLAYMODE_REPEAT_ALL);
		}else if (playmode == MediaManager.UPNP_PLAYMODE_RANDOM) {
			mVideoView.setPlayMode(VideoView.PLAYMODE_RANDOM);
		}else {
			mVideoView.setPlayMode(VideoView.PLAYMODE_PLAY_ONCE); 
		}
	}
	
	@Override
	public int getPlayMode() {
		int ret;
		int mode = mVideoView.getPlayMode();
		switch (mode) {
		case VideoView.PLAYMODE_REPEAT_ALL:
			ret = MediaManager.UPNP_PLAYMODE_REPEAT_ALL;
			break;
			
		case VideoView.PLAYMODE_REPEAT_ONE:
			ret = MediaManager.UPNP_PLAYMODE_REPEAT_ONE;
			break;
			
		case VideoView.PLAYMODE_RANDOM:
			ret = MediaManager.UPNP_PLAYMODE_RANDOM;
			break;

		default:
			ret = MediaManager.UPNP_PLAYMODE_NORMAL;
			break;
		}
		return ret;
	}
}
