/*
 * Encodes Java values into a tree of Unit nodes in the shape PmlInStream reads back. Tagged
 * writers find or create a named child through at, then either store a scalar there or hand the
 * child to a nested PmlOutStream that recurses for codec objects, collections and maps.
 * PmlCodecInterface objects encode themselves by calling the tagged writers of the stream they
 * receive, so the tree follows their field layout.
 */
package com.elrara.udp.pml;

import com.elrara.udp.base.Bytes;
import com.elrara.udp.nbr.Dumpable;
import com.elrara.udp.nbr.Dumper;

import java.util.Collection;
import java.util.Map;

public class PmlOutStream implements Dumpable {
    /**
     * Unit that writes go into: either a fresh root or a child inside an enclosing stream's tree,
     * in which case writes land directly in the parent's tree.
     */
    private Unit unit_;

    public PmlOutStream() {
        reset();
    }

    public PmlOutStream(Unit _unit) {
        unit_ = _unit;
    }

    /**
     * Starts a new empty tree; a stream built over an existing unit no longer writes into that
     * unit afterwards.
     */
    public void reset() {
        unit_ = new Unit();
    }

    public Unit unit() {
        return unit_;
    }

    public void type(String _type) {
        unit_.type(_type);
    }

    public Unit at(String _name) {
        return unit().at(_name);
    }

    /**
     * Primitive writers always store a value, whereas the boxed and reference writers below skip
     * null and leave the tag absent, so PmlInStream returns the caller's default for it.
     */
    public void write(String _tag, boolean _val) {
        at(_tag).value(Boolean.valueOf(_val));
    }

    public void write(String _tag, char _val) {
        at(_tag).value(Character.valueOf(_val));
    }

    public void write(String _tag, byte _val) {
        at(_tag).value(Byte.valueOf(_val));
    }

    public void write(String _tag, short _val) {
        at(_tag).value(Short.valueOf(_val));
    }

    public void write(String _tag, int _val) {
        at(_tag).value(Integer.valueOf(_val));
    }

    public void write(String _tag, long _val) {
        at(_tag).value(Long.valueOf(_val));
    }

    public void write(String _tag, Boolean _val) {
        if (_val == null) {
            return;
        }
        at(_tag).value(_val);
    }

    public void write(String _tag, Character _val) {
        if (_val == null) {
            return;
        }
        at(_tag).value(_val);
    }

    public void write(String _tag, Byte _val) {
        if (_val == null) {
            return;
        }
        at(_tag).value(_val);
    }

    public void write(String _tag, Short _val) {
        if (_val == null) {
            return;
        }
        at(_tag).value(_val);
    }

    public void write(String _tag, Integer _val) {
        if (_val == null) {
            return;
        }
        at(_tag).value(_val);
    }

    public void write(String _tag, Long _val) {
        if (_val == null) {
            return;
        }
        at(_tag).value(_val);
    }

    public void write(String _tag, String _val) {
        if (_val == null) {
            return;
        }
        at(_tag).value(_val);
    }

    public void write(String _tag, Bytes _val) {
        if (_val == null) {
            return;
        }
        at(_tag).value(_val);
    }

    public void write(String _tag, byte[] _buf) {
        if (_buf == null) {
            return;
        }
        at(_tag).value(_buf);
    }

    /**
     * The object encodes into a stream bound to the child unit, so its fields become children of
     * the unit under _tag.
     */
    public void write(String _tag, PmlCodecInterface _val) {
        if (_val == null) {
            return;
        }
        PmlOutStream pos = new PmlOutStream(at(_tag));
        pos.write(_val);
    }

    public <T> void write(String _tag, Collection<T> _val) {
        if (_val == null) {
            return;
        }
        PmlOutStream pos = new PmlOutStream(at(_tag));
        pos.write(_val);
    }

    public <K, V> void write(String _tag, Map<K, V> _val) {
        if (_val == null) {
            return;
        }
        PmlOutStream pos = new PmlOutStream(at(_tag));
        pos.write(_val);
    }

    /**
     * Used for map values, whose type is only known as T; the nested stream's write(T) picks the
     * encoding by runtime class.
     */
    private <T> void write(String _tag, T _val) {
        if (_val == null) {
            return;
        }
        PmlOutStream pos = new PmlOutStream(at(_tag));
        pos.write(_val);
    }

    private void write(Boolean _val) {
        unit().value(_val);
    }

    private void write(Character _val) {
        unit().value(_val);
    }

    private void write(Byte _val) {
        unit().value(_val);
    }

    private void write(Short _val) {
        unit().value(_val);
    }

    private void write(Integer _val) {
        unit().value(_val);
    }

    private void write(Long _val) {
        unit().value(_val);
    }

    private void write(String _val) {
        unit().value(_val);
    }

    private void write(Bytes _val) {
        unit().value(_val);
    }

    private void write(byte[] _val) {
        unit().value(_val);
    }

    /**
     * Each element is encoded into its own fresh unit and appended with add instead of at, so it
     * gets no tag and keeps the collection's iteration order; PmlInStream's collection reader
     * walks these children in turn.
     */
    private <T> void write(Collection<T> _val) {
        if (_val == null) {
            return;
        }

        for (T i : _val) {
            PmlOutStream pos = new PmlOutStream();
            pos.write(i);
            unit().add(pos.unit());
        }
    }

    /**
     * Each entry becomes a child tagged with the key's toString, so {7=x} writes "x" under tag
     * "7", which PmlInStream.readKey parses back.
     */
    private <K, V> void write(Map<K, V> _val) {
        if (_val == null) {
            return;
        }
        for (Map.Entry<K, V> i : _val.entrySet()) {
            write(i.getKey().toString(), i.getValue());
        }
    }

    /**
     * Dispatches on runtime class in the same order as PmlInStream's generic reader. A Collection
     * or Map arriving here as an element or map value matches no branch and throws;
     * RuntimeException is used because these writers declare no checked exception.
     */
    @SuppressWarnings("unchecked")
    private <T> void write(T _val) {
        if (_val == null) {
            return;
        }
        if (_val instanceof PmlCodecInterface) {
            write((PmlCodecInterface) _val);
            return;
        }
        if (_val instanceof Bytes) {
            write((Bytes) _val);
            return;
        }
        if (_val instanceof String) {
            write((String) _val);
            return;
        }
        if (_val instanceof Long) {
            write((Long) _val);
            return;
        }
        if (_val instanceof Integer) {
            write((Integer) _val);
            return;
        }
        if (_val instanceof Short) {
            write((Short) _val);
            return;
        }
        if (_val instanceof Byte) {
            write((Byte) _val);
            return;
        }
        if (_val instanceof Character) {
            write((Character) _val);
            return;
        }
        if (_val instanceof Boolean) {
            write((Boolean) _val);
            return;
        }
        if (_val instanceof byte[]) {
            write((byte[]) _val);
            return;
        } else {
            throw new RuntimeException("encoding unsupported type = " + _val.getClass().getName());
        }
    }

    public void write(PmlCodecInterface _val) {
        if (_val == null) {
            return;
        }
        _val.encode(this);
    }

    @Override
    public String toString() {
        // Renders the whole tree through Unit.toString.
        return unit().toString();
    }

    @Override
    public void dump(Dumper _os) {
        // Dumps the rendered text of the tree, not a structured walk of it.
        _os.enter(this.getClass().getName());
        _os.write("unit_", unit_.toString());
        _os.leave();
    }
}
