/*
 * Builds JSON packets for the address server: subscribe (packettype 2), heartbeat (1),
 * acknowledgement and logout (12). Subscribe, ack and logout go through AddressUdpServer.sendMsg
 * to the router address. The two heartbeat variants hand their text to a heartbeat owner instead.
 * Each builder except sendMsg is static synchronized, so only one of them runs at a time.
 */
package com.elrara.server.impl;

import android.content.Context;

import com.elrara.call.comm.sharepreference.DomicallPreference;
import com.elrara.call.comm.utils.AndroidUtils;
import com.elrara.call.comm.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestImpl_Udp {
	private final static String TAG = "RequestImpl_Udp";
	public static synchronized void subScribe(Context mContext,AddressUdpServer mServer,String account,String passwd,String lat,String lng,String round) throws JSONException{
		JSONObject mJosnObjectRequest = new JSONObject(); 
		mJosnObjectRequest.put("packettype", 2);
		mJosnObjectRequest.put("account", account);
		mJosnObjectRequest.put("password", passwd);
		mJosnObjectRequest.put("lat", lat);
		mJosnObjectRequest.put("lng", lng);
		mJosnObjectRequest.put("round", round);
		// agent comes from stored preferences, and platform is always 1.
		mJosnObjectRequest.put("agent", DomicallPreference.getAgent(mContext));
		mJosnObjectRequest.put("platform", 1);
		sendMsg(mServer,mJosnObjectRequest.toString());
	}
	
	
	public static synchronized void sendheartBeat(Context mContext,AddressUdpServer mServer,String account,String lat,String lng,String round,long sessionid) throws JSONException{
		JSONObject mJosnObjectRequest = new JSONObject(); 
		mJosnObjectRequest.put("packettype", 1);
		mJosnObjectRequest.put("lat", lat);
		mJosnObjectRequest.put("account", account);
		mJosnObjectRequest.put("lng", lng);
		mJosnObjectRequest.put("sessionId", sessionid);
		// front is 0 when AndroidUtils.isShowNotify returns true, and 1 otherwise.
		mJosnObjectRequest.put("front", AndroidUtils.isShowNotify(mContext)?0:1);
		LogUtils.debug(TAG, "[sendheartBeat]"+mJosnObjectRequest.toString());
		// The first call creates the server's HBServer. Later calls restart it with this newer
		// packet text.
		mServer.sendHeatBeat(mJosnObjectRequest.toString());
	}
	
	public static synchronized void sendheartBeat(Context mContext,HBServer mServer,String account,String lat,String lng,String round,long sessionid) throws JSONException{
		JSONObject mJosnObjectRequest = new JSONObject(); 
		mJosnObjectRequest.put("packettype", 1);
		mJosnObjectRequest.put("lat", lat);
		mJosnObjectRequest.put("account", account);
		mJosnObjectRequest.put("lng", lng);
		mJosnObjectRequest.put("sessionId", sessionid);
		mJosnObjectRequest.put("front", AndroidUtils.isShowNotify(mContext)?0:1);
		// Starts the given HBServer directly, without going through an AddressUdpServer.
		mServer.startHeartBeat(mJosnObjectRequest.toString());
	}
	
	public static synchronized void sendAck(AddressUdpServer mServer,String account,long packagetype,long packgetid) throws JSONException{
		LogUtils.debug(TAG, "[sendAck] "+packagetype+":"+account+":"+packgetid);
		JSONObject mJosnObjectRequest = new JSONObject(); 
		
		// A value of -1 means the field is omitted. For example, sendAck(s, a, -1, 7) sends
		// {"packetId":7}, and with both values at -1 the packet is {}. account appears only in the
		// log.
		if(packagetype != -1){
			mJosnObjectRequest.put("packettype", packagetype);
		}
		if(packgetid != -1){
			mJosnObjectRequest.put("packetId", packgetid);
		}
		sendMsg(mServer,mJosnObjectRequest.toString());
	}
	
	
	public static synchronized void logout(AddressUdpServer mServer,String account,long sessionId) throws JSONException{
		
		JSONObject mJosnObjectRequest = new JSONObject(); 
		mJosnObjectRequest.put("packettype", 12);
		mJosnObjectRequest.put("sessionId", sessionId);
		mJosnObjectRequest.put("account", account);
		sendMsg(mServer,mJosnObjectRequest.toString());
	}
	
	public static void sendMsg(AddressUdpServer mServer,String msg){
		// the message may carry the account password, so only its length is logged
		LogUtils.debug(TAG, "[sendMsg] "+msg.length());
		mServer.sendMsg(msg);
	}
}
