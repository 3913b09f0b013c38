/*
 * View of len bytes starting at pos in a byte array that the view does not copy.
 */
package com.elrara.udp.base;

import com.elrara.udp.nbr.Arrays;

public class istr
{
    public istr()
    {
	this(null, 0, 0);
    }

    public istr(byte[] _buf)
    {
	this(_buf, 0, _buf == null ? 0 : _buf.length);
    }

    public istr(byte[] _buf, int _len)
    {
	this(_buf, 0, _len);
    }

    public istr(byte[] _buf, int _pos, int _len)
    {
	buf_ = _buf;
	pos_ = _pos;
	len_ = _len;
    }

    public byte[] buf()
    {
	return buf_;
    }

    public int pos()
    {
	return pos_;
    }

    public int len()
    {
	return len_;
    }

    public boolean empty()
    {
	return len_ == 0;
    }

    public byte get(int _pos)
    {
	// The index is relative to pos: with pos 2, get(0) reads buf[2].
	return buf_[pos_+_pos];
    }

    public byte[] getBytes()
    {
	// A null buffer yields an empty array instead of failing.
	return buf() != null ? Arrays.copyOfRange(buf(), pos(), pos()+len()) : new byte[0];
    }

    private byte[] buf_;
    private int pos_;
    private int len_;
}
