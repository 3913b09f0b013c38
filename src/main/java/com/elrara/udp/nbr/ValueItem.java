/*
 * Pairs a one-byte tag with a parsed value; dump writes the tag in decimal, a space, then the
 * value.
 */
package com.elrara.udp.nbr;

public class ValueItem implements Dumpable {
    private byte tag_;
    private ValueBase value_;

    public ValueItem() {
        this(-1, null);
    }

    public ValueItem(int _tag, ValueBase _value) {
        // The cast keeps only the low 8 bits, so 256 becomes 0.
        tag_ = (byte)_tag;
        value_ = _value;
    }

    public byte tag() {
        return tag_;
    }

    public ValueBase value() {
        return value_;
    }

    @Override
    public void dump(Dumper _os) {
        _os.write(tag_, value_, " ");
    }
}
