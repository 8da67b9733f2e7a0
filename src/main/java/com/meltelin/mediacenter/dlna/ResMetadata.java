package com.meltelin.mediacenter.dlna;

import android.os.Parcel;
import android.os.Parcelable;

import com.meltelin.libdlna.jni.PLT_MediaItemResource;

/**
 * What the players need to know of a DLNA resource. It travels to them as the intent extra
 * MediaManager.METADATA.
 */
public class ResMetadata implements Parcelable {
    private static final String DLNA_ORG_OP = "DLNA.ORG_OP=";

    private final String mProtocolInfo;

    public ResMetadata(PLT_MediaItemResource res) {
        mProtocolInfo = res.mProtocolInfo;
    }

    private ResMetadata(Parcel in) {
        mProtocolInfo = in.readString();
    }

    /**
     * DLNA.ORG_OP=ab in the protocol info: a is time seek, b is byte seek. Without the flags,
     * seeking stays allowed.
     */
    public boolean canByteSeek() {
        int at = mProtocolInfo == null ? -1 : mProtocolInfo.indexOf(DLNA_ORG_OP);
        int flag = at + DLNA_ORG_OP.length() + 1;
        if (at < 0 || flag >= mProtocolInfo.length()) {
            return true;
        }
        return mProtocolInfo.charAt(flag) == '1';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mProtocolInfo);
    }

    public static final Parcelable.Creator<ResMetadata> CREATOR = new Parcelable.Creator<ResMetadata>() {
        @Override
        public ResMetadata createFromParcel(Parcel in) {
            return new ResMetadata(in);
        }

        @Override
        public ResMetadata[] newArray(int size) {
            return new ResMetadata[size];
        }
    };
}
