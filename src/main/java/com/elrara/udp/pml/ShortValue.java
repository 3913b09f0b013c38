/*
 * Holds an optional Short scalar for the PML value tree, given directly or parsed from text, and
 * reports it as a long to the numeric readers.
 */
package com.elrara.udp.pml;

import com.elrara.udp.nbr.Dumper;

public class ShortValue extends ValueBase {
    private Short data_;

    public ShortValue() {
    }

    public ShortValue(Short _v) {
        data_ = _v;
    }

    /**
     * Null or empty text gives an empty value; any other text must parse as a short, or
     * Short.parseShort throws NumberFormatException.
     */
    public ShortValue(String _s) {
        if (_s == null || _s.length() == 0) {
            data_ = null;
        } else {
            data_ = Short.parseShort(_s);
        }
    }

    @Override
    public boolean simple() {
        return true;
    }

    @Override
    public boolean empty() {
        return data() == null;
    }

    @Override
    public Long longValue() {
        // Widens to long so PmlInStream's short, int and long readers can share one conversion.
        return data_ == null ? null : new Long(data_.shortValue());
    }

    public int length() {
        return empty() ? 0 : 16;
    }

    public Short data() {
        return data_;
    }

    @Override
    public void dump(Dumper _os) {
        _os.p(data_);
    }
}
