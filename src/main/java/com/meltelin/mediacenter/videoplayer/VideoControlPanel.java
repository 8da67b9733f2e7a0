/*
 * Owns a fixed set of overlay items for the player and attaches or detaches their views on the
 * VideoView's parent FrameLayout. mItems is indexed by the ITEM_ID constants, and mShowingList
 * records which items are attached, so showing an attached item or hiding a detached one does
 * nothing. Before an item is shown, hideViewsIfNeeded removes the items that must not appear with
 * it. Items hide themselves after a delay by posting MSG_HIDE_TIME_OUT, carrying themselves, to
 * mHandler, which detaches them.
 */
package com.meltelin.mediacenter.videoplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ProgressBar;

import java.util.ArrayList;

public class VideoControlPanel {

    /**
     * Each ID is the index of its item in mItems, so the array order in the constructor must match
     * these values.
     */
    public static final int ITEM_ID_LOADING = 0;
    public static final int ITEM_ID_TITLE_BAR = 1;
    public static final int ITEM_ID_SEEKBAR = 2;
    public static final int ITEM_ID_PLAY_PAUSE = 3;
    public static final int ITEM_ID_VOLUME = 4;
    public static final int ITEM_ID_BRIGHTNESS = 5;
    public static final int ITEM_ID_FAST_SEEK = 6;
    public static final int ITEM_ID_PREV_NEXT = 7;
    public static final int ITEM_ID_SETTING = 8;
    
    /**
     * Equals the length of mItems; showItem, hideItem, isShowing and toggleItem ignore any index
     * at or above it.
     */
    public static final int ITEM_COUNT = 9;
    
    private static final String TAG = "VideoControlPanel";
    private final VideoView mVideoView;
    private final FrameLayout mRoot;
    private final Context mContext;
    
    private final PanelItem[] mItems;
    /**
     * Items currently added to mRoot, in the order they were shown.
     */
    private final ArrayList<PanelItem> mShowingList = new ArrayList<PanelItem>();
    

    public VideoControlPanel(Context ctx, VideoView videoView) {
    	this.mContext = ctx;
    	this.mVideoView = videoView;
        // The view must already be inside a FrameLayout when the panel is built; the activity sets
        // it as content first.
        mRoot = (FrameLayout)mVideoView.getParent();
        // mHandler is passed to items here even though it is declared below: instance field
        // initializers run before the constructor body, so it is already set.
        mItems = new PanelItem[] {
                new PanelItem() {
                    private View mView;
                    private LayoutParams mLayoutParams;
                    @Override
                    public View getView() {
                        if(mView == null) {  
                            // The loading item is a large spinner centred over the video with no
                            // hide timeout of its own; it goes away only through hideItem or
                            // hideAllItems.
                            mView = new ProgressBar(mContext, null,
                                    android.R.attr.progressBarStyleLarge);
                        }
                        return mView;
                    }

                    @Override
                    public LayoutParams getLayoutParams() {
                        if(mLayoutParams == null) {
                            mLayoutParams = new LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, 
                                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
                        }
                        return mLayoutParams;
                    }

                    @Override
                    public void onShow() {
                        
                    }

                    @Override
                    public void onHide() {
                        
                    }

					public void setHideTimeOut(int timeout) { }
                }, // LOADING
                new TitleBarPanelItem(mContext, mVideoView, mHandler),
                new SeekBarPanelItem(mContext, mVideoView, mHandler) {
					@Override
					public void onRightButtonClick(View v) {
						toggleItem(ITEM_ID_SETTING);
					}
                	
                }, // SEEKBAR
                new PlayPausePanelItem(mContext, mVideoView, mHandler), 
                new PanelItem() {// VOLUME
                    private View mView;
                    private LayoutParams mLayoutParams;
                    @Override
                    public View getView() {
                        if(mView == null) {

                        }
                        return mView;
                    }

                    @Override
                    public LayoutParams getLayoutParams() {
                        return null;
                    }

                    @Override
                    public void onShow() {
                        
                    }

                    @Override
                    public void onHide() {
                        
                    }

					public void setHideTimeOut(int timeout) { }
                }, 
                new PanelItem() {// BRIGHTNESS
                    private View mView;
                    private LayoutParams mLayoutParams;
                    @Override
                    public View getView() {
                        if(mView == null) {

                        }
                        return mView;
                    }

                    @Override
                    public LayoutParams getLayoutParams() {
                        return null;
                    }

                    @Override
                    public void onShow() {
                        
                    }

                    @Override
                    public void onHide() {
                        
                    }

					public void setHideTimeOut(int timeout) { }
                }, 
                new PanelItem() {// FAST_SEEK
                    private View mView;
                    private LayoutParams mLayoutParams;
                    @Override
                    public View getView() {
                        if(mView == null) {

                        }
                        return mView;
                    }

                    @Override
                    public LayoutParams getLayoutParams() {
                        return null;
                    }

                    @Override
                    public void onShow() {
                        
                    }

                    @Override
                    public void onHide() {
                        
                    }

					public void setHideTimeOut(int timeout) { }
                }, 
                new PanelItem() {// PREV_NEXT
                    private View mView;
                    private LayoutParams mLayoutParams;
                    @Override
                    public View getView() {
                        if(mView == null) {

                        }
                        return mView;
                    }

                    @Override
                    public LayoutParams getLayoutParams() {
                        return null;
                    }

                    @Override
                    public void onShow() {
                        
                    }

                    @Override
                    public void onHide() {
                        
                    }

					public void setHideTimeOut(int timeout) { }
                }, 
                new SettingPanelItem(mContext, mVideoView, mHandler),
            };
    }
    
    
    /**
     * Forwards the delay to the item with no range check, so itemId must be a valid ITEM_ID.
     */
    public void setItemHideTimeOut(int itemId, int timeout) {
        mItems[itemId].setHideTimeOut(timeout);
    }
    
