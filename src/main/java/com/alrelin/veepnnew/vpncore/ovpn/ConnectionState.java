/*
 * Connection states that travel through an Android Parcel as their ordinal integer.
 */
package com.alrelin.veepnnew.vpncore.ovpn;

import android.os.Parcel;
import android.os.Parcelable;

public enum ConnectionState implements Parcelable {
    /**
     * The ordinal is the parceled form, so reordering these constants changes what a sent value
     * means to the reader.
     */
    RECONNECT, CONFIGURATION, CONNECTING, CONNECTED, DISCONNECTING, DISCONNECTED, UNKNOWN;

    public static final Creator<ConnectionState> CREATOR = new Creator<ConnectionState>() {
        @Override
        public ConnectionState createFromParcel(Parcel parcel) {
            // An int outside 0..6 throws ArrayIndexOutOfBoundsException.
            return ConnectionState.values()[parcel.readInt()];
        }

        @Override
        public ConnectionState[] newArray(int i) {
            return new ConnectionState[i];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(ordinal());
    }
}
