package com.elrara.udp.nbr;

import java.io.UnsupportedEncodingException;

/**
 * Writing side of the binary codec: BinaryInStream reads back each tag written here. A null
 * value writes nothing, so the reader keeps its default for that tag.
 */
public class BinaryOutStream {
    private BinaryStream os_ = new BinaryStream();

    public BinaryOutStream() {
    }

    public void write(int _tag, byte _val) {
        write(_tag, (long)_val);
    }

    public void write(int _tag, long _val) {
        os_.write((byte)_tag);
        os_.writeValue(BinaryStream.intBytes(_val), false);
    }

    public void write(int _tag, String _val) {
        if (_val == null)
            return;
        try {
            byte[] data = _val.getBytes(BinaryStream.DEFAULT_CHARSET);
            os_.write((byte)_tag);
            os_.writeValue(data, true);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the codec's fields as one complex value.
     */
    public void write(BinaryCodecInterface _val) {
        if (_val == null)
            return;
        os_.write(BinaryStream.NEST_BEGIN);
        _val.encode(this);
        os_.write(BinaryStream.NEST_END);
    }

    public byte[] getBytes() {
        return os_.str().getBytes();
    }
}
