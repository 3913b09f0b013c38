/*
 * Keeps outgoing messages that need acknowledgement in backupMap and drives their delivery slice
 * by slice. backup sends only the first slice. onRsp passes the response's slice number to the
 * BackupMsg and sends whatever packet it returns next, or drops the entry when none is returned.
 * onTime, called by the sender thread on each loop pass, resends a slice that timed out and drops
 * messages whose overall time ran out.
 */
package com.elrara.udp;

import java.net.DatagramPacket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

class UDPResender {
	
	private HashMap<String,BackupMsg> backupMap = new HashMap<String,BackupMsg>();
	private UDPSender sender = null;	
	private boolean  isActive = true;

	public UDPResender(UDPSender sender) {
		this.sender = sender;
	}


	//消息备份
	public void backup(String key, ArrayList<DatagramPacket> packets) {
		BackupMsg back = new BackupMsg(key,packets);
		// A second backup with the same key replaces the first one.
		backupMap.put(key, back);
		DatagramPacket packet = back.firstSlice();
		sender.sendPacket(packet);
	}
		
	//来自定时器的检查
	public void onTime() {
		synchronized (backupMap) {	
			try
			{
				if(backupMap.size() > 0)
				{
					Iterator<BackupMsg> it = backupMap.values().iterator();
					if(it != null)
					{
						while(it.hasNext())
						{
							BackupMsg back = it.next();
							if(back != null)
							{
								if(back.isAllTimeout() == true)
								{
									// Removing through the iterator avoids
									// ConcurrentModificationException while walking the map.
									it.remove();
									back.clear();
								}
								else if(back.isSliceTimeout() == true)
								{
									DatagramPacket packet = back.getSlice();
									if(packet != null) 
									{
										sender.sendPacket(packet);					
									}
									else
									{
										// No slice left to resend means the message is discarded.
										it.remove();
										back.clear();
									}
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
	}

	//回应
	public void onRsp(String key, short sid) {
		BackupMsg back = backupMap.get(key);
		if(back != null)
		{
			DatagramPacket packet = back.onRsp(sid);
			if(packet == null)
			{
				synchronized (backupMap) {
					backupMap.remove(key);
				}
			}
			else
				sender.sendPacket(packet);
		}
	}

	//打印
	@Override
	public String toString()
	{
		String str = new String();
		str += "Object Name = " + getClass().getName() + UDPEnv.lineSeparator;
		str += "isActive = " + isActive + UDPEnv.lineSeparator;
		str += "backupMap.size = " + backupMap.size() + UDPEnv.lineSeparator;
		return str;
	}
	

}
