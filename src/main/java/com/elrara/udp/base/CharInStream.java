package com.elrara.udp.base;

/**
 * Reads a String by char index; checkSize() keeps the cursor within 0..size() after every move.
 */
public class CharInStream implements InStreamInterface
{
    public CharInStream(String _in)
    {
	buffer_ = _in;
    }

    public void reset()
    {
	isize(0);
    }

    public void set(String _in)
    {
	buffer_ = _in;
	isize(0);
    }

    public String data()
    {
	return buffer_;
    }

    public int size()
    {
	return buffer_.length();
    }

    public int isize()
    {
	return isize_;
    }

    public void isize(int _size)
    {
	isize_ = _size;
	checkSize();
    }

    public boolean eof()
    {
	return left() <= 0;
    }

    public int left()
    {
	return size() - isize();
    }

    public void advance(int _off)
    {
	isize_ += _off;
	checkSize();
    }

    private void checkSize()
    {
	if (isize_ >= size()) { isize_ = size(); }
	if (isize_ < 0) { isize_ = 0;  }
    }

    /**
     * Trims trailing whitespace only; leading blanks are kept.
     */
    public String token(int _beg, int _end)
    {
	while (_end > _beg && isBlankChar(charAt(_end-1)))
	{
	    --_end;
	}
	return substr(_beg, _end);
    }

    /**
     * Callers keep _size within left(), because substring throws past the end.
     */
    public String next(int _size)
    {
	return substr(isize(), isize()+_size);
    }

    public boolean match(String _v)
    {
	return next(_v.length()).equals(_v);
    }

    public boolean skip(String _v)
    {
	if (match(_v))
	{
	    advance(_v.length());
	    return true;
	}
	return false;
    }

    public void skip(int _len)
    {
	advance(_len);
    }

    public int charAt(int _pos)
    {
	return data().charAt(_pos);
    }

    public String substr(int _beg, int _end)
    {
	return data().substring(_beg, _end);
    }

    public int read()
    {
	if (eof()) { return -1; }
	int _c = charAt(isize()); advance(1); return _c;
    }

    public String read(int _len)
    {
	if (eof()) { return null; }
	// Clamped, so fewer than _len chars come back near the end.
	if (_len > (int)left()) { _len = left(); }
	String _s = next(_len); advance(_len); return _s;
    }

    public int get()
    {
	return read();
    }

    public int peek()
    {
	return eof() ? -1 : charAt(isize());
    }

    /**
     * _ch is ignored: the cursor steps back over the unchanged text.
     */
    public void putback(int _ch)
    {
	advance(-1);
    }

    public void unget()
    {
	advance(-1);
    }

    public void ignore()
    {
	advance(1);
    }

    /**
     * Consumes and returns the first non-blank char, or -1 if only blanks remain.
     */
    public int skip_blank()
    {
	while (!eof())
	{
	    int _c = get();
	    if (!isBlankChar(_c)) { return _c; }
	}
	return -1;
    }

    public static boolean isBlankChar(int _c)
    {
	return Character.isWhitespace((char)_c);
    }

    private int isize_ = 0;
    private String buffer_;
}
