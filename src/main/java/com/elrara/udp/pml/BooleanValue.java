/*
 * Holds an optional boolean taken directly or parsed from PML text; null means empty, and
 * longValue maps true to 1 and false to 0.
 */
package com.elrara.udp.pml;

import com.elrara.udp.nbr.Dumper;

public class BooleanValue extends ValueBase {
	private Boolean data_;
	public BooleanValue() {
	}
	public BooleanValue(Boolean _v) {
		data_ = _v;
	}
	/**
	 * Only the exact true and false tags set a value; any other text, including another letter
	 * case, leaves it null rather than failing.
	 */
	public BooleanValue(String _s) {
		if (_s == null) {
			data_ = null;
		} else if (_s.equals(PML.TRUE_TAG)) {
			data_ = true;
		} else if (_s.equals(PML.FALSE_TAG)) {
			data_ = false;
		} else {
			data_ = null;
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
		return data_ == null ? null : data_.booleanValue() ? new Long(1):new Long(0);
	}
	public int length() {
		return empty() ? 0 : 1;
	}
	public Boolean data() {
		return data_;
	}
	@Override
	public void dump(Dumper _os) {
		_os.p(data_);		
	}
}
