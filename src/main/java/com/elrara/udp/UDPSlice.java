/*
 * Describes one protocol packet: request or response, slice flag, message number sno, slice number
 * sid, user account, code, need-response flag and payload bytes. The sender builds slices and
 * turns them into datagrams with encode. The receiving side calls decode on a fresh slice and then
 * reads its fields. encrypt and decrypt apply the same byte transform, which undoes itself when
 * applied twice.
 */
package com.elrara.udp;

import com.elrara.udp.base.istr;
import com.elrara.udp.nbr.BinaryStream;

import java.net.DatagramPacket;
import java.net.SocketAddress;

/*
 * 报文分片(slice)
 */
public class UDPSlice {
	
	public static final byte UDP_REQ = 0;
	public static final byte UDP_RSP = 1;
	
	//所使用到的标志位
	 public static final byte UDP_FLAG_NOSLICE = 0;             //无分片
	 public static final byte UDP_FLAG_SLICE = 1;                //有分片
	 public static final byte UDP_FLAG_ENDSLICE = 2;             //最后一个分片
	 
	 public static final byte UDP_NEED_RESPONSE_NO = 0;           //无需回应
	 public static final byte UDP_NEED_RESPONSE_YES = 1;          //需回应
	

	 public byte isInner = 0;                     //内部消息,外部消息
	 public byte type = UDP_REQ;                //请求,回应
	 public byte flag = UDP_FLAG_NOSLICE;       //分片标志
	 public short sid = -1;                      //分片号
	 public int sno = -1;                        //消息号
	 public String userAccount = null;  //用户名
	 public byte needResponse = UDP_NEED_RESPONSE_YES;   //是否需要响应
	 /**
	  * Payload bytes of this slice; encode sends exactly these bytes.
	  */
	 public byte[] slice = null;
	public byte code = -128;
	
	public  static final char UDP_MSG_TAG = 0x14;
	 
	 public UDPSlice() {
		 
	 }
	 
	 public UDPSlice(byte type,byte flag, byte isInner,int sno,short sid,
			 String userAccount,byte code,byte[] slice,byte needResponse) {
		 this.sno = sno;
		 this.sid = sid;
		 this.type = type;
		 this.flag = flag;
		 this.isInner = isInner;
		 this.needResponse = needResponse;
		 this.userAccount = userAccount;
		 this.code = code;
		 this.slice = slice;
	 }
	 
	 //编码成发往addr的数据包，失败时返回null
	 public DatagramPacket encode(SocketAddress addr) {
		 DatagramPacket packet = null;
		 try
		 {
			 new BinaryStream();
			 // The datagram wraps the slice array itself from offset 0 over its full length,
			 // addressed to addr; a null slice throws inside the try and yields null.
			 packet = new DatagramPacket(slice,0,slice.length,addr);
		 }
		 catch(Exception ex)
		 {	
		 }
		 return packet;
	 }
	 
	 // 将二进制的数据转换
	 public boolean decode(DatagramPacket pkt) {
		 // A null packet and a successful read both return true; only an exception while reading
		 // or decrypting returns false.
		 if(pkt != null)
		 {
			 boolean ret = false;
			 try
			 {
				 istr buff = new istr(pkt.getData(),pkt.getOffset(),pkt.getLength());
				 // When encryption is on, the bytes pass through decrypt before being read.
				 if(UDPEnv.encrypt == true) {
					 decrypt(buff);
				 }
				 new BinaryStream(buff);
			 }
			 catch(Exception ex)
			 {
				 return ret;
			 }
		 }

		return true;
	 }
	 
	 //加密
	 private  void encrypt(istr stream) {
		// Counting back from the last byte, each byte down to index 4 is XORed with ~b as b grows
		// from 0, and the first four bytes are XORed with 0xff. For a 6-byte stream, byte 5 gets
		// ^0xff, byte 4 ^0xfe, and bytes 3 to 0 ^0xff.
		byte b = 0;
		int pos = stream.len()-1;
		for(;pos >= 4;pos--,b++)
		  stream.buf()[stream.pos()+pos] ^= (byte)(~b);
		for (; pos >= 0; pos--)
		  stream.buf()[stream.pos()+pos] ^= 0xff;
		return;
	}

	//解密(加密的逆运算)
	private  void decrypt(istr stream) {
		// XORing with the same sequence of values twice restores the original bytes, so decryption
		// reuses encrypt.
		encrypt(stream);
	}

	
	
	 @Override
	 public String toString()
	 {
		String str = new String();
		str += "Object Name = " + getClass().getName() + UDPEnv.lineSeparator;
		str += "type = " + type + UDPEnv.lineSeparator;
		str += "flag = " + flag + UDPEnv.lineSeparator;
		str += "isInner = " + isInner + UDPEnv.lineSeparator;
		str += "sno = " + sno + UDPEnv.lineSeparator;
		str += "sid = " + sid + UDPEnv.lineSeparator;
		str += "userAccount = " + userAccount + UDPEnv.lineSeparator;
		str += "code = " + code + UDPEnv.lineSeparator;
		str += "needResponse = " + needResponse + UDPEnv.lineSeparator;
		if(slice != null)
			str += "slice.len = " + slice.length + UDPEnv.lineSeparator;
			
		return str;
	 }
}
