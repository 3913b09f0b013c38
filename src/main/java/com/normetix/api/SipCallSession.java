package com.normetix.api;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One SIP call as the engine reports it: its id, its invite state (InvState), the remote party's
 * contact ("<sip:number@host>") and whether it came in. The engine hands it to the call screen
 * under the extra "call_info" and answers getCallInfo(callId) with it.
 */
public class SipCallSession implements Parcelable {

	/**
	 * The invite session states, in the engine's numbering.
	 */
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
	private String remoteContact;
	private boolean isIncoming;

	public SipCallSession(int callId, String remoteContact, boolean isIncoming) {
		this.callId = callId;
		this.remoteContact = remoteContact;
		this.isIncoming = isIncoming;
	}

	private SipCallSession(Parcel in) {
		callId = in.readInt();
		callState = in.readInt();
		remoteContact = in.readString();
		isIncoming = in.readInt() == 1;
	}

	public int getCallId() {
		return callId;
	}

	public int getCallState() {
		return callState;
	}

	public void setCallState(int callState) {
		this.callState = callState;
	}

	public String getRemoteContact() {
		return remoteContact;
	}

	public boolean isIncoming() {
		return isIncoming;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(callId);
		dest.writeInt(callState);
		dest.writeString(remoteContact);
		dest.writeInt(isIncoming ? 1 : 0);
	}

	public static final Parcelable.Creator<SipCallSession> CREATOR = new Parcelable.Creator<SipCallSession>() {
		public SipCallSession createFromParcel(Parcel in) {
			return new SipCallSession(in);
		}

		public SipCallSession[] newArray(int size) {
			return new SipCallSession[size];
		}
	};
}
