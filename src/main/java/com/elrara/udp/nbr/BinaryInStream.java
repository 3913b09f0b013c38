/*
 * Reads typed values out of a tree of ValueBase nodes that Parser builds from the raw bytes. Each
 * tagged read picks the child under that tag, wraps it in a fresh BinaryInStream and decodes it
 * with a private reader chosen by the type of the default. When the tag is absent, the wrapped
 * value is null and the caller's default comes back unchanged. Composite objects decode by
 * receiving this stream in their decode method and issuing tagged reads for their own fields, so
 * nesting in the data maps onto nested streams. Lists and maps are read from a node's item list,
 * with each item wrapped in its own stream.
 */
package com.elrara.udp.nbr;

import com.elrara.udp.base.Bytes;
import com.elrara.udp.base.istr;
import com.elrara.udp.pml.CodecException;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 将解析后的值解码成指定类型的对象.<br>
 * 本类提供用户按标签读取指定类型的数据.
 */
public class BinaryInStream implements Dumpable {
	public BinaryInStream(ValueBase _value) {
		this.value_ = _value;
	}

	/**
	 * Parsing happens here, at construction, so a CodecException from Parser is thrown by the
	 * constructor itself.
	 */
	public BinaryInStream(byte[] _in) throws CodecException {
		init(_in);
	}

	public BinaryInStream(istr _buf) throws CodecException {
		init(_buf);
	}

	public void init(byte[] _in) throws CodecException {
		istr buf = new istr(_in);
		init(buf);
	}

	public void init(istr _buf) throws CodecException {
		value_ = Parser.from(_buf);
	}

	/**
	 * A stream built on a null value answers every tag with null, so lookups at any depth below a
	 * missing node also yield null.
	 */
	private ValueBase get(int _tag) {
		return (value_ != null ? value_.get(_tag) : null);
	}

	// 基本类型定义.
	public boolean read(int _tag, boolean _val) {
		// Tagged reads do not fail on a missing tag. Example: read(5, 10) on a node without tag 5
		// returns 10.
		return new BinaryInStream(get(_tag)).read(_val);
	}

	public char read(int _tag, char _val) {
		return new BinaryInStream(get(_tag)).read(_val);
	}

	public byte read(int _tag, byte _val) {
		return new BinaryInStream(get(_tag)).read(_val);
	}

	public short read(int _tag, short _val) {
		return new BinaryInStream(get(_tag)).read(_val);
	}

	public int read(int _tag, int _val) {
		return new BinaryInStream(get(_tag)).read(_val);
	}

	public long read(int _tag, long _val) {
		return new BinaryInStream(get(_tag)).read(_val);
	}

	public Boolean read(int _tag, Boolean _val) {
		return new BinaryInStream(get(_tag)).read(_val);
	}

	public Character read(int _tag, Character _val) {
		return new BinaryInStream(get(_tag)).read(_val);
	}

	public Byte read(int _tag, Byte _val) {
		return new BinaryInStream(get(_tag)).read(_val);
	}

	public Short read(int _tag, Short _val) {
		return new BinaryInStream(get(_tag)).read(_val);
	}

	public Integer read(int _tag, Integer _val) {
		return new BinaryInStream(get(_tag)).read(_val);
	}

	public Long read(int _tag, Long _val) {
		return new BinaryInStream(get(_tag)).read(_val);
	}

	public String read(int _tag, String _val) throws CodecException {
		return new BinaryInStream(get(_tag)).read(_val);
	}

	public Bytes read(int _tag, Bytes _val) {
		return new BinaryInStream(get(_tag)).read(_val);
	}

	public byte[] read(int _tag, byte[] _val) {
		return new BinaryInStream(get(_tag)).read(_val);
	}

	/**
	 * 按_clsVar指定的类型读取; _val为null时由_clsVar创建实例
	 */
	public <T> T read(int _tag, T _val, Class<? extends T> _clsVar) throws CodecException {
		return new BinaryInStream(get(_tag)).read(_val, _clsVar);
	}

	public <T> Collection<T> read(int _tag, Collection<T> _val, Class<? extends T> _clsElement) throws CodecException {
		return new BinaryInStream(get(_tag)).read(_val, _clsElement);
	}

	public <K, V> Map<K, V> read(int _tag, Map<K, V> _val, Class<? extends K> _clsKey, Class<? extends V> _clsValue) throws CodecException {
		return new BinaryInStream(get(_tag)).read(_val, _clsKey, _clsValue);
	}

	private boolean is_null() {
		return value_ == null;
	}

	private istr value_string() {
		return is_null() ? null : value_.value_string();
	}
	
	private List<ValueItem> value_list() {
		return is_null() ? null : value_.value_list();
	}
	
