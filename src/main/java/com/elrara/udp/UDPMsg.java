/*
 * Holds one message to send or one received message: its address, message number sno, inner flag,
 * user account, code, and a body as bytes or as a string. The sender thread turns the byte body
 * into slices. needResend decides whether the message goes through the resend backup. getKey
 * builds the string key that ties an outgoing message to its responses.
 */
package com.elrara.udp;

import java.net.InetSocketAddress;
import java.net.SocketAddress;

public class UDPMsg {
    
	public static final char CR_TAG = '\r';
	
	
	public static final byte UDP_ISINNER_FALSE = 0;
	public static final byte UDP_ISINNER_TRUE = 1;
	
	public SocketAddress addr = null;              //来源地址
	public int sno = 0;
	public byte isInner = UDP_ISINNER_FALSE;           /*内部消息，外部消息*/
	public  byte[] body = null;
	public String userAccount = null; //用户名
	public byte code = -128; //消息编码
	public boolean needResend = false; // 是否需要重传
	public String strBody = null;

	
	//构造函数
	public UDPMsg(SocketAddress addr,String userAccount,byte code,byte isInner,int sno,String msgBody) {
		this.addr = addr;
		this.isInner = isInner;
		this.sno = sno;
		this.userAccount = userAccount;
		this.code = code;
		this.strBody = msgBody;
	}

	//构造函数
	public UDPMsg(SocketAddress addr,String userAccount,byte code,byte isInner,long sno,byte[] msgBody) {
		this.addr = addr;
		this.isInner = isInner;
		this.sno = (int)sno;
		this.userAccount = userAccount;
		this.code = code;
		this.body = msgBody;
	}

	//构造函数
	public UDPMsg(SocketAddress addr,byte[] msgBody) {
		this.addr = addr;
		// -1 marks a message that carries no message number.
		this.sno = -1;
		this.body = msgBody;
	}
	
	//允许重发
	public void enableResend() {
		needResend = true;
	}
	//禁止重发
	public void disableResend() {
		needResend = false;
	}
	
	//取得消息键值(地址|端口|消息号)
	public static String getKey(SocketAddress addr, int sno) {
		// The cast throws ClassCastException for any address that is not an InetSocketAddress; the
		// result joins host address, port and sno with "|", so port 9000 and sno 7 give
		// "<host>|9000|7".
		InetSocketAddress in = (InetSocketAddress) addr;	
		return in.getAddress().getHostAddress()+"|"+in.getPort()+"|"+sno;
	}
	
	@Override
	public String toString()
	{
		String str = new String();
		str += "Object Name = " + getClass().getName() + UDPEnv.lineSeparator;
		str += "addr = " + addr + UDPEnv.lineSeparator;
		str += "isInner = " + isInner + UDPEnv.lineSeparator;
		str += "sno = " + sno + UDPEnv.lineSeparator;
		str += "userAccount = " + userAccount + UDPEnv.lineSeparator;
		str += "code = " + code + UDPEnv.lineSeparator;
		if(needResend == true)
		{
			str += "needResend = true" + UDPEnv.lineSeparator;
		}
		else
		{
			str += "needResend = false" + UDPEnv.lineSeparator;
		}
  		str += "addr = " + addr + UDPEnv.lineSeparator;
  		String tmp = null;
  		if(body != null && body.length > 0)
  		{
  			try
  			{
  				// A decoding failure leaves tmp null, so "body = null" is printed.
  				tmp = new String(body,"UTF-8");
  			}
  			catch(Exception ex)
  			{
  			}
  			str += "body = " + tmp + UDPEnv.lineSeparator;
  		}
  		else
  		{
  			str += "body = " + UDPEnv.lineSeparator;
  		}
  		
  		str += strBody;
		
		return str;
	}
	
}
