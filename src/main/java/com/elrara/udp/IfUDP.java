/*
 * Contract for a UDP transport: configure and open it, tune the queue and encryption, send
 * messages, and close it.
 */
package com.elrara.udp;

public interface IfUDP {
	boolean init(String ip ,int port,int bufferSize,int maxResendInterval,int maxResendTimes);
	 void setQueueSize(int size);
	 void enableEncrypt();
     void disableEncrypt();
	void send(UDPMsg udpMsg);
	void close();
	public String toString();
}
