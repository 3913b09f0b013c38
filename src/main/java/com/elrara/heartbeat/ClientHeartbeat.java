/*
 * Client side of the heartbeat: each timer tick counts one unanswered pulse and sends another, and
 * onPulseAck clears the count, so the owner is told the peer is unavailable only after more than
 * maxLostNum ticks pass without an ack.
 */
package com.elrara.heartbeat;

import com.elrara.call.comm.utils.LogUtils;

/**
 * 客户端
 * 
 */
public class ClientHeartbeat extends Heartbeat
{
	private static final String TAG = "ClientHeartbeat";

	/**
	 * 实例化本地心跳
	 * 
	 * @param owner
	 * @param self
	 * @param peer
	 */
	public ClientHeartbeat(IfHBOwner owner, String self, String peer)
	{
		super(owner, self, peer);
	}

	/**
	 * 设置心跳时间间隔
	 * 
	 * @param interval
	 */
	public void setTimerInterval(int interval)
	{
		setTimerIntervalVal(interval);
	}

	/**
	 * 收到心跳回应
	 */
	public void onPulseAck()
	{
		lostHBCounter = 0;
	}

	/**
	 * 发送心跳协议
	 * */
	private void sendPulse()
	{

		HBMsg msg = new HBMsg();
		msg.origin = self;
		msg.target = peer;
		LogUtils.debug(TAG, "[sendPulse]" + self);
		owner.sendHeartbeat(msg);
	}

	@Override
	public void onTimer()
	{
		try
		{
			// With the defaults (30000 ms, limit 3) and no acks, the ticks at 0, 30 and 60 s send
			// pulses and the tick at 90 s makes the count 4, which stops the timer and notifies
			// the owner.
			lostHBCounter++;
			// 超过阀值，上报不可用通知;否则，发心跳协议
			if (lostHBCounter > maxLostNum)
			{
				disableHeartbeat();
				owner.unavailableNotification();
			}
			else
			{
				sendPulse();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
