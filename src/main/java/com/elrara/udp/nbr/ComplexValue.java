package com.elrara.udp.nbr;

import com.elrara.udp.base.istr;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Value whose children are keyed by tag bytes; the list keeps every child in order, and a later
 * child with the same tag replaces the earlier one for get().
 */
public class ComplexValue implements ValueBase {
    private List<ValueItem> items_ = new ArrayList<ValueItem>();
    private Map<Byte, ValueBase> map_ = new TreeMap<Byte, ValueBase>();

    ComplexValue() {
    }

    void add(byte _tag, ValueBase _value) {
        ValueItem vi = new ValueItem(_tag, _value);
        items_.add(vi);
        map_.put(vi.tag(), _value);
    }

    @Override
    public boolean simple() {
        return false;
    }

    @Override
    public boolean has(int _tag) {
        return map_.containsKey((byte)_tag);
    }

    @Override
    public ValueBase get(int _tag) {
        return map_.get((byte)_tag);
    }

    @Override
    public istr value_string() {
        return null;
    }

    @Override
    public List<ValueItem> value_list() {
        return items_;
    }

    @Override
    public void dump(Dumper _os) {
        _os.enter(getClass().getName());
        for (ValueItem i : items_)
            _os.write(null, i);
        _os.leave();
    }
}
