package com.meltelin.mediacenter.videoplayer;

import android.app.Activity;
import android.net.Uri;
import android.view.View;

import com.meltelin.mediacenter.dlna.IRendererCallback;
import com.meltelin.mediacenter.dlna.ResMetadata;

import java.util.HashMap;
import java.util.Map;

/**
 * Passes DLNA renderer commands to a VideoView. Commands are posted to the activity's UI thread;
 * status queries read the view directly.
 */
public class DlnaRenderer implements IRendererCallback {
	@SuppressWarnings("unused")
	private static final String TAG = "DlnaRenderer";
	
	private final VideoView mVideoView;
	private Uri mUri;
	
	public DlnaRenderer(VideoView videoView, Uri uri) {
		mVideoView = videoView;
		mUri = uri;
	}

	@Override
	public void play(final String url, final ResMetadata metadata) {
		// The view's context must be an Activity, or this cast throws.
		Activity app = (Activity) mVideoView.getContext();
        app.runOnUiThread(new Runnable() {
			public void run(){
				if (url != null) {
	            	Uri uri = Uri.parse(url);
	            	// The same URL only resumes playback; a different one opens a new source.
	            	if (uri.equals(mUri)) {
						mVideoView.play();
					}else {
						mUri = uri;
						mVideoView.setVisibility(View.GONE);
						mVideoView.setVisibility(View.VISIBLE);
						// Content that cannot be byte-seeked opens with an empty header map
						// instead of the plain overload.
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
		int dur = mVideoView.getDuration();
		return dur;
	}
	
	@Override
	public int getPosition() {
		int pos = mVideoView.getCurrentPosition();
		return pos;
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
		Activity app = (Activity)mVideoView.getContext();
		app.finish();
	}

	// -1 = error, 0 = stopped, 1 = playing, 2 = paused, 3 = preparing
	@Override
	public int getStatus() {
		int res = 3;
		if (mVideoView.inPlaybackState()) {
			// While buffering or within the first 1000 ms, the status is reported as preparing (3)
			// rather than playing or paused.
			if (mVideoView.isBuffering() || getPosition() <= 1000) {
				res = 3;
			}else {
				res = mVideoView.isPlaying() ? 1 : 2;
			}
        }else {
        	if (mVideoView.inWaitingPreparedState()) {
				res = 3;
			}else if (mVideoView.inErrorState()) {
				res = -1;
			}else {
				res = 0;
			}
        }
		return res;
	}
	
	// maps renderer play modes to the video view's play modes
	@Override
	public void setPlayMode(int playmode) {
		// Renderer modes 1, 2 and 3 become view modes 3, 1 and 4, and any other value becomes 0.
		// getPlayMode reverses this.
		if (playmode == 1) {
			mVideoView.setPlayMode(3); 
		}else if (playmode == 2) {
			mVideoView.setPlayMode(1);
		}else if (playmode == 3) {
			mVideoView.setPlayMode(4);
		}else {
			mVideoView.setPlayMode(0); 
		}
	}
	
	@Override
	public int getPlayMode() {
		int ret;
		int mode = mVideoView.getPlayMode();
		switch (mode) {
		case 1:
			ret = 2;
			break;
			
		case 3:
			ret = 1;
			break;
			
		case 4:
			ret = 3;
			break;

		default:
			ret = 0;
			break;
		}
		return ret;
	}
}
