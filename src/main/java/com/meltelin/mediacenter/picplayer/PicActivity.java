/*
 * Shows one picture at a time, either from the intent's data URI or from URLs pushed through the
 * DLNA renderer callback. The callback is registered with DlnaService in onCreate, onResume and
 * onNewIntent, and cleared in onPause. Each load runs on a static background HandlerThread. It
 * fetches or resolves the file, decodes it subsampled to fit the screen, and hands the bitmap to
 * onBitmapLoadFinish. That method swaps it into the ImageView on the UI thread and recycles the
 * previous bitmap.
 */
package com.meltelin.mediacenter.picplayer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.meltelin.libdlna.impl.MediaManager;
import com.meltelin.mediacenter.dlna.Common;
import com.meltelin.mediacenter.dlna.DlnaService;
import com.meltelin.mediacenter.dlna.IRendererCallback;
import com.meltelin.mediacenter.dlna.ResMetadata;
import com.meltelin.wifidisplayreceiver.R;

public class PicActivity extends Activity implements onBitmapLoadListener {
	
	@SuppressWarnings("unused")
	private static final String TAG = "PicActivity";
		
	/**
	 * Bitmap currently shown, kept so it can be recycled when replaced or when the activity is
	 * destroyed.
	 */
	private Bitmap mBitmap;
	private Animation mFadeIn;
	private ImageView mImageView;
	
	/**
	 * Static, so the loader thread and its handler are shared by every instance; getHandler
	 * creates them lazily and onDestroy tears them down.
	 */
	private static HandlerThread sLoading = null;
	private static Handler sHandler = null;
	private int screenWidth, screenHeight;
	private float scale = 1;
	
	/**
	 * Starts as PLAY and is changed only by the renderer callback; nothing here reads it except
	 * getStatus.
	 */
	private int mStatus = MediaManager.UPNP_PLAYBACK_STATUS_PLAY;
	
	/**
	 * Renderer commands for pictures: only play does real work, stop and pause just record a
	 * status, and position, duration and play mode always report 0.
	 */
	private IRendererCallback mCallback = new IRendererCallback() {
		
		@Override
		public void stop() {
			mStatus = MediaManager.UPNP_PLAYBACK_STATUS_STOP;
		}
		
		@Override
		public void seek(int msec) {
		}
		
		@Override
		public void play(String url, ResMetadata resourceType) {
			// The load is asynchronous, so status reads PLAY as soon as a picture is requested,
			// before it is shown.
			loadBitmapAsync(url, PicActivity.this);
			mStatus = MediaManager.UPNP_PLAYBACK_STATUS_PLAY;
		}
		
		@Override
		public void pause() {
			mStatus = MediaManager.UPNP_PLAYBACK_STATUS_PAUSE;
		}
		
		@Override
		public int getStatus() {
			return mStatus;
		}
		
		@Override
		public int getPosition() {
			return 0;
		}
		
		@Override
		public int getPlayMode() {
			return 0;
		}
		
		@Override
		public int getMediaDuration() {
			return 0;
		}
		
		@Override
		public void setPlayMode(int playmode) {
			
		}
		
		@Override
		public void finish() {
			PicActivity.this.finish();
		}
	};
	
	/**
	 * Held around the whole load, so only one download, decode and delivery runs at a time on this
	 * instance.
	 */
	private Object mLock = new Object();
	/**
	 * Shows the progress bar on the UI thread, then queues the load on the background handler; the
	 * listener is called from that background thread.
	 */
	private void loadBitmapAsync(final String url, final onBitmapLoadListener listener){
		runOnUiThread(new Runnable() {
            public void run() {
                findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
            }
        });
        getHandler().post(new Runnable() {
            public void run() {
            	synchronized (mLock) {
            		String picPath = null;

            		// Any URL starting with "http", including https, is downloaded synchronously
            		// into one fixed cache file that every download overwrites.
            		if (url.startsWith("http")) {
            			/* download the picture to cache */
            			picPath = getCacheDir().getPath() + "/piture.tmp";
            			Common.downloadSync(picPath, url);
            		}else {
            			// Other URLs are treated as URIs and only their path part is decoded as a
            			// local file.
            			picPath = Uri.parse(url).getPath();
            		}

            		int width =0, height = 0;  
            	  
            		BitmapFactory.Options op = new BitmapFactory.Options();  
              
            		op.inJustDecodeBounds = true;  
            		// With inJustDecodeBounds set, this call only fills outWidth and outHeight and
            		// returns no pixels.
            		Bitmap bmp = BitmapFactory.decodeFile(picPath, op);  
            		height = op.outHeight; // the picture original height  
            		width = op.outWidth; // the picture original width  
            		int ratio = 1; // the picture ratio  
              
            		int ratioWidth = (int) (width/(float)screenWidth);
            		int ratioHeight = (int) (height/(float)screenHeight);  
              
            		// Subsampling factor is the larger whole-number ratio of image size to screen
            		// size, floored at 1: a 4000x3000 image on a 1920x1080 screen gives ratios 2
            		// and 2, so 2, while an 800x600 image gives 0 and 0, so 1.
            		ratio = ratioHeight > ratioWidth ? ratioHeight : ratioWidth;  
            		ratio = ratio == 0 ? 1 : ratio;
            		ratioHeight = ratioHeight == 0 ? 1 : ratioHeight;
            		ratioWidth = ratioWidth == 0 ?1: ratioWidth;
            		ratio = ratioHeight > ratioWidth? ratioHeight:ratioWidth;
            	  
            		op.inSampleSize = ratio;       
            		op.inJustDecodeBounds = false;
            		bmp = BitmapFactory.decodeFile(picPath,op);
            	  
            		// If decoding fails, the app's home background drawable is shown instead, so
            		// the listener always receives a bitmap.
            		if (bmp == null) {
            			bmp = BitmapFactory.decodeResource(getResources(), R.drawable.bg_home);
            		}

            		listener.onBitmapLoadFinish(bmp);
            	}
            }
        });
	}
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The callback is registered before the layout is set, so renderer play commands can
        // arrive as soon as the activity exists.
        DlnaService dlnaService = DlnaService.getInstance(this);
		dlnaService.setRendererCallback(mCallback);
		setContentView(R.layout.img_player_root);
		
