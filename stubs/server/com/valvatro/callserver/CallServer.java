/*
 * Stand-in for the app's servers (test code, see README "Server stand-in"): one small HTTP
 * server on 127.0.0.1:18080 that answers every action of Constants and Constants_Im from the
 * state it keeps in memory (ServerState), and serves uploaded pictures under /uploads/ and
 * /uploads/small/. Replies are {"success", "errorCodes", "timestamp", "module"}, as ResultParse
 * reads them. Changes that concern another user go to the Notifier (the UDP side).
 */
package com.valvatro.callserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class CallServer implements HttpHandler {

	public static final String HOST = "127.0.0.1";
	public static final int HTTP_PORT = 18080;
	private static final Charset LATIN1 = Charset.forName("ISO-8859-1");
	private static final Charset UTF8 = Charset.forName("UTF-8");

	private static CallServer instance;

	private HttpServer http;
	private UdpServer udp;
	private volatile ServerState state = new ServerState();
	private volatile Notifier notifier = new Notifier() {
		public void notify(String account, int packettype, JSONObject module) {
		}
	};

	/** An error the app shows: the reply gets success false and this text. */
	static class Fail extends Exception {
		Fail(String msg) {
			super(msg);
		}
	}

	/** One request: its path and its parameters from the query, a form or a multipart body. */
	static class Req {
		String path;
		final Map<String, String> params = new LinkedHashMap<String, String>();
		final Map<String, String[]> files = new LinkedHashMap<String, String[]>(); // field -> {filename, latin1 bytes}

		String get(String key) {
			String v = params.get(key);
			return v == null ? "" : v;
		}

		int i(String key) {
			try {
				return Integer.parseInt(get(key).trim());
			} catch (NumberFormatException e) {
				return 0;
			}
		}

		double d(String key) {
			try {
				return Double.parseDouble(get(key).trim());
			} catch (NumberFormatException e) {
				return 0;
			}
		}

		long l(String key) {
			try {
				return Long.parseLong(get(key).trim());
			} catch (NumberFormatException e) {
				return 0;
			}
		}

		/** A parameter that must not be empty. */
		String need(String key) throws Fail {
			String v = get(key).trim();
			if (v.length() == 0) {
				throw new Fail("参数不能为空");
			}
			return v;
		}
	}

	/**
	 * Starts the stand-in in this process, once; later calls return the running one. A copy of
	 * this class in another class loader (another Robolectric sandbox) hands the port over: it
	 * leaves a stopper under STOPPER in the system properties.
	 */
	public static synchronized CallServer start() throws Exception {
		if (instance == null) {
			final CallServer server = new CallServer();
			Object stopper = System.getProperties().get(STOPPER);
			if (stopper instanceof Runnable) {
				((Runnable) stopper).run();
			}
			server.http = HttpServer.create(new InetSocketAddress(HOST, HTTP_PORT), 0);
			server.http.createContext("/", server);
			server.http.setExecutor(Executors.newCachedThreadPool());
			server.http.start();
			server.udp = new UdpServer(server);
			server.notifier = server.udp;
			instance = server;
			System.getProperties().put(STOPPER, new Runnable() {
				public void run() {
					server.stop();
				}
			});
		}
		return instance;
	}

	private static final String STOPPER = "callserver.stopper";

	public void stop() {
		synchronized (CallServer.class) {
			http.stop(0);
			udp.stop();
			if (instance == this) {
				instance = null;
			}
			System.getProperties().remove(STOPPER);
		}
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("server stand-in: http://" + HOST + ":" + HTTP_PORT + ", udp " + HOST + ":"
				+ UdpServer.UDP_PORT);
	}

	/** Forgets everything: a fresh state, as at start. */
	public void reset() {
		state = new ServerState();
		udp.reset();
	}

	/** The UDP side: who is subscribed. */
	public UdpServer udp() {
		return udp;
	}

	public ServerState state() {
		return state;
	}

	public void setNotifier(Notifier notifier) {
		this.notifier = notifier;
	}

	public void handle(HttpExchange ex) {
		try {
			Req r = parse(ex);
			if (r.path.startsWith("/uploads/")) {
				String name = r.path.substring(r.path.lastIndexOf('/') + 1);
				byte[] data = state.uploads.get(name);
				send(ex, data == null ? 404 : 200, data == null ? new byte[0] : data, "image/jpeg");
				return;
			}
			if (r.path.equals("/geosearch/v3/nearby")) {
				JSONObject places;
				synchronized (state) {
					places = ImActions.nearby(state, r);
				}
				send(ex, 200, places.toString().getBytes(UTF8), "application/json; charset=UTF-8");
				return;
			}
			JSONObject reply;
			ServerState s = state;
			synchronized (s) {
				try {
					Object module = r.path.startsWith("/im/") ? ImActions.handle(s, notifier, r)
							: AppActions.handle(s, r);
					if (module == null) {
						send(ex, 404, new byte[0], "text/plain");
						return;
					}
					reply = reply(true, null, s.now(), module);
				} catch (Fail f) {
					reply = reply(false, f.getMessage(), s.now(), new JSONObject());
				}
			}
			send(ex, 200, reply.toString().getBytes(UTF8), "application/json; charset=UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			try {
				send(ex, 500, new byte[0], "text/plain");
			} catch (Exception ignored) {
			}
		}
	}

	private static JSONObject reply(boolean success, String error, long now, Object module)
			throws Exception {
		JSONObject o = new JSONObject();
		o.put("success", success);
		JSONArray errors = new JSONArray();
		if (error != null) {
			errors.put(error);
		}
		o.put("errorCodes", errors);
		o.put("timestamp", now);
		o.put("module", module);
		return o;
	}

	private static void send(HttpExchange ex, int code, byte[] body, String type) throws Exception {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		}
		ex.close();
	}

	private static Req parse(HttpExchange ex) throws Exception {
		Req r = new Req();
		r.path = ex.getRequestURI().getPath();
		form(r, ex.getRequestURI().getRawQuery());
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			bos.write(buffer, 0, n);
		}
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		String body = new String(bos.toByteArray(), LATIN1);
		if (type != null && type.startsWith("multipart/form-data")) {
			multipart(r, body, type.substring(type.indexOf("boundary=") + 9).trim());
		} else if (body.length() > 0) {
			form(r, body);
		}
		return r;
	}

	private static void form(Req r, String raw) throws Exception {
		if (raw == null) {
			return;
		}
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				r.params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}

	/** Parts as FormsPostSimulator writes them: "\r\n--boundary\r\n" headers, blank line, value. */
	private static void multipart(Req r, String body, String boundary) {
		String[] parts = ("\r\n" + body).split("\r\n--" + java.util.regex.Pattern.quote(boundary));
		for (String part : parts) {
			int head = part.indexOf("\r\n\r\n");
			if (part.startsWith("--") || head < 0) {
				continue;
			}
			String headers = part.substring(0, head);
			String value = part.substring(head + 4);
			String name = attr(headers, "name");
			String filename = attr(headers, "filename");
			if (filename != null) {
				r.files.put(name, new String[] { filename, value });
			} else if (name != null) {
				r.params.put(name, new String(value.getBytes(LATIN1), UTF8));
			}
		}
	}

	private static String attr(String headers, String key) {
		int i = headers.indexOf(" " + key + "=\"");
		if (i < 0) {
			i = headers.indexOf(";" + key + "=\"");
		}
		if (i < 0) {
			return null;
		}
		int start = i + key.length() + 3;
		return headers.substring(start, headers.indexOf('"', start));
	}

	/** Keeps an uploaded file; its name (as /uploads/ serves it) or "" when none came. */
	static String upload(ServerState s, Req r, String field) {
		String[] file = r.files.get(field);
		if (file == null || file[1].length() == 0) {
			return "";
		}
		String ext = file[0].lastIndexOf('.') >= 0 ? file[0].substring(file[0].lastIndexOf('.')) : "";
		String name = "u" + s.id() + ext;
		s.uploads.put(name, file[1].getBytes(LATIN1));
		return name;
	}

	/** Keeps a picture sent as Base64 text (the /app head upload). */
	static String upload(ServerState s, byte[] data) {
		String name = "u" + s.id() + ".jpg";
		s.uploads.put(name, data);
		return name;
	}

	/** The account named by "account" whose "password" matches. */
	static ServerState.Account auth(ServerState s, Req r) throws Fail {
		String account = r.get("account").trim();
		if (account.length() == 0) {
			throw new Fail("账号不能为空");
		}
		ServerState.Account a = s.accounts.get(account);
		if (a == null) {
			throw new Fail("账号不存在");
		}
		if (!a.password.equals(r.get("password"))) {
			throw new Fail("密码错误");
		}
		return a;
	}

	/** A user as a post, comment or call shows it. */
	static JSONObject user(ServerState.Account a) throws Exception {
		JSONObject o = new JSONObject();
		o.put("account", a.account).put("nick", a.nick).put("image", a.image).put("sign", a.sign);
		return o;
	}

	/** A user's profile in the form of a friend or a friend request. */
	static JSONObject profile(ServerState.Account a) throws Exception {
		JSONObject o = new JSONObject();
		o.put("account", a.account).put("name", a.nick).put("image", a.image).put("sign", a.sign)
				.put("sex", a.sex).put("age", a.age).put("province", a.province)
				.put("city", a.city).put("birthday", a.birthday).put("lat", a.lat)
				.put("lng", a.lng).put("online", a.online);
		return o;
	}

	/** Distance in metres between two points in degrees. */
	static double distance(double lng1, double lat1, double lng2, double lat2) {
		double a = Math.toRadians(lat1 - lat2), b = Math.toRadians(lng1 - lng2);
		double h = Math.pow(Math.sin(a / 2), 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(b / 2), 2);
		return Math.round(2 * Math.asin(Math.sqrt(h)) * 6378137.0);
	}
}
