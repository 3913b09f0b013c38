/*
 * Parses one notify-server datagram. It reads the required "packettype", which getInt throws
 * JSONException on when absent, and builds the model for that type from the "module" object. It
 * then stamps packettype, packetId, success, timestamp and error texts onto whichever model was
 * built. Unknown types become a NotifyInfoModel. addFriend and msg are package-visible, so
 * ResultParse reuses them for list entries and adds the packet fields itself.
 */
package com.elrara.call.server.parse;

import android.content.Context;

import com.elrara.call.comm.utils.LogUtils;
import com.elrara.call.server.model.AddFriendInfoModel;
import com.elrara.call.server.model.AddFriendSuccInfoModel;
import com.elrara.call.server.model.BaseInfoModel;
import com.elrara.call.server.model.FriendInfoModel;
import com.elrara.call.server.model.HeartBeatInfoModel;
import com.elrara.call.server.model.InviteCallInfoModel;
import com.elrara.call.server.model.InviteCallNotifyCancelInfoModel;
import com.elrara.call.server.model.InviteCallNotifyStatusInfoModel;
import com.elrara.call.server.model.LogOutInfoModel;
import com.elrara.call.server.model.MsgInfoModel;
import com.elrara.call.server.model.NotifyInfoModel;
import com.elrara.call.server.model.PullInfoModel;
import com.elrara.call.server.model.SubScriInfoModel;
import com.elrara.call.server.task.Constants_Udp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns a datagram of the notify server into a model by its "packettype" (Constants_Udp). A
 * datagram is a JSON object like the HTTP replies: "packettype", "packetId" (what an ack names),
 * "success", "errorCodes", "timestamp" and "module", the payload.
 */
public class ResultParse_UDP {

	private static final String TAG = "ResultParse_UDP";

	public static BaseInfoModel getResult(Context mContext, String result) throws JSONException {
		LogUtils.debug(TAG, "[getResult] " + result);
		JSONObject obj = new JSONObject(result);
		JSONObject o = obj.optJSONObject("module");
		if (o == null) {
			// An empty module lets every case read defaults, such as callId 0 or account "",
			// instead of null-checking.
			o = new JSONObject();
		}
		int packettype = obj.getInt("packettype");
		BaseInfoModel model;
		switch (packettype) {
		case Constants_Udp.HEART_BEAT_UDP_ID:
			model = new HeartBeatInfoModel();
			break;
		case Constants_Udp.SUBSCRIBE_UDP_ID:
			model = new SubScriInfoModel();
			// sessionId is set only when present, and is read with getLong.
			if (o.has("sessionId")) {
				((SubScriInfoModel) model).setSessionId(mContext, o.getLong("sessionId"));
			}
			break;
		case Constants_Udp.NOTIFY_ADD_FRIEND_UDP_ID:
			model = addFriend(o);
			((AddFriendInfoModel) model).setInvite(o.optInt("invite"));
			break;
		case Constants_Udp.NOTIFY_ADD_FRIEND_SUCCESS_UDP_ID:
			model = new AddFriendSuccInfoModel();
			((AddFriendSuccInfoModel) model).setRelationId(o.optInt("relationId", -1));
			break;
		case Constants_Udp.NOTIFY_FREIEND_ONLINE_UDP_ID:
		case Constants_Udp.NOTIFY_FREIEND_OFFLINE_UDP_ID: {
			FriendInfoModel m = new FriendInfoModel();
			m.setAccount(o.optString("account"));
			m.setRelationId(o.optInt("relationId", -1));
			// The default depends on the notice: without "online", an online notice gives 1 and an
			// offline notice gives 0. An explicit value always wins.
			m.setOnline(o.optLong("online", packettype == Constants_Udp.NOTIFY_FREIEND_ONLINE_UDP_ID ? 1 : 0));
			model = m;
			break;
		}
		case Constants_Udp.NOTIFY_RECEIVE_MSG_UDP_ID:
			model = msg(new MsgInfoModel(), o);
			break;
		case Constants_Udp.NOTIFY_MSG_PULL:
			// A pull notice goes through the same message parser, filling a PullInfoModel instead
			// of a plain MsgInfoModel.
			model = msg(new PullInfoModel(), o);
			break;
		case Constants_Udp.NOTIFY_INVITE_CALL_ID: {
			// a friend invites to a free call: the caller shows on the incoming call screen
			InviteCallInfoModel m = new InviteCallInfoModel();
			m.setCallId(o.optInt("callId"));
			m.setAccount(o.optString("account"));
			m.setNick(o.optString("nick"));
			m.setImage(o.optString("image"));
			model = m;
			break;
		}
		case Constants_Udp.NOTIFY_INVITE_CALLSTATUS_ID: {
			InviteCallNotifyStatusInfoModel m = new InviteCallNotifyStatusInfoModel();
			m.setCallId(o.optInt("callId"));
			m.setAnswer(o.optInt("answer"));
			m.setCode(o.optInt("code"));
			model = m;
			break;
		}
		case Constants_Udp.NOTIFY_CANCEL_ID:
			model = new InviteCallNotifyCancelInfoModel();
			((InviteCallNotifyCancelInfoModel) model).setCallId(o.optInt("callId"));
			break;
		case Constants_Udp.NOTIFY_CLIENT_LOGOUT:
		case Constants_Udp.LOGOUT:
			model = new LogOutInfoModel();
			break;
		default:
			model = new NotifyInfoModel();
			break;
		}
		// Runs after the switch, so every type gets these fields. packetId is -1 when absent, and
		// success defaults to true, the opposite of the HTTP parser.
		model.setPackettype(packettype);
		model.setPacketId(obj.optLong("packetId", -1));
		model.setSuccess(obj.optBoolean("success", true));
		if (obj.has("timestamp")) {
			model.setTimestamp(obj.getString("timestamp"));
		}
		JSONArray errors = obj.optJSONArray("errorCodes");
		if (errors != null) {
			String[] codes = new String[errors.length()];
			for (int i = 0; i < codes.length; i++) {
				codes[i] = errors.getString(i);
			}
			model.setErrorCodes(codes);
		}
		return model;
	}

	/** A friend request's sender, as a notice and the friend-request list (ResultParse) give it. */
	static AddFriendInfoModel addFriend(JSONObject o) {
		AddFriendInfoModel m = new AddFriendInfoModel();
		// -1 marks a missing relationId. The other text fields become "" and the other numbers 0.
		m.setRelationId(o.optInt("relationId", -1));
		m.setAccount(o.optString("account"));
		m.setName(o.optString("name"));
		m.setImage(o.optString("image"));
		m.setSign(o.optString("sign"));
		m.setMsg(o.optString("msg"));
		m.setSex(o.optInt("sex"));
		m.setAge(o.optInt("age"));
		m.setProvince(o.optString("province"));
		m.setCity(o.optString("city"));
		return m;
	}

	/** A message, as a notice, a pull and the message list (ResultParse) give it. */
	static MsgInfoModel msg(MsgInfoModel m, JSONObject o) {
		// Fills and returns the object it is given, so callers choose the subclass and can chain
		// the result. lat and lng default to 0.
		m.setAccount(o.optString("account"));
		m.setNick(o.optString("nick"));
		m.setImage(o.optString("image"));
		m.setContent(o.optString("content"));
		m.setHoldtime(o.optString("holdtime"));
		m.setType(o.optInt("type"));
		m.setLat(o.optDouble("lat", 0));
		m.setLng(o.optDouble("lng", 0));
		return m;
	}
}
