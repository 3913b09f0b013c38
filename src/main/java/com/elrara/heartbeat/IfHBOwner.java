package com.elrara.heartbeat;

/**
 * 心跳对象拥有者,提供发送信令和向呼叫报告信息
 * 
 */
public interface IfHBOwner
{
	/**
	 * 发送心跳信令
	 * 
	 * @param msg
	 */
	public void sendHeartbeat(HBMsg msg);

	/**
	 * 不可用通知
	 */
	public void unavailableNotification();

}
