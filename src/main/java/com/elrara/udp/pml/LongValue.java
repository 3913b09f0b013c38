/*
 * Holds an optional long; null or empty text gives an empty value, and other text goes through
 * Long.parseLong, which throws the unchecked NumberFormatException on bad input.
 */
package com.elrara.udp.pml;

import com.elrara.udp.nbr.Dumper;

public class LongValue extends ValueBase {
	private Long data_;
	public LongValue() {
	}
	public LongValue(Long _v) {
		data_ = _v;
	}
	public LongValue(String _s) {
		if (_s == null || _s.length() == 0) {
			data_ = null;
		} else {
			data_ = Long.parseLong(_s);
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
		return data_;
	}
	public int length() {
		return empty() ? 0 : 64;
	}
	public Long data() {
		return data_;
	}
	@Override
	public void dump(Dumper _os) {
		_os.p(data_);
	}	
}
