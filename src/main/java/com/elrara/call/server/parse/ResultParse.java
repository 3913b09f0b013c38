/*
 * Parses one HTTP reply into the model that ErrorParse.getInfo returns for its request id, or into
 * a plain BaseInfoModel when there is none. getResult first copies the common fields, then
 * switches on the request id to fill the model from the payload. Repeated shapes go to the private
 * helpers, and several of them recurse to follow nested replies, parent posts, link groups and
 * child classes. The balance, recharge-card and settings cases also write to DomicallPreference or
 * SettingPreference, so parsing those replies changes stored state.
 */
package com.elrara.call.server.parse;

import android.content.Context;

import com.elrara.call.comm.sharepreference.DomicallPreference;
import com.elrara.call.comm.sharepreference.SettingPreference;
import com.elrara.call.comm.utils.LogUtils;
import com.elrara.call.server.model.AddFriendInfoModel;
import com.elrara.call.server.model.AdvertiseInfoModel;
import com.elrara.call.server.model.BaseInfoModel;
import com.elrara.call.server.model.CallLogInfoModel;
import com.elrara.call.server.model.CallStatusInfoModel;
import com.elrara.call.server.model.CreatePayInfoModel;
import com.elrara.call.server.model.FriendInfoModel;
import com.elrara.call.server.model.InfoListModel;
import com.elrara.call.server.model.InviteCallInfoModel;
import com.elrara.call.server.model.LocationInfoModel;
import com.elrara.call.server.model.LoginInfoModel;
import com.elrara.call.server.model.MemberShareInfoModel;
import com.elrara.call.server.model.MemberSignInfoModel;
import com.elrara.call.server.model.MsgInfoModel;
import com.elrara.call.server.model.NearbyInfoModel;
import com.elrara.call.server.model.NewInfoModel;
import com.elrara.call.server.model.OutLinkListInfoModel;
import com.elrara.call.server.model.PayLogInfoModel;
import com.elrara.call.server.model.PayPromotInfoModel;
import com.elrara.call.server.model.PayStatusInfoModel;
import com.elrara.call.server.model.PrepaidInfoModel;
import com.elrara.call.server.model.PrizeLogInfoModel;
import com.elrara.call.server.model.PullDataInfoModel;
import com.elrara.call.server.model.PushInfoModel;
import com.elrara.call.server.model.SendMsgInfoModel;
import com.elrara.call.server.model.SettingInfoModel;
import com.elrara.call.server.model.ShopClassInfoModel;
import com.elrara.call.server.model.ShopDetailInfoModel;
import com.elrara.call.server.model.SquareCommentInfoModel;
import com.elrara.call.server.model.TariffInfoModel;
import com.elrara.call.server.model.UploadImageModel;
import com.elrara.call.server.model.UploadPicInfoModel;
import com.elrara.call.server.model.UserInfoModel;
import com.elrara.call.server.model.YiLianInfoModel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns a server reply into the model ErrorParse names for its request id. Every reply is a JSON
 * object: "success" (boolean), "errorCodes" (array of texts the screens show), "timestamp" (ms,
 * optional) and "module", the payload: an object, or an array for list replies. Values the
 * screens read later from preferences (balance, settings) are stored here.
 */
public class ResultParse {
	private static final String TAG = "ResultParse";

	/**
	 * Passes -1 as arg1. Only case 43 reads arg1, so a sendMsg reply parsed through this overload
	 * gets sendMsgId -1.
	 */
	public static BaseInfoModel getResult(Context mContext, String result, int requestId)
			throws JSONException {
		return getResult(mContext, result, requestId, -1);
	}

