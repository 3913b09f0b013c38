/*
 * Groups the integer codes stored in the call, message, friend and friend-search database columns,
 * and the broadcast action strings sent when friend data changes.
 */
package com.elrara.call.db;

/***
 * @description 数据常量
 */
public class ConstantsDB {
	/**
	 * Codes for call records, where NEW uses 1 for unread and 0 for read, the same values as
	 * MSG.NEW.
	 */
	public static class CALL {

		public static class NEW {
			public static final int UNREAD = 1;
			public static final int READ = 0;
		}

		public static class TYPE {
			public static final int INCOMING = 0;
			public static final int OUTGOING = 1;
		}
	}

	public static class MSG {

		public static class TYPE {
			public static final int MSG_TEXT = 1;// 文本
			public static final int MSG_PIC = 2;// 图片
			public static final int MSG_VOICE = 3;// 语音
			public static final int MSG_NOTIFY = 4;// 邀请通知
			public static final int MSG_LOCATION = 5;// 位置
			public static final int MSG_PULL = 10;// 拉取拉取图片地址
			public static final int MSG_PULL_PUSH = 11;// 拉取上传图片地址
		}

		public static class COME_FROM {
			public static final int INCOMING = 0;// 接收
			public static final int OUTGOING = 1;
		}

		public static class NEW {
			public static final int UNREAD = 1; // 未读
			public static final int READ = 0; // 已读
		}

		/**
		 * Send states are numbered 1 to 4 with 0 unassigned, and DOWNLOAD_STATUS uses the same
		 * numbering.
		 */
		public static class SEND_STATUS {
			public static final int SEND_PROCESS = 1; // 处理中
			public static final int SEND_SUCCESS = 2; // 成功
			public static final int SEND_FAIL = 3; // 失败
			public static final int SEND_KILL = 4; // 删除
		}

		public static class DOWNLOAD_STATUS {
			public static final int DOWNLOAD_PROCESS = 1;
			public static final int DOWNLOAD_SUCCESS = 2;
			public static final int DOWNLOAD_FAIL = 3;
			public static final int DOWNLOAD_KILL = 4;
		}

		public static class SEX {
			public static final int MALE = 1;// 男
			public static final int FEMALE = 2;// 女
		}
	}

	public static class FRIEND {
		public static class STATUS {
			public static final int OFFLINE = 0;// 不在线
			public static final int ONLINE = 1;// 在线

		}

		/**
		 * Broadcast action that FriendDB sends after syncFriend commits and after each addFriend
		 * insert.
		 */
		public final static String SYNC_FRIEND_END = "com.elrara.call.syncfriend";
		public final static String MODITIFY_FRIEND_END = "com.elrara.call.updatefriend";
	}

	public static class FRIEND_SEARCH {

		public static String MODITIFY_INVITE = "com.elrara.call.moditifyinvite";

		public static String MODITIFY_STATUS = "com.elrara.call.moditifystatus";

		public static class STATUS {
			public static final int OFFLINE = 0;// 不在线
			public static final int ONLINE = 1;// 在线

		}

		/**
		 * FriendDB.syncFriend writes record_friend invite values as the text literals '1' and '3',
		 * which match UNINVITE and UNINVITE_FRIEND numerically; when a friend is removed it leaves
		 * rows already at 0 or 1 unchanged.
		 */
		public static class INVITE {
			public static final int INVITE = 0;
			public static final int UNINVITE = 1;
			public static final int INVITE_FRIEND = 2;
			public static final int UNINVITE_FRIEND = 3;
		}

		public static class ISFRIEND {
			public static final int UNFRIEND = 0;
			public static final int FRIEND = 1;
		}
	}
}
