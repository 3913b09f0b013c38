/*
 * Stand-in for the app's notify server (test code, see README "Server stand-in"): UDP on
 * 127.0.0.1:18090, written with the app's own codec classes (com.elrara.udp: one datagram, one
 * JSON text, encoded as a UDPSlice). It answers subscribe (2) and heartbeat (1), notes who is
 * online, and pushes to a subscribed account what the HTTP side hands its Notifier seam (3, 4,
 * 7, 8, 10, 11), a friend going on or off line (5, 6), a second login of the account elsewhere
 * (9 to the first one) and, for a notice too long for one datagram, a pull notice (13, with an
 * id of its own, naming the sender). A message is handed out once: it is delivered when the app
 * acknowledges its message notice (7) or a pull returns it, and a pull leaves out one that is
 * delivered or whose notice went to the app since it subscribed and is not yet acknowledged.
 */
package com.valvatro.callserver;

import com.elrara.heartbeat.HeartbeatConst;
import com.elrara.udp.UDPEnv;
import com.elrara.udp.UDPMsg;
import com.elrara.udp.UDPSlice;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class UdpServer implements Notifier {

	public static final int UDP_PORT = 18090;

	/** A subscribed app: where it is, its session, and the notices it has not acknowledged. */
	public static class Client {
		public String account;
		public SocketAddress addr;
		public long sessionId, seen;
		public int heartbeats;
		public final List<Long> unacked = new ArrayList<Long>();
	}

	/** Without a heartbeat for this long (ms) an app counts as gone: three lost heartbeats. */
	public long timeout = 3L * HeartbeatConst.HEARTBEAT_DEFAULT_INTERVAL;

	private final CallServer server;
	private final DatagramSocket socket;
	private final Map<String, Client> clients = new LinkedHashMap<String, Client>();
	private volatile boolean running = true;

	UdpServer(CallServer server) throws Exception {
		this.server = server;
		socket = new DatagramSocket(new InetSocketAddress(CallServer.HOST, UDP_PORT));
		socket.setSoTimeout(1000);
		Thread receiver = new Thread("udp-stand-in") {
			public void run() {
				receive();
			}
		};
		receiver.setDaemon(true);
		receiver.start();
	}

	void stop() {
		running = false;
		socket.close();
	}

	/** Forgets every subscription (a fresh server state). */
	synchronized void reset() {
		clients.clear();
	}

	// ---- reading, for tests ----

	public synchronized Client client(String account) {
		return clients.get(account);
	}

	public synchronized boolean isOnline(String account) {
		return clients.containsKey(account);
	}

	private void receive() {
		byte[] buffer = new byte[UDPEnv.PACKET_MAX_BYTES];
		while (running) {
			try {
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				try {
					socket.receive(packet);
				} catch (SocketTimeoutException e) {
					packet = null;
				}
				ServerState s = server.state();
				synchronized (s) {
					if (packet != null) {
						on(s, packet.getSocketAddress(), new JSONObject(new String(packet.getData(),
								packet.getOffset(), packet.getLength(), UDPEnv.DEFAULT_CHARSET)));
					}
					sweep(s);
				}
			} catch (Exception e) {
				if (running) {
					e.printStackTrace();
				}
			}
		}
	}

	private synchronized void on(ServerState s, SocketAddress addr, JSONObject o) throws Exception {
		int type = o.optInt("packettype", -1);
		String account = o.optString("account");
		Client c = clients.get(account);
		if (type == 2) { // subscribe
			ServerState.Account a = s.accounts.get(account);
			if (a == null || !a.password.equals(o.optString("password"))) {
				send(addr, 2, -1, false, a == null ? "账号不存在" : "密码错误", new JSONObject());
				return;
			}
			if (c != null && !c.addr.equals(addr)) {
				// the same account logged in elsewhere: the first one is logged out
				send(c.addr, 9, s.id(), true, null, new JSONObject().put("account", account));
			}
			boolean cameOnline = c == null;
			if (c == null || !c.addr.equals(addr)) {
				c = new Client();
				c.account = account;
				c.addr = addr;
				c.sessionId = s.now();
				clients.put(account, c);
			}
			seen(s, c, o);
			c.unacked.clear(); // what the app did not acknowledge before it subscribed, it pulls
			send(addr, 2, -1, true, null, new JSONObject().put("sessionId", c.sessionId));
			if (cameOnline) {
				friends(s, account, 5);
			}
		} else if (type == 1) { // heartbeat; one from an app that is no longer subscribed goes unanswered
			if (c != null && c.addr.equals(addr)) {
				c.heartbeats++;
				seen(s, c, o);
				send(addr, 1, -1, true, null, new JSONObject());
			}
		} else if (type == 12) { // the app logs out
			if (c != null && c.addr.equals(addr)) {
				clients.remove(account);
				friends(s, account, 6);
			}
		} else if (o.has("packetId")) { // an acknowledgement: {packettype, packetId}
			for (Client each : clients.values()) {
				if (each.addr.equals(addr)) {
					each.unacked.remove(Long.valueOf(o.getLong("packetId")));
				}
			}
			for (ServerState.Msg m : s.msgs) {
				if (m.id == o.getLong("packetId")) {
					m.delivered = true; // a message's notice carries its id
				}
			}
		}
	}

	private void seen(ServerState s, Client c, JSONObject o) {
		c.seen = System.currentTimeMillis();
		ServerState.Account a = s.accounts.get(c.account);
		a.online = s.now();
		a.lat = o.optDouble("lat", a.lat);
		a.lng = o.optDouble("lng", a.lng);
	}

	/** Apps whose heartbeat stopped are offline; their online friends are told. */
	private synchronized void sweep(ServerState s) throws Exception {
		long now = System.currentTimeMillis();
		List<String> gone = new ArrayList<String>();
		for (Iterator<Client> it = clients.values().iterator(); it.hasNext();) {
			Client c = it.next();
			if (now - c.seen > timeout) {
				it.remove();
				gone.add(c.account);
			}
		}
		for (String account : gone) {
			friends(s, account, 6);
		}
	}

	/** Tells the online friends of account that it came online (5) or went offline (6). */
	private void friends(ServerState s, String account, int type) throws Exception {
		for (String friend : s.friends(account)) {
			ServerState.Relation rel = s.relation(account, friend);
			notify(friend, type, new JSONObject().put("account", account).put("relationId", rel.id)
					.put("online", s.accounts.get(account).online));
		}
	}

	/**
	 * The HTTP side's seam (it holds the state's lock): the notice goes to the account's app if it
	 * is subscribed; otherwise the app pulls it when it subscribes again.
	 */
	public synchronized void notify(String account, int packettype, JSONObject module) {
		Client c = clients.get(account);
		if (c == null) {
			return;
		}
		try {
			long packetId = module.optLong("packetId", server.state().id());
			String text = envelope(packettype, packetId, true, null, module);
			if (text.getBytes(UDPEnv.DEFAULT_CHARSET).length > UDPEnv.SLICE_MAX_BYTES) {
				// a datagram carries one slice: the app is told to pull what does not fit
				packettype = 13;
				packetId = server.state().id(); // not the message's: its ack delivers no message
				module = new JSONObject().put("account", module.optString("account"))
						.put("nick", module.optString("nick"));
			}
			c.unacked.add(packetId);
			send(c.addr, packettype, packetId, true, null, module);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static String envelope(int type, long packetId, boolean success, String error,
			JSONObject module) throws Exception {
		JSONObject o = new JSONObject().put("packettype", type).put("success", success);
		if (packetId != -1) {
			o.put("packetId", packetId);
		}
		JSONArray errors = new JSONArray();
		if (error != null) {
			errors.put(error);
		}
		o.put("errorCodes", errors);
		o.put("timestamp", module.optString("timestamp", "" + System.currentTimeMillis()));
		return o.put("module", module).toString();
	}

	/** One slice, as the app's UDPSender sends a message of up to 1024 bytes. */
	private void send(SocketAddress addr, int type, long packetId, boolean success, String error,
			JSONObject module) throws Exception {
		byte[] body = envelope(type, packetId, success, error, module).getBytes(UDPEnv.DEFAULT_CHARSET);
		socket.send(new UDPSlice(UDPSlice.UDP_REQ, UDPSlice.UDP_FLAG_NOSLICE,
				UDPMsg.UDP_ISINNER_FALSE, 0, (short) 0, null, (byte) 0, body,
				UDPSlice.UDP_NEED_RESPONSE_NO).encode(addr));
	}
}
