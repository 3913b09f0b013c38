/*
 * Implements IfUDP over one DatagramSocket shared by a UDPSender and a UDPReceiver. The receiver
 * is given the container and the sender. init writes its arguments into the static fields of
 * UDPEnv, opens the socket bound to that ip and port, and only then starts the sender and the
 * receiver on it. Because the settings are static, every UDP instance in the process shares them.
 * close stops the sender and the receiver before closing the socket.
 */
package com.elrara.udp;

import com.elrara.call.comm.utils.LogUtils;

import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class UDP implements IfUDP {
	private static final String TAG = "UDP";
	private DatagramSocket socket;
	private IfUDPContainer container;
	private UDPSender sender;
	private UDPReceiver receiver;
	
	
	public UDP(IfUDPContainer owner){
		this.container = owner;
		
		sender=new UDPSender();
		receiver=new UDPReceiver(container,sender);
	}
	@Override
	public boolean init(String ip ,int port,int bufferSize,int resendInterval,int resendTimes){
		// A null or blank ip binds the socket on the wildcard address 0.0.0.0.
		if(ip!=null && !"".equals(ip.trim())){
			UDPEnv.ip=ip;
		}
		else{
			 UDPEnv.ip ="0.0.0.0";
		}
		

		LogUtils.debug(TAG, "[init] ip " + ip);
		LogUtils.debug(TAG, "[init] port " + port);
		UDPEnv.port =port;
		// A buffer size is taken only if it is larger than the current value (default 131072) and
		// at most 512 MiB. The 65536 passed by the demo activity is therefore ignored.
		if(bufferSize>UDPEnv.bufferSize && bufferSize <= UDPEnv.MAX_SOCKET_BUFFERSIZE){
			UDPEnv.bufferSize=bufferSize;
		}
		
		// The interval is taken only if it is above 3000 and at most 30000 ms. A 3000 argument is
		// therefore ignored, leaving the 3000 default.
		if(resendInterval>3000 && resendInterval <= UDPEnv.MAX_RESEND_INTERVAL){
			UDPEnv.resendInterval=resendInterval;
		}
		
		// The resend count is taken only if it is from 1 to 10; anything else keeps the current
		// value (default 3).
		if(resendTimes>0 && resendTimes <= UDPEnv.MAX_RESEND_TIMES){
			UDPEnv.resendTimes = resendTimes;
		}
		
		// On failure, open has already called close, and init returns false without starting any
		// threads.
		boolean ret = open();
		if(ret){
			//启动发送和接收
			sender.startSender (socket);
			receiver.startReceiver(socket);
		}
		
		return ret;
	}
	
	
	public static String getIpAddress() {
		String s ="10.2.0.15";
		try {
			
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()
							&& inetAddress instanceof Inet4Address) {
						System.out.println(inetAddress.getHostAddress()
								.toString());
						return inetAddress.getHostAddress().toString();
					}
				}
			}
			return "0.0.0.0";
		} catch (SocketException e) {
		}
		return s;
}
	@Override
	public void send(UDPMsg msg) {
		LogUtils.debug(TAG, "[send] start");
		
		//判断消息的合法性
		if(msg!=null && msg.body!=null && msg.body.length<UDPEnv.PACKET_MAX_BYTES){
			LogUtils.debug(TAG, "[send] start ==");
			sender.sendMsg(msg);
			LogUtils.debug(TAG, "[send] end ==");
		}
		else{//不合法
			LogUtils.error(TAG, "package is error",new Exception(msg!=null?msg.toString():"msg is null"),true);
		}
			
	}

	private boolean open(){
		boolean ret = true;
		try {
			LogUtils.debug(TAG, "[open] start");
			// Binding fails if the address or port cannot be used; the exception is caught and the
			// method returns false.
			socket=new DatagramSocket(new InetSocketAddress(UDPEnv.ip,UDPEnv.port));
			//设置缓存
			socket.setReceiveBufferSize(UDPEnv.bufferSize);
            socket.setSendBufferSize(UDPEnv.bufferSize);  
            LogUtils.debug(TAG, "[open] end");
		} catch (Exception e) {
			e.printStackTrace();
			close();
			ret= false;
		}   
		return ret;
	}
	
	
	@Override
	public void setQueueSize(int size) {
		// Only sizes from 1 to 32766 change MAX_QUEUE_SIZE, and the value is process-wide.
		if(size>0 && size<Short.MAX_VALUE){
			UDPEnv.MAX_QUEUE_SIZE=size;
		}
		
	}
	@Override
	public void enableEncrypt() {
		UDPEnv.encrypt = true;
		
	}
	@Override
	public void disableEncrypt() {
		UDPEnv.encrypt = false;
	}
	
	

	@Override
	public void close() {
		try {
			sender.close();
			receiver.close();
			// The calling thread is blocked for 2000 ms after the sender and receiver are told to
			// close, before the socket they share is closed.
			Thread.sleep(2000);
			if(socket!=null){
				socket.close();
			}
			
			socket=null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		socket=null;
	}
	
	@Override
	public String toString(){

		String str = new String();
		
		str += "Object Name = " + this.getClass().getName() + UDPEnv.lineSeparator;
		
		str += "UDPEnv.SLEEP_TIME = " + UDPEnv.SLEEP_TIME +  UDPEnv.lineSeparator;
		str += "UDPEnv.MAX_QUEUE_SIZE = " + UDPEnv.MAX_QUEUE_SIZE +  UDPEnv.lineSeparator;
		str += "UDPEnv.ip = " + UDPEnv.ip +  UDPEnv.lineSeparator;
		str += "UDPEnv.port = " + UDPEnv.port +  UDPEnv.lineSeparator;
		str += "UDPEnv.bufferSize = " + UDPEnv.bufferSize +  UDPEnv.lineSeparator;
		str += "UDPEnv.resendInterval = " + UDPEnv.resendInterval +  UDPEnv.lineSeparator;
		str += "UDPEnv.resendTime = " + UDPEnv.resendTimes +  UDPEnv.lineSeparator;

		str += "UDPEnv.encrypt = " + UDPEnv.encrypt +  UDPEnv.lineSeparator;
		str += "socket = " + this.socket.toString()  + UDPEnv.lineSeparator;
		
		str += "sender = " + this.sender.toString()  + UDPEnv.lineSeparator;
		str += "receiver = " + this.receiver.toString() + UDPEnv.lineSeparator;
		
		return str;
	}
}
