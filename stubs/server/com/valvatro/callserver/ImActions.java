/*
 * Stand-in for the app's servers (test code, see README "Server stand-in"): the /im actions
 * (friends and friend requests, messages to pull, free calls between friends, the square with
 * likes and comments, shops). What concerns another user also goes to the Notifier.
 */
package com.valvatro.callserver;

import com.valvatro.callserver.CallServer.Fail;
import com.valvatro.callserver.CallServer.Req;
import com.valvatro.callserver.ServerState.Account;
import com.valvatro.callserver.ServerState.Interact;
import com.valvatro.callserver.ServerState.Relation;
import com.valvatro.callserver.ServerState.Square;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class ImActions {

	private static final int PAGE = 30;

	private static Account user(ServerState s, String account) throws Fail {
		Account u = s.accounts.get(account);
		if (u == null) {
			throw new Fail("用户不存在");
		}
		return u;
	}

	/** A friend request as the pull reply and the notify carry it. */
	private static JSONObject request(Account from, Relation rel) throws Exception {
		return CallServer.profile(from).put("relationId", rel.id).put("msg", rel.msg)
				.put("timestamp", "" + rel.time);
	}

	private static JSONObject msg(ServerState s, ServerState.Msg m) throws Exception {
		Account from = s.accounts.get(m.from);
		return new JSONObject().put("account", m.from).put("nick", from.nick).put("image", from.image)
				.put("content", m.content).put("holdtime", m.holdtime).put("type", m.type)
				.put("lat", m.lat).put("lng", m.lng).put("timestamp", "" + m.time)
				.put("packetId", m.id).put("packettype", 7);
	}

	private static JSONObject interact(ServerState s, Interact i, List<Interact> all) throws Exception {
		JSONObject o = new JSONObject().put("id", i.id).put("textId", i.textId)
				.put("parentId", i.parentId).put("action", i.action).put("memo", i.memo)
				.put("time", i.time).put("user", CallServer.user(s.accounts.get(i.account)));
		JSONArray replies = new JSONArray();
		for (Interact reply : all) {
			if (i.action == 1 && reply.parentId == i.id) {
				replies.put(interact(s, reply, all));
			}
		}
		return o.put("replies", replies);
	}

	private static JSONObject square(ServerState s, Square q, Req r) throws Exception {
		JSONObject o = new JSONObject().put("id", q.id).put("action", q.parentId == 0 ? 1 : 2)
				.put("content", q.content).put("images", q.images).put("time", q.time)
				.put("lat", q.lat).put("lng", q.lng)
				.put("distance", CallServer.distance(q.lng, q.lat, r.d("lng"), r.d("lat")))
				.put("user", CallServer.user(s.accounts.get(q.account)));
		Square parent = s.square(q.parentId);
		if (parent != null) {
			o.put("parent", square(s, parent, r));
		}
		JSONArray likes = new JSONArray();
		for (Interact i : q.likes) {
			likes.put(interact(s, i, q.likes));
		}
		JSONArray comments = new JSONArray();
		for (Interact i : q.comments) {
			if (i.parentId == 0) {
				comments.put(interact(s, i, q.comments));
			}
		}
		return o.put("likes", likes).put("comments", comments);
	}

	private static JSONArray page(ServerState s, List<Square> list, Req r) throws Exception {
		JSONArray a = new JSONArray();
		for (int i = (Math.max(r.i("page"), 1) - 1) * PAGE; i < list.size() && a.length() < PAGE; i++) {
			a.put(square(s, list.get(i), r));
		}
		return a;
	}

	private static JSONObject shop(ServerState.Shop p) throws Exception {
		return new JSONObject().put("id", p.id).put("shopName", p.shopName).put("image", p.image)
				.put("detail", p.detail).put("description", p.description).put("address", p.address)
				.put("gpsAddress", p.gpsAddress).put("phone", p.phone).put("url", p.url)
				.put("province", p.province).put("city", p.city).put("type1", "" + p.type1)
				.put("type2", "" + p.type2).put("status", p.status).put("lat", p.lat).put("lng", p.lng);
	}

	/** A shop as the lists and the detail show it: its two classes by name. */
	private static JSONObject namedShop(ServerState s, ServerState.Shop p) throws Exception {
		return shop(p).put("type1", className(s, p.type1)).put("type2", className(s, p.type2));
	}

	private static String className(ServerState s, int id) {
		for (ServerState.ShopClass c : s.shopClasses) {
			if (c.id == id) {
				return c.name;
			}
		}
		return "";
	}

	private static JSONArray shopClasses(ServerState s, int parent) throws Exception {
		JSONArray a = new JSONArray();
		for (ServerState.ShopClass c : s.shopClasses) {
			if (c.parent == parent) {
				a.put(new JSONObject().put("id", c.id).put("name", c.name).put("image", c.image)
						.put("children", shopClasses(s, c.id)));
			}
		}
		return a;
	}

	/**
	 * The LBS cloud's nearby search (FriendLocationActivity via LBSCloudSearch): the shops within
	 * "radius" metres of "location" (lng,lat) as places, sorted by "sortby" (distance:1 nearest
	 * first, distance:-1 farthest first), one page of "page_size" at "page_index".
	 */
	static JSONObject nearby(ServerState s, Req r) throws Exception {
		String[] at = r.get("location").split(",");
		if (at.length != 2) {
			return new JSONObject().put("status", 2).put("message", "location is wrong");
		}
		final double lng = Double.parseDouble(at[0].trim()), lat = Double.parseDouble(at[1].trim());
		final int order = r.get("sortby").equals("distance:-1") ? -1 : 1;
		List<ServerState.Shop> list = new ArrayList<ServerState.Shop>();
		for (ServerState.Shop shop : s.shops) {
			if (shop.status == 1 && CallServer.distance(shop.lng, shop.lat, lng, lat) <= r.d("radius")) {
				list.add(shop);
			}
		}
		Collections.sort(list, new Comparator<ServerState.Shop>() {
			public int compare(ServerState.Shop x, ServerState.Shop y) {
				return order * Double.compare(CallServer.distance(x.lng, x.lat, lng, lat),
						CallServer.distance(y.lng, y.lat, lng, lat));
			}
		});
		int size = r.i("page_size") > 0 ? r.i("page_size") : 10;
		JSONArray contents = new JSONArray();
		for (int i = r.i("page_index") * size; i < list.size() && contents.length() < size; i++) {
			ServerState.Shop shop = list.get(i);
			contents.put(new JSONObject().put("title", shop.shopName).put("address", shop.address)
					.put("location", new JSONArray().put(shop.lng).put(shop.lat))
					.put("distance", (long) CallServer.distance(shop.lng, shop.lat, lng, lat)));
		}
		return new JSONObject().put("status", 0).put("total", list.size())
				.put("size", contents.length()).put("contents", contents);
	}

	static Object handle(ServerState s, Notifier n, Req r) throws Exception {
		String p = r.path;
		Account a = CallServer.auth(s, r);
		if (p.equals("/im/addFriend.action")) {
			Account u = user(s, r.need("friend"));
			if (u == a) {
				throw new Fail("不能添加自己为好友");
			}
			Relation rel = s.relation(a.account, u.account);
			if (rel != null && rel.status == 1) {
				throw new Fail("已经是好友");
			}
			if (rel == null) {
				rel = new Relation();
				rel.id = s.id();
				s.relations.add(rel);
			}
			rel.from = a.account;
			rel.to = u.account;
			rel.status = 0;
			rel.msg = r.get("msg");
			rel.time = s.now();
			n.notify(u.account, 3, request(a, rel));
			return new JSONObject().put("relationId", rel.id);
		}
		if (p.equals("/im/acceptFriend.action")) {
			Relation rel = s.relation(r.i("relationId"));
			if (rel == null || rel.status != 0 || !rel.to.equals(a.account)) {
				throw new Fail("好友请求不存在");
			}
			rel.status = 1;
			rel.time = s.now();
			n.notify(rel.from, 4, new JSONObject().put("relationId", rel.id));
			return new JSONObject();
		}
		if (p.equals("/im/deleteFriend.action")) {
			Relation rel = s.relation(a.account, r.need("friend"));
			if (rel == null || rel.status != 1) {
				throw new Fail("不是好友");
			}
			rel.status = -1;
			rel.time = s.now();
			return new JSONObject();
		}
		if (p.equals("/im/friendList.action")) {
			JSONArray list = new JSONArray();
			for (Relation rel : s.relations) {
				if (rel.status != 0 && (a.account.equals(rel.from) || a.account.equals(rel.to))) {
					Account u = s.accounts.get(a.account.equals(rel.from) ? rel.to : rel.from);
					list.put(CallServer.profile(u).put("relationId", rel.id).put("status", rel.status)
							.put("isfriend", rel.status == 1 ? 1 : 0));
				}
			}
			return list;
		}
		if (p.equals("/im/getUserinfo.action")) {
			Account u = user(s, r.need("friend"));
			Relation rel = s.relation(a.account, u.account);
			JSONArray pics = new JSONArray();
			for (int i = s.squares.size() - 1; i >= 0 && pics.length() < 3; i--) {
				Square q = s.squares.get(i);
				if (q.account.equals(u.account) && q.images.length() > 0) {
					pics.put(q.images.split(",")[0]);
				}
			}
			return CallServer.profile(u).put("relationId", rel == null ? -1 : rel.id)
					.put("status", rel == null ? 0 : rel.status)
					.put("isfriend", rel != null && rel.status == 1 ? 1 : 0)
					.put("msg", rel == null ? "" : rel.msg).put("picLists", pics)
					.put("distance", CallServer.distance(u.lng, u.lat, a.lng, a.lat));
		}
		if (p.equals("/im/pulllDatas.action")) {
			JSONArray msgs = new JSONArray();
			// each message is handed out once: by this pull, or by its notice while unacknowledged
			UdpServer.Client c = n instanceof UdpServer ? ((UdpServer) n).client(a.account) : null;
			for (ServerState.Msg m : s.msgs) {
				if (m.to.equals(a.account) && m.time > r.l("timeMsg") && !m.delivered
						&& (c == null || !c.unacked.contains(m.id))) {
					m.delivered = true;
					msgs.put(msg(s, m));
				}
			}
			JSONArray adds = new JSONArray();
			for (Relation rel : s.relations) {
				if (rel.status == 0 && rel.to.equals(a.account) && rel.time > r.l("timeAddFriend")) {
					adds.put(request(s.accounts.get(rel.from), rel));
				}
			}
			return new JSONObject().put("msgs", msgs).put("addFriends", adds);
		}
		if (p.equals("/im/sendMsg.action")) {
			Account u = user(s, r.need("friend"));
			String file = CallServer.upload(s, r, "file");
			ServerState.Msg m = new ServerState.Msg();
			m.content = file.length() > 0 ? file : r.get("content");
			if (m.content.length() == 0) {
				throw new Fail("消息不能为空");
			}
			m.id = s.id();
			m.from = a.account;
			m.to = u.account;
			m.type = r.i("type");
			m.holdtime = r.get("holdtime");
			m.lat = r.d("lat");
			m.lng = r.d("lng");
			m.time = s.now();
			s.msgs.add(m);
			n.notify(u.account, 7, msg(s, m));
			// the server's name of a picture (the sender renames its copy); a voice note keeps its own
			return new JSONObject().put("image", m.type == 2 ? file : "");
		}
		if (p.equals("/im/inviteCall.action")) {
			Account u = user(s, r.need("friend"));
			ServerState.Call c = new ServerState.Call();
			c.id = s.id();
			c.from = a.account;
			c.to = u.account;
			s.calls.add(c);
			n.notify(u.account, 8, CallServer.user(a).put("callId", c.id));
			return new JSONObject().put("callId", c.id);
		}
		if (p.startsWith("/im/") && p.contains("Call")) {
			ServerState.Call c = s.call(r.i("callId"));
			if (c == null || !(a.account.equals(c.from) || a.account.equals(c.to))) {
				throw new Fail("通话不存在");
			}
			if (p.equals("/im/answerCall.action")) {
				if (c.status != 0 || !c.to.equals(a.account)) {
					throw new Fail("通话已结束");
				}
				c.status = r.i("answer");
				c.code = r.i("code");
				n.notify(c.from, 10, new JSONObject().put("callId", c.id).put("answer", c.status)
						.put("code", c.code));
			} else if (p.equals("/im/cancelCall.action")) {
				if (c.status != 0) {
					throw new Fail("通话已结束");
				}
				c.status = 2;
				n.notify(c.to, 11, new JSONObject().put("callId", c.id));
			} else if (p.equals("/im/endCall.action")) {
				c.status = 3;
				c.holdtime = r.i("holdtime");
			} else if (!p.equals("/im/getCallStatus.action")) {
				return null;
			}
			return new JSONObject().put("callId", c.id).put("status", c.status);
		}
		if (p.equals("/im/squareListByTime.action") || p.equals("/im/squareListByDistance.action")
				|| p.equals("/im/squareListByFriends.action") || p.equals("/im/userSquare.action")) {
			List<String> friends = s.friends(a.account);
			friends.add(a.account);
			List<Square> list = new ArrayList<Square>();
			for (int i = s.squares.size() - 1; i >= 0; i--) {
				Square q = s.squares.get(i);
				if ((!p.contains("Friends") || friends.contains(q.account))
						&& (!p.contains("user") || q.account.equals(r.get("user")))) {
					list.add(q);
				}
			}
			if (p.contains("Distance")) {
				final double lat = r.d("lat"), lng = r.d("lng");
				Collections.sort(list, new Comparator<Square>() {
					public int compare(Square x, Square y) {
						return Double.compare(CallServer.distance(x.lng, x.lat, lng, lat),
								CallServer.distance(y.lng, y.lat, lng, lat));
					}
				});
			}
			return page(s, list, r);
		}
		if (p.equals("/im/publishToSqure.action") || p.equals("/im/republishToSquare.action")) {
			Square q = new Square();
			q.parentId = r.i("parentId");
			if (q.parentId != 0 && s.square(q.parentId) == null) {
				throw new Fail("内容已删除");
			}
			q.content = r.get("content");
			q.images = r.get("images");
			if (q.parentId == 0 && q.content.length() == 0 && q.images.length() == 0) {
				throw new Fail("内容不能为空");
			}
			q.id = s.id();
			q.account = a.account;
			q.lat = r.d("lat");
			q.lng = r.d("lng");
			q.time = s.now();
			s.squares.add(q);
			return new JSONObject().put("id", q.id);
		}
		if (p.equals("/im/uploadImage.action")) {
			String image = CallServer.upload(s, r, "file");
			if (image.length() == 0) {
				throw new Fail("图片不能为空");
			}
			return new JSONObject().put("image", image);
		}
		if (p.contains("Square")) {
			Square q = s.square(r.i(p.contains("Comment.") ? "textId" : "id"));
			if (p.equals("/im/deleteSquareComment.action")) {
				for (Square each : s.squares) {
					for (Iterator<Interact> it = each.comments.iterator(); it.hasNext();) {
						Interact i = it.next();
						if (i.id == r.i("id") && i.account.equals(a.account)) {
							it.remove();
							return new JSONObject();
						}
					}
				}
				throw new Fail("评论不存在");
			}
			if (q == null) {
				throw new Fail("内容已删除");
			}
			if (p.equals("/im/applaudSquare.action") || p.equals("/im/cancelApplaudSquare.action")) {
				for (Iterator<Interact> it = q.likes.iterator(); it.hasNext();) {
					if (it.next().account.equals(a.account)) {
						it.remove();
					}
				}
				if (p.equals("/im/applaudSquare.action")) {
					Interact like = new Interact();
					like.id = s.id();
					like.textId = q.id;
					like.account = a.account;
					like.time = s.now();
					q.likes.add(like);
				}
				return new JSONObject();
			}
			if (p.equals("/im/giveSquareComment.action")) {
				Interact c = new Interact();
				c.memo = r.need("memo");
				c.id = s.id();
				c.textId = q.id;
				c.parentId = r.i("parentId");
				c.action = 1;
				c.account = a.account;
				c.time = s.now();
				q.comments.add(c);
				return new JSONObject().put("id", c.id);
			}
			if (p.equals("/im/deleteSquareText.action")) {
				if (!q.account.equals(a.account)) {
					throw new Fail("只能删除自己的内容");
				}
				s.squares.remove(q);
				return new JSONObject();
			}
			return null;
		}
		if (p.equals("/im/shopListByDistance.action")) {
			final double lat = r.d("lat"), lng = r.d("lng");
			List<ServerState.Shop> list = new ArrayList<ServerState.Shop>();
			for (ServerState.Shop shop : s.shops) {
				if (shop.status == 1 && (r.i("type1") == 0 || shop.type1 == r.i("type1"))
						&& (r.i("type2") == 0 || shop.type2 == r.i("type2"))
						&& (r.get("key").length() == 0 || shop.shopName.contains(r.get("key")))) {
					list.add(shop);
				}
			}
			Collections.sort(list, new Comparator<ServerState.Shop>() {
				public int compare(ServerState.Shop x, ServerState.Shop y) {
					return Double.compare(CallServer.distance(x.lng, x.lat, lng, lat),
							CallServer.distance(y.lng, y.lat, lng, lat));
				}
			});
			JSONArray out = new JSONArray();
			for (int i = (Math.max(r.i("page"), 1) - 1) * PAGE; i < list.size() && out.length() < PAGE; i++) {
				out.put(namedShop(s, list.get(i)));
			}
			return out;
		}
		if (p.equals("/im/shopDetail.action") || p.equals("/im/myshop.action")) {
			ServerState.Shop shop = null;
			for (ServerState.Shop each : s.shops) {
				if (p.contains("my") ? each.account.equals(a.account) : each.id == r.i("id")) {
					shop = each;
				}
			}
			if (shop == null) {
				throw new Fail(p.contains("my") ? "您还没有商家" : "商家不存在");
			}
			// one's own shop keeps the class ids, which the create screen parses
			return p.contains("my") ? shop(shop) : namedShop(s, shop);
		}
		if (p.equals("/im/publishShop.action")) {
			String name = r.need("shopName");
			ServerState.Shop shop = null;
			for (ServerState.Shop each : s.shops) {
				if (each.account.equals(a.account)) {
					shop = each;
				}
			}
			if (shop == null) {
				shop = new ServerState.Shop();
				shop.id = s.id();
				shop.account = a.account;
				shop.status = 0; // waits for review (a test approves it), listed once 1
				s.shops.add(shop);
			}
			shop.shopName = name;
			String image = CallServer.upload(s, r, "image");
			shop.image = image.length() > 0 ? image : r.get("oldImage");
			shop.detail = r.get("detail");
			shop.description = r.get("description");
			shop.address = r.get("address");
			shop.gpsAddress = r.get("gpsAddress");
			shop.phone = r.get("phone");
			shop.url = r.get("url");
			shop.province = r.get("province");
			shop.city = r.get("city");
			shop.type1 = r.i("type1");
			shop.type2 = r.i("type2");
			shop.lat = r.d("lat");
			shop.lng = r.d("lng");
			return new JSONObject().put("id", shop.id);
		}
		if (p.equals("/im/shopClassList.action")) {
			return shopClasses(s, 0);
		}
		return null;
	}
}