    public void showItem(int index) {
        // Skipping an item that is already shown avoids adding its view to mRoot twice.
        if(index < ITEM_COUNT && !mShowingList.contains(mItems[index])) {
            hideViewsIfNeeded(index);
            showItem(mItems[index]);
        }
    }
    
    private void showItem(PanelItem panel) {
        // getView runs before onShow, which items such as the title bar rely on. The item joins
        // mShowingList before onShow, so it already counts as shown during that call.
        mRoot.addView(panel.getView(), panel.getLayoutParams());
        mShowingList.add(panel);
        panel.onShow();
    }
    
    public void hideItem(int index) {
    	if(index < ITEM_COUNT && mShowingList.contains(mItems[index])) {
    		hideItem(mItems[index]);
    	}
    }
    
    private void hideItem(PanelItem panel) {
        // onHide runs first, so the item can cancel its pending hide timeout before its view is
        // removed.
        panel.onHide();
        mRoot.removeView(panel.getView());
        mShowingList.remove(panel);
    }
    
    public boolean isShowing(int index) {
        return index<ITEM_COUNT ? mShowingList.contains(mItems[index]) : false;
    }
    
    public boolean hasShowing() {
        return mShowingList.size()>0;
    }
    
    /**
     * Hides the item if it is shown; otherwise conflicting items are hidden first, as in showItem.
     */
    public void toggleItem(int index) {
        if(index<ITEM_COUNT) {
            if(mShowingList.contains(mItems[index])) {
                hideItem(mItems[index]);
            } else {
                hideViewsIfNeeded(index);
                showItem(mItems[index]);
            }
        }
    }
    
    /**
     * Loading hides everything; play/pause hides settings; settings hides fast seek, play/pause
     * and prev/next. For example, toggling settings from the seek bar while play/pause is shown
     * detaches play/pause, and the seek bar stays.
     */
    private void hideViewsIfNeeded(int index) {
        switch(index) {
        case ITEM_ID_LOADING:
            hideAllItems();
            break;
        case ITEM_ID_PLAY_PAUSE:
            hideItem(ITEM_ID_SETTING);
            break;
        case ITEM_ID_SETTING:
            hideItem(ITEM_ID_FAST_SEEK);
            hideItem(ITEM_ID_PLAY_PAUSE);
            hideItem(ITEM_ID_PREV_NEXT);
        default:break;
        }
    }
    
    public void hideAllItems() {
        // Checks each index against mShowingList rather than iterating the list itself, which
        // hideItem modifies.
        for(int i=0; i<ITEM_COUNT; i++) {   
            if(mShowingList.contains(mItems[i])) {
                hideItem(mItems[i]);
            }
        }
    }
    
    /**
     * Contract for an overlay: getView should return the same view each time, since hideItem
     * removes whatever getView returns, and getLayoutParams supplies the params used when it is
     * added. MSG_HIDE_TIME_OUT is the message code items send to the panel's handler, with
     * themselves as obj.
     */
    interface PanelItem{
        public static final int MSG_HIDE_TIME_OUT = 0;
        
        public View getView();
        
        public FrameLayout.LayoutParams getLayoutParams();
        
        public void onShow();
        
        public void onHide();

		public void setHideTimeOut(int timeout);
    }
    
    /**
     * Created on the thread that builds the panel and uses that thread's Looper; a timeout message
     * detaches the item carried in msg.obj.
     */
    private Handler mHandler=new Handler() {
        public void handleMessage(Message msg) {
            switch(msg.what) {
            case PanelItem.MSG_HIDE_TIME_OUT:
                hideItem((PanelItem)msg.obj);
                break;
            }
        }
    };
    
}
