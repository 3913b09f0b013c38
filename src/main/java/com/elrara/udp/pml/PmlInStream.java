/*
 * Decodes a tree of Unit nodes into Java values, either from an existing Unit or from a string or
 * input stream run through Parser. Public tagged readers look up a child unit by tag, wrap it in a
 * short-lived PmlInStream, and call the matching private untagged reader, which checks the kind of
 * ValueBase held and converts it. Every reader takes a default and returns it unchanged when the
 * unit or its value is missing, so absent fields keep what the caller passed. Objects, collections
 * and maps recurse through the same path: create supplies fresh instances from a Class, and
 * PmlCodecInterface objects decode themselves against this stream.
 */
package com.elrara.udp.pml;

import com.elrara.udp.base.Bytes;
import com.elrara.udp.base.InStreamInterface;
import com.elrara.udp.nbr.Dumpable;
import com.elrara.udp.nbr.Dumper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

public class PmlInStream implements Dumpable {
    /**
     * Root unit being decoded; it may be null, and then every read returns its default.
     */
    private Unit value_;

    public PmlInStream(Unit _value) {
        init(_value);
    }

    public PmlInStream(String _in) throws CodecException {
        init(_in);
    }

    public PmlInStream(InStreamInterface _in) throws CodecException {
        init(_in);
    }

    public void init(Unit _v) {
        value_ = _v;
    }

    /**
     * Replaces the current root with the tree parsed from the text; parse errors come out of
     * Parser as CodecException.
     */
    public void init(String _buf) throws CodecException {
        value_ = Parser.from(_buf);
    }

    public void init(InStreamInterface _buf) throws CodecException {
        value_ = Parser.from(_buf);
    }

    public Unit unit() {
        return value_;
    }

    public String type() {
        return value_.type();
    }

    /**
     * Child lookup that tolerates a missing root, so the tagged readers below never dereference a
     * null root here.
     */
    private Unit get(String _tag) {
        return value_ != null ? value_.get(_tag) : null;
    }

    /**
     * Every tagged reader follows one pattern: a null child yields a stream whose is_null is true,
     * so the default comes back untouched; otherwise the child's value is type-checked and
     * converted.
     */
    public boolean read(String _tag, boolean _val) throws CodecException {
        return new PmlInStream(get(_tag)).read(_val);
    }

    public char read(String _tag, char _val) throws CodecException {
        return new PmlInStream(get(_tag)).read(_val);
    }

    public byte read(String _tag, byte _val) throws CodecException {
        return new PmlInStream(get(_tag)).read(_val);
    }

    public short read(String _tag, short _val) throws CodecException {
        return new PmlInStream(get(_tag)).read(_val);
    }

    public int read(String _tag, int _val) throws CodecException {
        return new PmlInStream(get(_tag)).read(_val);
    }

    public long read(String _tag, long _val) throws CodecException {
        return new PmlInStream(get(_tag)).read(_val);
    }

    public Boolean read(String _tag, Boolean _val) throws CodecException {
        return new PmlInStream(get(_tag)).read(_val);
    }

    public Character read(String _tag, Character _val) throws CodecException {
        return new PmlInStream(get(_tag)).read(_val);
    }

    public Byte read(String _tag, Byte _val) throws CodecException {
        return new PmlInStream(get(_tag)).read(_val);
    }

    public Short read(String _tag, Short _val) throws CodecException {
        return new PmlInStream(get(_tag)).read(_val);
    }

    public Integer read(String _tag, Integer _val) throws CodecException {
        return new PmlInStream(get(_tag)).read(_val);
    }

    public Long read(String _tag, Long _val) throws CodecException {
        return new PmlInStream(get(_tag)).read(_val);
    }

    public String read(String _tag, String _val) throws CodecException {
        return new PmlInStream(get(_tag)).read(_val);
    }

    public Bytes read(String _tag, Bytes _val) throws CodecException {
        return new PmlInStream(get(_tag)).read(_val);
    }

    public byte[] read(String _tag, byte[] _val) throws CodecException {
        return new PmlInStream(get(_tag)).read(_val);
    }

    /**
     * _clsVar is needed to build a fresh instance when _val is null, because the erased T cannot
     * be instantiated.
     */
    public <T> T read(String _tag, T _val, Class<? extends T> _clsVar) throws CodecException {
        return new PmlInStream(get(_tag)).read(_val, _clsVar);
    }

