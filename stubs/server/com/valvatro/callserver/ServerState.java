/*
 * Stand-in for the app's servers (test code, see README "Server stand-in"): everything the
 * server holds, in memory. Tests read it, and add the rows a real back office would (prepaid
 * cards, paid orders, adverts).
 */
package com.valvatro.callserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class ServerState {

	public static class Account {
		public String account, password, agent, nick = "", image = "", sign = "", province = "",
				city = "", birthday = "", suiteName = "", signDay = "", shareDay = "";
		public int sex, age;
		public double money, lat, lng;
		public long validTime, online;
	}

	/** A prepaid card; only cards in the table are accepted, each once. */
	public static class Card {
		public String pin, password;
		public double money;
		public boolean used;
	}

	/** A recharge order; paid is set by the payment side (a test), never by the server. */
	public static class Order {
		public String outid, account;
		public int promotId;
		public double money;
		public boolean paid, credited;
	}

	public static class Log {
		public String account, name, money, date;
	}

	public static class CallRecord {
		public String account, callee, fee, holdtime, starttime, stoptime;
	}

	/** A friend request and then friendship: status 0 asked, 1 friends, -1 deleted. */
	public static class Relation {
		public int id, status;
		public String from, to, msg;
		public long time;
	}

	public static class Msg {
		/** delivered: pulled, or its UDP notice (7) acknowledged; a pull leaves it out */
		public boolean delivered;
		public long id, time;
		public String from, to, content, holdtime;
		public int type;
		public double lat, lng;
	}

	/** A free call between friends: status 0 ringing, 1 answered, -1 refused, 2 cancelled, 3 ended. */
	public static class Call {
		public int id, status, code, holdtime;
		public String from, to;
	}

	/** A like (action 0) or comment (action 1) on a square post. */
	public static class Interact {
		public int id, textId, parentId, action;
		public String account, memo;
		public long time;
	}

	public static class Square {
		public int id, parentId;
		public String account, content, images;
		public double lat, lng;
		public long time;
		public List<Interact> likes = new ArrayList<Interact>();
		public List<Interact> comments = new ArrayList<Interact>();
	}

	/** A shop; status 0 waits for review, 1 approved (listed), 2 refused, as the app shows them. */
	public static class Shop {
		public int id, type1, type2, status = 1;
		public String account, shopName, image, detail, description, address, gpsAddress, phone,
				url, province, city;
		public double lat, lng;
	}

	public static class ShopClass {
		public int id, parent;
		public String name, image = "";
	}

	public static class Advert {
		public long type;
		public List<String[]> pics = new ArrayList<String[]>(); // {pic, url}
	}

	public static class Entry {
		public String title, content, image, time, url, type;
		/** the links of an out-link group */
		public List<Entry> lists = new ArrayList<Entry>();
	}

	public final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	/** number -> the last verification code issued to it */
	public final Map<String, String> codes = new LinkedHashMap<String, String>();
	/** number -> the last text message sent to it */
	public final Map<String, String> sms = new LinkedHashMap<String, String>();
	public final Map<String, Card> cards = new LinkedHashMap<String, Card>();
	public final Map<String, Order> orders = new LinkedHashMap<String, Order>();
	public final List<Log> payLogs = new ArrayList<Log>();
	public final List<Log> prizeLogs = new ArrayList<Log>();
	public final List<CallRecord> callRecords = new ArrayList<CallRecord>();
	public final List<Relation> relations = new ArrayList<Relation>();
	public final List<Msg> msgs = new ArrayList<Msg>();
	public final List<Call> calls = new ArrayList<Call>();
	public final List<Square> squares = new ArrayList<Square>();
	public final List<Shop> shops = new ArrayList<Shop>();
	public final List<ShopClass> shopClasses = new ArrayList<ShopClass>();
	public final List<Advert> adverts = new ArrayList<Advert>();
	public final List<Entry> news = new ArrayList<Entry>();
	public final List<Entry> outLinks = new ArrayList<Entry>();
	/** {areacode, location, fee per minute} */
	public final List<String[]> tariffs = new ArrayList<String[]>();
	/** {id, name, payMoney, validDate} */
	public final List<String[]> promots = new ArrayList<String[]>();
	public final Map<String, byte[]> uploads = new LinkedHashMap<String, byte[]>();
	/** what the settings action answers */
	public final Map<String, Object> settings = new LinkedHashMap<String, Object>();
	/** bonus of a daily sign-in and of a share */
	public double signBonus = 0.5, shareBonus = 1.0;

	private int nextId = 1;
	private long lastTime;
	private final Random random = new Random();

	public ServerState() {
		settings.put("version", "1.0");
		settings.put("url", "");
		settings.put("verycode", 1);
		settings.put("needCard", 0);
		settings.put("squareLimit", 1);
		tariffs.add(new String[] { "010", "北京", "0.10" });
		tariffs.add(new String[] { "021", "上海", "0.10" });
		tariffs.add(new String[] { "00852", "香港", "0.50" });
		promots.add(new String[] { "1", "充50送10", "50", "365" });
		promots.add(new String[] { "2", "充100送30", "100", "365" });
		String[][] classes = { { "美食", "火锅", "快餐" }, { "生活", "超市", "美发" } };
		for (String[] c : classes) {
			ShopClass parent = shopClass(c[0], 0);
			for (int i = 1; i < c.length; i++) {
				shopClass(c[i], parent.id);
			}
		}
	}

	private ShopClass shopClass(String name, int parent) {
		ShopClass c = new ShopClass();
		c.id = id();
		c.name = name;
		c.parent = parent;
		shopClasses.add(c);
		return c;
	}

	public synchronized int id() {
		return nextId++;
	}

	/** A server time in ms, strictly increasing, so "newer than" pulls never miss one. */
	public synchronized long now() {
		lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
		return lastTime;
	}

	public synchronized String newCode(String number) {
		String code = String.valueOf(100000 + random.nextInt(900000));
		codes.put(number, code);
		return code;
	}

	// ---- reading, for tests ----

	public synchronized Account account(String account) {
		return accounts.get(account);
	}

	public synchronized String code(String number) {
		return codes.get(number);
	}

	/** Accounts that are friends (status 1) of account. */
	public synchronized List<String> friends(String account) {
		List<String> list = new ArrayList<String>();
		for (Relation r : relations) {
			if (r.status == 1 && (account.equals(r.from) || account.equals(r.to))) {
				list.add(account.equals(r.from) ? r.to : r.from);
			}
		}
		return list;
	}

	public synchronized List<Msg> messagesTo(String account) {
		List<Msg> list = new ArrayList<Msg>();
		for (Msg m : msgs) {
			if (account.equals(m.to)) {
				list.add(m);
			}
		}
		return list;
	}

	public synchronized List<CallRecord> callRecords(String account) {
		List<CallRecord> list = new ArrayList<CallRecord>();
		for (CallRecord c : callRecords) {
			if (account.equals(c.account)) {
				list.add(c);
			}
		}
		return list;
	}

	// ---- lookups for the actions ----

	Relation relation(String a, String b) {
		for (Relation r : relations) {
			if ((a.equals(r.from) && b.equals(r.to)) || (a.equals(r.to) && b.equals(r.from))) {
				return r;
			}
		}
		return null;
	}

	Relation relation(int id) {
		for (Relation r : relations) {
			if (r.id == id) {
				return r;
			}
		}
		return null;
	}

	Square square(int id) {
		for (Square s : squares) {
			if (s.id == id) {
				return s;
			}
		}
		return null;
	}

	Call call(int id) {
		for (Call c : calls) {
			if (c.id == id) {
				return c;
			}
		}
		return null;
	}

	Shop shop(int id) {
		for (Shop s : shops) {
			if (s.id == id) {
				return s;
			}
		}
		return null;
	}
}
