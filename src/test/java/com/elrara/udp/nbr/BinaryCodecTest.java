/*
 * Round-trips a heartbeat message through its binary encoding. The sample uses a negative sequence
 * number, a timestamp beyond the int range and a 390-character CJK origin ("心跳" plus 0 to 99), so
 * signs, widths and multibyte text are all exercised. A second test cuts the encoded bytes to show
 * which truncations decoding accepts.
 */
package com.elrara.udp.nbr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.elrara.heartbeat.HBMsg;
import com.elrara.udp.pml.CodecException;

import org.junit.Test;

public class BinaryCodecTest {

	private static HBMsg message() {
		HBMsg m = new HBMsg();
		m.sno = -2;
		m.stamp = 1400000000123L;
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 100; i++) {
			sb.append("心跳").append(i);
		}
		m.origin = sb.toString();
		return m;
	}

	@Test
	public void messageGoesThroughBinaryAndBack() throws Exception {
		HBMsg m = message();
		HBMsg r = new HBMsg();
		r.decodeMessage(m.encodeMessage());
		assertEquals(HBMsg.HEARTBEAT_CODE, r.code);
		assertEquals(-2, r.sno);
		assertEquals(1400000000123L, r.stamp);
		assertEquals(m.origin, r.origin);
		// a null field is not written and stays null
		assertNull(r.target);
	}

	@Test
	public void truncatedInputIsRejected() throws Exception {
		byte[] bytes = message().encodeMessage();
		// only the closing NEST_END missing is tolerated
		HBMsg r = new HBMsg();
		r.decodeMessage(java.util.Arrays.copyOf(bytes, bytes.length - 1));
		assertEquals(message().origin, r.origin);
		// data cut short of its declared size is not
		try {
			// Removing 20 bytes leaves less data than a size the encoding declared, so
			// decodeMessage must throw CodecException instead of returning a partial message.
			new HBMsg().decodeMessage(java.util.Arrays.copyOf(bytes, bytes.length - 20));
			fail("truncated data accepted");
		} catch (CodecException e) {
			// expected
		}
	}
}
