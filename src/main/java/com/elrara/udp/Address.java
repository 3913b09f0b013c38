package com.elrara.udp;

import java.net.SocketAddress;

/**
 *局域网的地址
 *连接中心服务器和路由服务器
 */
public class Address {

	public String ip;//局域网ip
	/**
	 * MainActivity and TestCase add 20 to this after each failed initSdk.
	 */
	public int clientPort;//客户端端口
	public SocketAddress serverAddress;//中心服务器地址
	public SocketAddress routerAddress;//路由服务器地址
}
