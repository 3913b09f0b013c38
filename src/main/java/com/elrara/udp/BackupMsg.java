/*
 * Holds one outgoing message that has been split into datagram slices, and sends it one slice at a
 * time, waiting for an ack before moving on. firstSlice starts the walk at slice 0. onRsp moves
 * forward when the ack's sid matches index. getSlice hands back the current slice for resending
 * until UDPEnv.resendTimes is used up. isSliceTimeout measures time since the last send or
 * advance, while isAllTimeout measures time since the object was built.
 */
package com.elrara.udp;

import java.net.DatagramPacket;
import java.util.ArrayList;
import java.util.Date;

/**
 * 备份的消息
 */
public class BackupMsg {
	private String key = null;// 地址串
	/**
	 * Reset on every ack, advance and resend, so isSliceTimeout counts from the latest of those.
	 */
	private long sliceTime; // 最后一次消息时间;
	/**
	 * Set only in the constructor, so isAllTimeout measures the whole life of the message, not the
	 * current slice.
	 */
	private long backTime;

	public ArrayList<DatagramPacket> packets;// 包
	private int counter = 0; // 当前分片的重发次数
	public int index = 0; // 包序

	/**
	 * 
	 * @param key
	 * @param packets
	 */
	public BackupMsg(String key, ArrayList<DatagramPacket> packets) {
		this.key = key;
		this.packets = packets;
		sliceTime = System.currentTimeMillis();
		backTime = System.currentTimeMillis();

	}

	public String getKey() {
		return this.key;
	}

	/**
	 * 反馈偿 返回下一个包
	 * 
	 * @return
	 */
	public DatagramPacket onRsp(short sid) {
		// Only an ack whose sid equals index advances and returns the next slice; an ack for the
		// last slice yields null and clears all packets; an ack for any other sid yields null and
		// leaves the packets in place.
		DatagramPacket packet = null;

		// 确认索引
		if (sid == index) {
			sliceTime = System.currentTimeMillis();
			counter = 0;

			if (index < this.packets.size() - 1) {
				packet = this.nextSlice();
			}
		}

		// After clear, packets is null, so firstSlice and getSlice return null from then on.
		if (packet == null && sid == index) {
			clear();
		}

		return packet;
	}

	public boolean isAllTimeout() {
		boolean ret = false;

		long intervel = System.currentTimeMillis() - backTime;
		// MAX_BACKUP_TIME is 60000 ms, so a message is given up after one minute however many
		// slices have been acked.
		if (intervel >= UDPEnv.MAX_BACKUP_TIME) {
			ret = true;
		}

		return ret;

	}

	public boolean isSliceTimeout() {

		boolean ret = false;

		long intervel = System.currentTimeMillis() - this.sliceTime;

		// 超时
		if (intervel >= UDPEnv.resendInterval) {
			ret = true;
		}

		return ret;
	}

	/**
	 * 获取第一个包
	 * 
	 * @return
	 */
	public DatagramPacket firstSlice() {
		DatagramPacket packet = null;

		index = 0;
		if (this.packets != null && this.packets.size() > 0) {
			packet = this.packets.get(index);
		}

		return packet;
	}

	private synchronized DatagramPacket nextSlice() {
		DatagramPacket packet = null;

		// Moving index forward without sending anything resets the resend counter, so each slice
		// gets its own full set of retries.
		index++;
		sliceTime = System.currentTimeMillis();
		counter = 0;
		if (this.packets != null && index < this.packets.size()) {
			// Drops the reference to the acked slice, so only the slices from index onward stay in
			// the list.
			packets.set(index - 1, null);
			packet = this.packets.get(index);
		}

		return packet;
	}

	public DatagramPacket getSlice() {
		DatagramPacket packet = null;

		if (this.packets != null && index < this.packets.size()) {
			// With resendTimes 3, the first three calls return the slice (counter goes 0→1→2→3)
			// and the fourth returns null; an ack or advance resets counter to 0.
			if (counter < UDPEnv.resendTimes) {// 小于重发次数，返回最后一次消息
				sliceTime = System.currentTimeMillis();
				counter++;
				packet = this.packets.get(index);
			} else {
				packet = null; // 返回空，调用者自行删除
			}
		}

		return packet;
	}

	public void clear() {
		if (packets != null) {
			this.packets.clear();
			packets = null;
			counter = 0;
			sliceTime = 0;
		}
	}

	public synchronized String toString() {

		String str = new String();

		str += "Object Name = " + this.getClass().getName()
				+ UDPEnv.lineSeparator;

		str += "key = " + key + UDPEnv.lineSeparator;
		str += "counter = " + counter + UDPEnv.lineSeparator;
		str += "index = " + index + UDPEnv.lineSeparator;
		Date date = new Date(sliceTime);
		str += "sliceTime = " + date.toString() + UDPEnv.lineSeparator;
		date = new Date(backTime);
		str += "backTime = " + date.toString() + UDPEnv.lineSeparator;
		return str;
	}

}