        mImageView = (ImageView) findViewById(R.id.image_view);

        // A 300 ms fade-in, restarted each time a new bitmap is shown.
        mFadeIn = new AlphaAnimation(0, 1);
        mFadeIn.setDuration(300);

		Intent intent = getIntent();
		Uri uri = intent.getData();
		
		/**
		 * get the window size.
		 */
		DisplayMetrics dm = getResources().getDisplayMetrics();
		//get the width and height of the display window.
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		
        // Without intent data nothing is loaded until the renderer sends a play command.
        if (uri != null) {
        	loadBitmapAsync(uri.toString(), this);
        }
	}
	
	@Override
	protected void onResume() {
		super.onResume();
        DlnaService dlnaService = DlnaService.getInstance(this);
		dlnaService.setRendererCallback(mCallback);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
        // Clearing the callback stops renderer commands from reaching this activity while it is in
        // the background.
        DlnaService dlnaService = DlnaService.getInstance(this);
        dlnaService.setRendererCallback(null);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		DlnaService dlnaService = DlnaService.getInstance(this);
		dlnaService.setRendererCallback(mCallback);
		
		// Screen size is read again before loading, so subsampling uses the current display
		// metrics.
		Uri uri = intent.getData();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		//get the width and height of the display window.
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		
        if (uri != null) {
        	loadBitmapAsync(uri.toString(), this);
        }
	}
	
	/**
	 * Creates the shared loader thread and its handler on first use, or again after onDestroy has
	 * cleared them.
	 */
	private Handler getHandler(){
		if(sLoading == null){
			sLoading = new HandlerThread("loading");
			sLoading.start();
		}
		if(sHandler == null){
			sHandler = new Handler(sLoading.getLooper());
		}
		return sHandler;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Because the thread and handler are static, nulling them here makes the next getHandler
		// call start a new thread.
		if (mBitmap != null && mBitmap.isRecycled() == false) {
			mBitmap.recycle();
			mBitmap = null;
		}
		if (sLoading != null) {
			sLoading.quit();
			sLoading=null;
		}
		sHandler=null;
	}

	/**
	 * Scales both sides by scaleSize into a new bitmap and posts it to the view on the UI thread.
	 * For example, 1000x500 at 0.5 gives 500x250. It returns true once the bitmap is created and
	 * false if any argument is null or zero or creation throws.
	 */
	public boolean scaleBitmap(Bitmap bitmap, final ImageView iv, float scaleSize) {

		boolean ret = false;
		if (bitmap != null && iv != null && scaleSize != 0) {
			Log.v(TAG, "scale size " + scaleSize);
			//图片原始宽高
			int bmpWidth = bitmap.getWidth();
			int bmpHeight = bitmap.getHeight();

			Matrix matrix = new Matrix();
			matrix.postScale(scaleSize, scaleSize);

			try {
				final Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, bmpWidth, bmpHeight, matrix, true);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						iv.setImageBitmap(resizeBmp);
					}
				});
				ret = true;
			} catch (Exception e) {
				Log.e(TAG, "scaleBitmpa error : " + e.getMessage());
			}
		}
		return ret;
	}
     
	/**
	 * The old bitmap is recycled only after the new one is set on the view, so the view never
	 * holds a recycled bitmap.
	 */
	@Override
	public void onBitmapLoadFinish(final Bitmap bitmap) {
		runOnUiThread(new Runnable() {
            public void run() {
                findViewById(R.id.progress_bar).setVisibility(View.GONE);
                
                mImageView.setImageBitmap(bitmap);
                mImageView.invalidate();
                mImageView.startAnimation(mFadeIn);
                if(mBitmap != null && mBitmap.isRecycled() == false){
                	mBitmap.recycle();
                }
                mBitmap = bitmap;
            }
        });
	}
}
