package com.elrara.udp.base;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PushbackReader;

/**
 * Reads a text file through a reader with a one-char pushback slot; ok_ drops to false at end of
 * input or on any error.
 */
public class FileInStream implements InStreamInterface
{
    public FileInStream(File _file)
    {
	filename_ = _file.getPath();
	open(_file);
    }

    public FileInStream(String _filename)
    {
	filename_ = _filename;
	open(new File(_filename));
    }

    /**
     * Failures are printed, not thrown, so check ok() after construction.
     */
    private void open(File _file)
    {
	file_ = _file;
	ok_ = true;

	try
	{
	    fileReader_ = new FileReader(file_);
	    bufferedReader_ = new BufferedReader(fileReader_);
	    buffer_ = new PushbackReader(bufferedReader_);
	}
	catch (Exception e)
	{
	    ok_ = false;
	    e.printStackTrace();
	}
    }

    /**
     * Closing the outermost reader already closes the inner ones, so the later closes do no
     * further work.
     */
    public void close()
    {
	ok_ = false;
	if (buffer_ != null)
	{
	    try { buffer_.close(); } catch (IOException e) { e.printStackTrace(); }
	    buffer_ = null;
	}
       	if (bufferedReader_ != null)
	{
	    try { bufferedReader_.close(); } catch (IOException e) { e.printStackTrace(); }
	    bufferedReader_ = null;
	}
	if (fileReader_ != null)
	{
	    try { fileReader_.close(); } catch (IOException e) { e.printStackTrace(); }
	    fileReader_ = null;
	}
    }

    public String filename()
    {
	return filename_;
    }

    public File file()
    {
	return file_;
    }

    public boolean ok()
    {
	return ok_;
    }

    public void advance(int _off)
    {
	if (ok())
	{
	    last_char_ = -1;
	    try
	    {
		// skip may skip fewer chars than asked, and the shortfall is not reported.
		buffer_.skip((long)_off);
	    }
	    catch (IOException e)
	    {
		ok_ = false;
	    }
	}
    }

    public void skip(int _len)
    {
	advance(_len);
    }

    public int read()
    {
	if (ok())
	{
	    last_char_ = -1;
	    try
	    {
		last_char_ = buffer_.read();
	    }
	    catch (IOException e)
	    {
		ok_ = false;
	    }
	    if (last_char_ == -1) { ok_ = false; }
	    return last_char_;
	}
	return -1;
    }

    /**
     * Uses a single read call: a short read is not retried, and unfilled slots stay '\0' in the
     * returned string.
     */
    public String read(int _len)
    {
	last_char_ = -1;
	if (ok())
	{
	    try
	    {
		char[] arr = new char[_len];
		if (-1 == buffer_.read(arr)) { ok_ = false; return null; }
		last_char_ = arr[arr.length-1];
		return new String(arr);
	    }
	    catch (IOException e)
	    {
		ok_ = false;
	    }
	}
	return null;
    }

    public int get()
    {
	return read();
    }

    /**
     * This takes the single pushback slot, so another putback right after peek fails and clears
     * ok_.
     */
    public int peek()
    {
	if (!ok()) { return -1; }
	int _c = read();
	if (_c != -1) { putback(_c); }
	return _c;
    }

    public void putback(int _ch)
    {
	try
	{
	    buffer_.unread(_ch);
	    // Re-enables reading, since ok_ may have dropped when the char was read.
	    ok_ = true;
	}
	catch (IOException e)
	{
	    ok_ = false;
	}
    }

    public void unget()
    {
	putback(last_char_);
    }

    public void ignore()
    {
	advance(1);
    }

    public int skip_blank()
    {
	while (ok())
	{
	    int _c = get();
	    if (_c != -1 && !isBlankChar(_c)) { return _c; }
	}
	return -1;
    }

    /**
     * Has side effects: it consumes leading whitespace and pushes back the first other char.
     */
    public boolean eof()
    {
	int _c = skip_blank();
	if (_c != -1) { putback(_c); }
	return _c == -1;
    }

    public static boolean isBlankChar(int _c)
    {
	return CharInStream.isBlankChar(_c);
    }

    private BufferedReader bufferedReader_;
    private FileReader fileReader_;
    private PushbackReader buffer_;
    private File file_;
    private String filename_;
    private int last_char_ = -1;
    private boolean ok_ = false;
}
