/*
 * A centered play/pause button that VideoControlPanel can show and hide. Clicking it toggles the
 * VideoView, and the view's play/pause listener keeps the icon in step. Each show or click
 * schedules a hide timeout tagged with a fresh token object, and only a message carrying the
 * current token passes MSG_HIDE_TIME_OUT, with this item as obj, on to the external handler.
 * onHide clears the token and drops pending timeouts.
 */
package com.meltelin.mediacenter.videoplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.meltelin.wifidisplayreceiver.R;

class PlayPausePanelItem implements VideoControlPanel.PanelItem {
	
	private static final String TAG = "PlayPausePanelItem";

	private final VideoView mVideoView;
	private final Context mContext;
	private final Handler mExternalHandler;
	private View mView;
	private FrameLayout.LayoutParams mLayoutParams;
	/**
	 * Token for the latest scheduled timeout; null once hidden, so no pending timeout can fire.
	 */
	private Object mTimeOutObj;
	/**
	 * Milliseconds before the item asks to be hidden; setHideTimeOut affects only timeouts
	 * scheduled afterwards.
	 */
	private int mHideTimeOut = 3000; 

	PlayPausePanelItem(Context context, VideoView videoView, Handler externalHandler) {
		mContext = context;
		mVideoView = videoView;
		mExternalHandler = externalHandler;
	}
	
	@Override
	public View getView() {
		// The button and the VideoView listener are created together on first call;
		// updatePausePlay and onShow need this to have happened, since they use mView.
		if (mView == null) {
			mView = new ImageButton(mContext);
			
			mView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {		            
					if (mVideoView.isPlaying()){
						mVideoView.pause();
					} else {
						mVideoView.play();
					}

					// A new token makes any earlier pending timeout stale, so each click restarts
					// the full countdown.
					mTimeOutObj = new Object();
		    		mHandler.sendMessageDelayed(
		    				mHandler.obtainMessage(MSG_HIDE_TIME_OUT, mTimeOutObj), mHideTimeOut);
				}
			});
			
			mVideoView.setPlayPauseListener(new VideoView.PlayPauseListener() {
				@Override
				public void updatePlayPause(boolean isPlaying) {
					updatePausePlay(isPlaying);
				}
			});
		}
		return mView;
	}

	@Override
	public FrameLayout.LayoutParams getLayoutParams() {
		if (mLayoutParams == null) {
			mLayoutParams = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT,
					Gravity.CENTER);
		}
		return mLayoutParams;
	}
	
	private void updatePausePlay(boolean isPlaying) {
		if (isPlaying){
			mView.setBackgroundResource(R.drawable.vplayer_bttn_pause);
		}else{
			mView.setBackgroundResource(R.drawable.vplayer_bttn_play);
		}
	}

	/**
	 * Created with no looper argument, so it runs on the thread that constructs this item.
	 */
	private Handler mHandler = new Handler() {
    	@Override
	    public void handleMessage(Message msg) {
    		switch (msg.what) {
    		case MSG_HIDE_TIME_OUT:
    			// only the latest scheduled timeout asks the panel to hide this item
    			if (mTimeOutObj == null || mTimeOutObj != msg.obj) {
    				break;
    			}
    			
    			// The panel's handler receives MSG_HIDE_TIME_OUT with this item as obj.
    			mExternalHandler.sendMessage(
    					mExternalHandler.obtainMessage(MSG_HIDE_TIME_OUT, PlayPausePanelItem.this));
    			
    			break;
    		}
	    }
    };
	
	@Override
	public void onShow() {
		updatePausePlay(mVideoView.isPlaying());
		mTimeOutObj= new Object();
		mHandler.sendMessageDelayed(
			mHandler.obtainMessage(MSG_HIDE_TIME_OUT, mTimeOutObj), mHideTimeOut);
	}
	
	@Override
	public void onHide() {
		mTimeOutObj = null;
		// Removing the messages also drops any pending timeout, so hiding and re-showing starts a
		// single fresh countdown.
		mHandler.removeMessages(MSG_HIDE_TIME_OUT);
	}

	@Override
	public void setHideTimeOut(int timeOut) {
		mHideTimeOut = timeOut;
	}
}
