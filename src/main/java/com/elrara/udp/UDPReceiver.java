/*
 * Runs a thread that blocks on the socket, passes each received datagram to a UDPInProcessor, and
 * about once a minute asks it to clean up partial messages. startReceiver must be called first: it
 * stores the socket, builds the processor and starts the thread. close stops the loop by clearing
 * isActive and closing the socket, which also ends a blocked receive.
 */
package com.elrara.udp;

import com.elrara.call.comm.utils.LogUtils;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketTimeoutException;

class UDPReceiver extends Thread{
	private static final String TAG = "UDPReceiver";
	private DatagramSocket socket;
	private volatile boolean isActive = true;    //接收线程是否工作
	private UDPInProcessor inProcessor = null;    //UDP消息的入处理类
	private IfUDPContainer container = null;      //IfUDPContainer消息处理端口器
	private UDPSender sender = null;
	//UDP消息接收类
	public  UDPReceiver(IfUDPContainer container,UDPSender sender) {
		this.container = container;
		this.sender = sender;
	}
	
  //启动端口接收
	public void startReceiver(DatagramSocket socket) {
		this.socket = socket;
		inProcessor = new UDPInProcessor(container,sender);
		start();
	}
	
	//接收循环，定期清理未完成的分片消息
	public void run() {
		long lastTime = System.currentTimeMillis();
		while(isActive == true)
		{
			if(socket == null ||
				socket.isClosed() == true)
			{
				try
				{
					// With no usable socket the loop polls once a second instead of spinning.
					sleep(1000);
				}
				catch(Exception ex)
				{	
				}
				continue;
			}
			try
			{
				// A fresh 1152-byte buffer each pass, so a packet handed on never shares bytes
				// with the next; longer datagrams are cut to this size by the socket.
				byte[] buff = new byte[1152];
				DatagramPacket packet = new DatagramPacket(buff,buff.length);
				LogUtils.debug(TAG, "[run] receive start");
				socket.receive(packet);
				LogUtils.debug(TAG, "[run] receive end " + (packet != null));
				if(packet != null) 
				{
					// Takes the whole-packet path, which hands the payload straight to the
					// container as a string without slice decoding.
					inProcessor.onPacket_(packet);
				}
				
			
				// The cleanup check runs only after a receive returns normally, so a socket
				// timeout or a quiet socket delays it.
				long curTime = System.currentTimeMillis();
				if(curTime-lastTime >= 60000L)
				{
					inProcessor.cleanRecvMap();				
					lastTime = System.currentTimeMillis();
				}
			}		
			catch(SocketTimeoutException ste) {
				System.out.println("[SocketTimeoutException]");
			}
			catch(Exception ex){
				ex.printStackTrace();
			}
		}
	}
	//关闭对象
	public void close() {
		isActive = false;
		if(socket != null) 
		{
			socket.close();
			socket = null;
		}
	}
	@Override
	public String toString()
	{
		String str = new String();
		str += "Object Name = " + getClass().getName() + UDPEnv.lineSeparator;
		str += "isActive = " + isActive + UDPEnv.lineSeparator;
		str += "inProcessor = " + inProcessor.toString() + UDPEnv.lineSeparator;
		return str;
	}
}
