/*
 * Holds an optional char, parsed from text that may be wrapped in char tags; exactly one character
 * inside gives a value, and anything else gives null.
 */
package com.elrara.udp.pml;

import com.elrara.udp.nbr.Dumper;

public class CharacterValue extends ValueBase {
	private Character data_;
	public CharacterValue() {
	}
	public CharacterValue(Character _v) {
		data_ = _v;
	}
	public CharacterValue(String _s) {
		if (_s == null) {
			data_ = null;
		} else {
			// Tags are removed only when both ends carry one, so 'a' and a bare a both give a,
			// while 'ab' or a lone pair of tags gives null.
			if (_s.length() >= 2 && _s.charAt(0) == PML.CHAR_TAG
					&& _s.charAt(_s.length() - 1) == PML.CHAR_TAG) {
				_s = _s.substring(1, _s.length() - 1);
			}
			if (_s.length() == 0) {
				data_ = null;
			} else if (_s.length() == 1) {
				data_ = new Character(_s.charAt(0));
			} else {
				data_ = null;
			}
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
		return data_ == null ? null : new Long(data_.charValue());
	}
	public int length() {
		return empty() ? 0 : 16;
	}
	public Character data() {
		return data_;
	}
	@Override
	public void dump(Dumper _os) {
		_os.p(data_);
	}
}
