package com.meltelin.libdlna.jni;

/**
 * The MediaItemResource holds the information about a server's media resource .
 * see C++ class PLT_MediaItemResource
 *
 */
public class  PLT_MediaItemResource {
    /** The resource media’s URI */
    public String mUri;

    /** The string representing the protocol used to stream the resource's content */
    public String mProtocolInfo;

    /** The number of bytes in the resource */
    public long mSize;

    /** The duration of the resource */
    public int mDuration;

    /** The bit rate of the resource */
    public int mBitrate;

    /** The number of bits per sample for the resource, if it is audio */
    public int mBitsPerSample;

    /** The sample frequency of the resource, if it is audio */
    public int mSampleFrequency;

    /** The number of channels for the resource, if it is audio */
    public int mNbAudioChannels;

    /** The resolution of the resource, if it is video */
    public String mResolution;

    /** The color depth of the resource, if it is video or image */
    public int mColorDepth;

    /** The Protection system used to encrypt the resource */
    public String mProtection;
    /**
     * Install IFO file url
     */
    public String mIfoFielUrl;

    /**
     * Import ifo file url
     */

    public String mImportIfoFileUrl;
}
