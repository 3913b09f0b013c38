/*
 * Renders values as text into an internal buffer that toString returns and print writes to
 * standard output. Values come in through the p overloads, and the generic p picks one by runtime
 * type. A Dumpable writes itself by calling back into enter, write and leave. Each enter pushes
 * the current brace setting, which leave pops, so the two must be paired. Non-compact mode
 * prefixes nested blocks with @type, wraps them in braces and starts each written item on an
 * indented line. Compact mode drops types, indentation and name separators, and puts braces around
 * each written value instead.
 */
package com.elrara.udp.nbr;

import com.elrara.udp.base.Bytes;
import com.elrara.udp.base.istr;

import java.util.Collection;
import java.util.Map;
import java.util.Stack;

public class Dumper {
    /**
     * Every writer appends here. toString returns the contents without clearing them, so one
     * Dumper accumulates output across calls.
     */
    private StringBuilder buf_;
    /**
     * Holds the saved show_value_tag_ values, one per open enter. A leave without a matching enter
     * makes pop throw EmptyStackException.
     */
    private Stack<Boolean> stack_;
    private int deep_;
    protected String tag_name_right_;
    protected String tag_key_value_;
    protected String tag_type_left_;
    protected String tag_type_right_;
    protected String tag_complex_begin_;
    protected String tag_complex_end_;
    protected String tag_indent_;           // one indent
    protected boolean compact_;
    protected boolean show_name_;
    protected boolean show_type_;
    protected boolean show_value_;
    /**
     * Controls brace drawing: around a nested block in non-compact mode, and around each written
     * value in compact mode. Passing false to enter turns it off for one level.
     */
    protected boolean show_value_tag_;

    public Dumper(boolean _compact) {
        buf_ = new StringBuilder(64);
        stack_ = new Stack<>();
        deep_ = 0;

        tag_name_right_ = " = ";
        tag_key_value_ = " : ";
        tag_type_left_ = "@";
        tag_type_right_ = " ";
        tag_complex_begin_ = "{";
        tag_complex_end_ = "}";
        tag_indent_ = "    ";

        // Here the two modes differ only in show_type_. The compact_ flag itself also switches off
        // indentation, name separators and block braces.
        compact_ = _compact;
        if (_compact) {
            show_name_ = true;
            show_type_ = false;
            show_value_ = true;
            show_value_tag_ = true;
        } else {
            show_name_ = true;
            show_type_ = true;
            show_value_ = true;
            show_value_tag_ = true;
        }
    }

    public Dumper() {
        this(false);
    }

    public boolean compact() {
        return compact_;
    }

    //----- static
    public static void showln() {
        System.out.println();
    }

    public static <T>void show(T _v) {
        new Dumper().p(_v).print();
    }

    public static <T>void show(String _n, T _v) {
        Dumper os = new Dumper();
        os.show_var(_n, _v);
    }

    public static <T>void show(String _n, T _v, boolean _compact) {
        Dumper os = new Dumper(_compact);
        os.show_var(_n, _v);
    }

    /**
     * Uses raw rather than name, so the name and ' = ' appear even in compact mode. The buffer is
     * not cleared, so calling this twice on one Dumper prints the first output again.
     */
    public <T>void show_var(String _n, T _v) {
        if (_n != null && _n.length() > 0) {
            raw(_n).raw(tag_name_right_);
        }

        p(_v).writeln().print();
    }

    public void print() {
        System.out.print(this);
    }

    //----- core
    @Override
    public String toString() {
        return buf_.toString();
    }

    public Dumper writeln() {
        return raw("\n");
    }


    public<T> Dumper writeln(T _v) {
        return p(_v).writeln();
    }

    public<N, V> Dumper writeln(N _n, V _v) {
        return write(_n, _v).writeln();
    }

    public <N, V> Dumper writeln(N _n, V _v, String _sep) {
        return write(_n, _v, _sep).writeln();
    }

    /**
     * All output ends here. StringBuilder.append takes the generic value as an Object and writes
     * its String.valueOf form, so a null prints as null.
     */
    public <T> Dumper out(T _v) {
        buf_.append(_v);
        return this;
    }

    public Dumper raw(char _v) {
        return out(_v);
    }

    public Dumper raw(String _v) {
        return _v != null ? out(_v) : this;
    }

    public Dumper tag(char _v) {
        return raw(_v);
    }

    public Dumper tag(String _v) {
        return raw(_v);
    }

    public Dumper enter(String _type) {
        return enter(_type, true);
    }

    public Dumper enter(String _type, boolean _show_complex_tag) {
        if (_type != null && show_type_)
            tag(tag_type_left_).tag(_type).tag(tag_type_right_);

        return nestBegin(_show_complex_tag);
    }

    public Dumper leave() {
        return nestEnd();
    }

