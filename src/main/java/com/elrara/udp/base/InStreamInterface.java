/*
 * Declares character-at-a-time input operations; no behaviour is defined here.
 */
package com.elrara.udp.base;

public interface InStreamInterface
{
    boolean eof();

    int  get();

    void ignore();

    int  peek();

    void putback(int _ch);

    int  skip_blank();

    void unget();
}
