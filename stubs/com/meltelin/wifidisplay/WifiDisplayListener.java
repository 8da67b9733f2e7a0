/*
 * Part of the plain stand-in for the device's Miracast sink (see WifiDisplayManager).
 */
package com.meltelin.wifidisplay;

public interface WifiDisplayListener {
    /** connectState 3: connected, 1: ready, 0: disconnected. */
    void onDeviceConnectChange(String ipAddr, int port, int connectState, int devType);

    /** wdState 2: connected, 0: disconnected. */
    void onConnectChange(int wdState, int devType);
}
