/*
 * Byte buffer with a single read cursor: writes append at the end of the wrapped Bytes, and reads
 * consume forward from isize_, so unread data runs from isize_ up to osize. size() and osize()
 * both mean the written length. left() is their gap and drives empty(), eof() and the underflow
 * checks in readByte and readBytes, which throw CodecException instead of reading past written
 * data.
 */
package com.elrara.udp.base;

import com.elrara.udp.nbr.Dumpable;
import com.elrara.udp.nbr.Dumper;
import com.elrara.udp.nbr.Util;
import com.elrara.udp.pml.CodecException;

public class ByteStream implements Dumpable
{
    public ByteStream()
    {
	// Set the cursor first, then create the 256-byte buffer, then set the logical length to zero;
	// osize must come after buffer_ exists because it delegates to it.
	isize(0);
	buffer_ = new Bytes(DEFAULT_CAPACITY);
	osize(0);
    }

    public ByteStream(byte[] _in)
    {
	set(_in);
    }

    public ByteStream(istr _in)
    {
	set(_in);
    }

    public void reset()
    {
	// Keeps the allocated capacity; only the logical length and the cursor go back to zero, so
	// later writes reuse the same array.
	buffer_.reset();
	isize(0);
    }

    public void set(byte[] _in)
    {
	buffer_ = new Bytes(_in);
	isize(0);
    }

    public void set(istr _in)
    {
	buffer_ = new Bytes(_in);
	isize(0);
    }

    public istr str()
    {
	return buffer_.str();
    }

    public byte[] data()
    {
	return buffer_.data();
    }

    public int size()
    {
	return osize();
    }

    public int osize()
    {
	return buffer_.size();
    }

    public int isize()
    {
	return isize_;
    }

    public void size(int _size)
    {
	osize(_size);
    }

    public void osize(int _size)
    {
	buffer_.size(_size);
    }

    public void isize(int _size)
    {
	isize_ = _size;
    }

    public void resize(int _max_size)
    {
	buffer_.resize(_max_size);
    }

    public boolean eof()
    {
	return empty();
    }

    public boolean empty()
    {
	// Uses <= so a cursor moved past the written end by advance still counts as empty; for
	// example, osize 4 and isize 6 give left -2.
	return left() <= 0;
    }

    public int left()
    {
	return osize() - isize();
    }

    public int current()
    {
	return isize();
    }

    public void advance(int _off)
    {
	// There is no bounds check here; callers must keep the cursor within the written data.
	isize_ += _off;
    }

    public boolean match(byte[] _v)
    {
	return Util.equal(data(), current(), _v);
    }

    public void write(byte _v)
    {
	resize(size() + 1);
	buffer_.append(_v);
    }

    public void write(istr _v)
    {
	resize(size() + _v.len());
	buffer_.append(_v);
    }

    public void write(byte[] _buf)
    {
	resize(size() + _buf.length);
	buffer_.append(_buf);
    }

    public void write(byte[] _buf, int _len)
    {
	resize(size() + _len);
	buffer_.append(_buf, _len);
    }

    public void write(byte[] _buf, int _pos, int _len)
    {
	resize(size() + _len);
	buffer_.append(_buf, _pos, _len);
    }

    public byte readByte() throws CodecException
    {
	if (left() < 1)
	{
	    throw new CodecException("No one byte");
	}
	return buffer_.get(isize_++);
    }

    public istr readBytes(int _len) throws CodecException
    {
	if (left() < _len)
	{
	    throw new CodecException("No enough bytes. left " + left() + ", required " + _len);
        }
        // The returned istr shares the buffer's array, so a reset followed by writes can overwrite
        // bytes the view still shows.
        istr ret = buffer_.get(isize_, _len);
        advance(_len);
        return  ret;
    }

    @Override
    public void dump(Dumper _os)
    {
        _os.enter(getClass().getName());
        _os.write("isize", isize_);
        _os.write("buffer", buffer_);
        _os.leave();
    }

    private static final int DEFAULT_CAPACITY = 256;

    private int    isize_;
    private Bytes  buffer_;
}