	/**
	 * arg1 is the local id of a sent message (sendMsg); it is kept on the SendMsgInfoModel.
	 */
	public static BaseInfoModel getResult(Context mContext, String result, int requestId, int arg1)
			throws JSONException {
		LogUtils.debug(TAG, "[getResult] " + requestId + " " + result);
		// A reply that is not a JSON object throws JSONException here, before any model is created
		// or any preference is written.
		JSONObject obj = new JSONObject(result);
		// Every case that casts depends on ErrorParse returning that exact class for the id. The
		// plain fallback model only works for ids that take no cast, such as 2 or 30, or ids with
		// no case, which carry just the common fields.
		BaseInfoModel model = ErrorParse.getInfo(requestId);
		if (model == null) {
			model = new BaseInfoModel();
		}
		model.setParseFail(false);
		// optBoolean defaults to false, so a reply without "success" counts as failed. Case 1/29
		// and case 5 then skip their preference writes.
		model.setSuccess(obj.optBoolean("success"));
		// An absent or non-array "errorCodes" leaves the model's error codes unset. Otherwise each
		// entry is copied in order as text, so ["a","b"] gives codes[0]="a" and codes[1]="b".
		JSONArray errors = obj.optJSONArray("errorCodes");
		if (errors != null) {
			String[] codes = new String[errors.length()];
			for (int i = 0; i < codes.length; i++) {
				codes[i] = errors.getString(i);
			}
			model.setErrorCodes(codes);
		}
		if (obj.has("timestamp")) {
			model.setTimestamp(obj.getString("timestamp"));
		}
		// "module" is looked up both ways, and at most one lookup is non-null. Object-shaped cases
		// read "module", and list cases read "array".
		JSONObject module = obj.optJSONObject("module");
		JSONArray array = obj.optJSONArray("module");
		if (module == null) {
			// Replacing a missing module with an empty object lets object cases read defaults
			// instead of null-checking. For example, case 24 then sets status 0, and case 15 sets
			// image "".
			module = new JSONObject();
		}
		switch (requestId) {
		case 1: // 余额
		case 29: // 个人信息
			// The balance, suite name and valid time reach preferences only on success. For module
			// {"money":"12.5"} the stored balance is "12.5", and with no money key it is "0.0".
			if (model.isSuccess()) {
				DomicallPreference.setOtherMoney(mContext, module.optString("money", "0.0"));
				DomicallPreference.setsuiteName(mContext, module.optString("suiteName"));
				DomicallPreference.setValidTime(mContext, module.optString("validtime"));
			}
			// The preference write above happens for any model type, but the model fields are
			// filled only when ErrorParse supplied a UserInfoModel.
			if (model instanceof UserInfoModel) {
				((UserInfoModel) model).setMoney(module.optString("money", "0.0"));
				userInfo((UserInfoModel) model, module);
			}
			break;
		case 20:
			// Unlike 1/29, this case casts without a type check and writes no preferences.
			userInfo((UserInfoModel) model, module);
			break;
		case 2: { // 费率
			List<TariffInfoModel> lists = new ArrayList<TariffInfoModel>();
			// The array != null test in the loop condition makes a missing or object-shaped module
			// give an empty list rather than null. getJSONObject throws if an entry is not an
			// object.
			for (int i = 0; array != null && i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				TariffInfoModel m = new TariffInfoModel();
				m.setAreacode(o.optString("areacode"));
				m.setFree(o.optString("free"));
				m.setLocation(o.optString("location"));
				lists.add(m);
			}
			model.setLists(lists);
			break;
		}
		case 3: { // 通话记录
			List<CallLogInfoModel> lists = new ArrayList<CallLogInfoModel>();
			for (int i = 0; array != null && i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				CallLogInfoModel m = new CallLogInfoModel();
				m.setCalleee164(o.optString("calleee164"));
				m.setFee(o.optString("fee"));
				m.setHoldtime(o.optString("holdtime"));
				m.setStarttime(o.optString("starttime"));
				m.setStoptime(o.optString("stoptime"));
				lists.add(m);
			}
			model.setLists(lists);
			break;
		}
		case 5: // 充值卡
			((PrepaidInfoModel) model).setOthermoney(module.optString("othermoney"));
			if (model.isSuccess()) {
				DomicallPreference.setOtherMoney(mContext, module.optString("othermoney"));
			}
			break;
		case 8: // 登录
			((LoginInfoModel) model).setNickName(module.optString("nickName"));
			((LoginInfoModel) model).setImage(module.optString("image"));
			break;
		case 11: { // 广告
			List<AdvertiseInfoModel> lists = new ArrayList<AdvertiseInfoModel>();
			for (int i = 0; array != null && i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				AdvertiseInfoModel m = new AdvertiseInfoModel();
				// Each ad's type is read as a long, 0 when absent. Each ad gets its own pics list,
				// empty when there is no "pics" array.
				m.setType(o.optLong("type"));
				List<AdvertiseInfoModel.PicList> pics = new ArrayList<AdvertiseInfoModel.PicList>();
				JSONArray a = o.optJSONArray("pics");
				for (int j = 0; a != null && j < a.length(); j++) {
					// PicList is created through this ad's instance, so every pic row belongs to
					// the ad being built.
					AdvertiseInfoModel.PicList p = m.new PicList();
					p.setPic(a.getJSONObject(j).optString("pic"));
					p.setUrl(a.getJSONObject(j).optString("url"));
					pics.add(p);
				}
				m.setListPics(pics);
				lists.add(m);
			}
			model.setLists(lists);
			break;
		}
		case 12: // 资讯
		case 47:
		case 67: {
			List<NewInfoModel.NewList> lists = new ArrayList<NewInfoModel.NewList>();
			for (int i = 0; array != null && i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				// Rows are created through the reply model, so ids 12, 47 and 67 all need
				// ErrorParse to return a NewInfoModel.
				NewInfoModel.NewList m = ((NewInfoModel) model).new NewList();
				m.setTitle(o.optString("title"));
				m.setContent(o.optString("content"));
				m.setImage(o.optString("image"));
				m.setTime(o.optString("time"));
				lists.add(m);
			}
			model.setLists(lists);
			break;
		}
		case 13: // 号码归属地
			location((LocationInfoModel) model, module);
			break;
		case 14: {
			List<LocationInfoModel> lists = new ArrayList<LocationInfoModel>();
			for (int i = 0; array != null && i < array.length(); i++) {
				LocationInfoModel m = new LocationInfoModel();
				// Each entry gets its own LocationInfoModel, filled by the same helper that case
				// 13 uses on the module object.
				location(m, array.getJSONObject(i));
				lists.add(m);
			}
			model.setLists(lists);
			break;
		}
		case 15:
			((UploadPicInfoModel) model).setImage(module.optString("image"));
			break;
		case 16:
			((MemberSignInfoModel) model).setOthermoney(module.optString("othermoney"));
			break;
		case 17:
			((MemberShareInfoModel) model).setOthermoney(module.optString("othermoney"));
			break;
		case 18: // 设置
			// Runs regardless of success, so even a failed settings reply overwrites the stored
			// settings with defaults.
			settings(mContext, (SettingInfoModel) model, module);
			break;
		case 22: { // 充值活动
			List<PayPromotInfoModel> lists = new ArrayList<PayPromotInfoModel>();
			for (int i = 0; array != null && i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				PayPromotInfoModel m = new PayPromotInfoModel();
				m.setId(o.optInt("id"));
				m.setName(o.optString("name"));
				m.setPayMoney(o.optString("payMoney"));
				m.setValidDate(o.optString("validDate"));
				lists.add(m);
			}
			model.setLists(lists);
			break;
		}
		case 23:
			((CreatePayInfoModel) model).setOutid(module.optString("outid"));
			break;
		case 24:
			((PayStatusInfoModel) model).setStatus(module.optInt("status"));
			break;
		case 26:
			((YiLianInfoModel) model).setTn(module.optString("tn"));
			break;
		case 27: { // 充值记录
			List<PayLogInfoModel> lists = new ArrayList<PayLogInfoModel>();
			for (int i = 0; array != null && i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				PayLogInfoModel m = new PayLogInfoModel();
				m.setName(o.optString("name"));
				m.setMoney(o.optString("money"));
				m.setDate(o.optString("date"));
				lists.add(m);
			}
			model.setLists(lists);
			break;
		}
		case 28: { // 中奖记录
			List<PrizeLogInfoModel> lists = new ArrayList<PrizeLogInfoModel>();
			for (int i = 0; array != null && i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				PrizeLogInfoModel m = new PrizeLogInfoModel();
				m.setName(o.optString("name"));
				m.setMoney(o.optString("money"));
				m.setDate(o.optString("date"));
				lists.add(m);
			}
			model.setLists(lists);
			break;
		}
		case 30: // 外链
			// Link groups recurse through outLinks. A module that is not an array yields an empty
			// list.
			model.setLists(outLinks(array));
			break;
		case 40: // 添加好友
			((AddFriendInfoModel) model).setRelationId(module.optInt("relationId", -1));
			break;
		case 42: { // 好友列表
			List<FriendInfoModel> lists = new ArrayList<FriendInfoModel>();
			for (int i = 0; array != null && i < array.length(); i++) {
				FriendInfoModel m = new FriendInfoModel();
				friend(m, array.getJSONObject(i));
				lists.add(m);
			}
			model.setLists(lists);
			break;
		}
		case 43: // 发送消息
			((SendMsgInfoModel) model).setSendMsgId(arg1);
			((SendMsgInfoModel) model).setImage(module.optString("image"));
			((SendMsgInfoModel) model).setOldImage(obj.optString("oldfilename"));
			break;
		case 44: // 用户信息
			friend((FriendInfoModel) model, module);
			break;
		case 45: { // 拉取消息和好友请求
			List<MsgInfoModel> msgs = new ArrayList<MsgInfoModel>();
			// Both lists come from the module object, not from an array. A reply without "msgs" or
			// "addFriends" gives empty collections.
			JSONArray a = module.optJSONArray("msgs");
			for (int i = 0; a != null && i < a.length(); i++) {
				msgs.add(msg(a.getJSONObject(i)));
			}
			Map<String, AddFriendInfoModel> adds = new LinkedHashMap<String, AddFriendInfoModel>();
			a = module.optJSONArray("addFriends");
			for (int i = 0; a != null && i < a.length(); i++) {
				AddFriendInfoModel m = addFriend(a.getJSONObject(i));
				// The map is keyed by account, keeping first-seen order. A later request from the
				// same account replaces the earlier one in place, so accounts a, b, a give two
				// entries, with a holding the third request. Entries with no account all share the
				// key "".
				adds.put(m.getAccount(), m);
			}
			((PullDataInfoModel) model).setListMsgs(msgs);
			((PullDataInfoModel) model).setListAddFriends(adds);
			break;
		}
		case 48: { // 附近的人
			List<FriendInfoModel> lists = new ArrayList<FriendInfoModel>();
			for (int i = 0; array != null && i < array.length(); i++) {
				FriendInfoModel m = new FriendInfoModel();
				friend(m, array.getJSONObject(i));
				lists.add(m);
			}
			((NearbyInfoModel) model).setListUsers(lists);
			break;
		}
		case 49:
			((UploadImageModel) model).setImage(module.optString("image"));
			break;
		case 50:
		case 71:
			((PushInfoModel) model).setId(module.optInt("id"));
			break;
		case 51: // 广场
		case 58:
		case 59:
		case 60: {
			InfoListModel info = (InfoListModel) model;
			List<InfoListModel.ContentList> lists = new ArrayList<InfoListModel.ContentList>();
			for (int i = 0; array != null && i < array.length(); i++) {
				// Rows and their nested likes, comments and parents are created through this
				// InfoListModel, because the row types are inner classes.
				lists.add(content(info, array.getJSONObject(i)));
			}
			info.setListContent(lists);
			break;
		}
		case 55:
			((SquareCommentInfoModel) model).setId(module.optInt("id"));
			break;
		case 61:
			((InviteCallInfoModel) model).setCallId(module.optInt("callId"));
			break;
		case 65:
			((CallStatusInfoModel) model).setCallId(module.optInt("callId"));
			((CallStatusInfoModel) model).setStatus(module.optInt("status"));
			break;
		case 68: { // 商家列表
			List<ShopDetailInfoModel> lists = new ArrayList<ShopDetailInfoModel>();
			for (int i = 0; array != null && i < array.length(); i++) {
				ShopDetailInfoModel m = new ShopDetailInfoModel();
				shop(m, array.getJSONObject(i));
				lists.add(m);
			}
			model.setLists(lists);
			break;
		}
		case 69:
		case 70:
			// Fills the reply model itself from the module object, unlike case 68, which builds
			// one new model per array entry.
			shop((ShopDetailInfoModel) model, module);
			break;
		case 72: { // 商家分类
			List<ShopClassInfoModel> lists = new ArrayList<ShopClassInfoModel>();
			for (int i = 0; array != null && i < array.length(); i++) {
				// Each top class brings its whole child tree through the recursive shopClass.
				lists.add(shopClass(array.getJSONObject(i)));
			}
			model.setLists(lists);
			break;
		}
		}
		return model;
	}

