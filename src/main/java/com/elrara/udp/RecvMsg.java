/*
 * Gathers the slices of one incoming message from one peer and joins them on request. add puts
 * each slice at the position given by its sid and fills any gaps with null. getSliceBytes joins
 * the non-null slices in sid order. Each add refreshes time, so isTimeout measures idle time
 * against MAX_BACKUP_TIME. The methods that touch slices, time or addr are synchronized, so adds
 * and reads from different threads do not interleave.
 */
package com.elrara.udp;

import java.net.SocketAddress;
import java.util.ArrayList;

/**
 * 原始接受到的分片消息
 *
 */
public class  RecvMsg {
	private String key = null;// 对方地址关键词
	private ArrayList<byte[]> slices = null; // 分片
	private long time; // 当前的时间
	private SocketAddress addr;// 对方地址

	public RecvMsg(String key, SocketAddress addr) {
		slices = new ArrayList<byte[]>();
		this.key = key;
		this.addr = addr;
		this.time = System.currentTimeMillis();
	}

	// 添加分片
	public synchronized void add(UDPSlice sliceObj) {
		// Accepted sids run from 0 to 65536/1024 = 64 inclusive; any other slice is ignored and
		// does not refresh time.
		if (sliceObj.sid < 0
				|| sliceObj.sid > UDPEnv.PACKET_MAX_BYTES / UDPEnv.SLICE_MAX_BYTES) {
			return;
		}
		if (sliceObj.sid == 0 && slices.size() == 0) {
			slices.add(sliceObj.slice);
		} else {
			if (sliceObj.sid >= this.slices.size()) {
				// Example: with one slice stored and sid 3 arriving, nulls go in at 1 and 2 and
				// the slice at 3. A later sid 1 then replaces the null through set.
				for (int i = this.slices.size(); i < sliceObj.sid; i++) {
					this.slices.add(null);
				}
				this.slices.add(sliceObj.slice);
			} else {
				this.slices.set(sliceObj.sid, sliceObj.slice);
			}

		}

		this.time = System.currentTimeMillis();
	}

	// 获取
	public synchronized byte[] getSliceBytes() {
		int maxLength = 0;
		byte[] tmpArray = null;
		byte[] totalBytes = null;
		for (int i = 0; i < slices.size(); i++) {
			// Missing slices are skipped, so a message with gaps yields a shorter array rather
			// than an error.
			if (slices.get(i) != null) {
				tmpArray = slices.get(i);
				if (tmpArray != null) {
					maxLength = maxLength + tmpArray.length;
				}
			}
		}

		totalBytes = new byte[maxLength];
		int pos = 0;
		try {
			for (int i = 0; i < slices.size(); i++) {
				tmpArray = slices.get(i);
				if (tmpArray != null) {
					System.arraycopy(tmpArray, 0, totalBytes, pos,
							tmpArray.length);
					pos += tmpArray.length;
				}
			}
		} catch (Exception e) {
			totalBytes = null;
		}
		return totalBytes;
	}

	public synchronized boolean isTimeout() {
		boolean ret = false;

		long intervel = System.currentTimeMillis() - time;
		if (intervel >= UDPEnv.MAX_BACKUP_TIME) {
			ret = true;
		}

		return ret;
	}

	public synchronized void clear() {
		slices.clear();
	}

	public synchronized void setAddr(SocketAddress addr) {
		this.addr = addr;
	}

	public synchronized SocketAddress getAddr() {
		return this.addr;
	}

	public synchronized long getTime() {
		return this.time;
	}

	public static String getKey(int sno, SocketAddress addr) {
		// The key joins the peer address and the message sequence number with a control-character
		// separator, so one peer can have several messages in progress under different keys.
		String strKey = addr.toString() + '\24' + sno;
		return strKey;
	}

	public synchronized String getKey() {
		return this.key;
	}

	public String toString() {

		String str = new String();

		str += "Object Name = " + this.getClass().getName()
				+ UDPEnv.lineSeparator;
		str += "addr = " + addr.toString() + UDPEnv.lineSeparator;
		str += "key = " + key + UDPEnv.lineSeparator;
		if (slices != null) {
			str += "slices = " + this.slices.size() + UDPEnv.lineSeparator;
		}

		return str;
	}
}
