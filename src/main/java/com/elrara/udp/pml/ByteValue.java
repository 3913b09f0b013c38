/*
 * Holds an optional byte, parsed from a three-character form of the hex tag followed by two hex
 * digits; any other text gives null rather than an error.
 */
package com.elrara.udp.pml;

import com.elrara.udp.nbr.Dumper;
import com.elrara.udp.nbr.Util;

public class ByteValue extends ValueBase {
	private Byte data_;
	public ByteValue() {
	}
	public ByteValue(Byte _v) {
		data_ = _v;
	}
	public ByteValue(String _s) {
		if (_s == null || _s.length() == 0) {
			data_ = null;
		} else if (_s.length() == 3 && _s.charAt(0) == PML.HEXCHAR_TAG) {
			char c1 = _s.charAt(1);
			char c2 = _s.charAt(2);
			// Both digits are checked first because hexchar2int gives a negative result for a
			// non-hex character, and then the value stays null.
			if (Util.hexchar2int(c1) >= 0 && Util.hexchar2int(c2) >= 0) {
				byte b = Util.hexstr2byte(c1, c2);
				data_ = new Byte(b);
			} else {
				data_ = null;
			}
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
		return data_ == null ? null : new Long(data_.byteValue());
	}
	public int length() {
		// Length is counted in bits, so a set byte reports 8.
		return empty() ? 0 : 8;
	}
	public Byte data() {
		return data_;
	}
	@Override
	public void dump(Dumper _os) {
		_os.p(data_);
	}	
}
