/*
 * Keeps child units in insertion order and also indexes the named ones, so children can be walked
 * in order or looked up by name. Units without a name are listed but not indexed, and a repeated
 * name keeps both units in the list while the index holds only the last one added. Null units are
 * ignored.
 */
package com.elrara.udp.pml;

import com.elrara.udp.nbr.Dumper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ListValue extends ValueBase {
	private List<Unit> data_ = new ArrayList<Unit>();
	private Map<String, Unit> map_ = new TreeMap<String, Unit>();
	@Override
	public boolean simple() {
		return false;
	}
	@Override
	public boolean empty() {
		return size() == 0;
	}
	@Override
	public Long longValue() {
		return null;
	}
	public int size() {
		return data_ == null ? 0 : data_.size();
	}
	public List<Unit> data() {
		return data_;
	}
	public void add(Unit _u) {
		if (_u != null) {
			data_.add(_u);
			if (!_u.nameIsEmpty()) {
				map_.put(_u.name(), _u);
			}
		}
	}
	public Unit get(String _name) {
		return _name == null ? null : map_.get(_name);
	}
	@Override
	public void dump(Dumper _os) {		
		_os.enter(null, false);
		for (Unit i : data_) {
			_os.write(null, i);
		}
		_os.leave();
	}
}
