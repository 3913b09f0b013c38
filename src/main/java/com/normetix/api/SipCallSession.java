package com.normetix.api;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One SIP call as the SIP service reports it to the call screens (extra "call_info").
 */
public class SipCallSession implements Parcelable {

	/** Call states, as pjsip numbers them. */
	public static class InvState {
		public static final int NULL = 0;
		public static final int CALLING = 1;
		public static final int INCOMING = 2;
		public static final int EARLY = 3;
		public static final int CONNECTING = 4;
		public static final int CONFIRMED = 5;
		public static final int DISCONNECTED = 6;
	}

	private int callId = -1;
	private int callState = InvState.NULL;
	private boolean incoming;
	private String remoteContact;

	public SipCallSession(int callId, int callState, boolean incoming, String remoteContact) {
		this.callId = callId;
		this.callState = callState;
		this.incoming = incoming;
		this.remoteContact = remoteContact;
	}

	public int getCallId() {
		return callId;
	}

	public int getCallState() {
		return callState;
	}

	public boolean isIncoming() {
		return incoming;
	}

	/** The other side, e.g. "\"Name\" <sip:13800000000@host>". */
	public String getRemoteContact() {
		return remoteContact;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(callId);
		dest.writeInt(callState);
		dest.writeInt(incoming ? 1 : 0);
		dest.writeString(remoteContact);
	}

	public static final Parcelable.Creator<SipCallSession> CREATOR = new Parcelable.Creator<SipCallSession>() {

		@Override
		public SipCallSession createFromParcel(Parcel source) {
			return new SipCallSession(source.readInt(), source.readInt(), source.readInt() == 1,
					source.readString());
		}

		@Override
		public SipCallSession[] newArray(int size) {
			return new SipCallSession[size];
		}
	};
}
