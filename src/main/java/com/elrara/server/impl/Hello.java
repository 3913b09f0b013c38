/*
 * A BaseMessage with message code 1 that adds one user string under field key 5. The user string
 * is encoded and decoded after the base fields and dumped inside its own named entry.
 */
package com.elrara.server.impl;

import com.elrara.udp.codec.BaseMessage;
import com.elrara.udp.nbr.BinaryInStream;
import com.elrara.udp.nbr.BinaryOutStream;
import com.elrara.udp.nbr.Dumper;
import com.elrara.udp.pml.CodecException;

public class Hello extends BaseMessage
{
    /**
     * Not final, so the code given to super is whatever this field holds when a Hello is
     * constructed.
     */
    static byte hello = 1;
    static final byte KEY_USER = 5;
    public String user = null;

    public Hello()
    {
        super(Hello.hello);
    }

    @Override
    public void decode(BinaryInStream _is)
        throws CodecException
    {
        super.decode(_is);
        user = _is.read(KEY_USER, user);
    }

    @Override
    public void encode(BinaryOutStream _os)
    {
        super.encode(_os);
        _os.write(KEY_USER, user);
    }

    @Override
    public void dump(Dumper _os)
    {
        _os.enter(getClass().getName());
        super.dump(_os);
        _os.write("user", user);
        _os.leave();
    }
}
