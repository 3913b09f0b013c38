/*
 * Declares the text output operations that FileOutStream implements.
 */
package com.elrara.udp.base;

public interface OutStreamInterface
{
    public void print(String _v);

    public void println();

    public void println(String _v);

    public void flush();
}
