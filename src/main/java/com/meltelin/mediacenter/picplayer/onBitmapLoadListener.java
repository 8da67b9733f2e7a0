/*
 * Callback through which a background load delivers its decoded bitmap.
 */
package com.meltelin.mediacenter.picplayer;

import android.graphics.Bitmap;

interface onBitmapLoadListener {
	abstract void onBitmapLoadFinish(Bitmap bitmap);
}
