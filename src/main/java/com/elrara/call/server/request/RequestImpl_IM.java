/*
 * Builds and starts the client's instant-messaging requests. Plain reads and actions go out
 * through sendRequest_Get_IM as query strings, and short forms go through sendRequest_Post_IM as
 * maps. Anything with a file goes through a FormPostIM, UploadHeadFormPostIM or
 * UploadImageFormPostIM task that execute() starts. Query strings come from the two action()
 * helpers, which append the agent and credentials; form maps start from login(), which holds the
 * stored account and password. Every public method is static and synchronized, so calls lock on
 * the class, but each only builds a string or map and returns before any reply arrives.
 */
package com.elrara.call.server.request;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.elrara.call.comm.sharepreference.DomicallPreference;
import com.elrara.call.comm.utils.LogUtils;
import com.elrara.call.server.task.Constants_Im;
import com.elrara.call.server.task.FormPostIM;
import com.elrara.call.server.task.FormsPostSimulator;
import com.elrara.call.server.task.UploadHeadFormPostIM;
import com.elrara.call.server.task.UploadImageFormPostIM;

import java.util.HashMap;
import java.util.Map;

/**
 * 即时通讯相关请求: friends, chat, free calls between friends, square and shops, on the paths and
 * ids of Constants_Im. Requests that take no account use the logged-in one.
 */
public class RequestImpl_IM extends BaseImpl {
	/**
	 * sendMsg logs its URL under this tag, after passing it through hidePassword.
	 */
	private static final String TAG = "RequestImpl_IM";

	/**
	 * The action with the agent and the given account.
	 */
	private static String action(Context mContext, String action, String account, String passwd) {
		// Only the caller's account and password pass through enc. The action path and agent are
		// joined unchanged, with "&account=" directly after them.
		return action + Constants_Im.getAgent(mContext) + "&account=" + enc(account) + "&password="
				+ enc(passwd);
	}

	/**
	 * The action with the agent and the logged-in account.
	 */
	private static String action(Context mContext, String action) {
		// Reads the number and password from DomicallPreference on every call, so a new login
		// takes effect on the next request; no copy is cached here.
		return action(mContext, action, DomicallPreference.getNum(mContext),
				DomicallPreference.getPasswd(mContext));
	}

	private static Map<String, String> login(Context mContext) {
		// Builds a fresh map on each call, so callers may add or replace fields. uploadImage, for
		// instance, puts its own "account" over the stored one while "password" stays the stored
		// value, because put on an existing key overwrites it.
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("account", DomicallPreference.getNum(mContext));
		maps.put("password", DomicallPreference.getPasswd(mContext));
		return maps;
	}

