/*
 * Runs two UDP endpoints on loopback against each other to check how a long payload is cut and how
 * an unanswered slice is sent again. Each endpoint's Container queues every received datagram as
 * text, so tests poll with a timeout instead of sleeping. tearDown closes whichever endpoints were
 * opened so their ports are freed between tests.
 */
package com.elrara.udp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

public class UDPTest {

	/** Keeps what the receiver hands on; each datagram arrives as text. */
	static class Container implements IfUDPContainer {
		final LinkedBlockingQueue<String> texts = new LinkedBlockingQueue<String>();

		public void onMsg(UDPMsg msg) {
		}

		public void onMsg(String msg) {
			texts.add(msg);
		}
	}

	private final Container ca = new Container(), cb = new Container();
	private UDP a, b;

	/**
	 * Binds port 0 to learn a free number, then closes it; the port is only reserved again when
	 * init binds it.
	 */
	private static int freePort() throws Exception {
		DatagramSocket s = new DatagramSocket(0);
		int port = s.getLocalPort();
		s.close();
		return port;
	}

	private static UDP open(Container c, int port) {
		UDP udp = new UDP(c);
		// 0 keeps the default resend interval (3 s) and times (3)
		assertTrue(udp.init("127.0.0.1", port, 0, 0, 0));
		return udp;
	}

	/**
	 * Cycles the letters a to z, so in UTF-8 each character is one byte and slice sizes equal
	 * string lengths; text(28) ends in "za" then "b".
	 */
	private static String text(int len) {
		StringBuilder sb = new StringBuilder(len);
		for (int i = 0; sb.length() < len; i++) {
			sb.append((char) ('a' + i % 26));
		}
		return sb.toString();
	}

	@After
	public void tearDown() {
		if (a != null) {
			a.close();
		}
		if (b != null) {
			b.close();
		}
	}

	@Test
	public void longMessageIsSentInSlices() throws Exception {
		int pa = freePort(), pb = freePort();
		a = open(ca, pa);
		b = open(cb, pb);
		String msg = text(2500);
		a.send(new UDPMsg(new InetSocketAddress("127.0.0.1", pb), msg.getBytes("UTF-8")));

		// 1024 + 1024 + 452 bytes, each a datagram of its own
		StringBuilder got = new StringBuilder();
		// 2500 bytes arrive as 1024, 1024 and 452, polled in that order and joined back into the
		// message; the reply from b then checks the other direction.
		for (int len : new int[] { 1024, 1024, 452 }) {
			String slice = cb.texts.poll(5, TimeUnit.SECONDS);
			assertNotNull(slice);
			assertEquals(len, slice.length());
			got.append(slice);
		}
		assertEquals(msg, got.toString());

		b.send(new UDPMsg(new InetSocketAddress("127.0.0.1", pa), "ok".getBytes("UTF-8")));
		assertEquals("ok", ca.texts.poll(5, TimeUnit.SECONDS));
	}

	@Test
	public void lostSliceIsSentAgain() throws Exception {
		int pb = freePort();
		a = open(ca, freePort());
		String msg = text(2500);
		UDPMsg udpMsg = new UDPMsg(new InetSocketAddress("127.0.0.1", pb), msg.getBytes("UTF-8"));
		udpMsg.enableResend();

		// the first slice is lost: a plain socket on b's port takes it and drops it
		DatagramSocket lossy = new DatagramSocket(new InetSocketAddress("127.0.0.1", pb));
		lossy.setSoTimeout(5000);
		a.send(udpMsg);
		DatagramPacket lost = new DatagramPacket(new byte[2048], 2048);
		// The plain socket takes the first 1024-byte slice and never answers it, so a's resend
		// timer keeps running.
		lossy.receive(lost);
		long lostAt = System.currentTimeMillis();
		lossy.close();
		assertEquals(1024, lost.getLength());

		// no answer came, so after the resend interval the same slice is sent again
		b = open(cb, pb);
		// Waits the resend interval plus 2 s; the resent datagram must be the same first 1024
		// bytes, and the timing check allows 100 ms of slack.
		String slice = cb.texts.poll(UDPEnv.resendInterval + 2000, TimeUnit.MILLISECONDS);
		assertEquals(msg.substring(0, 1024), slice);
		assertTrue(System.currentTimeMillis() - lostAt >= UDPEnv.resendInterval - 100);
	}
}