    public <T> Collection<T> read(String _tag, Collection<T> _val, Class<? extends T> _clsElement) throws CodecException {
        return new PmlInStream(get(_tag)).read(_val, _clsElement);
    }

    public <K, V> Map<K, V> read(String _tag, Map<K, V> _val, Class<? extends K> _clsKey, Class<? extends V> _clsValue)
            throws CodecException {
        return new PmlInStream(get(_tag)).read(_val, _clsKey, _clsValue);
    }

    private boolean is_null() {
        return value() == null;
    }

    /**
     * Null when there is no root unit or the root carries no value; is_null relies on this to
     * detect absent fields.
     */
    private ValueBase value() {
        return value_ == null ? null : value_.value();
    }

    /**
     * A value of another kind throws instead of converting, unlike the integer readers below,
     * which accept anything that has a longValue.
     */
    private boolean read(boolean _val) throws CodecException {
        if (!is_null()) {
            if (!(value() instanceof BooleanValue)) {
                throw new CodecException("not boolean value");
            }
            BooleanValue val = (BooleanValue) value();
            Boolean data = val.data();
            if (data == null) {
                throw new CodecException("empty boolean value");
            }
            _val = data;
        }
        return _val;
    }

    private char read(char _val) throws CodecException {
        if (!is_null()) {
            if (!(value() instanceof CharacterValue)) {
                throw new CodecException("not char value");
            }
            CharacterValue val = (CharacterValue) value();
            Character data = val.data();
            if (data == null) {
                throw new CodecException("empty char value");
            }
            _val = data;
        }
        return _val;
    }

    private byte read(byte _val) throws CodecException {
        if (!is_null()) {
            if (!(value() instanceof ByteValue)) {
                throw new CodecException("not byte value");
            }
            ByteValue val = (ByteValue) value();
            Byte data = val.data();
            if (data == null) {
                throw new CodecException("empty byte value");
            }
            _val = data;
        }
        return _val;
    }

    /**
     * Any value with a longValue is accepted and narrowed by Java's wrapping rules, so a stored
     * 70000 reads as 4464 (70000 - 65536) without an error.
     */
    private short read(short _val) throws CodecException {
        if (!is_null()) {
            Long val = value().longValue();
            if (val == null) {
                throw new CodecException("not short value");
            }
            _val = val.shortValue();
        }
        return _val;
    }

    /**
     * Narrowing works as for short: a stored 4294967297 (2^32 + 1) reads as 1.
     */
    private int read(int _val) throws CodecException {
        if (!is_null()) {
            Long val = value().longValue();
            if (val == null) {
                throw new CodecException("not int value");
            }
            _val = val.intValue();
        }
        return _val;
    }

    private long read(long _val) throws CodecException {
        if (!is_null()) {
            Long val = value().longValue();
            if (val == null) {
                throw new CodecException("not long value");
            }
            _val = val;
        }
        return _val;
    }

    // The primitive readers overwrite their argument whenever a value is present,
    // so the default passed here only matters for its type.
    private Boolean read(Boolean _val) throws CodecException {
        return !is_null() ? Boolean.valueOf(read(false)) : _val;
    }

    private Character read(Character _val) throws CodecException {
        return !is_null() ? Character.valueOf(read('\0')) : _val;
    }

    private Byte read(Byte _val) throws CodecException {
        return !is_null() ? Byte.valueOf(read((byte) 0)) : _val;
    }

    private Short read(Short _val) throws CodecException {
        return !is_null() ? Short.valueOf(read((short) 0)) : _val;
    }

    private Integer read(Integer _val) throws CodecException {
        return !is_null() ? Integer.valueOf(read(0)) : _val;
    }

    private Long read(Long _val) throws CodecException {
        return !is_null() ? Long.valueOf(read(0L)) : _val;
    }

    /**
     * Only a StringValue is accepted; its text is copied into a new String object.
     */
    private String read(String s) throws CodecException {
        if (!is_null()) {
            if (!(value() instanceof StringValue)) {
                throw new CodecException("not string value");
            }
            StringValue val = (StringValue) value();
            s = new String(val.data());
        }
        return s;
    }

