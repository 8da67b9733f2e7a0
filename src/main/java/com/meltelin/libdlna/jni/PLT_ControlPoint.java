/*
 * Empty Java type passed to PLT_UPnP's native control-point methods.
 */
package com.meltelin.libdlna.jni;

public class PLT_ControlPoint {
}