	/**
	 * Primitive readers cannot return null, so they rely on the buffer being present and
	 * non-empty, as the assertion states. Any non-zero first byte reads as true.
	 */
	private boolean read(boolean _val) {
		if (!is_null()) {
			istr buf = value_string();
			assert (buf != null) && (!buf.empty());
			if (buf.get(0) != 0) {
				_val = true;
			} else {
				_val = false;
			}
		}
		return _val;
	}

	private char read(char _val) {
		if (!is_null()) {
			istr buf = value_string();
			assert (buf != null) && (!buf.empty());
			_val = (char) BinaryStream.readInt(buf);
		}
		return _val;
	}

	private byte read(byte _val) {
		if (!is_null()) {
			istr buf = value_string();
			assert (buf != null) && (!buf.empty());
			// readInt yields a long that the cast narrows, keeping only the low bits; for example,
			// 300 read as a byte gives 44.
			_val = (byte) BinaryStream.readInt(buf);
		}
		return _val;
	}

	private short read(short _val) {
		if (!is_null()) {
			istr buf = value_string();
			assert (buf != null) && (!buf.empty());
			_val = (short) BinaryStream.readInt(buf);
		}
		return _val;
	}

	private int read(int _val) {
		if (!is_null()) {
			istr buf = value_string();
			assert (buf != null) && (!buf.empty());
			_val = (int) BinaryStream.readInt(buf);
		}
		return _val;
	}

	private long read(long _val) {
		if (!is_null()) {
			istr buf = value_string();
			assert (buf != null) && (!buf.empty());
			_val = BinaryStream.readInt(buf);
		}
		return _val;
	}

	/**
	 * Unlike the primitive readers, the boxed readers return null when the tag exists but its
	 * buffer is null or empty.
	 */
	private Boolean read(Boolean _val) {
		if (!is_null()) {
			istr buf = value_string();
			if ((buf == null) || buf.empty()) {
				_val = null;
			} else {
				if (buf.get(0) != 0) {
					_val = true;
				} else {
					_val = false;
				}
			}

		}
		return _val;
	}

	private Character read(Character _val) {
		if (!is_null()) {
			istr buf = value_string();
			if ((buf == null) || buf.empty()) {
				_val = null;
			} else {
				_val = (char) BinaryStream.readInt(buf);
			}
		}
		return _val;
	}

	private Byte read(Byte _val) {
		if (!is_null()) {
			istr buf = value_string();
			if ((buf == null) || buf.empty()) {
				_val = null;
			} else 
				_val = (byte) BinaryStream.readInt(buf);
		}
		return _val;
	}

	private Short read(Short _val) {
		if (!is_null()) {
			istr buf = value_string();
			if ((buf == null) || buf.empty()) {
				_val = null;
			} else {
				_val = (short) BinaryStream.readInt(buf);
			}
		}
		return _val;
	}

	private Integer read(Integer _val) {
		if (!is_null()) {
			istr buf = value_string();
			if ((buf == null) || buf.empty()) {
				_val = null;
			} else {
				_val = (int) BinaryStream.readInt(buf);
			}
		}
		return _val;
	}

	private Long read(Long _val) {
		if (!is_null()) {
			istr buf = value_string();
			if ((buf == null) || buf.empty()) {
				_val = null;
			} else {
				_val = BinaryStream.readInt(buf);
			}
		}
		return _val;
	}

	/**
	 * An absent tag returns the default, while a present but empty value yields an empty string
	 * rather than null.
	 */
	private String read(String _val) throws CodecException {
		if (is_null()) {
			return _val;
		}
		istr buf = value_string();
		if ((buf == null) || buf.empty()) {
			_val = new String();
		} else {
			try {
				// Decodes only the buffer's window, len() bytes starting at pos(), using
				// BinaryStream.DEFAULT_CHARSET.
				_val = new String(buf.buf(), buf.pos(), buf.len(), BinaryStream.DEFAULT_CHARSET);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				throw new CodecException(e.toString());
			}
		}
		return _val;
	}

	/**
	 * When the caller supplies a Bytes object, it is refilled in place and returned, so the
	 * caller's instance changes as well.
	 */
	private Bytes read(Bytes _val) {
		if (!is_null()) {
			istr buf = value_string();
			if (_val == null)
				_val = new Bytes(buf);
			else
				_val.assign(buf);
		}
		return _val;
	}

	private byte[] read(byte[] _val) {
		if (!is_null()) {
			istr buf = value_string();
			if (buf == null)
				_val = null;
			else {
				_val = buf.getBytes();
			}
		}
		return _val;
	}

