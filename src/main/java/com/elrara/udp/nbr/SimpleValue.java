/*
 * Leaf value built by the parser: a data slice plus a flag marking it as text. It has no tagged
 * children, so has is false and get and value_list return null.
 */
package com.elrara.udp.nbr;

import com.elrara.udp.base.istr;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class SimpleValue implements ValueBase {
    private istr data_;
    private boolean textual_;

    SimpleValue() {
        this(null, false);
    }

    SimpleValue(istr _data, boolean _textual) {
        data_ = _data;
        textual_ = _textual;
    }

    @Override
    public boolean simple() {
        return true;
    }

    @Override
    public boolean has(int _tag) {
        return false;
    }

    @Override
    public ValueBase get(int _tag) {
        return null;
    }

    @Override
    public istr value_string() {
        return data_;
    }

    @Override
    public List<ValueItem> value_list() {
        return null;
    }

    public istr data() {
        return data_;
    }

    public boolean textual() {
        return textual_;
    }

    /**
     * Text data is decoded with BinaryStream.DEFAULT_CHARSET and written as a string. Other data
     * goes through Dumper.p(istr) as a counted hex listing. If the charset is unsupported, the
     * stack trace is printed and nothing is written.
     */
    @Override
    public void dump(Dumper _os) {
        if (textual_) {
            if (data_ == null) {
                _os.raw("null");
            } else {
                try {
                    String s = new String(data_.buf(), data_.pos(), data_.len(), BinaryStream.DEFAULT_CHARSET);
                    _os.p(s);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        } else {
            _os.p(data_);
        }
    }
}
