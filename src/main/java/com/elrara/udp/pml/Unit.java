/*
 * Models a PML node: an optional name and type plus a value that is either simple (string, bytes,
 * boolean or integer kinds) or a ListValue of child units. Typed overloads wrap Java values in the
 * matching ValueBase subclass, and add turns a simple or null value into a list on the first
 * child, so a unit grows into a tree. get and at find children by name, dump writes
 * name:type(value) through Dumper, and fromPml or fromList rebuild units from text via Parser.
 */
package com.elrara.udp.pml;

import com.elrara.udp.base.Bytes;
import com.elrara.udp.nbr.Dumpable;
import com.elrara.udp.nbr.Dumper;

public class Unit implements Dumpable {

    // unit name, nullable
    private String     name_;
    // unit type, nullable
    private String     type_;
    // unit value, null means empty
    private ValueBase  value_;

    public Unit() {
    }
    public Unit(String _name) {
        this(_name, null);
    }
    public Unit(String _name, String _type) {
        this(_name, _type, (ValueBase)null);
    }
    /**
     * Stores the three references as passed, with no copying, so the caller and this unit share
     * the same value object.
     */
    public Unit(String _name, String _type, ValueBase _value) {
        name_  = _name;
        type_  = _type;
        value_ = _value;
    }

    // string
    public Unit(String _n, String _t, String  _v) { this(_n, _t); value(_v); }
    // bytes
    public Unit(String _n, String _t, Bytes    _v) { this(_n, _t); value(_v); }
    public Unit(String _n, String _t, byte[]   _v) { this(_n, _t); value(_v); }
    // boolean
    public Unit(String _n, String _t, Boolean  _v) { this(_n, _t); value(_v); }
    // integer
    public Unit(String _n, String _t, Character _v) { this(_n, _t); value(_v); }
    public Unit(String _n, String _t, Byte      _v) { this(_n, _t); value(_v); }
    public Unit(String _n, String _t, Short     _v) { this(_n, _t); value(_v); }
    public Unit(String _n, String _t, Integer   _v) { this(_n, _t); value(_v); }
    public Unit(String _n, String _t, Long      _v) { this(_n, _t); value(_v); }

    public Unit name(String _n) { name_ = _n; return this; }
    public Unit type(String _t) { type_ = _t; return this; }
    /**
     * Replaces the whole value, so any children collected by add are dropped from this unit; every
     * typed value overload ends here.
     */
    public Unit value(ValueBase _v) { value_ = _v; return this; }

    // string
    // quoted, so that the parser's constructor strips exactly these quotes and keeps the text whole
    public Unit value(String  _v) { return value(new StringValue(_v == null ? null : '"' + _v + '"'));  }
    // bytes
    public Unit value(Bytes    _v) { return value(new BytesValue(_v));  }
    public Unit value(byte[]   _v) { return value(new BytesValue(_v));  }
    // boolean
    public Unit value(Boolean  _v) { return value(new BooleanValue(_v)); }
    // integer
    public Unit value(Character _v) { return value(new CharacterValue(_v));    } // unsigned short!
    public Unit value(Byte      _v) { return value(new ByteValue(_v));         }
    public Unit value(Short     _v) { return value(new ShortValue(_v));        }
    public Unit value(Integer   _v) { return value(new IntegerValue(_v));      }
    public Unit value(Long      _v) { return value(new LongValue(_v));         }

    public String    name()  { return name_;  }
    public String    type()  { return type_;  }
    public ValueBase value() { return value_; }

    public boolean nameIsEmpty()  { return name_  == null || name_.length()   == 0; }
    public boolean typeIsEmpty()  { return type_  == null || type_.length()   == 0; }
    public boolean valueIsNull()  { return value_ == null; }
    /**
     * A null value and a value whose empty() is true both count as empty; add relies on this to
     * drop an empty simple value instead of keeping it as a child.
     */
    public boolean valueIsEmpty() { return value_ == null || value_.empty();      }
    public boolean valueIsSimple(){ return value_ != null && value_.simple();     }
    /**
     * With a null value both valueIsSimple and valueIsList return false, so a fresh unit is
     * neither until a value or child is set.
     */
    public boolean valueIsList()  { return value_ != null && !value_.simple();    }

