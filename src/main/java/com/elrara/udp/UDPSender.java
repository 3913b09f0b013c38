/*
 * Owns the sending side: callers queue UDPMsg objects with sendMsg, and the thread started by
 * startSender splits each body into encoded slices and sends them. Messages marked needResend go
 * to the UDPResender, which sends one slice at a time and relies on onRsp being called as
 * responses arrive. Other messages are sent all at once. Each loop pass first lets the resender
 * handle timeouts, then waits at most resendInterval for a message, so resend checks keep running
 * while the queue is empty. sendPacket is the one synchronized path to the socket, shared with the
 * resender and the receiving side.
 */
package com.elrara.udp;

import com.elrara.call.comm.utils.LogUtils;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

class UDPSender extends Thread{
	private static final String TAG = "UDPSender";
	/**
	 * Bounded to MAX_QUEUE_SIZE; when full, offer in sendMsg returns false and the message is
	 * dropped without notice.
	 */
	private LinkedBlockingQueue<UDPMsg> msgQueue = new LinkedBlockingQueue<UDPMsg>(UDPEnv.MAX_QUEUE_SIZE);
	private DatagramSocket socket;
	private UDPResender resender = null;
	
	private boolean isActive = true;
				
	public UDPSender() {
	}

	public boolean startSender(DatagramSocket socket) {
		LogUtils.debug(TAG, "[startSender]");
		this.socket = socket;
		// The resender must exist before the thread starts, since run calls resender.onTime on its
		// first pass.
		resender = new UDPResender(this);
		start();
		return true;
	}

	public int getSize() {
		return msgQueue.size();
	}


	public void sendMsg(UDPMsg msg)  {
		LogUtils.debug(TAG, "[sendMsg] " + msg.toString());
		msgQueue.offer(msg);
	}
	
	@Override
	public void run() {
		while(isActive == true) {
			try
			{
				resender.onTime();
				ArrayList<DatagramPacket> packets = new ArrayList<DatagramPacket>();

				UDPMsg udpMsg = null;

				// 从消息队列里面取出一个消息
				try
				{
					// 最多等待resendInterval毫秒
					udpMsg = msgQueue.poll(UDPEnv.resendInterval,TimeUnit.MILLISECONDS);
				}
				catch(Exception ex)
				{
					LogUtils.error(TAG, "[run]", ex);
				}

				LogUtils.debug(TAG, "[run]" + (udpMsg != null));
				// A message without an address is only logged and dropped.
				if(udpMsg != null && udpMsg.addr != null) {

					// packets is null if any slice failed to encode, and empty when the body is
					// null; both skip sending.
					packets = getPackets(udpMsg);

					LogUtils.debug(TAG, "[run] packets is " + (packets != null && packets.size() > 0));
					if(packets != null && packets.size() > 0)
					{
						if(udpMsg.needResend == true)
						{
							// UDPInProcessor builds the same host|port|sno key from a response's
							// source address and sno, which lets onRsp find this backup.
							String key = UDPMsg.getKey(udpMsg.addr, udpMsg.sno);
							resender.backup(key,packets);
						}
						else
						{
							for(int i = 0; i<packets.size(); i++)
							{
								DatagramPacket packet = packets.get(i);
								sendPacket(packet);
							}
						}
					}
				}
				else
				{
					LogUtils.debug(TAG, "[run]  addr is null " + (udpMsg != null?(udpMsg.addr != null):true));
					LogUtils.debug(TAG,  "[run]  " + (udpMsg != null?(udpMsg.body != null?(new String(udpMsg.body,"UTF-8")):"body is null"):"udpMsg is null"));
				}						
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
		
	//取得消息的报文
	private ArrayList<DatagramPacket> getPackets(UDPMsg msg) {
		ArrayList<DatagramPacket> packets = new ArrayList<DatagramPacket>();
		try
		{
			if(msg.body != null)
			{
				byte[] buff = msg.body;
				
				// Only messages that will be resent ask the peer for a response.
				byte needResponse = UDPSlice.UDP_NEED_RESPONSE_YES;
				
				if(msg.needResend == false)
				{
					needResponse = UDPSlice.UDP_NEED_RESPONSE_NO;
				}
				
				// 消息大于1024字节时分片处理，否则直接处理
				if(buff.length > 1024) 
				{
					
					short sid = 0;
					byte flag = UDPSlice.UDP_FLAG_SLICE;
					UDPSlice slice = null;
					byte[] temp = null;
					int len = 1024;

					//将数据进行分片处理
					for(int pos = 0;pos < buff.length && sid <= Short.MAX_VALUE;pos += len,sid++) 
					{
						// With a 2500-byte body, sid 0 covers bytes 0–1023 and sid 1 covers
						// 1024–2047, both SLICE; at pos 2048, 2500 <= 3072, so len becomes 452 and
						// sid 2 is the ENDSLICE. A 1025-byte body gives a 1024-byte slice and a
						// 1-byte end slice.
						if(buff.length <= pos+1024)
						{
							len = buff.length-pos;
							flag = UDPSlice.UDP_FLAG_ENDSLICE;
						}
						
						// 复制本分片的数据
						temp = new byte[len];
						System.arraycopy(buff,pos,temp,0,len);
						
						// 实例化分片
						slice = new UDPSlice(UDPSlice.UDP_REQ,flag,msg.isInner,msg.sno,sid,msg.userAccount,msg.code,temp,needResponse);		
						
						// 数据编码
						DatagramPacket packet = slice.encode(msg.addr);
						if(packet != null)
						{
							packets.add(packet);
						}
						else
						{
							// One slice that fails to encode voids the whole message instead of
							// sending a partial set.
							packets.clear();
							return null;
						}
					}
				}
				else
				{
					UDPSlice slice = new UDPSlice(UDPSlice.UDP_REQ,
							UDPSlice.UDP_FLAG_NOSLICE,
							msg.isInner,
							msg.sno,
							(short)0,
							msg.userAccount,
							msg.code,
							buff,
							needResponse);
					DatagramPacket packet = slice.encode(msg.addr);
					if(packet != null)
					{
						packets.add(packet);							
					}
					else
					{
						packets.clear();
						packets = null;
					}
				}
			}
		}
		catch(Exception ex)		
		{
			packets.clear();
			packets = null;
		}
		return packets;
	}
	
	//发送报文
	public synchronized void sendPacket(DatagramPacket packet) {
		try
		{
			LogUtils.debug(TAG, "[sendPacket]");
			socket.send(packet);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	//收到回应
	public void onRsp(String key, short sid) {
		resender.onRsp(key,sid);
	}
	
	public void close() {
		isActive = false;
		// Queued but unsent messages are discarded.
		msgQueue.clear();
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
		str += "msgQueue.size = " + msgQueue.size() + UDPEnv.lineSeparator;
		str += "Object Name = " + getClass().getName() + UDPEnv.lineSeparator;
		return str;
	}
}