	private <T> T read(T _val, Class<? extends T> _clsVar) throws CodecException {
		// The created value selects the reader by its type. For example, a null default with
		// Integer.class gives 0, which routes to the Integer reader; if the tag is absent, that 0
		// is returned rather than null.
		_val = create(_val, _clsVar);
		if (_val != null) {
			// BinaryCodecInterface is tested first, so a codec object is decoded through its own
			// decode method even if it is also one of the other types.
			if (_val instanceof BinaryCodecInterface)
				_val = _clsVar.cast(read((BinaryCodecInterface) _val));
			else if (_val instanceof Bytes)
				_val = _clsVar.cast(read((Bytes) _val));
			else if (_val instanceof String)
				_val = _clsVar.cast(read((String) _val));
			else if (_val instanceof Long)
				_val = _clsVar.cast(read((Long) _val));
			else if (_val instanceof Integer)
				_val = _clsVar.cast(read((Integer) _val));
			else if (_val instanceof Short)
				_val = _clsVar.cast(read((Short) _val));
			else if (_val instanceof Byte)
				_val = _clsVar.cast(read((Byte) _val));
			else if (_val instanceof Character)
				_val = _clsVar.cast(read((Character) _val));
			else if (_val instanceof Boolean)
				_val = _clsVar.cast(read((Boolean) _val));
			else if (_val instanceof byte[])
				_val = _clsVar.cast(read((byte[]) _val));
			else {
				// Any other type is rejected, including collections; collections and maps have
				// their own overloads.
				throw new CodecException("decoding unsupported type = " + _clsVar.getName());
			}
		}
		return _val;
	}

	/**
	 * Builds a missing object from its class's no-argument constructor. Wrapper types have none,
	 * so newInstance throws InstantiationException and they are created as zero or false instead.
	 * A class with neither, such as an array type, ends in CodecException, and a null object with
	 * a null class returns null.
	 */
	public static <T> T create(T _o, Class<? extends T> _cls) throws CodecException {
		if (_o == null) {
			if (_cls == null)
				return null;
			try {
				_o = _cls.newInstance();
			} catch (InstantiationException e) {
				// 包装类型没有无参构造函数, 以零值创建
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
				} else {
					throw new CodecException("creating unsupported type = " + _cls.getName());
				}
			} catch (IllegalAccessException e) {
				throw new CodecException(e.toString());
			}
		}
		return _o;
	}

	/**
	 * Each list item is wrapped in its own stream and read with a null default, so create supplies
	 * the instance. Elements that decode to null are dropped, a caller-supplied collection is
	 * appended to without being cleared, and an absent tag returns the default.
	 */
	private <T> Collection<T> read(Collection<T> _val, Class<? extends T> _clsElement) throws CodecException {
		if (!is_null()) {
			List<ValueItem> lvi = value_list();

			if (lvi != null) {
				if (_val == null)
					_val = new ArrayList<T>();

				for (ValueItem vi : lvi) {
					BinaryInStream tmpBis = new BinaryInStream(vi.value());
					T val = null;
					val = tmpBis.read(val, _clsElement);
					if (val != null)
						_val.add(val);
				}
			}
		}
		return _val;
	}

	/**
	 * Each item is itself a node holding the key under tag 1 and the value under tag 2. The
	 * default container is a TreeMap, which orders entries by key and needs comparable keys.
	 * Entries whose key decodes to null are skipped, and a repeated key keeps the later value.
	 */
	private <K, V> Map<K, V> read(Map<K, V> _val, Class<? extends K> _clsKey, Class<? extends V> _clsValue) throws CodecException {
		if (!is_null()) {
			List<ValueItem> lvi = value_list();

			if (lvi != null) {
				if (_val == null)
					_val = new TreeMap<K, V>();

				for (ValueItem vi : lvi) {
					BinaryInStream tmpBis = new BinaryInStream(vi.value());
					K key = null;
					V val = null;
					key = tmpBis.read(1, key, _clsKey);
					val = tmpBis.read(2, val, _clsValue);
					if (key != null)
						_val.put(key, val);
				}
			}
		}
		return _val;
	}

	/**
	 * This is the entry point for composite objects: the object's decode receives this stream and
	 * issues tagged reads against this node. A null target throws because there is no class to
	 * create it from.
	 */
	public <T extends BinaryCodecInterface> T read(T _val) throws CodecException {
		if (_val == null)
			throw new CodecException("not allocated");
		_val.decode(this);
		return _val;
	}

	public void dump(Dumper _os) {
		_os.enter(getClass().getName());

		_os.write("value", value_);

		_os.leave();
	}

	/**
	 * Root of the parsed tree; it is null when this stream wraps a missing tag.
	 */
	private ValueBase value_;
}
