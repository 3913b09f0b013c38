/*
 * Writes text to a file through a FileWriter, BufferedWriter and PrintWriter chain built once in
 * open. ok_ gates print, println and flush: it is false if opening failed and after close, so
 * those calls then do nothing rather than throw.
 */
package com.elrara.udp.base;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class FileOutStream implements OutStreamInterface
{
    public FileOutStream(File _file, boolean _append)
    {
	filename_ = _file.getPath();
	open(_file, _append);
    }

    public FileOutStream(String _filename, boolean _append)
    {
	filename_ = _filename;
	open(new File(_filename), _append);
    }

    private void open(File _file, boolean _append)
    {
	file_ = _file;
	ok_ = true;
	try
	{
	    // The append flag chooses between extending the file and truncating it.
	    fileWriter_ = new FileWriter(file_, _append);
	    bufferedWriter_ = new BufferedWriter(fileWriter_);
	    buffer_ = new PrintWriter(bufferedWriter_);
	}
	catch (Exception e)
	{
	    // Failure is reported only by the stack trace and ok(); construction still completes.
	    ok_ = false;
	    e.printStackTrace();
	}
    }

    public void close()
    {
	// Cleared first so output calls stop before the writers are released; closing runs from the
	// outermost writer inward so buffered text reaches the file.
	ok_ = false;
	if (buffer_ != null)
	{
	    buffer_.close();
	    buffer_ = null;
	}
       	if (bufferedWriter_ != null)
	{
	    try { bufferedWriter_.close(); } catch (IOException e) { e.printStackTrace(); }
	    bufferedWriter_ = null;
	}
	if (fileWriter_ != null)
	{
	    try { fileWriter_.close(); } catch (IOException e) { e.printStackTrace(); }
	    fileWriter_ = null;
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

    public boolean checkError()
    {
	// PrintWriter swallows IOExceptions, so this flag is the way to learn that a write failed.
	return buffer_.checkError();
    }

    public void print(String _v)
    {
	if (ok()) { buffer_.print(_v); }
    }

    public void println()
    {
	if (ok()) { buffer_.println(); }
    }

    public void flush()
    {
	if (ok()) { buffer_.flush(); }
    }
    public void println(String _v)
    {
	if (ok()) { buffer_.println(_v); }
    }

    private BufferedWriter bufferedWriter_;
    private FileWriter fileWriter_;
    private PrintWriter buffer_;
    private File file_;
    private String filename_;
    private boolean ok_ = false;
}
