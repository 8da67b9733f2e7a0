/*
 * Shows a bottom-docked seek bar panel for the video view, with current and total time labels, a
 * zoom-cycling left button and a right button. While the panel is shown, a self-reposting
 * MSG_UPDATE_SEEK_TIME message refreshes the bar and labels every SEEK_STEP_TIME milliseconds, and
 * user drags seek the video directly. Auto-hide uses a token: each restart of the timer stores a
 * fresh mTimeOutObj and posts it with MSG_HIDE_TIME_OUT, so only the newest post is forwarded to
 * the external handler. onShow starts both the refresh loop and the timer, and onHide cancels
 * both.
 */
package com.meltelin.mediacenter.videoplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.meltelin.mediacenter.utils.Utils;
import com.meltelin.wifidisplayreceiver.R;

class SeekBarPanelItem implements VideoControlPanel.PanelItem,
		SeekBar.OnSeekBarChangeListener {
	private static final String TAG = "SeekBarPanelItem";

	private final Context mContext;
	private final VideoView mVideoView;

	private View mView;
	private SeekBar mSeekBar;
	private TextView mCurTimeTv;
	private TextView mTotalTimeTv;
	private ImageButton mLeftBttn, mRightBttn;

	private static final int MSG_UPDATE_SEEK_TIME = 10;
	/**
	 * Refresh period of the seek bar and time labels, in milliseconds.
	 */
	private static final int SEEK_STEP_TIME = 500;
	/**
	 * Bar resolution: progress runs 0..1000, so each step is one thousandth of the duration.
	 */
	private static final int SEEKBAR_MAX = 1000;
	/**
	 * True while the user holds the thumb; updateSeekTime skips refreshes then, so polling does
	 * not fight the drag.
	 */
	private boolean mDragging;

	private FrameLayout.LayoutParams mLayoutParams;

	/**
	 * Milliseconds before auto-hide; onShow posts no timeout when this is zero or less.
	 */
	private int mHideTimeOut = 4000;

	private final Handler mExternalHandler;
	/**
	 * Token for the current hide timer; a pending timeout is forwarded only if it carries this
	 * exact object, and null blocks all of them.
	 */
	private Object mTimeOutObj;

	SeekBarPanelItem(Context context, VideoView videoView, Handler handler) {
		mContext = context;
		mVideoView = videoView;
		mExternalHandler = handler;
	}

	@Override
	public View getView() {
		if (mView == null) {
			// Inflated once; later calls return the same view, so listeners are attached only
			// here.
			mView = View.inflate(mContext, R.layout.vplayer_seekbar, null);
			mSeekBar = (SeekBar) mView.findViewById(R.id.seekbar);
			mCurTimeTv = (TextView) mView.findViewById(R.id.cur_time);
			mTotalTimeTv = (TextView) mView.findViewById(R.id.total_time);
			mLeftBttn = (ImageButton) mView.findViewById(R.id.left_bttn);
			mRightBttn = (ImageButton) mView.findViewById(R.id.right_bttn);

			// Returning true consumes every touch on the panel, so touches do not pass through to
			// views beneath it.
			mView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent ev) {
					return true;
				}
			});

			mSeekBar.setOnSeekBarChangeListener(this);
			mSeekBar.setMax(SEEKBAR_MAX);

			mLeftBttn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onLeftButtonClick(v);
					// A fresh token voids any earlier pending timeout, so each click restarts the
					// hide countdown.
					mTimeOutObj = new Object();
					mHandler.sendMessageDelayed(
							mHandler.obtainMessage(MSG_HIDE_TIME_OUT, mTimeOutObj),
							mHideTimeOut);
				}
			});
			mRightBttn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onRightButtonClick(v);
					mTimeOutObj = new Object();
					mHandler.sendMessageDelayed(
							mHandler.obtainMessage(MSG_HIDE_TIME_OUT, mTimeOutObj),
							mHideTimeOut);
				}
			});
		}

		return mView;
	}

	@Override
	public FrameLayout.LayoutParams getLayoutParams() {
		if (mLayoutParams == null) {
			mLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
		}

		return mLayoutParams;
	}

	@Override
	public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
		// Only user drags seek; setProgress from updateSeekTime reports fromuser false and must
		// not seek again. Duration is a long, so 120000 ms times progress 250 gives 30000000
		// without int overflow, then /1000 gives 30000 ms.
		if (fromuser) {
			long newposition = 0;
			long duration = mVideoView.getDuration();
			newposition = (duration * progress) / SEEKBAR_MAX;
			mVideoView.seekTo((int) newposition);

			if (mCurTimeTv != null) {
				mCurTimeTv.setText(Utils.stringForTime((int) newposition));
			}
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar bar) {
		mDragging = true;
		// A new token cancels the pending hide, so the panel stays up while dragging;
		// onStopTrackingTouch reposts with this same token.
		mTimeOutObj = new Object();
	}

	@Override
	public void onStopTrackingTouch(SeekBar bar) {
		mDragging = false;
		mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_HIDE_TIME_OUT, mTimeOutObj),
				mHideTimeOut);
	}

	/**
	 * Created when the item is constructed, so it runs on the looper of the constructing thread.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_HIDE_TIME_OUT:
				// Only the latest token counts; stale timeouts are dropped. Forwards MSG_HIDE_TIME_OUT with
				// this item as obj.
				if (mTimeOutObj != null && mTimeOutObj == msg.obj) {
					mExternalHandler.sendMessage(mExternalHandler
							.obtainMessage(MSG_HIDE_TIME_OUT, SeekBarPanelItem.this));
				}
				break;
			case MSG_UPDATE_SEEK_TIME:
				updateSeekTime();
				// Reposts itself, giving a refresh loop that runs until onHide removes the pending
				// message.
				mHandler.sendMessageDelayed(obtainMessage(MSG_UPDATE_SEEK_TIME),
						SEEK_STEP_TIME);
				break;
			default:
				break;
			}
		}
	};

	private void updateSeekTime() {
		if (!mDragging) {
			long position = mVideoView.getCurrentPosition();
			long duration = mVideoView.getDuration();
			if (null != mSeekBar) {
				// Progress is skipped while the duration is zero or less, which avoids dividing by
				// zero; position 30000 of 120000 gives 1000*30000/120000 = 250.
				if (duration > 0) {
					int pos = (int) (SEEKBAR_MAX * position / duration);
					mSeekBar.setProgress(pos);
				}
				int percent = mVideoView.getBufferPercentage();
				// Buffer percentage 0..100 is scaled by 10 onto the 0..1000 bar.
				mSeekBar.setSecondaryProgress(percent * 10);
			}
			if (mTotalTimeTv != null) {
				mTotalTimeTv.setText(Utils.stringForTime((int) duration));
			}
			if (mCurTimeTv != null) {
				mCurTimeTv.setText(Utils.stringForTime((int) position));
			}
		}

	}

	@Override
	public void onShow() {
		updateLeftBttnDrawable(mVideoView.getZoomMode());
		// Starts the refresh loop immediately rather than after one step.
		mHandler.sendEmptyMessage(MSG_UPDATE_SEEK_TIME);

		mTimeOutObj = new Object();
		if (mHideTimeOut > 0) {
			mHandler.sendMessageDelayed(
					mHandler.obtainMessage(MSG_HIDE_TIME_OUT, mTimeOutObj), mHideTimeOut);
		}
	}

	@Override
	public void onHide() {
		mHandler.removeMessages(MSG_UPDATE_SEEK_TIME);

		mTimeOutObj = null;
		// Clearing the token and removing the queued messages both keep a hide from being
		// forwarded after the panel is gone.
		mHandler.removeMessages(MSG_HIDE_TIME_OUT);
	}

	private void updateLeftBttnDrawable(int zoom) {
		int drawable;

		if (zoom == VideoView.ZOOM_FULL_SCREEN_SIZE) {
			drawable = R.drawable.vplayer_bttn_zoom_fullscreen;
		} else if (zoom == VideoView.ZOOM_ORIGIN_VIDEO_SIZE) {
			drawable = R.drawable.vplayer_bttn_zoom_origin;
		} else {
			drawable = R.drawable.vplayer_bttn_zoom_fullvideo;
		}

		mLeftBttn.setBackgroundResource(drawable);
	}

	public void onLeftButtonClick(View v) {
		// Cycles through three zoom modes and wraps: mode 2 becomes 0.
		int zoom = (mVideoView.getZoomMode() + 1) % 3;
		mVideoView.setZoomMode(zoom);
		updateLeftBttnDrawable(zoom);
	}

	public void onRightButtonClick(View v) {
	}

	@Override
	public void setHideTimeOut(int timeOut) {
		mHideTimeOut = timeOut;
	}

}
