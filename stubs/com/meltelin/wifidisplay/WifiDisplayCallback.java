/*
 * Part of the plain stand-in for the device's Miracast sink (see WifiDisplayManager).
 */
package com.meltelin.wifidisplay;

import android.view.Surface;

public interface WifiDisplayCallback {
    /** The surface the sink shows the source's screen on. */
    Surface requestDisplaySurface();
}
