/*
 * Copies byte arrays into newly allocated arrays of a requested size, truncating or zero-padding
 * the source; copyOfRange rejects a range whose end precedes its start.
 */
package com.elrara.udp.nbr;

public class Arrays {
	/**
	 * 复制数组到新长度.
	 * 
	 * @param _original 原始数组
	 * @param _newLength 新数组长度
	 * @return 一个截断或者扩展到长度_newLength的新数组
	 */
	public static byte[] copyOf(byte[] _original, int _newLength) {
		byte[] copy = new byte[_newLength];
		// Example: a 3-byte source copied to length 5 keeps its 3 bytes and leaves the last 2 as
		// zero, while copying it to length 2 keeps only the first 2.
		System.arraycopy(_original, 0, copy, 0, Math.min(_original == null ? 0 : _original.length, _newLength));
		return copy;
	}

	/**
	 * 源rang是左闭右开区间
	 */
	public static byte[] copyOfRange(byte[] _original, int _from, int _to) {
		int newLength = _to - _from;
		if (newLength < 0)
			throw new IllegalArgumentException(_from + " > " + _to);
		byte[] copy = new byte[newLength];

		// Copies only the bytes between _from and the end of the source, so a range that runs past
		// the end is zero-padded. Example: a source of length 4 with range 2 to 6 gives 2 copied
		// bytes followed by 2 zeros.
		System.arraycopy(_original, _from, copy, 0, Math.min((_original == null ? 0 : _original.length) - _from, newLength));
		return copy;
	}

}
