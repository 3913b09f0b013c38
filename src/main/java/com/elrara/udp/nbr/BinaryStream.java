package com.elrara.udp.nbr;

import com.elrara.udp.base.ByteStream;
import com.elrara.udp.base.istr;

/**
 * Byte stream of the tagged binary form. A simple value is a lead byte (low nibble: count of size
 * bytes, high nibble 0xF: text), the size, then the data; a complex value is NEST_BEGIN, children
 * each preceded by a tag byte, then NEST_END.
 */
public class BinaryStream extends ByteStream {
    public static final String DEFAULT_CHARSET = "UTF-8";

    // 0xF0 is a lead byte with no size bytes, which is never a simple value
    public static final byte[] NEST_BEGIN = {(byte)0xF0};
    // read where a tag is expected; tags are small numbers
    public static final byte[] NEST_END = {(byte)0xFF};

    public BinaryStream() {
        super();
    }

    public BinaryStream(istr _in) {
        super(_in);
    }

    /**
     * Big-endian, sign-extended from the first byte: {0x01, 0x02} gives 258, {0xFF} gives -1 and
     * an empty buffer gives 0.
     */
    public static long readInt(istr _buf) {
        if (_buf == null || _buf.empty())
            return 0;
        long v = _buf.get(0) < 0 ? -1 : 0;
        for (int i = 0 ; i < _buf.len() ; i++) {
            v = (v << 8) | (_buf.get(i) & 0xFF);
        }
        return v;
    }

    /**
     * Fewest big-endian bytes that readInt turns back into _v, e.g. 200 gives {0x00, 0xC8}.
     */
    public static byte[] intBytes(long _v) {
        int n = 1;
        while (n < 8 && (_v >> (n * 8 - 1)) != 0 && (_v >> (n * 8 - 1)) != -1)
            n++;
        byte[] b = new byte[n];
        for (int i = n - 1 ; i >= 0 ; i--, _v >>= 8)
            b[i] = (byte)_v;
        return b;
    }

    /**
     * Writes one simple value: lead byte, size, data.
     */
    public void writeValue(byte[] _data, boolean _textual) {
        byte[] size = intBytes(_data.length);
        write((byte)((_textual ? 0xF0 : 0) | size.length));
        write(size);
        write(_data);
    }
}
