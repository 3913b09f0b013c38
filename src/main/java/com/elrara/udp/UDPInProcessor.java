/*
 * Turns received datagrams into UDPMsg objects for the container, acknowledging requests and
 * reassembling sliced messages along the way. onPacket decodes a UDPSlice and sends responses to
 * the sender's resend logic. It answers requests that ask for a response, then either delivers a
 * whole message at once or collects slices in recvMap until the end slice arrives. onPacket_ skips
 * all of that and hands the raw bytes to the container as a UTF-8 string. cleanRecvMap is meant to
 * be called periodically to drop partial messages whose RecvMsg reports a timeout.
 */
package com.elrara.udp;

import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

public class UDPInProcessor {
	/**
	 * Partial sliced messages keyed by RecvMsg.getKey(sno, addr); an entry is added on a message's
	 * first slice and removed on its end slice or by cleanRecvMap.
	 */
	private ConcurrentHashMap<String,RecvMsg> recvMap = new ConcurrentHashMap<String,RecvMsg>();
	private IfUDPContainer container = null;
	private boolean  isActive = true;
	private UDPSender sender = null;
	
	// 这是直接处理整个UDP包的方式(没有分片处理方式)
	
		//接收消息处理
		public void onPacket_(DatagramPacket packet) {
			System.out.println("[onPacket_]");
			if(packet != null){
				String msgResult = null;
				try {
					// Only the received region (offset, length) is decoded, not the whole backing
					// buffer; if the charset fails, null is passed on to the container.
					msgResult = new String(packet.getData(),packet.getOffset(),packet.getLength(),"UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				container.onMsg(msgResult);

			}
		}
		

	// 处理UDP分片的方式

	//收到数据包时
	public void onPacket(DatagramPacket packet) {
		try {

						
			UDPSlice slice = new UDPSlice();
			if(packet != null && slice.decode(packet) == true)
			{				
				if(slice.type == UDPSlice.UDP_RSP)
				{
					// Builds the same host|port|sno key the sender used when backing up the
					// outgoing message, so the response reaches that backup.
					String key = UDPMsg.getKey(packet.getSocketAddress(),slice.sno);
					sender.onRsp(key,slice.sid);
				}
				else if(slice.type == UDPSlice.UDP_REQ)
				{
					if(slice.needResponse == UDPSlice.UDP_NEED_RESPONSE_YES)
					{
						// The acknowledgement is sent before delivery, so it goes out even if
						// reassembly or the container then fails.
						sendRsp(slice,packet.getSocketAddress());
					}

					if(slice.flag == UDPSlice.UDP_FLAG_NOSLICE)
					{
						UDPMsg msg = new UDPMsg(packet.getSocketAddress(),
								slice.userAccount,
								slice.code,
								slice.isInner,
								slice.sno,
								slice.slice);
						container.onMsg(msg);
					}
					else
					{
						UDPMsg msg = onSlice(slice,packet.getSocketAddress());
						if(msg != null)
						{
							container.onMsg(msg);
						}
					}
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}


	/**
	 * Keys of timed-out entries are gathered first under the lock and removed afterwards in a
	 * second pass.
	 */
	public void cleanRecvMap() {
		ArrayList<String> keyList = new ArrayList<String>();
		synchronized (recvMap) {
			try
			{
				if(recvMap.size() > 0)
				{
					Iterator<RecvMsg> it = recvMap.values().iterator();
					if(it != null)
					{
						while(it.hasNext())
						{
							RecvMsg recvMsg = it.next();
							if(recvMsg != null)
							{
								if(recvMsg.isTimeout() == true)
								{
									keyList.add(recvMsg.getKey());
								}
							}
						}
					}
				}
			}
			catch(Exception ex)
			{
			}
		}
		
		// 将消息包删除
		try
		{
			if(keyList.size() > 0)
			{
				for(int i = 0;i<keyList.size();i++)
				{
					String key = keyList.get(i);
					recvMap.remove(key);
				}
				keyList.clear();
			}
		}
		catch(Exception ex)
		{
		}
	}
	
	//发送响应包
	private void sendRsp(UDPSlice slice,SocketAddress addr) {
		UDPSlice rsp = new UDPSlice(UDPSlice.UDP_RSP,
				UDPSlice.UDP_FLAG_NOSLICE,
				UDPMsg.UDP_ISINNER_FALSE,
				slice.sno,
				slice.sid,
				null,
				slice.code,
				null,
				UDPSlice.UDP_NEED_RESPONSE_NO);

		DatagramPacket rspPacket = rsp.encode(addr);
		sender.sendPacket(rspPacket);
	}
	
	private UDPMsg onSlice(UDPSlice slice, SocketAddress addr) {
		UDPMsg udpMsg = null;
		// A slice whose key has no entry only starts a new entry and returns null, even when it
		// carries the end flag; later slices are added, and the end slice triggers assembly of the
		// bytes collected so far.
		String key = RecvMsg.getKey(slice.sno,addr);
		RecvMsg msg = recvMap.get(key);
		if(msg != null)
		{
			msg.add(slice);
			if(slice.flag == UDPSlice.UDP_FLAG_ENDSLICE)
			{
				byte[] bytes = msg.getSliceBytes();
				// After removal, another slice with the same key starts a fresh entry rather than
				// adding to this one.
				recvMap.remove(msg.getKey());
				msg.clear();
				udpMsg = new UDPMsg(msg.getAddr(),slice.userAccount,slice.code,slice.isInner,slice.sno,bytes);
			}
		}
		else
		{

			RecvMsg newMsg = new RecvMsg(key,addr);
			newMsg.add(slice);
			recvMap.put(key, newMsg);
		}
		return udpMsg;
	}
	
	
	//构造函数
	public UDPInProcessor(IfUDPContainer container,UDPSender sender) {
		this.container = container;
		this.sender = sender;
	}
	
	@Override
	public String toString()
	{
		String str = new String();
		str += "Object Name = " + getClass().getName() + UDPEnv.lineSeparator;
		str += "isActive = " + isActive + UDPEnv.lineSeparator;
		str += "recvMap.size = " + recvMap.size() + UDPEnv.lineSeparator;
		return str;
	}
}
