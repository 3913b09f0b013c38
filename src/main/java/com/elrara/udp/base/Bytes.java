/*
 * Growable byte array that keeps capacity (data_.length) separate from logical length (size_).
 * append writes at size_ and grows the array through resize, while str() and get(pos,len) hand out
 * istr views over the same array rather than separate arrays. The constructor taking an array plus
 * size, and data(byte[]), adopt the caller's array directly, so both sides see later changes.
 */
package com.elrara.udp.base;

import com.elrara.udp.nbr.Arrays;
import com.elrara.udp.nbr.Dumpable;
import com.elrara.udp.nbr.Dumper;

public class Bytes implements Dumpable
{
    public Bytes()
    {
	this(0);
    }

    public Bytes(int _max_size)
    {
	data_ = new byte[_max_size];
	size_ = 0;
    }

    public Bytes(byte[] _in)
    {
	data_ = Arrays.copyOf(_in, _in == null ? 0 : _in.length);
	size_ = data_.length;
    }

    public Bytes(istr _in)
    {
	data_ = _in.getBytes();
	size_ = data_.length;
    }

    public Bytes(Bytes _in)
    {
	// Only the first size() bytes of the source are taken, not its whole capacity.
	this(new istr(_in.data(), _in.size()));
    }

    public Bytes(byte[] _data, int _size)
    {
	data_ = _data;
	size_ = _size;
    }

    public void clear()
    {
	data_ = new byte[0];
	size_ = 0;
    }

    public void reset()
    {
	size_ = 0;
    }

    public void data(byte[] _data)
    {
	data_ = _data;
	size_ = data_.length;
    }

    public void size(int _size)
    {
	// Within capacity, growing the length exposes bytes already in the array past the old size;
	// shrinking keeps the capacity.
	resize(_size);
	size_ = _size;
    }

    public int max_size()
    {
	return data_.length;
    }

    public int size()
    {
	return size_;
    }

    public byte[] data()
    {
	return data_;
    }

    public istr str()
    {
	return new istr(data_, 0, size_);
    }

    public byte[] getBytes()
    {
	return str().getBytes();
    }

    public void resize(int _max_size)
    {
	if (_max_size > max_size())
	{
	    // Growth doubles the current length plus one, not the capacity: with size_ 3, a request
	    // for 5 gives 8, while a request for 20 exceeds 8 and is used as is. A negative product
	    // means int overflow and falls back to Integer.MAX_VALUE.
	    int newCapacity = (size_ + 1) * 2;
	    if (newCapacity < 0)
	    {
		newCapacity = Integer.MAX_VALUE;
	    }
	    else if (_max_size > newCapacity)
	    {
		newCapacity = _max_size;
	    }
	    data_ = Arrays.copyOf(data_, newCapacity);
	}
    }

    public byte get(int _pos)
    {
	return data_[_pos];
    }

    public istr get(int _pos, int _len)
    {
	return new istr(data_, _pos, _len);
    }

    public void assign(istr _v)
    {
	assign(_v.buf(), _v.pos(), _v.len());
    }

    public void assign(byte[] _buf)
    {
	// Truncates the length and then appends, reusing the existing capacity.
	size(0); append(_buf);
    }

    public void assign(byte[] _buf, int _len)
    {
	size(0); append(_buf, _len);
    }

    public void assign(byte[] _buf, int _pos, int _len)
    {
	size(0); append(_buf, _pos, _len);
    }

    public void append(byte _v)
    {
	resize(size_ + 1);
	data_[size_] = _v;
	++size_;
    }

    public void append(istr _v)
    {
	append(_v.buf(), _v.pos(), _v.len());
    }

    public void append(byte[] _buf)
    {
	append(_buf, _buf == null ? 0 : _buf.length);
    }

    public void append(byte[] _buf, int _len)
    {
	append(_buf, 0, _len);
    }

    public void append(byte[] _buf, int _pos, int _len)
    {
	// Growing before the copy keeps arraycopy within data_; size_ advances only after the bytes
	// are in place.
	resize(size_ + _len);
	System.arraycopy(_buf, _pos, data_, size_, _len);
	size_ += _len;
    }

    @Override
    public void dump(Dumper _os)
    {
	_os.p(data_, size_);
    }

    private byte[] data_;
    private int size_;
}
