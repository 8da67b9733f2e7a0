/*
 * Plays one media URI full screen in a VideoView whose callbacks show and hide the control panel's
 * overlays as loading, preparing, completion and errors occur. For the DLNA start action, a
 * DlnaRenderer wrapping the view is registered with the DLNA service while the activity is in the
 * foreground. For other actions, a content URI is first resolved to a file URI. onPause suspends
 * the view, onResume resumes it, and a saved position lets a recreated activity continue where it
 * stopped.
 */
package com.meltelin.mediacenter.videoplayer;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.meltelin.libdlna.impl.MediaManager;
import com.meltelin.mediacenter.dlna.Common;
import com.meltelin.mediacenter.dlna.DlnaService;
import com.meltelin.mediacenter.dlna.IRendererCallback;
import com.meltelin.mediacenter.dlna.ResMetadata;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class VPlayerActivity extends Activity {
	
	private static final String TAG="VPlayerActivity";
	
	public static final String PLAY_MODE = "playmode";
	
	private VideoView mVideoView;
	private VideoControlPanel mControlPanel;
	private String mAction;
	private DlnaService mDlnaService;
	private IRendererCallback mRenderCallback;	
	private boolean mHasSuspend = false;
	private static final String KEY_SAVED_POSITION = "saved-position";
	/**
	 * Static so finishRenderer can close the player from outside. It holds only the last created
	 * instance and is cleared when that instance is destroyed.
	 */
	private static Activity mInstance;
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	mInstance = this;
    	// Every callback checks mControlPanel because the panel is created only after the view and
    	// is cleared in onDestroy.
    	mVideoView = new VideoView(this) {
			@Override
			public void onLoading() {
				if(mControlPanel != null) {
					mControlPanel.showItem(VideoControlPanel.ITEM_ID_LOADING);
				}
			}

			@Override
			public void onLoadingFinished() {
                if(mControlPanel != null) {
                	mControlPanel.hideItem(VideoControlPanel.ITEM_ID_LOADING);
				}
			}

			@Override
			public void onPrepared() {
				// Once the source is prepared, the play/pause and seek bar items appear;
				// onCompletion later removes every item.
				if(mControlPanel != null) {
					mControlPanel.showItem(VideoControlPanel.ITEM_ID_PLAY_PAUSE);
					mControlPanel.showItem(VideoControlPanel.ITEM_ID_SEEKBAR);
				}
			}

			@Override
			public void onCompletion() {
				if(mControlPanel != null) {
					mControlPanel.hideAllItems();
				}
			}

			@Override
			public void onFinished() {
				finish();
			}

			@Override
			public void onError() {
	            if(mControlPanel != null) {
	                mControlPanel.hideItem(VideoControlPanel.ITEM_ID_LOADING);
	            }				
			}
    	};
    	// The view must be in the content layout before the panel is built, because the panel adds
    	// its items to the view's parent FrameLayout.
    	setContentView(mVideoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 
    			FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        mControlPanel = new VideoControlPanel(this, mVideoView);
        
        Intent intent = getIntent();
        mAction = intent.getAction();
        
        Uri uri = intent.getData();
        Map<String,String> httpHeaders = new HashMap<String, String>();
        // The intent must carry an action, and for the DLNA action also a MIME type, since both
        // are dereferenced without a null check.
        if(mAction.equals(Common.ACTION_START_DLNA_PLAYER)) {
        	mDlnaService = DlnaService.getInstance(getApplicationContext());
			mRenderCallback = new DlnaRenderer(mVideoView, uri);
			mDlnaService.setRendererCallback(mRenderCallback);
			if(intent.getType().startsWith("audio/")) {
				mControlPanel.setItemHideTimeOut(VideoControlPanel.ITEM_ID_SEEKBAR, 0);
			}
			ResMetadata metadata = intent.getParcelableExtra(MediaManager.METADATA);	  			
			if(metadata != null && !metadata.canByteSeek()) {
			}			
		} else if("content".equals(uri.getScheme())) {
        	uri = toFileUri(uri);
        }

		mVideoView.openSource(uri, httpHeaders);

		// The play list type extra may be absent, in which case null is passed on.
		String playListType = intent.getStringExtra("android.intent.extra.playListType");
		mVideoView.createPlayList(playListType);
		// Maps the renderer's play mode in the intent to the view's play mode.
		int playMode = intent.getIntExtra(PLAY_MODE, MediaManager.UPNP_PLAYMODE_NORMAL);
		if(playMode==MediaManager.UPNP_PLAYMODE_REPEAT_ONE) {
			mVideoView.setPlayMode(VideoView.PLAYMODE_REPEAT_ONE);
		} else if(playMode==MediaManager.UPNP_PLAYMODE_REPEAT_ALL) {
			mVideoView.setPlayMode(VideoView.PLAYMODE_REPEAT_ALL);
		} else if(playMode==MediaManager.UPNP_PLAYMODE_RANDOM) {
			mVideoView.setPlayMode(VideoView.PLAYMODE_RANDOM);
		} else {
			mVideoView.setPlayMode(VideoView.PLAYMODE_PLAY_ONCE);
		}
		// When recreated with a saved position, it is seeked to and the view is left suspended.
		// mHasSuspend then makes onResume call resume instead of starting fresh. Without one, the
		// source plays from the start.
		if(savedInstanceState != null) {
			int saved_pos = savedInstanceState.getInt(KEY_SAVED_POSITION, 0);
			if(saved_pos > 0) {
				mVideoView.seekTo(saved_pos);
				mVideoView.suspend();
				mHasSuspend = true;
			} else {
				mVideoView.play();
			}
		} else {
			mVideoView.play();
		}


    }
    
    /**
     * The DLNA wiring is rebuilt for every new intent, so the renderer callback always holds the
     * URI that is opened.
     */
    protected void onNewIntent(Intent intent) {
        String action = intent.getAction();
        Uri uri = intent.getData();
        Map<String,String> httpHeaders = new HashMap<String, String>();
        // Stored so that onPause and onResume detach or register the renderer callback according
        // to the action now playing.
        mAction = action;
        if(mAction.equals(Common.ACTION_START_DLNA_PLAYER)) {
            mDlnaService = DlnaService.getInstance(getApplicationContext());
            mRenderCallback = new DlnaRenderer(mVideoView, uri);
            mDlnaService.setRendererCallback(mRenderCallback);
            if(intent.getType().startsWith("audio/")) {
                mControlPanel.setItemHideTimeOut(VideoControlPanel.ITEM_ID_SEEKBAR, 0);
            }
            ResMetadata metadata = intent.getParcelableExtra(MediaManager.METADATA);                  
            if(metadata != null && !metadata.canByteSeek()) {
            }
        } else {
            // The previous action may not have been a DLNA one
            if(mDlnaService != null) {
                // Unregisters the renderer left over from an earlier DLNA intent before a non-DLNA
                // source is opened.
                mDlnaService.setRendererCallback(null);
            }
            mRenderCallback = null;
            mDlnaService = null;
            if("content".equals(uri.getScheme())) {
                uri = toFileUri(uri);
            }
        }
        mVideoView.openSource(uri, httpHeaders);
        String playListType = intent.getStringExtra("android.intent.extra.playListType");
        mVideoView.createPlayList(playListType);
        // A new intent always plays from the start; no saved position applies here.
        mVideoView.play();
        super.onNewIntent(intent);
    }
    
    private Uri toFileUri(Uri contentUri) {
    	String filePath = null;
    	Cursor c =null;
    	String VIDEO_PROJECTION[] = { "_data" };
    	try {
    		c = getContentResolver().query(contentUri, VIDEO_PROJECTION, null, null, null);
        } catch (RuntimeException e) {
			e.printStackTrace();
		}
    	if(c != null) {
			try{
				while(c.moveToNext()) {
					filePath = c.getString(0);
				}
			}
			finally {
				// Closed in finally so that a failing read still releases the cursor.
				c.close();
			}
		}
		Uri fileUri=null;
		if(filePath != null) {
			fileUri = Uri.fromFile(new File(filePath));
		} else {
			fileUri = contentUri;
			Log.e(TAG, "Content Uri convert to File Uri failed.");
		}
		return fileUri;
    }

	/**
	 * Only a finger lift acts. While the loading item is shown, taps are ignored. Otherwise a tap
	 * hides every shown item if any is shown, or shows the play/pause, seek bar and title bar
	 * items. The event still goes to the superclass for the return value.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		Log.d(TAG, "@@@@@@@@@@@@onTouchEvent()..action = "+action);
		switch (action) {
		
		case MotionEvent.ACTION_UP:
			if(!mControlPanel.isShowing(VideoControlPanel.ITEM_ID_LOADING)) {
			    if (mControlPanel.hasShowing()) {
		            mControlPanel.hideAllItems();
		        } else {
		            mControlPanel.showItem(VideoControlPanel.ITEM_ID_PLAY_PAUSE);
		            mControlPanel.showItem(VideoControlPanel.ITEM_ID_SEEKBAR);
		            mControlPanel.showItem(VideoControlPanel.ITEM_ID_TITLE_BAR);
		        }
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(event);
	}
	
	@Override
	protected void onDestroy() {
		// The source is released before the references are dropped; the view callbacks created in
		// onCreate check for the null panel afterwards.
		mVideoView.releaseSource();
		mRenderCallback = null;
		mDlnaService = null;
		mControlPanel = null;
		mVideoView = null;
		// Cleared so finishRenderer cannot finish an already destroyed activity; a newer instance
		// stays.
		if(mInstance == this) {
			mInstance = null;
		}
		super.onDestroy();
	}

	
	@Override
	protected void onPause() {
        // Relies on mAction as set by the last intent; the renderer callback stays detached while
        // paused and is restored in onResume.
        if(mAction.equals(Common.ACTION_START_DLNA_PLAYER)) {
        	mDlnaService.setRendererCallback(null);
        }
		mVideoView.suspend();
		// Marks the suspension so that onResume resumes the view and onSaveInstanceState reads the
		// suspend position.
		mHasSuspend = true;
		super.onPause();
	}

	@Override
	protected void onResume() {
		
		// Resumes only after a suspend, either from onPause or from a restored position in
		// onCreate; on a fresh start, play() was already called in onCreate.
		if(mHasSuspend) {
			mVideoView.resume();
			mHasSuspend = false;
		}
        if(mAction.equals(Common.ACTION_START_DLNA_PLAYER)) {            	
        	mDlnaService.setRendererCallback(mRenderCallback);	
        }
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
        // Read back in onCreate. A position of 0 means no seek is done there. Once suspended in
        // onPause, the view no longer has a player, so the position suspend() took is saved.
        outState.putInt(KEY_SAVED_POSITION, mHasSuspend ? mVideoView.getSuspendPosition() : mVideoView.getCurrentPosition());
		super.onSaveInstanceState(outState);
	}
   
	/**
	 * Does nothing when no instance is live, because mInstance is cleared in onDestroy.
	 */
	public static void finishRenderer() {
		if(mInstance != null) {
			mInstance.finish();
		}
	}
}
