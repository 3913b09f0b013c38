/*
 * Round-trips a test message through the PML text form. Msg writes a type name and then each named
 * field, and reads them back by the same names, passing the current field value and, for the list,
 * map and nested message, the classes to build. The first test uses edge values, such as a byte
 * above 127, negative numbers, syntax characters and CJK text, and bytes with 0xFF, to check signs
 * and escaping. The other tests check text that is itself quoted and that malformed input is
 * refused with CodecException.
 */
package com.elrara.udp.pml;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.elrara.udp.nbr.Dumper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;

public class PmlCodecTest {

	/** A message with each value type the PML codec carries. */
	static class Msg implements PmlCodecInterface {
		boolean flag;
		char ch;
		byte b;
		short s;
		int i;
		long l;
		String text;
		byte[] bytes;
		List<Integer> list = new ArrayList<Integer>();
		Map<String, Long> map = new TreeMap<String, Long>();
		/**
		 * Null unless set; m.inner leaves its own inner null, and that null is read back
		 * unchanged.
		 */
		Msg inner;

		public void encode(PmlOutStream _os) {
			_os.type("msg");
			_os.write("flag", flag);
			_os.write("ch", ch);
			_os.write("b", b);
			_os.write("s", s);
			_os.write("i", i);
			_os.write("l", l);
			_os.write("text", text);
			_os.write("bytes", bytes);
			_os.write("list", list);
			_os.write("map", map);
			_os.write("inner", inner);
		}

		public void decode(PmlInStream _is) throws CodecException {
			flag = _is.read("flag", flag);
			ch = _is.read("ch", ch);
			b = _is.read("b", b);
			s = _is.read("s", s);
			i = _is.read("i", i);
			l = _is.read("l", l);
			text = _is.read("text", text);
			bytes = _is.read("bytes", bytes);
			// Element classes are passed because generic types are erased at run time, so the
			// reader cannot learn them from the field.
			list = (List<Integer>) _is.read("list", list, Integer.class);
			map = _is.read("map", map, String.class, Long.class);
			inner = _is.read("inner", inner, Msg.class);
		}

		public void dump(Dumper _os) {
		}
	}

	@Test
	public void messageGoesThroughPmlTextAndBack() throws Exception {
		Msg m = new Msg();
		m.flag = true;
		m.ch = '(';
		m.b = (byte) 0xA5;
		m.s = -1234;
		m.i = -70000;
		m.l = 1234567890123L;
		// Mixes quotes, parentheses and a colon, all of which appear in the PML syntax below, with
		// a caret and CJK text, so the writer must escape them for the text to round-trip.
		m.text = "a\"b^c (x:y) 中文";
		m.bytes = new byte[] { 0, 1, 2, (byte) 0xFF, 0x7F };
		m.list.addAll(Arrays.asList(3, -40000, 5));
		m.map.put("one", 1L);
		m.map.put("big", 9876543210L);
		m.inner = new Msg();
		// An empty string checks that "" comes back as "" and not as null.
		m.inner.text = "";
		m.inner.i = 7;

		PmlOutStream os = new PmlOutStream();
		os.write(m);
		String pml = os.toString();

		PmlInStream is = new PmlInStream(pml);
		assertEquals("msg", is.type());
		Msg r = is.read(new Msg());
		assertTrue(r.flag);
		assertEquals('(', r.ch);
		assertEquals((byte) 0xA5, r.b);
		assertEquals(-1234, r.s);
		assertEquals(-70000, r.i);
		assertEquals(1234567890123L, r.l);
		assertEquals(m.text, r.text);
		assertArrayEquals(m.bytes, r.bytes);
		assertEquals(m.list, r.list);
		assertEquals(m.map, r.map);
		assertEquals("", r.inner.text);
		assertEquals(7, r.inner.i);
		assertEquals(null, r.inner.inner);
	}

	@Test
	public void aTextInQuotesKeepsItsQuotes() throws Exception {
		Msg m = new Msg();
		m.text = "\"quoted\"";
		PmlOutStream os = new PmlOutStream();
		os.write(m);
		assertEquals(m.text, new PmlInStream(os.toString()).read(new Msg()).text);
	}

	@Test
	public void malformedPmlIsRejected() throws Exception {
		// a type must be followed by the value's '('
		expectCodecException("a:b:c(1)");
		// a bytes value whose size does not match its base64 data
		expectCodecException("(bytes([4]AAEC))");
		// a bytes value with a character outside base64
		expectCodecException("(bytes([3]AA!C))");
		// a value of another type than the reader asks for
		try {
			// A quoted string under flag read as boolean fails with a fixed message, which is
			// checked exactly.
			new PmlInStream("(flag(\"yes\"))").read("flag", false);
			fail("string read as boolean");
		} catch (CodecException e) {
			assertEquals("not boolean value", e.getMessage());
		}
	}

	/**
	 * The constructor already parses the text, so creating the stream is enough to trigger the
	 * rejection.
	 */
	private static void expectCodecException(String _pml) {
		try {
			new PmlInStream(_pml);
			fail("accepted " + _pml);
		} catch (CodecException e) {
			// expected
		}
	}
}
