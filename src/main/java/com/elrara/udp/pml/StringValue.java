/*
 * Holds one string scalar of the PML value tree, stripping surrounding double quotes when built
 * from text and adding them back, with escaping, when dumped.
 */
package com.elrara.udp.pml;

import com.elrara.udp.nbr.Dumper;

public class StringValue extends ValueBase {
    private String data_;

    public StringValue() {
    }

    /**
     * Strips exactly one pair of enclosing double quotes, so the quoted text "ab" stores ab, while
     * a single quote character of length 1 is kept as it is.
     */
    public StringValue(String _s) {
        if (_s == null || _s.length() < 2 || _s.charAt(0) != '"' || _s.charAt(_s.length() - 1) != '"') {
            data_ = _s;
        } else {
            data_ = _s.substring(1, _s.length() - 1);
        }
    }

    @Override
    public boolean simple() {
        return true;
    }

    @Override
    public boolean empty() {
        return length() == 0;
    }

    @Override
    public Long longValue() {
        return null;
    }

    public int length() {
        return data_ == null ? 0 : data_.length();
    }

    public String data() {
        return data_;
    }

    @Override
    public void dump(Dumper _os) {
        if (data_ == null) {
            _os.raw("null");
        } else {
            if (data_.length() == 0) {
                return;
            }
            StringBuilder buff = new StringBuilder(data_.length());
            for (int i = 0; i < data_.length(); ++i) {
                char c = data_.charAt(i);
                if (c == '"' || c == '^') {
                    buff.append('^');
                }
                buff.append(c);
            }
            _os.tag('"');
            _os.out(buff.toString());
            _os.tag('"');
        }
    }

}
