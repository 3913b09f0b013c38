/*
 * Holds an optional byte array whose PML text form is its size in brackets followed by the Base64
 * of the bytes. Parsing checks the decoded length against that size, and dump writes the same
 * form, or the null tag when there is no data, so dumped text parses back. Null text gives no
 * data, while empty text gives an empty array.
 */
package com.elrara.udp.pml;

import com.elrara.udp.base.Bytes;
import com.elrara.udp.nbr.Base64;
import com.elrara.udp.nbr.Dumper;

public class BytesValue extends ValueBase {
	private Bytes data_;
	public BytesValue() {
	}
	public BytesValue(Bytes _v) {
		data_ = _v;
	}
	public BytesValue(byte[] _v) {
		data_ = new Bytes(_v);
	}
	public BytesValue(String _s) throws CodecException {
		if (_s == null) {
			data_ = null;
		} else if (_s.length() == 0) {
			data_ = new Bytes();
		} else {
			int begin = 0;
			if (_s.charAt(begin) != PML.BYTES_SIZE_LEFT_TAG) {
				throw new CodecException("no size tag");
			} else {
				begin++;
				int end = begin;
				// Scans for the closing bracket; if there is none, end reaches the string length
				// and the whole rest is taken as the size.
				while (end < _s.length()) {
					if (_s.charAt(end) != PML.BYTES_SIZE_RIGHT_TAG)
						end++;
					else
						break;
				}
				String sz = _s.substring(begin, end);
				// A non-numeric size makes parseInt throw NumberFormatException, which is
				// unchecked and not a CodecException.
				int size = Integer.parseInt(sz);

				// Steps past the closing bracket; when it was missing, the Base64 part is empty.
				if (end < _s.length())
					end++;
				String subs = _s.substring(end, _s.length());
				byte[] bytes = Base64.decode(subs);
				data_ = new Bytes(bytes);
				// Example: a size of 3 followed by a four-character Base64 group passes, because
				// such a group decodes to three bytes; any other decoded count throws.
				if (data_.size() != size)
					throw new CodecException("size mismatch");
			}
		}
	}
	@Override
	public boolean simple() {
		return true;
	}
	@Override
	public boolean empty() {
		return length() == 0;
	}
	@Override
	public Long longValue() {
		return null;
	}
	public int length() {
		return data_ == null ? 0 : data_.size();
	}
	public Bytes data() {
		return data_;
	}
	@Override
	public void dump(Dumper _os) {
		if (data_ == null) {
			_os.raw(PML.NULL_TAG);
		} else {
			byte[] bytes = data_.getBytes();
			String s = Base64.encode(bytes);
			_os.raw(PML.BYTES_SIZE_LEFT_TAG);
			_os.out(data_.size());
			_os.raw(PML.BYTES_SIZE_RIGHT_TAG);
			_os.out(s);
		}
	}
}