	private static void settings(Context mContext, SettingInfoModel m, JSONObject o) {
		// Model fields and preferences are both written. Absent keys give "" or 0, except the four
		// payment switches, which default to "0", and squareLimit, which defaults to 1.
		m.setUrl(o.optString("url"));
		m.setVersion(o.optString("version"));
		m.setVerycode(o.optInt("verycode"));
		m.setCompanyUrl(mContext, o.optString("companyUrl"));
		m.setShangcheng(mContext, o.optString("shangcheng"));
		m.setYouxi(mContext, o.optString("youxi"));
		SettingPreference.setSettings(mContext, o.optString("companyUrl"), o.optString("shangcheng"),
				o.optString("youxi"), o.optInt("needCard"), o.optString("kefu"),
				o.optString("kefuName"), o.optString("invite"), o.optInt("dialSetting"),
				o.optInt("zhajinhua"), o.optString("alipay", "0"), o.optString("alipaySdk", "0"),
				o.optString("yeepay", "0"), o.optString("yinlian", "0"));
		DomicallPreference.setShare(mContext, o.optString("share"));
		DomicallPreference.setShareUrl(mContext, o.optString("shareUrl"));
		DomicallPreference.setAbout(mContext, o.optString("about"));
		DomicallPreference.setHelpCenter(mContext, o.optString("helpCenter"));
		DomicallPreference.setSqureLimit(mContext, o.optInt("squareLimit", 1));
		// The server dial mode is stored only when the key is present, so a reply without it keeps
		// the previously stored mode.
		if (o.has("dialMode")) {
			DomicallPreference.setDialMode_server(mContext, o.optInt("dialMode"));
		}
	}