    public Dumper nestBegin(boolean _show_complex_tag) {
        stack_.push(show_value_tag_);
        show_value_tag_ = _show_complex_tag;

        if (!compact_) {
            if (show_value_tag_)
                tag(tag_complex_begin_);
            deep_++;
        }
        return this;
    }

    /**
     * deep_ is decremented before indent, so the closing brace lands on its own line at the
     * parent's depth. The brace test still uses this level's setting, and only then is the
     * parent's setting popped back.
     */
    public Dumper nestEnd() {
        if (!compact_) {
            deep_--;
            indent();
            if (show_value_tag_)
                tag(tag_complex_end_);
        }

        show_value_tag_ = stack_.pop();

        return this;
    }

    public Dumper valueBegin() {
        if (compact_ && show_value_tag_)
            tag(tag_complex_begin_);
        return this;
    }

    public Dumper valueEnd() {
        if (compact_ && show_value_tag_)
            tag(tag_complex_end_);
        return this;
    }

    public Dumper newline() {
        tag("\n");
        return this;
    }

    /**
     * Puts each written item on a new line at the current depth. In compact mode nothing is
     * written, so items run together.
     */
    public Dumper indent() {
        if (!compact_) {
            newline();
            for (int i = 0 ; i < deep_ ; i++) {
                tag(tag_indent_);
            }
            return this;
        }

        return this;
    }


    public<N> Dumper name(N _name) {
        return name(_name, tag_name_right_);
    }

    /**
     * A null name writes nothing, which is how collection elements come out unnamed. Compact mode
     * drops the separator, giving name{value} instead of name = value.
     */
    public <N>Dumper name(N _name, String _sep) {
        if (_name != null && show_name_) {
            out(_name);
            if (!compact_)
                tag(_sep);
        }

        return this;
    }

    public Dumper hex(int _v) {
        return raw(Util.int2hexchar(_v));
    }

    //----- advanced
    public Dumper write(String _name, boolean _v) { return indent().name(_name).valueBegin().p(_v).valueEnd(); }
    public Dumper write(String _name, char _v) { return indent().name(_name).valueBegin().p(_v).valueEnd(); }
    public Dumper write(String _name, byte _v) { return indent().name(_name).valueBegin().p(_v).valueEnd(); }
    public Dumper write(String _name, short _v) { return indent().name(_name).valueBegin().p(_v).valueEnd(); }
    public Dumper write(String _name, int _v) { return indent().name(_name).valueBegin().p(_v).valueEnd(); }
    public Dumper write(String _name, long _v) { return indent().name(_name).valueBegin().p(_v).valueEnd(); }

    public Dumper write(String _name, Boolean _v) { return indent().name(_name).valueBegin().p(_v).valueEnd(); }
    public Dumper write(String _name, Character _v) { return indent().name(_name).valueBegin().p(_v).valueEnd(); }
    public Dumper write(String _name, Byte _v) { return indent().name(_name).valueBegin().p(_v).valueEnd(); }
    public Dumper write(String _name, Short _v) { return indent().name(_name).valueBegin().p(_v).valueEnd(); }
    public Dumper write(String _name, Integer _v) { return indent().name(_name).valueBegin().p(_v).valueEnd(); }
    public Dumper write(String _name, Long _v) { return indent().name(_name).valueBegin().p(_v).valueEnd(); }

    public Dumper write(String _name, String _v) { return indent().name(_name).valueBegin().p(_v).valueEnd(); }
    public Dumper write(String _name, Bytes _v) { return indent().name(_name).valueBegin().p(_v).valueEnd(); }
    public Dumper write(String _name, istr _v) { return indent().name(_name).valueBegin().p(_v).valueEnd(); }

    public Dumper write(String _name, byte[] _v) { return indent().name(_name).valueBegin().p(_v).valueEnd(); }
    public Dumper write(String _name, byte[] _v, int _len) { return indent().name(_name).valueBegin().p(_v, _len).valueEnd(); }
    public Dumper write(String _name, byte[] _v, int _pos, int _len) { return indent().name(_name).valueBegin().p(_v, _pos, _len).valueEnd(); }


    public Dumper write(String _name, Dumpable _v) { return indent().name(_name).valueBegin().p(_v).valueEnd(); }

    public <T> Dumper write(String _name, Collection<T> _v) {
        return indent().name(_name).valueBegin().p(_v).valueEnd();
    }

    public <K, V> Dumper write(String _name, Map<K, V> _v) {
        return indent().name(_name).valueBegin().p(_v).valueEnd();
    }

    /**
     * Chosen when the static types match none of the forms above, for example an Object value. The
     * value is then routed by the runtime dispatch in p(T).
     */
    public<N, V> Dumper write(N _name, V _v) { return indent().name(_name).valueBegin().p(_v).valueEnd(); }
    public<N, V> Dumper write(N _name, V _v, String _sep) {
        return indent().name(_name, _sep).valueBegin().p(_v).valueEnd();
    }

