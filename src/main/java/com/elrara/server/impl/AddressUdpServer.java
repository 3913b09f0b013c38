/*
 * Owns one UDP client bound to the configured client port and sends JSON text through it to the
 * router address. An HBServer, created lazily, shares that client for heartbeats. Text arriving
 * from the UDP layer is posted to the Android Handler as message 1000. If the UDP init fails, the
 * client field stays null and sendMsg returns false without sending.
 */
package com.elrara.server.impl;

import android.os.Handler;

import com.elrara.call.comm.utils.LogUtils;
import com.elrara.udp.Address;
import com.elrara.udp.IfUDP;
import com.elrara.udp.IfUDPContainer;
import com.elrara.udp.UDP;
import com.elrara.udp.UDPMsg;

import java.io.UnsupportedEncodingException;

public class AddressUdpServer implements IfUDPContainer {
	private static final String TAG = "AddressUdpServer";
	private IfUDP mUdpClient = null;
	private Address mAddress;
	private HBServer mHServer;
	private Handler mHandler;
	public AddressUdpServer(Address addr,int bufferSize, int timerinterval,
            int timeOut, Handler handler) {
		mUdpClient = new UDP(this);
		this.mAddress = addr;
		mHandler = handler;
		// On a failed init the client is dropped, so getUdpClient returns null and
		// AddressUdpSdk.initSdk reports the setup as failed.
		if (!mUdpClient.init(null, mAddress.clientPort, bufferSize, timerinterval, timeOut))
        {
			mUdpClient = null;
        }
	}
	
	@Override
	public void finalize () {
		if (mUdpClient != null){
			mUdpClient.close();
		}
		mUdpClient = null;
    }
	
	public HBServer getHServer(){
		return mHServer;
	}
	
	public void stopHeartBeat(){
		if(mHServer != null){
			mHServer.stopHeartBeat();
		}
	}
	
	public void sendHeatBeat(String user){
		
		if(mHServer == null){
			// Created once, from the first user string. Later calls reuse it and only restart the
			// heartbeat with the new string.
			mHServer = new HBServer(mUdpClient,mAddress,user);
		}
		if(mHServer != null){
			mHServer.startHeartBeat(user);
		}
	}
	
	public IfUDP getUdpClient() {
		return mUdpClient;
	}
	
	/**
	 * Closes and rebinds on a new port. An HBServer created earlier keeps the client it was given
	 * and does not see the new one.
	 */
	public boolean reSetUDP(int port,int bufferSize, int timerinterval,
            int timeOut){
		if (mUdpClient != null){
			mUdpClient.close();
		}
		mUdpClient = new UDP(this);
		if (!mUdpClient.init(null, port, bufferSize, timerinterval, timeOut))
        {
			mUdpClient = null;
			return false;
        }
		
		return true;
	}

	@Override
	public void onMsg(UDPMsg msg) {
		System.out.println(">>>>>>>>>>>"+msg.toString());
		if (msg != null){
			byte code = msg.code;
        }

	}
	
	/*
	 * 发送json数据
	 */
	public boolean sendMsg(String msg)
	{
		// the message may carry the account password, so only its length is logged
		LogUtils.debug(TAG, "[sendMsg]"+msg.length());
		try {
			// Encoded as UTF-8 and addressed to routerAddress, while heartbeats go to
			// serverAddress.
			UDPMsg udpMsg = new UDPMsg(this.mAddress.routerAddress,msg.getBytes("UTF-8"));
			if(mUdpClient != null){
				mUdpClient.send(udpMsg);
			} else {
				return false;
			}
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		
		return true;
	}
	
	@Override
	public void onMsg(String msg) {
		// Runs on the Handler's thread with what = 1000 and the text as obj. The Handler given to
		// the constructor must be non-null.
		mHandler.sendMessage(mHandler.obtainMessage(1000, msg));
	}


	
}