	private static void execute(FormsPostSimulator task) {
		// SDK_INT above 10 means API 11 and later, where plain execute() runs every AsyncTask one
		// at a time on a single background thread. The thread pool lets an upload run beside other
		// requests; on older systems execute() already used a pool.
		if (Build.VERSION.SDK_INT > 10) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			task.execute();
		}
	}

	/**
	 * [Description]: 用户信息(好友或陌生人)
	 */
	public synchronized static void getUserInfo(Context mContext, Handler mHandler, String account,
			String passwd, String friend) {
		// Unlike the logged-in helper, this takes the account and password from the caller, so it
		// can query with credentials other than the stored ones.
		String action = action(mContext, Constants_Im.GET_IM_USERINFO_ACTION, account, passwd)
				+ "&friend=" + enc(friend);
		sendRequest_Get_IM(mContext, action, mHandler, Constants_Im.GET_IM_USERINFO_ID);
	}

	/**
	 * [Description]: 添加好友
	 */
	public synchronized static void addFriend(Context mContext, Handler mHandler, String account,
			String passwd, String friend, String msg, String msgExtra) {
		// msg and msgExtra are always appended, each through enc, even when the caller leaves them
		// empty.
		String action = action(mContext, Constants_Im.ADD_FRIEND_ACTION, account, passwd)
				+ "&friend=" + enc(friend) + "&msg=" + enc(msg) + "&msgExtra=" + enc(msgExtra);
		sendRequest_Get_IM(mContext, action, mHandler, Constants_Im.ADD_FRIEND_ID);
	}

	/**
	 * [Description]: 同意好友请求
	 */
	public synchronized static void acceptFriend(Context mContext, Handler mHandler, String account,
			String passwd, int relationId, String msg) {
		// relationId is an int and is appended as decimal digits without enc, since digits and a
		// minus sign need no encoding.
		String action = action(mContext, Constants_Im.ACCEPT_FRIEND_ACTION, account, passwd)
				+ "&relationId=" + relationId + "&msg=" + enc(msg);
		sendRequest_Get_IM(mContext, action, mHandler, Constants_Im.ACCEPT_FRIEND_ID);
	}

	/**
	 * [Description]: 好友列表
	 */
	public synchronized static void getFriendList(Context mContext, Handler mHandler,
			String account, String passwd) {
		String action = action(mContext, Constants_Im.GET_FRIEND_LIST_ACTION, account, passwd);
		sendRequest_Get_IM(mContext, action, mHandler, Constants_Im.GET_FRIEND_LIST_ID);
	}

	/**
	 * [Description]: 删除好友
	 */
	public synchronized static void deleteFriend(Context mContext, Handler mHandler, String friend) {
		String action = action(mContext, Constants_Im.DELETE_FRIEND_ACTION) + "&friend=" + enc(friend);
		sendRequest_Get_IM(mContext, action, mHandler, Constants_Im.DELETE_FRIEND_ID);
	}

	/**
	 * [Description]: 拉取时间之后的好友请求和消息
	 */
	public synchronized static void getPullData(Context mContext, Handler mHandler, String account,
			String passwd, long timeAddFriend, long timeMsg) {
		// Both times go as plain decimal longs, so friend requests and messages are pulled from
		// two separate points in time.
		String action = action(mContext, Constants_Im.GET_PULL_DATA_ACTION, account, passwd)
				+ "&timeAddFriend=" + timeAddFriend + "&timeMsg=" + timeMsg;
		sendRequest_Get_IM(mContext, action, mHandler, Constants_Im.GET_PULL_DATA_ID);
	}

	/**
	 * [Description]: 发送消息. Text goes as "content"; a picture or voice note as the file part;
	 * sendId (the local row of the message) comes back as arg1 of the reply.
	 */
	public synchronized static void sendMsg(Context mContext, Handler mHandler, String account,
			String passwd, String friend, int type, String content, String file, String holdtime,
			int sendId, double lat, double lng) {
		// sendMsg builds the full URL itself, base URL first, because it hands the URL straight to
		// FormPostIM instead of sendRequest_Get_IM. lat and lng use Java's default double
		// formatting, so 31.25 becomes "31.25" and a very small value may appear as "1.0E-4".
		String action = Constants_Im.getBaseUrl(mContext)
				+ action(mContext, Constants_Im.SEND_MSG_ACTION, account, passwd) + "&friend="
				+ enc(friend) + "&type=" + type + "&lat=" + lat + "&lng=" + lng;
		// TextUtils.isEmpty skips both null and "", so a message without a holdtime carries no
		// holdtime parameter at all.
		if (!TextUtils.isEmpty(holdtime)) {
			action += "&holdtime=" + enc(holdtime);
		}
		// The query holds the password, hence hidePassword before the URL reaches the log.
		LogUtils.debug(TAG, "[sendMsg] " + hidePassword(action));
		execute(new FormPostIM(mContext, mHandler, content, action, file,
				Constants_Im.SEND_MSG_ID, null, sendId));
	}

	/**
	 * [Description]: 上传个人资料, with the head picture when imagePath is set
	 */
	public synchronized static void uploadUserInfo(Context mContext, Handler mHandler,
			String account, String passwd, String imagePath, int sex, String age, String province,
			String city, String nick, String sign) {
		// Unlike the other form requests, this map takes account and password from the arguments
		// rather than from login(). sex becomes text through "" + sex, so 1 is sent as "1".
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("account", account);
		maps.put("password", passwd);
		maps.put("sex", "" + sex);
		maps.put("age", age);
		maps.put("province", province);
		maps.put("city", city);
		maps.put("nick", nick);
		maps.put("sign", sign);
		// The URL carries only the base, path and agent, so every profile field reaches the server
		// in the upload form, not in the query.
		String url = Constants_Im.getBaseUrl(mContext) + Constants_Im.UPLOAD_USERINFO_ACTION
				+ Constants_Im.getAgent(mContext);
		execute(new UploadHeadFormPostIM(mContext, mHandler, "", url, imagePath,
				Constants_Im.UPLOAD_USERINFO_ID, maps, -1));
	}

	/**
	 * [Description]: 上传头像
	 */
	public synchronized static void uploadHeadPic(Context mContext, Handler mHandler, String imagePath) {
		// Here the credentials come from login() and travel in the form body, not in the URL.
		String url = Constants_Im.getBaseUrl(mContext) + Constants_Im.UPLOAD_HEAD_PIC_ACTION
				+ Constants_Im.getAgent(mContext);
		// 15: the reply is read as an UploadPicInfoModel, like the /app head upload
		execute(new UploadHeadFormPostIM(mContext, mHandler, "", url, imagePath, 15,
				login(mContext), -1));
	}

	/**
	 * [Description]: 上传广场图片
	 */
	public synchronized static void uploadImage(Context mContext, Handler mHandler, String account,
			String imagePath) {
		// Starts from the stored credentials and then overwrites "account" with the argument, so
		// the password sent is always the stored one.
		Map<String, String> maps = login(mContext);
		maps.put("account", account);
		String url = Constants_Im.getBaseUrl(mContext) + Constants_Im.UPLOAD_IMAGE_ACTION
				+ Constants_Im.getAgent(mContext);
		execute(new UploadImageFormPostIM(mContext, mHandler, "", url, imagePath,
				Constants_Im.UOLOAD_IMAGE_ID, maps, -1));
	}

	/**
	 * [Description]: 附近的人
	 */
	public synchronized static void getNearByPerson(Context mContext, Handler mHandler, double lat,
			double lng, int pageIndex) {
		// Position and page go as plain numbers; the doubles use the same default formatting as in
		// sendMsg.
		String action = action(mContext, Constants_Im.NEARBY_ACTION) + "&lat=" + lat + "&lng=" + lng
				+ "&page=" + pageIndex;
		sendRequest_Get_IM(mContext, action, mHandler, Constants_Im.NEARBY_ID);
	}

	/**
	 * [Description]: 免费电话邀请
	 */
	public synchronized static void inviteCall(Context mContext, Handler mHandler, String friend) {
		String action = action(mContext, Constants_Im.INVITE_CALL_ACTION) + "&friend=" + enc(friend);
		sendRequest_Get_IM(mContext, action, mHandler, Constants_Im.INVITE_CALL_ID);
	}

	/**
	 * [Description]: 接听(answer 1)或拒绝(answer -1)免费电话
	 */
	public synchronized static void answerCall(Context mContext, Handler mHandler, int callId,
			int answer, int code) {
		// callId, answer and code are all ints appended as decimal text. Nothing here checks that
		// answer is 1 or -1 before the request is sent.
		String action = action(mContext, Constants_Im.ANSWER_CALL_ACTION) + "&callId=" + callId
				+ "&answer=" + answer + "&code=" + code;
		sendRequest_Get_IM(mContext, action, mHandler, Constants_Im.ANSWER_CALL_ID);
	}

	/**
	 * [Description]: 取消免费电话邀请
	 */
	public synchronized static void cancelCall(Context mContext, Handler mHandler, int callId) {
		// No call state is kept in this class, so the caller must hold the callId and pass the
		// same one to answerCall, cancelCall or endCall.
		String action = action(mContext, Constants_Im.CANCEL_CALL_ACTION) + "&callId=" + callId;
		sendRequest_Get_IM(mContext, action, mHandler, Constants_Im.CANCEL_CALL_ID);
	}

	/**
	 * [Description]: 结束免费电话, with its length in seconds
	 */
	public synchronized static void endCall(Context mContext, Handler mHandler, int callId,
			int calltimes) {
		// The length is sent under the name holdtime, the same parameter name sendMsg uses.
		String action = action(mContext, Constants_Im.END_CALL_ACTION) + "&callId=" + callId
				+ "&holdtime=" + calltimes;
		sendRequest_Get_IM(mContext, action, mHandler, Constants_Im.END_CALL_ID);
	}

	/**
	 * [Description]: 广场, 按距离
	 */
	public synchronized static void getInfoList(Context mContext, Handler mHandler, double lat,
			double lng, int pageIndex) {
		// The distance and time lists send the same lat, lng and page query and differ only in
		// their action path and id.
		String action = action(mContext, Constants_Im.GET_INFOLIST_ACTION) + "&lat=" + lat + "&lng="
				+ lng + "&page=" + pageIndex;
		sendRequest_Get_IM(mContext, action, mHandler, Constants_Im.GET_INFOLIST_ID);
	}

	/**
	 * [Description]: 广场, 按时间
	 */
	public synchronized static void getInfoListByTime(Context mContext, Handler mHandler, double lat,
			double lng, int pageIndex) {
		String action = action(mContext, Constants_Im.GET_INFOLIST_BYTIME_ACTION) + "&lat=" + lat
				+ "&lng=" + lng + "&page=" + pageIndex;
		sendRequest_Get_IM(mContext, action, mHandler, Constants_Im.GET_INFOLIST_BYTIME_ID);
	}

	/**
	 * [Description]: 广场, 好友的
	 */
	public synchronized static void getInfoListByFriend(Context mContext, Handler mHandler,
			int pageIndex) {
		String action = action(mContext, Constants_Im.GET_INFOLIST_BYFRIEND_ACTION) + "&page="
				+ pageIndex;
		sendRequest_Get_IM(mContext, action, mHandler, Constants_Im.GET_INFOLIST_BYFRIEND_ID);
	}

	/**
	 * [Description]: 广场, 某个用户的
	 */
	public synchronized static void getInfoListByUser(Context mContext, Handler mHandler,
			String user, int pageIndex) {
		// user passes through enc, so any account text can be given.
		String action = action(mContext, Constants_Im.GET_INFOLIST_BYUSER_ACTION) + "&user="
				+ enc(user) + "&page=" + pageIndex;
		sendRequest_Get_IM(mContext, action, mHandler, Constants_Im.GET_INFOLIST_BYUSER_ID);
	}

	/**
	 * [Description]: 发布到广场; images are the names uploadImage returned, joined by ","
	 */
	public synchronized static void pushInfo(Context mContext, Handler mHandler, String content,
			String images, double lat, double lng) {
		// Goes through sendRequest_Post_IM with the path and agent but no base URL, unlike the
		// uploads, which prepend getBaseUrl themselves. images is sent as a single field.
		Map<String, String> maps = login(mContext);
		maps.put("content", content);
		maps.put("images", images);
		maps.put("lat", "" + lat);
		maps.put("lng", "" + lng);
		sendRequest_Post_IM(mContext, Constants_Im.PUSH_INFO_ACTION + Constants_Im.getAgent(mContext),
				mHandler, maps, Constants_Im.PUSH_INFO_ID);
	}

	/**
	 * [Description]: 转发广场内容
	 */
	public synchronized static void repushInfo(Context mContext, Handler mHandler, String content,
			double lat, double lng, int parentId) {
		// A repost sends no images field; parentId goes as decimal text.
		Map<String, String> maps = login(mContext);
		maps.put("content", content);
		maps.put("lat", "" + lat);
		maps.put("lng", "" + lng);
		maps.put("parentId", "" + parentId);
		sendRequest_Post_IM(mContext, Constants_Im.RE_PUSH_INFO_ACTION + Constants_Im.getAgent(mContext),
				mHandler, maps, Constants_Im.RE_PUSH_INFO_ID);
	}

	/**
	 * [Description]: 删除自己的广场内容
	 */
	public synchronized static void deleteSquare(Context mContext, Handler mHandler, int id) {
		// deleteSquare, applaySquare and disapplaySquare share one shape: the item id appended to
		// the logged-in query.
		String action = action(mContext, Constants_Im.DELETE_SQUARE_ACTION) + "&id=" + id;
		sendRequest_Get_IM(mContext, action, mHandler, Constants_Im.DELETE_SQUARE_ID);
	}

	/**
	 * [Description]: 点赞
	 */
	public synchronized static void applaySquare(Context mContext, Handler mHandler, int id) {
		String action = action(mContext, Constants_Im.APPLAY_SQUARE_ACTION) + "&id=" + id;
		sendRequest_Get_IM(mContext, action, mHandler, Constants_Im.APPLAY_SQUARE_ID);
	}

	/**
	 * [Description]: 取消点赞
	 */
	public synchronized static void disapplaySquare(Context mContext, Handler mHandler, int id) {
		String action = action(mContext, Constants_Im.DISAPPLAY_SQUARE_ACTION) + "&id=" + id;
		sendRequest_Get_IM(mContext, action, mHandler, Constants_Im.DISAPPLAY_SQUARE_ID);
	}

	/**
	 * [Description]: 评论广场内容(parentId 0), 或回复一条评论
	 */
	public synchronized static void squareComment(Context mContext, Handler mHandler, String memo,
			int parentId, int textId) {
		Map<String, String> maps = login(mContext);
		maps.put("memo", memo);
		maps.put("parentId", "" + parentId);
		maps.put("textId", "" + textId);
		sendRequest_Post_IM(mContext, Constants_Im.SQUARE_COMMENT_ACTION + Constants_Im.getAgent(mContext),
				mHandler, maps, Constants_Im.SQUARE_COMMENT_ID);
	}

	/**
	 * [Description]: 按距离查询商家; type1/type2 0 and an empty key match every shop
	 */
	public synchronized static void getShopListByDistance(Context mContext, Handler mHandler,
			double lat, double lng, int type1, int type2, String key, int pageIndex) {
		// key passes through enc, so a search with spaces or Chinese text is encoded once here;
		// the ints and doubles go as plain numbers.
		String action = action(mContext, Constants_Im.SHOP_LISTBYDISTANCE_ACTION) + "&lat=" + lat
				+ "&lng=" + lng + "&type1=" + type1 + "&type2=" + type2 + "&key=" + enc(key)
				+ "&page=" + pageIndex;
		sendRequest_Get_IM(mContext, action, mHandler, Constants_Im.SHOP_LISTBYDISTANCE_ID);
	}

	/**
	 * [Description]: 商家详情
	 */
	public synchronized static void getShopDetail(Context mContext, Handler mHandler, int id) {
		String action = action(mContext, Constants_Im.SHOP_DETAIL_ACTION) + "&id=" + id;
		sendRequest_Get_IM(mContext, action, mHandler, Constants_Im.SHOP_DETAIL_ID);
	}

	/**
	 * [Description]: 我的商家
	 */
	public synchronized static void myShop(Context mContext, Handler mHandler) {
		sendRequest_Get_IM(mContext, action(mContext, Constants_Im.MY_SHOP_ACTION), mHandler,
				Constants_Im.MY_SHOP_ID);
	}

	/**
	 * [Description]: 商家分类 (the shop screens read them from ShopClassCacheManager)
	 */
	public synchronized static void getShopClassList(Context mContext, Handler mHandler) {
		sendRequest_Get_IM(mContext, action(mContext, Constants_Im.SHOP_CLASS_LIST_ACTION), mHandler,
				Constants_Im.SHOP_CLASS_LIST_ID);
	}

	/**
	 * [Description]: 创建或修改我的商家; a new picture goes as the "image" part, else the old name
	 */
	public synchronized static void publishShop(Context mContext, Handler mHandler, String shopName,
			String imagePath, String oldImage, String detail, String description, String address,
			String phone, double lat, double lng, String gpsAddress, String url, int type1,
			int type2, String province, String city) {
		// oldImage is always put into the form, whether or not imagePath holds a new picture.
		Map<String, String> maps = login(mContext);
		maps.put("shopName", shopName);
		maps.put("oldImage", oldImage);
		maps.put("detail", detail);
		maps.put("description", description);
		maps.put("address", address);
		maps.put("phone", phone);
		maps.put("lat", "" + lat);
		maps.put("lng", "" + lng);
		maps.put("gpsAddress", gpsAddress);
		maps.put("url", url);
		maps.put("type1", "" + type1);
		maps.put("type2", "" + type2);
		maps.put("province", province);
		maps.put("city", city);
		// As in uploadUserInfo, the URL holds only the base, path and agent, and all shop fields
		// travel in the upload form.
		String action = Constants_Im.getBaseUrl(mContext) + Constants_Im.PUBLISH_SHOP_ACTION
				+ Constants_Im.getAgent(mContext);
		// Uses the same task class as the head upload, but with the shop's own id, so its reply
		// can be told apart.
		execute(new UploadHeadFormPostIM(mContext, mHandler, "", action, imagePath,
				Constants_Im.PUBLISH_SHOP_ID, maps, -1));
	}
}
