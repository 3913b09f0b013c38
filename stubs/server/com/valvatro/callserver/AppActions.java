/*
 * Stand-in for the app's servers (test code, see README "Server stand-in"): the /app, /external
 * and /pay actions (accounts, codes, balance, cards and payments, logs, settings, adverts, news,
 * links, profiles, nearby users). Billing stays in force: a card is refused unless it is in the
 * card table, a payment is not made until its order is marked paid, and only tests do either.
 */
package com.valvatro.callserver;

import com.valvatro.callserver.CallServer.Fail;
import com.valvatro.callserver.CallServer.Req;
import com.valvatro.callserver.ServerState.Account;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Dispatches one decoded request by its exact path. The /app, /external and /pay actions listed
 * before the auth call need no password. Every later one first checks "account" and "password". A
 * path that matches nothing falls through to null.
 */
class AppActions {

	/**
	 * Builds a fresh formatter on each call, so no formatter is shared between the server's
	 * threads. The zero-padded yyyy-MM-dd form is what lets between compare days as plain strings.
	 */
	private static String day(long time) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
	}

	/**
	 * Rounds half up to two places, then prints the double: 3.456 gives 345.6, rounded to 346,
	 * shown as "3.46". A whole amount such as 10 prints as "10.0".
	 */
	private static String money(double money) {
		return String.valueOf(Math.round(money * 100) / 100.0);
	}

	/** A prepaid card that may be used: in the table, with this password, not used yet. */
	private static ServerState.Card card(ServerState s, String pin, String password) throws Fail {
		// Any of three faults, missing, already used or wrong password, gives the same error. The
		// card is not marked used here: each caller sets used only after its own checks pass, so a
		// failed check leaves the card usable.
		ServerState.Card card = s.cards.get(pin);
		if (card == null || card.used || !card.password.equals(password)) {
			throw new Fail("充值卡无效");
		}
		return card;
	}

	/** Puts money on the account and writes it to the pay log. */
	private static void credit(ServerState s, Account a, double money, String name) {
		// The balance keeps the exact sum, while the log line gets the two-place text from money.
		a.money += money;
		ServerState.Log log = new ServerState.Log();
		log.account = a.account;
		log.name = name;
		log.money = money(money);
		log.date = day(s.now());
		s.payLogs.add(log);
	}

	/**
	 * Keeps only the caller's own lines whose date passes the beginDate/endDate filter, in list
	 * order.
	 */
	private static JSONArray logs(List<ServerState.Log> logs, Account a, Req r) throws Exception {
		JSONArray list = new JSONArray();
		for (ServerState.Log l : logs) {
			if (l.account.equals(a.account) && between(l.date, r)) {
				list.put(new JSONObject().put("name", l.name).put("money", l.money).put("date", l.date));
			}
		}
		return list;
	}

	/** The date (yyyy-MM-dd...) lies within beginDate and endDate; an empty bound is open. */
	private static boolean between(String date, Req r) {
		// A call record's "yyyy-MM-dd HH:mm:ss" start is cut to its day, so both bounds are
		// inclusive whole days. With endDate 2 days ahead and an empty beginDate, every earlier
		// line passes.
		String day = date.length() > 10 ? date.substring(0, 10) : date;
		return (r.get("beginDate").length() == 0 || day.compareTo(r.get("beginDate")) >= 0)
				&& (r.get("endDate").length() == 0 || day.compareTo(r.get("endDate")) <= 0);
	}

	/**
	 * A validTime of 0 is sent as an empty string, and any other value as its number in text.
	 */
	private static JSONObject balance(Account a) throws Exception {
		return new JSONObject().put("money", money(a.money)).put("suiteName", a.suiteName)
				.put("validtime", a.validTime == 0 ? "" : "" + a.validTime)
				.put("account", a.account).put("nick", a.nick).put("image", a.image)
				.put("sign", a.sign);
	}

	static Object handle(ServerState s, Req r) throws Exception {
		String p = r.path;
		if (p.equals("/app/getVeryCode.action")) {
			s.newCode(r.need("account"));
			return new JSONObject();
		}
		if (p.equals("/app/register.action")) {
			String account = r.need("account");
			String password = r.need("password");
			String code = r.need("VeryCode");
			// A missing or already used code is absent from codes, and equals(null) is false, so
			// it fails here. This check runs before the duplicate check.
			if (!code.equals(s.codes.get(account))) {
				throw new Fail("验证码错误");
			}
			if (s.accounts.containsKey(account)) {
				throw new Fail("该号码已注册");
			}
			// The card is checked before anything is stored, so a bad card fails the whole
			// registration and creates no account. The card is only marked used after the account
			// exists.
			ServerState.Card card = r.get("pin").length() > 0 ? card(s, r.get("pin"), r.get("cardPassword")) : null;
			Account a = new Account();
			a.account = account;
			a.password = password;
			a.agent = r.get("agent");
			a.online = s.now();
			s.accounts.put(account, a);
			// Removing the code makes it single-use; a second register or sendPassword needs a new
			// getVeryCode.
			s.codes.remove(account);
			if (card != null) {
				card.used = true;
				credit(s, a, card.money, "充值卡 " + card.pin);
			}
			return new JSONObject();
		}
		if (p.equals("/app/sendPassword.action")) {
			String account = r.need("account");
			if (!s.accounts.containsKey(account)) {
				throw new Fail("账号不存在");
			}
			if (!r.need("veryCode").equals(s.codes.get(account))) {
				throw new Fail("验证码错误");
			}
			s.codes.remove(account);
			// The password is not returned in the reply. It is stored in sms under the account for
			// a test to read.
			s.sms.put(account, "您的密码是:" + s.accounts.get(account).password);
			return new JSONObject();
		}
		if (p.equals("/app/settings.action") || p.equals("/app/getAndroidVersion.action")) {
			// Both paths return the same settings map, converted to a JSON object.
			return new JSONObject((Map<?, ?>) s.settings);
		}
		if (p.equals("/app/advertiseList.action")) {
			JSONArray list = new JSONArray();
			for (ServerState.Advert ad : s.adverts) {
				JSONArray pics = new JSONArray();
				for (String[] pic : ad.pics) {
					pics.put(new JSONObject().put("pic", pic[0]).put("url", pic[1]));
				}
				list.put(new JSONObject().put("type", ad.type).put("pics", pics));
			}
			return list;
		}
		if (p.equals("/app/newsList.action") || p.equals("/external/newsList.action")) {
			JSONArray list = new JSONArray();
			for (ServerState.Entry e : s.news) {
				// A missing or non-numeric "time" reads as 0, so every entry with a positive time
				// is listed.
				if (Long.parseLong(e.time) <= r.l("time")) {
					continue; // only those newer than the time the app sends, if it sends one
				}
				list.put(new JSONObject().put("title", e.title).put("content", e.content)
						.put("image", e.image).put("time", e.time));
			}
			return list;
		}
		if (p.equals("/app/outlinkList.action")) {
			return outLinks(s.outLinks);
		}
		if (p.equals("/app/payPromotList.action")) {
			JSONArray list = new JSONArray();
			for (String[] pr : s.promots) {
				// Each promotion row is {id, name, payMoney, validDate}; only the id is sent as a
				// number.
				list.put(new JSONObject().put("id", Integer.parseInt(pr[0])).put("name", pr[1])
						.put("payMoney", pr[2]).put("validDate", pr[3]));
			}
			return list;
		}
		if (p.equals("/external/mobileInfo.action")) {
			return location(s, r.need("mobile"));
		}
		if (p.equals("/external/batchMobileInfo.action")) {
			JSONArray list = new JSONArray();
			// Pieces are trimmed, so "a, b" looks up "a" and "b". Each number gets its own entry,
			// in the order sent.
			for (String mobile : r.need("mobiles").split(",")) {
				list.put(location(s, mobile.trim()));
			}
			return list;
		}
		if (p.equals("/app/payByPhoneCard.action")) {
			Account a = s.accounts.get(r.need("account"));
			if (a == null) {
				throw new Fail("账号不存在");
			}
			// This action reads the card password from "password", while register reads it from
			// "cardPassword".
			ServerState.Card card = card(s, r.need("pin"), r.get("password"));
			card.used = true;
			credit(s, a, card.money, "充值卡 " + card.pin);
			return new JSONObject().put("othermoney", money(a.money));
		}
		if (p.equals("/app/createPay.action")) {
			Account a = s.accounts.get(r.need("account"));
			if (a == null) {
				throw new Fail("账号不存在");
			}
			// The promotId text must equal the row's id text exactly. The new order starts unpaid
			// and uncredited, and its money comes from the promotion's payMoney.
			for (String[] pr : s.promots) {
				if (pr[0].equals(r.get("promotId"))) {
					ServerState.Order o = new ServerState.Order();
					o.outid = "P" + s.id();
					o.account = a.account;
					o.promotId = Integer.parseInt(pr[0]);
					o.money = Double.parseDouble(pr[2]);
					s.orders.put(o.outid, o);
					return new JSONObject().put("outid", o.outid);
				}
			}
			throw new Fail("充值活动不存在");
		}
		if (p.equals("/app/getPayStatus.action") || p.equals("/pay/yinlianTn.action")
				|| p.equals("/pay/yeepay.action")) {
			// All three paths need an existing order. yinlianTn hands back a "TN"-prefixed number
			// without looking at paid.
			ServerState.Order o = s.orders.get(r.need("out_trade_no"));
			if (o == null) {
				throw new Fail("订单不存在");
			}
			if (p.equals("/pay/yinlianTn.action")) {
				return new JSONObject().put("tn", "TN" + o.outid);
			}
			if (p.equals("/pay/yeepay.action")) {
				// a card paid through YeePay: the same card table, and only an order within its value
				ServerState.Card card = card(s, r.need("pin"), r.get("password"));
				// The card must cover the order. The card is used up either way, and only the
				// order's money is credited below.
				if (card.money < o.money) {
					throw new Fail("充值卡面值不足");
				}
				card.used = true;
				o.paid = true;
			}
			// getPayStatus keeps failing until something sets paid: a test, or the yeepay branch
			// above.
			if (!o.paid) {
				throw new Fail("订单未支付");
			}
			// The credited flag makes crediting happen once. Later status polls still answer
			// status 1 but add no money.
			if (!o.credited) {
				o.credited = true;
				credit(s, s.accounts.get(o.account), o.money, "订单 " + o.outid);
			}
			return new JSONObject().put("status", 1);
		}
		if (p.equals("/app/uploadImage.action")) {
			// the app sends the account alone here, the picture as Base64 text
			Account a = s.accounts.get(r.need("account"));
			if (a == null) {
				throw new Fail("账号不存在");
			}
			// The MIME decoder accepts Base64 split across lines; text that is not Base64 throws,
			// and the request ends as a 500.
			a.image = CallServer.upload(s, java.util.Base64.getMimeDecoder().decode(r.need("image")));
			return new JSONObject().put("image", a.image);
		}
		if (p.equals("/external/uploadLog.action")) {
			// the crash and debug logs of UploadService
			r.need("content");
			return new JSONObject();
		}
		// every action below is made by a logged-in account
		Account a = CallServer.auth(s, r);
		if (p.equals("/app/login.action")) {
			a.online = s.now();
			return new JSONObject().put("nickName", a.nick).put("image", a.image);
		}
		if (p.equals("/app/getBalance.action") || p.equals("/external/getUseInfo.action")
				|| p.equals("/app/userList.action")) {
			return balance(a);
		}
		if (p.equals("/app/modifyPassword.action")) {
			a.password = r.need("newPassword");
			return new JSONObject();
		}
		if (p.equals("/app/queryFeeRate.action")) {
			JSONArray list = new JSONArray();
			for (String[] t : s.tariffs) {
				list.put(new JSONObject().put("areacode", t[0]).put("location", t[1]).put("free", t[2]));
			}
			return list;
		}
		if (p.equals("/app/queryCallRecord.action")) {
			JSONArray list = new JSONArray();
			for (ServerState.CallRecord c : s.callRecords(a.account)) {
				if (between(c.starttime, r)) {
					list.put(new JSONObject().put("calleee164", c.callee).put("fee", c.fee)
							.put("holdtime", c.holdtime).put("starttime", c.starttime)
							.put("stoptime", c.stoptime));
				}
			}
			return list;
		}
		if (p.equals("/app/callback.action")) {
			String callee = r.need("callee");
			// Only a positive balance may call. The record is stored with fee 0 and equal start
			// and stop times, and nothing is taken from the balance.
			if (a.money <= 0) {
				throw new Fail("余额不足");
			}
			ServerState.CallRecord c = new ServerState.CallRecord();
			c.account = a.account;
			c.callee = callee;
			c.fee = "0";
			c.holdtime = "0";
			c.starttime = c.stoptime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(s.now()));
			s.callRecords.add(c);
			return new JSONObject();
		}
		if (p.equals("/app/payLog.action")) {
			return logs(s.payLogs, a, r);
		}
		if (p.equals("/app/prizeLog.action")) {
			return logs(s.prizeLogs, a, r);
		}
		// One action each per day: a second qiandao on the same day fails, and the next day it
		// pays again. Bonuses go to prizeLogs, not payLogs.
		if (p.equals("/app/qiandao.action") || p.equals("/app/fenxiang.action")) {
			boolean sign = p.equals("/app/qiandao.action");
			String today = day(s.now());
			if (today.equals(sign ? a.signDay : a.shareDay)) {
				throw new Fail(sign ? "今天已签到" : "今天已分享");
			}
			double bonus = sign ? s.signBonus : s.shareBonus;
			if (sign) {
				a.signDay = today;
			} else {
				a.shareDay = today;
			}
			a.money += bonus;
			ServerState.Log log = new ServerState.Log();
			log.account = a.account;
			log.name = sign ? "签到奖励" : "分享奖励";
			log.money = money(bonus);
			log.date = today;
			s.prizeLogs.add(log);
			return new JSONObject().put("othermoney", money(bonus));
		}
		if (p.equals("/app/updateNick.action")) {
			a.nick = r.need("nick");
			return new JSONObject();
		}
		if (p.equals("/external/uploadImage.action")) {
			// upload returns "" when no file part named "image" came, or when it was empty.
			String image = CallServer.upload(s, r, "image");
			if (image.length() == 0) {
				throw new Fail("图片不能为空");
			}
			a.image = image;
			return new JSONObject().put("image", image);
		}
		if (p.equals("/external/uploadUserinfo.action")) {
			a.nick = r.need("nick");
			a.sign = r.get("sign");
			a.sex = r.i("sex");
			// the profile screen sends the birthday (yyyy-MM-dd) as its "age"
			if (r.get("age").contains("-")) {
				a.birthday = r.get("age");
			} else {
				a.age = r.i("age");
			}
			a.province = r.get("province");
			a.city = r.get("city");
			String image = CallServer.upload(s, r, "image");
			if (image.length() > 0) {
				a.image = image;
			}
			return new JSONObject().put("image", a.image);
		}
		if (p.equals("/external/advice.action")) {
			r.need("advice");
			return new JSONObject();
		}
		if (p.equals("/external/nearby.action")) {
			// The caller's position is saved first, so others see it. Accounts at exactly 0,0
			// count as having no position and are left out, as is the caller.
			a.lat = r.d("lat");
			a.lng = r.d("lng");
			List<Account> users = new ArrayList<Account>();
			for (Account u : s.accounts.values()) {
				if (u != a && (u.lat != 0 || u.lng != 0)) {
					users.add(u);
				}
			}
			final double lat = a.lat, lng = a.lng;
			// Sorts nearest first, using the caller's new position.
			Collections.sort(users, new Comparator<Account>() {
				public int compare(Account x, Account y) {
					return Double.compare(CallServer.distance(x.lng, x.lat, lng, lat),
							CallServer.distance(y.lng, y.lat, lng, lat));
				}
			});
			JSONArray list = new JSONArray();
			// Pages hold 30 users. A missing or non-positive page counts as 1, and page 2 starts
			// at index 30.
			for (int i = (Math.max(r.i("page"), 1) - 1) * 30; i < users.size() && list.length() < 30; i++) {
				Account u = users.get(i);
				// isfriend is 1 only for a relation whose status is 1.
				ServerState.Relation rel = s.relation(a.account, u.account);
				list.put(CallServer.profile(u).put("distance", CallServer.distance(u.lng, u.lat, lng, lat))
						.put("isfriend", rel != null && rel.status == 1 ? 1 : 0));
			}
			return list;
		}
		return null;
	}

	/** Out-links, a group with its links under "lists". */
	private static JSONArray outLinks(List<ServerState.Entry> entries) throws Exception {
		JSONArray list = new JSONArray();
		for (ServerState.Entry e : entries) {
			list.put(new JSONObject().put("title", e.title).put("url", e.url)
					.put("image", e.image).put("type", e.type).put("lists", outLinks(e.lists)));
		}
		return list;
	}

	/** Where a number is from: a user's own place and name when it belongs to one. */
	private static JSONObject location(ServerState s, String mobile) throws Exception {
		// Numbers are looked up as account names. For an unregistered number, register is 0 and
		// the other fields are empty strings. Trimming drops the space when province or city is
		// empty.
		Account u = s.accounts.get(mobile);
		JSONObject o = new JSONObject().put("mobile", mobile).put("register", u == null ? 0 : 1);
		if (u != null) {
			o.put("location", (u.province + " " + u.city).trim()).put("nick", u.nick).put("image", u.image);
		} else {
			o.put("location", "").put("nick", "").put("image", "");
		}
		return o;
	}
}