    /**
     * Assumes every non-simple value is a ListValue, since the cast below fails otherwise.
     * Example: a unit holding IntegerValue 5 gets add(c), and its value becomes a list of an
     * unnamed, untyped unit wrapping 5, followed by c. If the old simple value was empty it is
     * discarded and the list holds only c; a null value starts an empty list. _u is added as
     * given, null included.
     */
    public Unit add(Unit _u) {  // nullable
        if (value_ == null) {
            // modify value
            value_ = new ListValue();
        }
        if (value_.simple()) {
            // copy old value(unit) to new value
            ListValue lv = new ListValue();
            // old value is empty? do not add empty value
            if (!valueIsEmpty()) {
                // The old value keeps its place as the first child, under no name or type.
                lv.add(new Unit(null, null, value_));
            }
            // modify value
            value_ = lv;
        }
        // add to list value
        ListValue lv = (ListValue)value_;
        lv.add(_u);
        return this;
    }

    // unit
    public Unit add(String _name, String _type, ValueBase _value) { return add(new Unit(_name, _type, _value)); } // nullable
    // string
    public Unit add(String _name, String _type, String  _value) { return add(new Unit(_name, _type, _value)); }
    // bytes
    public Unit add(String _name, String _type, Bytes    _value) { return add(new Unit(_name, _type, _value)); }
    public Unit add(String _name, String _type, byte[]   _value) { return add(new Unit(_name, _type, _value)); }
    // boolean
    public Unit add(String _name, String _type, Boolean  _value) { return add(new Unit(_name, _type, _value)); }
    // integer
    public Unit add(String _name, String _type, Character _value) { return add(new Unit(_name, _type, _value)); }
    public Unit add(String _name, String _type, Byte      _value) { return add(new Unit(_name, _type, _value)); }
    public Unit add(String _name, String _type, Short     _value) { return add(new Unit(_name, _type, _value)); }
    public Unit add(String _name, String _type, Integer   _value) { return add(new Unit(_name, _type, _value)); }
    public Unit add(String _name, String _type, Long      _value) { return add(new Unit(_name, _type, _value)); }

    public Unit add(String _name, ValueBase _value) {
        return add(_name, null, _value); // nullable
    }

    public Unit add(String _name, String  _value) { return add(_name, null, _value); }
    public Unit add(String _name, Bytes    _value) { return add(_name, null, _value); }
    public Unit add(String _name, byte[]   _value) { return add(_name, null, _value); }
    public Unit add(String _name, Boolean  _value) { return add(_name, null, _value); }
    public Unit add(String _name, Character _value) { return add(_name, null, _value); }
    public Unit add(String _name, Byte      _value) { return add(_name, null, _value); }
    public Unit add(String _name, Short     _value) { return add(_name, null, _value); }
    public Unit add(String _name, Integer   _value) { return add(_name, null, _value); }
    public Unit add(String _name, Long      _value) { return add(_name, null, _value); }

    /**
     * Returns null when there are no children to search, meaning a null or simple value; otherwise
     * matching by name is left entirely to ListValue.get.
     */
    public Unit get(String _name) { // nullable
        if (value_ == null || value_.simple()) {
            return null;
        }
        ListValue lv = (ListValue)value_;
        return lv.get(_name);
    }

    /**
     * Get-or-create: a missing child is made with only the name and appended through add, which
     * may first turn a simple value into a list. The returned unit is the live child, so
     * u.at("a").at("b") builds nested paths in place.
     */
    public Unit at(String _name) {
        Unit u = get(_name);
        if (u == null) {
            u = new Unit(_name);
            add(u);
        }
        return u;
    }

    @Override
    public void dump(Dumper _os) {
        // Example: name id and type int give id:int( then the value then ). An empty name or type
        // is skipped, but the parentheses are always written.
        if (!nameIsEmpty()) {
            _os.raw(name_);
        }
        if (!typeIsEmpty()) {
            _os.raw(':');
            _os.raw(type_);
        }
        _os.raw('(');
        _os.p(value_);
        _os.raw(')');
    }

    // print compact pml
    @Override
    public String toString() { return toCompactPml(); }
    public String toFormattedPml() { return toPml(true);  }
    public String toCompactPml()   { return toPml(false); }
    /**
     * The flag is negated for Dumper: toCompactPml passes false here, so the Dumper receives true,
     * while toFormattedPml gives it false.
     */
    public String toPml(boolean _formatted) {
        return new Dumper(!_formatted).p(this).toString();
    }

    // static decode
    public static Unit fromPml(String  _s) throws CodecException { return Parser.from(_s);    }
    /**
     * Both decoders hand the text to Parser and let its CodecException propagate; fromList uses
     * the parser's list entry point.
     */
    public static Unit fromList(String _s) throws CodecException { return Parser.fromList(_s); }
}
