/*
 * Shows the video's name in a full-width bar pinned to the top of the player and hides it again
 * after a delay. Each show or touch stores a fresh token in mTimeOutObj and posts a delayed
 * MSG_HIDE_TIME_OUT that carries it. A message is passed to the external handler, with this item,
 * only while its token is still the current one, so later activity pushes the deadline back.
 * onHide clears the token and drops any pending messages.
 */
package com.meltelin.mediacenter.videoplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.meltelin.wifidisplayreceiver.R;

class TitleBarPanelItem implements VideoControlPanel.PanelItem {
    private static final String TAG = "TitleBarPanelItem";
    
    private final VideoView mVideoView;
    private final Context mContext;
    private final Handler mExternalHandler;
    
    private View mView;
    private FrameLayout.LayoutParams mLayoutParams;
    /**
     * Delay in milliseconds before the bar asks to be hidden. With 3000, a show at 0 ms and a
     * touch at 2000 ms move the hide to 5000 ms, and the message due at 3000 ms is ignored because
     * its token is stale.
     */
    private int mHideTimeOut = 3000;
    private TextView mTitleTv;
    private Object mTimeOutObj;
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch(msg.what) {
            case MSG_HIDE_TIME_OUT:
                // A null token means the bar was hidden after the message was posted, so nothing
                // is forwarded.
                if(mTimeOutObj!=null && mTimeOutObj==msg.obj) {
                    mExternalHandler.sendMessage(mExternalHandler.obtainMessage(MSG_HIDE_TIME_OUT, TitleBarPanelItem.this));
                }
                break;
            }
        }
    };
    
    TitleBarPanelItem(Context ctx, VideoView videoView, Handler externalHandler) {
        mContext = ctx;
        mVideoView = videoView;
        mExternalHandler = externalHandler;
    }
    
    @Override
    public View getView() {
        // The view is built once and reused, so the panel's removeView gets the same view it
        // added. mTitleTv is set only here, so getView must run before onShow.
        if(mView==null) {
            mView = View.inflate(mContext, R.layout.vplayer_titlebar, null);
            mTitleTv = (TextView)mView.findViewById(R.id.title);
            mView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    mTimeOutObj = new Object();
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_HIDE_TIME_OUT, mTimeOutObj), mHideTimeOut);
                    // Consuming the touch keeps it from reaching the activity's onTouchEvent,
                    // where a tap would toggle the whole panel.
                    return true;
                }
            });
        }
        return mView;
    }

    @Override
    public FrameLayout.LayoutParams getLayoutParams() {
        if(mLayoutParams==null) {
            mLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP);
        }
        return mLayoutParams;
    }

    @Override
    public void onShow() {
        mTitleTv.setText(mVideoView.getVideoName());
        mTimeOutObj = new Object();
        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_HIDE_TIME_OUT, mTimeOutObj), mHideTimeOut);
    }

    @Override
    public void onHide() {
        mTimeOutObj = null;
        mHandler.removeMessages(MSG_HIDE_TIME_OUT);
    }

	@Override
	public void setHideTimeOut(int timeout) {
		mHideTimeOut = timeout;		
	}

}
