/*
 * Holds an optional int; null or empty text gives an empty value, and length reports 32 bits when
 * set.
 */
package com.elrara.udp.pml;

import com.elrara.udp.nbr.Dumper;

public class IntegerValue extends ValueBase {
	private Integer data_;
	public IntegerValue() {
	}
	public IntegerValue(Integer _v) {
		data_ = _v;
	}
	public IntegerValue(String _s) {
		if (_s == null || _s.length() == 0) {
			data_ = null;
		} else {
			// Non-numeric or out-of-range text makes parseInt throw the unchecked
			// NumberFormatException, not a CodecException.
			data_ = Integer.parseInt(_s);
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
		return data_ == null ? null : new Long(data_.intValue());
	}
	public int length() {
		return empty() ? 0 : 32;
	}
	public Integer data() {
		return data_;
	}
	@Override
	public void dump(Dumper _os) {
		_os.p(data_);
	}	
}
