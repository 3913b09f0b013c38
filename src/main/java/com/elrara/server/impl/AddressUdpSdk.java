/*
 * Keeps one process-wide holder for the UDP transport. initSdk builds an AddressUdpServer and
 * caches its UDP client. A later initSdk keeps the existing server and only stops its heartbeat,
 * so the same client is reused. setServerAddress writes into whichever Address was last passed to
 * initSdk.
 */
package com.elrara.server.impl;

import android.os.Handler;

import com.elrara.udp.Address;
import com.elrara.udp.IfUDP;

import java.net.InetSocketAddress;

public class AddressUdpSdk{
	private static AddressUdpSdk mAddressUdpSdk;
	
	/**
	 * The instance is created lazily, under the class lock, on the first call.
	 */
	public static AddressUdpSdk getInstance(){
		
		synchronized (AddressUdpSdk.class) {
			if(mAddressUdpSdk == null){
				mAddressUdpSdk = new AddressUdpSdk();
			}
		}
		return mAddressUdpSdk;
	}
	
	/**
	 * Placeholder only: initSdk replaces it, so a setServerAddress call before initSdk is lost.
	 */
	private Address mAddress = new Address();
	private AddressUdpServer mAddressUdpServer;
	private IfUDP mUdpClient;
	private AddressUdpSdk(){
		
	}
	public boolean initSdk(Address addr,int bufferSize,int timerinterval,
        	int timeOut,
            Handler handler){
		this.mAddress = addr;
		
		if(mAddressUdpServer != null){
			mAddressUdpServer.stopHeartBeat();
			mUdpClient  = mAddressUdpServer.getUdpClient();
		}
		// Reached on the first call, or when the earlier server's client is null. A failed UDP
		// init leaves the client null, so the server is dropped and false is returned.
		if(mUdpClient == null){
			mAddressUdpServer =  new AddressUdpServer(mAddress,bufferSize,timerinterval,timeOut,handler);
			mUdpClient = mAddressUdpServer.getUdpClient();
		}
		
		if (mUdpClient == null) {
			mAddressUdpServer = null;
			return false;
		}
		return true;
	}
	
	public void setServerAddress(String ServerAdress, int port){
		mAddress.serverAddress = new InetSocketAddress(ServerAdress, port);
	}
	
	public AddressUdpServer getAddressUdpServer(){
		
		return mAddressUdpServer;
	}
	
	public IfUDP getUdpClient() {
		return mUdpClient;
	}
	
}