	/** Out-links; a group (the me screen's grids) carries its links as "lists". */
	private static List<OutLinkListInfoModel> outLinks(JSONArray array) throws JSONException {
		List<OutLinkListInfoModel> lists = new ArrayList<OutLinkListInfoModel>();
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject o = array.getJSONObject(i);
			OutLinkListInfoModel m = new OutLinkListInfoModel();
			m.setTitle(o.optString("title"));
			m.setUrl(o.optString("url"));
			m.setImage(o.optString("image"));
			m.setType(o.optString("type"));
			// A group's links are parsed by the same method, so nesting depth follows the JSON. If
			// "lists" is present but not an array, the group gets an empty list.
			if (o.has("lists")) {
				m.setLists(outLinks(o.optJSONArray("lists")));
			}
			lists.add(m);
		}
		return lists;
	}

	private static void userInfo(UserInfoModel m, JSONObject o) {
		// Missing keys become "". Money is left for the caller to set.
		m.setAccount(o.optString("account"));
		m.setNick(o.optString("nick"));
		m.setImage(o.optString("image"));
		m.setSign(o.optString("sign"));
	}

	private static void location(LocationInfoModel m, JSONObject o) {
		m.setMobile(o.optString("mobile"));
		m.setLocation(o.optString("location"));
		m.setNick(o.optString("nick"));
		m.setImage(o.optString("image"));
		// Read with optInt, so 0 when "register" is absent.
		m.setRegister(o.optInt("register"));
	}

	private static void friend(FriendInfoModel m, JSONObject o) throws JSONException {
		// -1 marks a missing relationId. lat, lng and distance default to 0, and online is read as
		// a long.
		m.setRelationId(o.optInt("relationId", -1));
		m.setAccount(o.optString("account"));
		m.setName(o.optString("name"));
		m.setImage(o.optString("image"));
		m.setSign(o.optString("sign"));
		m.setMsg(o.optString("msg"));
		m.setBirthday(o.optString("birthday"));
		m.setSex(o.optInt("sex"));
		m.setAge(o.optInt("age"));
		m.setProvince(o.optString("province"));
		m.setCity(o.optString("city"));
		m.setStatus(o.optInt("status"));
		m.setIsfriend(o.optInt("isfriend"));
		m.setOnline(o.optLong("online"));
		m.setLat(o.optDouble("lat", 0));
		m.setLng(o.optDouble("lng", 0));
		m.setDistance(o.optDouble("distance", 0));
		// The timestamp is set only when present, so the model keeps its own value otherwise.
		if (o.has("timestamp")) {
			m.setTimestamp(o.getString("timestamp"));
		}
		JSONArray a = o.optJSONArray("picLists");
		List<String> pics = new ArrayList<String>();
		for (int i = 0; a != null && i < a.length(); i++) {
			pics.add(a.getString(i));
		}
		// Always sets a non-null list, empty when "picLists" is absent. Each entry is taken as
		// text.
		m.setPicLists(pics);
	}

	private static MsgInfoModel msg(JSONObject o) {
		// The message fields are parsed by the shared UDP helper, and this entry's packet fields
		// are added after.
		return packet(ResultParse_UDP.msg(new MsgInfoModel(), o), o);
	}

	private static AddFriendInfoModel addFriend(JSONObject o) {
		return packet(ResultParse_UDP.addFriend(o), o);
	}

	/** The notice that a list entry of messages or friend requests was pushed as. */
	private static <T extends BaseInfoModel> T packet(T m, JSONObject o) {
		// Unlike getResult, a missing timestamp becomes "" here. packetId and packettype become 0,
		// whereas the datagram parser uses -1 for a missing packetId.
		m.setTimestamp(o.optString("timestamp"));
		m.setPacketId(o.optLong("packetId"));
		m.setPackettype(o.optLong("packettype"));
		return m;
	}

	private static UserInfoModel user(JSONObject o) {
		UserInfoModel m = new UserInfoModel();
		// With no "user" object, this returns an empty UserInfoModel with unset fields instead of
		// null, so rows always carry a user object.
		if (o != null) {
			userInfo(m, o);
		}
		return m;
	}

	private static InfoListModel.InteractList interact(InfoListModel info, JSONObject o)
			throws JSONException {
		// Uses info as the enclosing instance for the inner InteractList class.
		InfoListModel.InteractList m = info.new InteractList();
		m.setId(o.optInt("id"));
		m.setTextId(o.optInt("textId"));
		m.setParentId(o.optInt("parentId"));
		m.setAction(o.optInt("action"));
		m.setMemo(o.optString("memo"));
		m.setTime(o.optLong("time"));
		m.setUserInfoModel(user(o.optJSONObject("user")));
		// Replies recurse through interacts, so a comment's reply tree is built to whatever depth
		// the JSON nests. A missing "replies" gives an empty list.
		m.setInteractLists(interacts(info, o.optJSONArray("replies")));
		return m;
	}

	private static List<InfoListModel.InteractList> interacts(InfoListModel info, JSONArray a)
			throws JSONException {
		List<InfoListModel.InteractList> lists = new ArrayList<InfoListModel.InteractList>();
		for (int i = 0; a != null && i < a.length(); i++) {
			lists.add(interact(info, a.getJSONObject(i)));
		}
		return lists;
	}

	private static InfoListModel.ContentList content(InfoListModel info, JSONObject o)
			throws JSONException {
		InfoListModel.ContentList m = info.new ContentList();
		m.setId(o.optInt("id"));
		// action defaults to 1 when absent, unlike the other numeric fields, which default to 0.
		// images stays one string as sent.
		m.setAction(o.optInt("action", 1));
		m.setContent(o.optString("content"));
		m.setImages(o.optString("images"));
		m.setTime(o.optLong("time"));
		m.setLat(o.optDouble("lat", 0));
		m.setLng(o.optDouble("lng", 0));
		m.setDistance(o.optDouble("distance", 0));
		m.setUserInfoModel(user(o.optJSONObject("user")));
		// The optJSONObject check guards getJSONObject, which would throw for an absent key. A
		// parent post is parsed by this same method, including its own likes and comments.
		if (o.optJSONObject("parent") != null) {
			m.setParentContent(content(info, o.getJSONObject("parent")));
		}
		// "likes" go to the dianzan list and "comments" to the pinlun list. Each is empty when its
		// key is absent.
		m.setListInteract_dianzan(interacts(info, o.optJSONArray("likes")));
		m.setListInteract_pinlun(interacts(info, o.optJSONArray("comments")));
		return m;
	}

	private static void shop(ShopDetailInfoModel m, JSONObject o) {
		m.setId(o.optInt("id"));
		m.setShopName(o.optString("shopName"));
		m.setImage(o.optString("image"));
		m.setDetail(o.optString("detail"));
		m.setDescription(o.optString("description"));
		m.setAddress(o.optString("address"));
		m.setGpsAddress(o.optString("gpsAddress"));
		m.setPhone(o.optString("phone"));
		m.setUrl(o.optString("url"));
		m.setProvince(o.optString("province"));
		m.setCity(o.optString("city"));
		m.setType1(o.optString("type1"));
		m.setType2(o.optString("type2"));
		m.setStatus(o.optInt("status"));
		m.setLat(o.optDouble("lat", 0));
		m.setLng(o.optDouble("lng", 0));
	}

	private static ShopClassInfoModel shopClass(JSONObject o) throws JSONException {
		ShopClassInfoModel m = new ShopClassInfoModel();
		m.setId(o.optInt("id"));
		m.setName(o.optString("name"));
		m.setImage(o.optString("image"));
		List<ShopClassInfoModel> children = new ArrayList<ShopClassInfoModel>();
		JSONArray a = o.optJSONArray("children");
		for (int i = 0; a != null && i < a.length(); i++) {
			// Child classes recurse, so each node gets a non-null child list, empty at the leaves.
			children.add(shopClass(a.getJSONObject(i)));
		}
		m.setListChild(children);
		return m;
	}
}
