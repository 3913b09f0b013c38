/*
 * Heartbeat signalling message with code 0 that carries the sender (origin) and receiver (target)
 * names, in a delimited text form and in a tagged binary form. Each form handles the base message
 * fields first and then keys 10 and 11. In the binary form, decode reads the fields in the same
 * order that encode writes them.
 */
package com.elrara.heartbeat;

import com.elrara.udp.codec.BaseMessage;
import com.elrara.udp.nbr.BinaryInStream;
import com.elrara.udp.nbr.BinaryOutStream;
import com.elrara.udp.nbr.Dumper;
import com.elrara.udp.pml.CodecException;

/**
 * 心跳信令
 */
public class HBMsg extends BaseMessage
{
	public static final byte HEARTBEAT_CODE = 0;// 心跳信令码
	static final byte KEY_SRC_ORIGIN = 10;// 发送方
	static final byte KEY_DEST_TARGET = 11;// 接收方

	public HBMsg()
	{
		super(HEARTBEAT_CODE);
	}

	/**
	 * 编码操作
	 */
	public String encode()
	{
		StringBuffer strBuffer = new StringBuffer(64);

		strBuffer.append(super.encode());

		if (origin != null)
		{
			// Each non-null field adds its key, DELIMITER_TAG1, its value and DELIMITER_TAG2:
			// origin "a" gives "10", TAG1, "a", TAG2. Null fields are left out of the text
			// entirely.
			strBuffer.append((new StringBuilder(String.valueOf(String
					.valueOf(KEY_SRC_ORIGIN)))).append(
					BaseMessage.DELIMITER_TAG1).append(origin).append(
					BaseMessage.DELIMITER_TAG2).toString());
		}
		if (target != null)
		{
			strBuffer.append((new StringBuilder(String.valueOf(String
					.valueOf(KEY_DEST_TARGET)))).append(
					BaseMessage.DELIMITER_TAG1).append(target).append(
					BaseMessage.DELIMITER_TAG2).toString());
		}

		return strBuffer.toString();
	}

	/**
	 * 设置信令pml中的各属性值
	 * 
	 * @param key
	 * @param val
	 * @return
	 */
	protected boolean setValue(String key, String val)
	{
		// Base fields are tried first, and only keys the base does not accept are parsed here. A
		// key that is not numeric throws NumberFormatException.
		boolean flag = super.setValue(key, val);
		if (!flag)
		{
			flag = true;
			int keyValue = Integer.parseInt(key);

			switch (keyValue)
			{

				case KEY_SRC_ORIGIN:
					origin = val;
					break;

				case KEY_DEST_TARGET:
					target = val;
					break;

				default:
					// Returning false tells the caller that the key matched no field of this
					// message.
					flag = false;
					break;
			}
		}

		return flag;
	}

	public String origin;
	public String target;

	public void decode(BinaryInStream _is) throws CodecException
	{
		super.decode(_is);

		// Reads the fields in the same order that encode(BinaryOutStream) writes them, after the
		// base fields, so the two methods must change together.
		origin = _is.read(KEY_SRC_ORIGIN, origin);
		target = _is.read(KEY_DEST_TARGET, target);

	}

	public void encode(BinaryOutStream _os)
	{
		super.encode(_os);

		_os.write(KEY_SRC_ORIGIN, origin);
		_os.write(KEY_DEST_TARGET, target);

	}

	public void dump(Dumper _os)
	{
		// enter and leave group this message's fields under its class name, with the base fields
		// dumped first.
		_os.enter(getClass().getName());

		super.dump(_os);

		_os.write("origin", origin);
		_os.write("target", target);

		_os.leave();
	}

}