    private Bytes read(Bytes bytes) throws CodecException {
        if (!is_null()) {
            if (!(value() instanceof BytesValue)) {
                throw new CodecException("not bytes value");
            }
            BytesValue val = (BytesValue) value();
            bytes = new Bytes(val.data());
        }
        return bytes;
    }

    /**
     * Reads the same BytesValue kind as the Bytes reader; only the error text and the result type
     * differ.
     */
    private byte[] read(byte[] _val) throws CodecException {
        if (!is_null()) {
            if (!(value() instanceof BytesValue)) {
                throw new CodecException("not byte[] value");
            }
            BytesValue val = (BytesValue) value();
            _val = val.data().getBytes();
        }
        return _val;
    }

    /**
     * Reads the current value into an object of the requested class. When the value is absent, the
     * caller's object, possibly null, is returned without calling create, so no instance is built
     * for missing data.
     */
    @SuppressWarnings("unchecked")
    private <T> T read(T o, Class<? extends T> _clsVar) throws CodecException {
        if (is_null()) {
            return o;
        }
        // create allocates only when o is null; a null result means _clsVar was null too, and the
        // caller gets null back.
        o = create(o, _clsVar);
        if (o == null) {
            return o;
        }
        // PmlCodecInterface is checked first so such objects decode themselves; the rest dispatch
        // by runtime class in the same order PmlOutStream encodes them, with _clsVar.cast
        // restoring the static type.
        if (o instanceof PmlCodecInterface) {
            return _clsVar.cast(read((PmlCodecInterface) o));
        }
        if (o instanceof Bytes) {
            return _clsVar.cast(read((Bytes) o));
        }
        if (o instanceof String) {
            return _clsVar.cast(read((String) o));
        }
        if (o instanceof Long) {
            return _clsVar.cast(read((Long) o));
        }
        if (o instanceof Integer) {
            return _clsVar.cast(read((Integer) o));
        }
        if (o instanceof Short) {
            return _clsVar.cast(read((Short) o));
        }
        if (o instanceof Byte) {
            return _clsVar.cast(read((Byte) o));
        }
        if (o instanceof Character) {
            return _clsVar.cast(read((Character) o));
        }
        if (o instanceof Boolean) {
            return _clsVar.cast(read((Boolean) o));
        }
        if (o instanceof byte[]) {
            return _clsVar.cast(read((byte[]) o));
        }
        // Reached for instantiable classes that have no reader here, for example ArrayList given
        // as an element class.
        throw new CodecException("decoding unsupported type = " + _clsVar.getName());
    }

    /**
     * Returns _o unchanged when it is non-null; otherwise builds an instance of _cls through its
     * no-argument constructor. Boxed primitives and byte[] have no such constructor, so
     * newInstance throws InstantiationException, and the name checks below substitute zero, false
     * or an empty array; any other class without one is rejected.
     */
    @SuppressWarnings("unchecked")
    public static <T> T create(T _o, Class<? extends T> _cls) throws CodecException {
        if (_o == null) {
            if (_cls == null) {
                return null;
            } else {
                try {
                    _o = _cls.newInstance();
                } catch (InstantiationException e) {
                    if (_cls.getName().equals("java.lang.Long")) {
                        _o = _cls.cast(new Long(0));
                    } else if (_cls.getName().equals("java.lang.Integer")) {
                        _o = _cls.cast(new Integer(0));
                    } else if (_cls.getName().equals("java.lang.Short")) {
                        _o = _cls.cast(new Short((short) 0));
                    } else if (_cls.getName().equals("java.lang.Byte")) {
                        _o = _cls.cast(new Byte((byte) 0));
                    } else if (_cls.getName().equals("java.lang.Character")) {
                        _o = _cls.cast(new Character((char) 0));
                    } else if (_cls.getName().equals("java.lang.Boolean")) {
                        _o = _cls.cast(new Boolean(false));
                    } else if (_cls == byte[].class) {
                        _o = _cls.cast(new byte[0]);
                    } else {
                        throw new CodecException("creating unsupported type = " + _cls.getName());
                    }
                } catch (IllegalAccessException e) {
                    // An inaccessible constructor surfaces as a CodecException carrying the
                    // reflection error text.
                    throw new CodecException(e.toString());
                }
            }
        }
        return _o;
    }