    public <T> Dumper write(T _v) {
        return p(_v);
    }

    //----- primitive
    public Dumper p(boolean _v) {
        return raw(_v ? "true" : "false");
    }

    public Dumper p(char _v) {
        return tag('\'').out(_v).tag('\'');
    }

    /**
     * The high nibble is masked after the shift so negative bytes work. For example, 0x3C gives
     * _3c and -1 gives _ff.
     */
    public Dumper p(byte _v) {
        return raw('_').hex((_v >> 4) & 0xF).hex(_v);
    }

    public Dumper p(short _v) {
        return out(_v);
    }

    public Dumper p(int _v) {
        return out(_v);
    }

    public Dumper p(long _v) {
        return out(_v);
    }


    public Dumper p(Boolean _v) {
        return _v == null ? raw("null") : p(_v.booleanValue());
    }

    public Dumper p(Character _v) {
        return _v == null ? raw("null") : p(_v.charValue());
    }

    public Dumper p(Byte _v) {
        return _v == null ? raw("null") : p(_v.byteValue());
    }

    public Dumper p(Short _v) {
        return _v == null ? raw("null") : p(_v.shortValue());
    }

    public Dumper p(Integer _v) {
        return _v == null ? raw("null") : p(_v.intValue());
    }

    public Dumper p(Long _v) {
        return _v == null ? raw("null") : p(_v.longValue());
    }

    //----- value

    public Dumper p(String _v) {
        return _v == null ? raw("null") : out(_v);
    }

    public Dumper p(Bytes _v) {
        return _v == null ? raw("null") : p(_v.data(), 0, _v.size());
    }

    public Dumper p(istr _v) {
        return _v == null ? raw("null") : p(_v.buf(), _v.pos(), _v.len());
    }

    public Dumper p(byte[] _v) {
        return _v == null ? raw("null") : p(_v, 0, _v.length);
    }

    public Dumper p(byte[] _buf, int _len) {
        return _buf == null ? raw("null") : p(_buf, 0, _len);
    }
    /**
     * Writes the byte count in brackets, then each byte as _hh, stopping at the array end.
     * Example: array length 10, _pos 8, _len 5 gives nMax 10 and nLen 2, so [2] is followed by two
     * bytes.
     */
    public Dumper p(byte[] _buf, int _pos, int _len) {
        Dumper dumper = this;
        if (_buf == null) {
            dumper = raw("null");
        } else {
            int nMax = Math.min(_buf.length, _pos + _len);
            int nLen = nMax - _pos;
            tag('[').p(nLen).tag(']');
            for (int i = 0; i < nLen; i++) {
                p(_buf[i + _pos]);
            }
        }

        return dumper;
    }
    //----- kernel
    public Dumper p(Dumpable _v) {
        Dumper dumper = this;

        if (_v == null) {
            dumper = raw("null");
        } else {
            _v.dump(this);
        }

        return dumper;
    }

    /// container interface
    public <T>Dumper p(Collection<T> _v) {
        Dumper dumper = this;

        if (_v != null) {
            enter(_v.getClass().getName());
            for (T i : _v)
                write(null, i);
            leave();
        } else {
            dumper = raw("null");
        }

        return dumper;
    }

    /**
     * Entries are written as key : value in keySet order, with a separate get for each key.
     */
    public <K, V> Dumper p(Map<K, V> _v) {
        Dumper dumper = this;

        if (_v != null) {
            enter(_v.getClass().getName());
            for (K k : _v.keySet())
                write(k, _v.get(k), tag_key_value_);
            leave();

        } else {
            dumper = raw("null");
        }
        return dumper;
    }

    /// container interface end

    public <T>Dumper p(T _v) {
        Dumper dumper = this;

        if (_v == null) {
            dumper = raw("null");
        } else if (_v instanceof Dumpable) {
            p((Dumpable)_v);
        } else if (_v instanceof istr) {
            p((istr)_v);
        } else if (_v instanceof Bytes) {
            p((Bytes)_v);

        } else if (_v instanceof String) {
            p((String)_v);

        } else if (_v instanceof Long) {
            p((Long)_v);
        } else if (_v instanceof Integer) {
            p((Integer)_v);
        } else if (_v instanceof Short) {
            p((Short)_v);
        } else if (_v instanceof Byte) {
            p((Byte)_v);
        } else if (_v instanceof Character) {
            p((Character)_v);
        } else if (_v instanceof Boolean){
            p((Boolean)_v);
        } else if (_v instanceof byte[]) {
            p((byte[])_v);
        } else {
            out(_v);
        }

        return dumper;
    }
}
