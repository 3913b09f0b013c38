/*
 * Holds constants and process-wide settings for the UDP layer, along with helpers that write an
 * int as 4 little-endian bytes and put a length in front of a byte array. The mutable fields are
 * written by UDP.init and setQueueSize and read by BackupMsg, RecvMsg and UDP.
 */
package com.elrara.udp;

public class UDPEnv {
	// 字符集
	public static final String DEFAULT_CHARSET = "UTF-8";
	public static final String lineSeparator = System.getProperties() // 换行符
			.getProperty("line.separator");
	/*
	 * 通用参数
	 */
	public static final int SLEEP_TIME = 100; // 轮询时间
	public static final int PACKET_MAX_BYTES = 65536; // 定义一个UDP包的最大BYTE
														// Byte<65536
	public static final int SLICE_MAX_BYTES = 1024; // 定义一个UDP分片的BYTE
	public static final int SOCKET_SOTIMEOUT = 1000; // socket读写超时
	public static final int MUST_ENCRYPT = 1;

	// 配置

	public static final int MAX_UDPORCESSOR_NUM = 30; // 最大处理队列线程数
	public static int MAX_QUEUE_SIZE = 100; // 最大消息队列长度
	public static final int MAX_RESEND_TIMES = 10;// 最大重发次数
	public static final int MAX_RESEND_INTERVAL = 30000;// 最大重发超时
	/**
	 * 512 * 1024 * 1024 = 536870912, which still fits in an int.
	 */
	public static final int MAX_SOCKET_BUFFERSIZE = 512 * 1024 * 1024;
	public static final int MAX_BACKUP_TIME = 60 * 1000;// 资源备份的最久时间

	/* 可以设置的参数 */
	public static String ip = "127.0.0.1";
	public static int port = 8080;
	public static boolean encrypt = false;
	public static int bufferSize = 128 * 1024; // 128k
	public static int resendInterval = 3000;// 3秒
	public static int resendTimes = 3;// 最大重发次数

	public static byte[] intToBytes(int val) {
		byte[] bytes = new byte[4];
		for (int i = 0; i < 4; i++) {
			byte tVal;
			// Byte i takes bits 8i to 8i+7, giving little-endian order. Example: 258 (0x102)
			// becomes [2, 1, 0, 0].
			tVal = (byte) (val >>> 8 * i);
			bytes[i] = (byte) (tVal & 0x000000ff);
		}
		return bytes;
	}

	/**
	 * Reverse of intToBytes: reads buff[loc] to buff[loc+3] as little-endian. buff must have at
	 * least loc+4 bytes.
	 */
	public static int getIntAttri(byte[] buff, int loc) {
		int val = 0;
		for (int i = 0; i < 4; i++) {
			int tVal = 0;
			tVal = (int) (buff[loc++] & 0x000000ff);
			tVal <<= 8 * i;
			val |= tVal;
		}
		return val;
	}

	/**
	 * Puts the length in front of the message. Example: a 3-byte message becomes 7 bytes starting
	 * with [3, 0, 0, 0].
	 */
	public static byte[] addLen(byte[] bMsg) {
		byte[] bytes = intToBytes(bMsg.length);
		byte[] buff = new byte[bMsg.length + 4];
		System.arraycopy(bytes, 0, buff, 0, bytes.length);
		System.arraycopy(bMsg, 0, buff, bytes.length, bMsg.length);
		return buff;
	}

	public static byte[] concat(byte[] msg1, byte[] msg2) {
		byte[] buff = new byte[msg1.length + msg2.length];
		System.arraycopy(msg1, 0, buff, 0, msg1.length);
		System.arraycopy(msg2, 0, buff, msg1.length, msg2.length);
		return buff;
	}

}