    /**
     * Replaces the contents of _val with one element per child unit, creating an ArrayList when
     * _val is null. An absent value returns _val untouched, while a present but empty value clears
     * it, so [a, b] becomes [].
     */
    @SuppressWarnings("unchecked")
    private <T> Collection<T> read(Collection<T> _val, Class<? extends T> _clsElement) throws CodecException {
        if (!is_null()) {
            if (_val == null) {
                _val = new ArrayList<T>();
            }
            _val.clear();
            if (!value().empty()) {
                // A present simple (scalar) value cannot be a list; any non-simple value is
                // assumed to be a ListValue by the cast below.
                if (value().simple()) {
                    throw new CodecException("not collection value");
                }
                ListValue lv = (ListValue) value();
                for (Unit u : lv.data()) {
                    // Each element is read with a null seed, so create builds a fresh instance per
                    // child; children without a value come back null and are dropped below.
                    T o = new PmlInStream(u).read((T) null, _clsElement);
                    if (o == null) {
                        continue;
                    }
                    _val.add(o);
                }
            }
        }
        return _val;
    }

    /**
     * Map counterpart of the collection reader: each child unit becomes one entry whose key is
     * parsed from the child's name and whose value is decoded from its contents, matching how
     * PmlOutStream writes maps under key.toString() tags.
     */
    @SuppressWarnings("unchecked")
    private <K, V> Map<K, V> read(Map<K, V> _val, Class<? extends K> _clsKey, Class<? extends V> _clsValue)
            throws CodecException {
        if (!is_null()) {
            if (_val == null) {
                // TreeMap needs comparable keys; readKey only produces String and boxed integer or
                // char keys, and all of these are comparable.
                _val = new TreeMap<K, V>();
            }
            _val.clear();
            if (!value().empty()) {
                if (value().simple()) {
                    throw new CodecException("not map value");
                }
                ListValue lv = (ListValue) value();
                for (Unit u : lv.data()) {
                    PmlInStream tmpBis = new PmlInStream(u);
                    // A child named "42" with an Integer key class gives key 42; a non-numeric
                    // name makes the parse throw NumberFormatException, not CodecException.
                    K k = readKey(null, u.name(), _clsKey);
                    V v = tmpBis.read((V) null, _clsValue);
                    // Entries are kept even when the value decodes to null; only a null key skips
                    // the child.
                    if (k == null) {
                        continue;
                    }
                    _val.put(k, v);
                }
            }
        }
        return _val;
    }

    /**
     * Decoding is handed to the object itself, which calls this stream's tagged readers to fill
     * its fields; the caller must allocate the object first.
     */
    public <T extends PmlCodecInterface> T read(T _val) throws CodecException {
        if (_val == null) {
            throw new CodecException("not allocated");
        }
        _val.decode(this);
        return _val;
    }

    /**
     * Converts a map key from its textual form. create is called with null so it yields a
     * zero-valued probe of _clsVar, used only to choose the parser by runtime type; a Boolean or
     * byte[] key class falls through to the exception.
     */
    @SuppressWarnings("unchecked")
    public static <K> K readKey(K _k, String _s, Class<? extends K> _clsVar) throws CodecException {
        Object o = create(null, _clsVar);
        if (o instanceof String) {
            return _clsVar.cast(_s);
        } else if (o instanceof Long) {
            return _clsVar.cast(Long.parseLong(_s));
        } else if (o instanceof Integer) {
            return _clsVar.cast(Integer.parseInt(_s));
        } else if (o instanceof Short) {
            return _clsVar.cast(Short.parseShort(_s));
        } else if (o instanceof Byte) {
            return _clsVar.cast(Byte.parseByte(_s));
        } else if (o instanceof Character) {
            // Only the first character counts, so a name "ab" yields 'a'.
            return _clsVar.cast(_s.charAt(0));
        } else {
            throw new CodecException("unsupported type = " + _clsVar.getName());
        }
    }

    /**
     * Writes the class name and the root unit between enter and leave, so nested dumps stay
     * bracketed.
     */
    @Override
    public void dump(Dumper _os) {
        _os.enter(this.getClass().getName());
        _os.write("value_", value_);
        _os.leave();
    }
}
