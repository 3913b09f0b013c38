/*
 * Adapts a ClientHeartbeat to the shared UDP client. The heartbeat calls sendHeartbeat to transmit
 * its message text to the server address as UTF-8. It calls unavailableNotification to report
 * loss, which is passed on to an optional ClientConnectedStatus listener. The start, stop and ack
 * methods only forward to the heartbeat, and they do nothing once destroyHeartBeat has cleared it.
 */
package com.elrara.server.impl;

import android.util.Log;

import com.elrara.call.comm.utils.LogUtils;
import com.elrara.heartbeat.ClientHeartbeat;
import com.elrara.heartbeat.HBMsg;
import com.elrara.heartbeat.IfHBOwner;
import com.elrara.udp.Address;
import com.elrara.udp.IfUDP;
import com.elrara.udp.UDPMsg;

import java.io.UnsupportedEncodingException;

public class HBServer implements IfHBOwner {

	private static final String TAG = "HBServer";
	private ClientHeartbeat mClientHeartBeat = null;
	private IfUDP mUdpClient;
	private Address mAddr;
	private ClientConnectedStatus mClientConnectedStatus;
	public HBServer(IfUDP client,Address addr,String user){
		this.mUdpClient = client;
		this.mAddr = addr;
		mClientHeartBeat = new ClientHeartbeat(this, user, "");
	}
	
	public boolean startHeartBeat(String msg)
    {
    	LogUtils.debug(TAG,"[startHeartBeat] "+(mClientHeartBeat != null));
		if (mClientHeartBeat != null)
	       mClientHeartBeat.enableHeartbeat(msg);
	   
	    // Returns true whether or not a heartbeat exists.
	    return true;
    }
	
	public boolean stopHeartBeat()
    {
		if (mClientHeartBeat != null)
		    mClientHeartBeat.disableHeartbeat();
	
	    return true;
    }
	
	/**
	 * Unlike stopHeartBeat, this drops the heartbeat for good. Starting it again needs a new
	 * HBServer.
	 */
	public boolean destroyHeartBeat()
    {
		if (mClientHeartBeat != null){
		    mClientHeartBeat.disableHeartbeat();
		    mClientHeartBeat =null;
		}
	    return true;
    }
	
	public void onHeartBeat()
    {
		if (mClientHeartBeat != null){
			// Passes a received acknowledgement on to the heartbeat.
			mClientHeartBeat.onPulseAck();
		}
    }

	
	@Override
	public void sendHeartbeat(HBMsg msg) {
		try {
			UDPMsg udpMsg = new UDPMsg(mAddr.serverAddress,msg.origin.getBytes("UTF-8"));
			mUdpClient.send(udpMsg);
			Log.i("heart_beat", "sendHeartbeat");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void unavailableNotification() {
		if(mClientConnectedStatus != null){
			mClientConnectedStatus.unavailableNotification();
		}
	}


	/**
	 * This method has no null check, so it must not be called after destroyHeartBeat.
	 */
	public void setHBInterval(int sec){
		mClientHeartBeat.setTimerInterval(sec);
	}
	
	public void setClientConnectedStatus(ClientConnectedStatus _ClientConnectedStatus){
		// Passing null unregisters the listener, and loss notifications are then ignored.
		this.mClientConnectedStatus = _ClientConnectedStatus;
	}
	
	public interface ClientConnectedStatus{
		public void unavailableNotification();
	}
}
