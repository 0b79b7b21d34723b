/*
 * Describes one call as a parcelable value that can be copied through a Parcel. The constructor
 * picks the first state from the call's direction. setCallState moves the state on and stamps the
 * time of the first confirmation. writeToParcel and CREATOR carry every field in the same order,
 * so a copy made through a Parcel matches the original.
 */
package com.dravelin.app.api;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One call as the service sees it. States: 0 null, 1 calling, 2 incoming, 3 early (ringing),
 * 4 connecting, 5 confirmed, 6 disconnected.
 */
public class SipCallSession implements Parcelable {
    public static final int STATE_CALLING = 1;
    public static final int STATE_INCOMING = 2;
    public static final int STATE_EARLY = 3;
    public static final int STATE_CONFIRMED = 5;
    public static final int STATE_DISCONNECTED = 6;

    /**
     * Stays -1 only until a constructor runs; CREATOR also passes the id it read to the
     * constructor.
     */
    int callId = -1;
    int callState;
    boolean incoming;
    boolean localHeld;
    String remoteContact;
    long connectStart;

    public SipCallSession(int callId, String remoteContact, boolean incoming) {
        this.callId = callId;
        this.remoteContact = remoteContact;
        this.incoming = incoming;
        this.callState = incoming ? STATE_INCOMING : STATE_CALLING;
    }

    public int getCallId() { return callId; }

    public int getCallState() { return callState; }

    public boolean isIncoming() { return incoming; }

    public boolean isLocalHeld() { return localHeld; }

    public boolean isConnected() { return callState == STATE_CONFIRMED; }

    public String getRemoteContact() { return remoteContact; }

    /** When the call was confirmed, in ms; 0 while it never was. */
    public long getConnectStart() { return connectStart; }

    public void setCallState(int state) {
        // Only the first move to confirmed stamps connectStart, so a later confirmation keeps the
        // first time and a duration counts from the first answer.
        if (state == STATE_CONFIRMED && connectStart == 0) {
            connectStart = System.currentTimeMillis();
        }
        callState = state;
    }

    public void setLocalHeld(boolean held) { localHeld = held; }

    public int describeContents() { return 0; }

    /**
     * The write order here must match the reads in CREATOR one for one; the booleans travel as the
     * ints 1 and 0.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(callId);
        out.writeInt(callState);
        out.writeInt(incoming ? 1 : 0);
        out.writeInt(localHeld ? 1 : 0);
        out.writeString(remoteContact);
        out.writeLong(connectStart);
    }

    public static final Parcelable.Creator<SipCallSession> CREATOR = new Parcelable.Creator<SipCallSession>() {
        public SipCallSession createFromParcel(Parcel in) {
            // The contact and direction given here are overwritten by the reads that follow, and
            // so is the state that the constructor chose.
            SipCallSession s = new SipCallSession(in.readInt(), null, false);
            s.callState = in.readInt();
            s.incoming = in.readInt() == 1;
            s.localHeld = in.readInt() == 1;
            s.remoteContact = in.readString();
            s.connectStart = in.readLong();
            return s;
        }

        public SipCallSession[] newArray(int size) { return new SipCallSession[size]; }
    };
}
