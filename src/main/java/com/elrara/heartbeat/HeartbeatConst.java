/*
 * Default heartbeat interval in milliseconds, the allowed missed pulses, and role codes.
 */
package com.elrara.heartbeat;

public interface HeartbeatConst
{
	int HEARTBEAT_AS_CLIENT = 0;
	int HEARTBEAT_AS_SERVER = 1;

	int HEARTBEAT_DEFAULT_INTERVAL = 30000;// 默认心跳的间隔
	int HEARTBEAT_DEFAULT_LOSTNUM = 3;// 默认心跳的允许的极限丢失次数
}
