/*
 * Posts and removes status-bar notifications for friend requests and incoming messages. The static
 * helpers pack a model, a sound flag and an icon resource into a broadcast restricted to this
 * package. onReceive cancels a notification for the delete action, ignores the delete-by-user
 * action and treats any other action as a request to show one. showNotifyNotification fills a
 * custom layout with nickname, text and a head image read from the head-file cache. It wires a tap
 * intent to an activity and a dismiss intent back to this receiver. Friend requests and messages
 * each use one fixed notification id, so a newer notification replaces the previous one of the
 * same kind.
 */
package com.elrara.call.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.elrara.call.IMConst;
import com.elrara.call.comm.utils.AndroidUtils;
import com.elrara.call.server.model.AddFriendInfoModel;
import com.elrara.call.server.model.BaseInfoModel;
import com.elrara.call.server.model.MsgInfoModel;
import com.elrara.call.server.model.PullInfoModel;
import com.elrara.udp.R;

import java.io.File;

public class NotifyReceiver extends BroadcastReceiver {

	public final static String TAG = "NotifyReceiver";

	public final static String NOTIFY_ACTION_ADDFRIEND = "com.elrara.call.addfriend";
	public final static String NOTIFY_ACTION_MSGRECEIVE = "com.elrara.call.msgreceive";
	public final static String NOTIFY_ACTION_DISSMISS_ADDFRIEND = "com.elrara.call.addfriend.dissmiss";
	public final static String NOTIFY_ACTION_DISSMISS_MSGRECEIVE = "com.elrara.call.msgreceive.dissmiss";
	public final static String NOTIFY_ACTION_NOTIFY_DELETE = "com.elrara.call.notify.delete";
	public final static String NOTIFY_ACTION_NOTIFY_DELETE_BY_USER = "com.elrara.call.notify.deletebyuser";
	/**
	 * Request code for the dismiss PendingIntent.
	 */
	public final static int NOTIFY_ACTION_DELETE_BY_USERID = 100;
	/**
	 * Extra key for the Serializable BaseInfoModel.
	 */
	public final static String EXTERA_DATA = "extera_";
	public final static String EXTERA_PLAY = "extera_play";
	public final static String EXTERA_RES_ID = "extera_res_id";
	public final static String EXTERA_NOTIFY_ID = "extera_notify_id";
	/**
	 * Fixed notification ids used by notify() and expected by cancelNotify callers.
	 */
	public final static int ADD_FRIEND_NOTIFY = 101;
	public final static int MSG_RECEIVER_NOTIFY = 102;
	public static final String EXTERA_FROM_MSG = "extera_from_msg";


	@Override
	public void onReceive(Context mContext, Intent intent) {
		if (intent.getAction().equals(NOTIFY_ACTION_NOTIFY_DELETE)) {

			// Defaults to -1 when the extra is absent.
			int notify_id = intent.getIntExtra(EXTERA_NOTIFY_ID, -1);

			NotificationManager mNotificationManager = (NotificationManager) mContext
					.getApplicationContext().getSystemService(
							Context.NOTIFICATION_SERVICE);

			mNotificationManager.cancel(notify_id);

		} else if (intent.getAction().equals(NOTIFY_ACTION_NOTIFY_DELETE_BY_USER)) {

			// 用户删除通知时不做处理

		} else {

			// Reached by ADDFRIEND, MSGRECEIVE and any other action; a missing icon extra yields
			// -1.
			BaseInfoModel mBaseInfoModel = (BaseInfoModel) intent.getSerializableExtra(EXTERA_DATA);
			boolean isPlay = intent.getBooleanExtra(EXTERA_PLAY, false);
			int resId = intent.getIntExtra(EXTERA_RES_ID, -1);
			showNotifyNotification(mContext, mBaseInfoModel, isPlay,resId);
		}
	}

	/**
	 * Silently returns on a null context or model. Any exception inside, including a failed class
	 * lookup or cast, is caught and printed, and then no notification is posted.
	 */
	public void showNotifyNotification(Context mContext,BaseInfoModel mBaseInfoModel,boolean isPlay,int resId) {

		if (mContext == null || mBaseInfoModel == null) {
			return;
		}

		NotificationManager mNotificationManager = null;
		RemoteViews mRemoteViews = null;

		try {
			if (mNotificationManager == null) {
				mNotificationManager = (NotificationManager) mContext
						.getApplicationContext().getSystemService(
								Context.NOTIFICATION_SERVICE);
			}

			if (mRemoteViews == null) {
				mRemoteViews = new RemoteViews(mContext.getPackageName(),
						R.layout.statusbar_addfriend_notify);

			}

			if (isPlay) {
				AndroidUtils.playNotification(mContext);
			}

			// Made explicit later by setClassName, so it opens a specific activity.
			Intent mIntent = new Intent(Intent.ACTION_VIEW);

			boolean addFriend = false;

			String filePath = "";
			if(mBaseInfoModel instanceof AddFriendInfoModel){
				addFriend = true;
				mRemoteViews.setTextViewText(R.id.content,
						((AddFriendInfoModel)mBaseInfoModel).getMsg());
				mRemoteViews.setTextViewText(R.id.nickname,
						String.format(mContext.getResources().getString(R.string.notifyaddfriend_title),
								((AddFriendInfoModel)mBaseInfoModel).getName()));
				mIntent.putExtra("notifyfriend", mBaseInfoModel);
				filePath = ((AddFriendInfoModel)mBaseInfoModel).getImage();
				// Class.forName throws ClassNotFoundException if the activity class is absent; the
				// outer catch then skips the notification.
				mIntent.setClassName(mContext, Class.forName("com.elrara.call.patch.contact.ui.FriendSearchActivity").getName());
			}else if(mBaseInfoModel instanceof MsgInfoModel){


				// Type codes 2, 3 and 4 show fixed placeholder labels; any other type shows the
				// message content.
				if(((MsgInfoModel)mBaseInfoModel).getType() == 2){
					mRemoteViews.setTextViewText(R.id.content, "[图片]");
				} else if(((MsgInfoModel)mBaseInfoModel).getType() == 3){
					mRemoteViews.setTextViewText(R.id.content, "[语音]");
				} else if(((MsgInfoModel)mBaseInfoModel).getType() == 4){
					mRemoteViews.setTextViewText(R.id.content, "[免费电话]");
				}else{
					mRemoteViews.setTextViewText(R.id.content,
							((MsgInfoModel)mBaseInfoModel).getContent());
				}


				filePath = ((MsgInfoModel)mBaseInfoModel).getImage();
				mRemoteViews.setTextViewText(R.id.nickname,
						String.format(mContext.getResources().getString(R.string.notifymsg_title),
								((MsgInfoModel)mBaseInfoModel).getNick()));
				Bundle mBundle = new Bundle();
				// Marks the launch as coming from a message notification.
				mBundle.putBoolean(EXTERA_FROM_MSG, true);
				mIntent.putExtras(mBundle);
				mIntent.setClassName(mContext, Class.forName("com.elrara.call.main.ui.MainActivity").getName());
			}


			if (!TextUtils.isEmpty(filePath)) {

				// The cache file name is the decimal hashCode of the image path, so a path hashing
				// to -42 maps to getHeadFile(context, "-42"). If no such file exists, the layout
				// keeps its own head image.
				File file = new File(IMConst.getHeadFile(mContext,""+filePath.hashCode()) + "");
				if (file.exists()) {
					mRemoteViews.setImageViewBitmap(
							R.id.head,
							BitmapFactory.decodeFile(IMConst.getHeadFile(mContext,""+filePath.hashCode()) + "",AndroidUtils.mOptions));
				}
			}

			// For PullInfoModel, the nickname and head image are overwritten, and the head uses
			// the icon resource instead of a cached file.
			if (mBaseInfoModel instanceof PullInfoModel) {

				mRemoteViews.setTextViewText(R.id.nickname,
						((MsgInfoModel)mBaseInfoModel).getNick());
				mRemoteViews.setImageViewBitmap(
						R.id.head,
						BitmapFactory.decodeResource(mContext.getResources(),resId,AndroidUtils.mOptions));

			}

			// Request code 0 with FLAG_UPDATE_CURRENT means all tap intents share one slot whose
			// extras are replaced by the newest intent.
			PendingIntent contentIntent = PendingIntent.getActivity(mContext,
					0, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			// Dismissal broadcasts the delete-by-user action, which onReceive ignores.
			Intent mIntentDelete = new Intent(NOTIFY_ACTION_NOTIFY_DELETE_BY_USER);

			PendingIntent mPendingIntentDelete = PendingIntent.getBroadcast(
					mContext, NOTIFY_ACTION_DELETE_BY_USERID, mIntentDelete,
					PendingIntent.FLAG_UPDATE_CURRENT);

			Notification status = new Notification();

			// FLAG_AUTO_CANCEL removes the notification once it is tapped.
			status.flags |= Notification.FLAG_AUTO_CANCEL;
			status.icon = resId;
			status.contentView = mRemoteViews;
			status.contentIntent = contentIntent;
			status.deleteIntent = mPendingIntentDelete;
			// Every model that is not AddFriendInfoModel is treated as MsgInfoModel here.
			if(addFriend){
				status.tickerText = String.format(mContext.getResources().getString(R.string.notifyaddfriend_title),
						((AddFriendInfoModel)mBaseInfoModel).getName());
				mNotificationManager.notify(ADD_FRIEND_NOTIFY, status);
			}else{

				// Ticker labels exist for types 2 and 3 only; type 4 and all other types get an
				// empty label.
				if(((MsgInfoModel)mBaseInfoModel).getType() == 2){
					status.tickerText = String.format(
							mContext.getResources().getString(R.string.notifymsg_title2),
							((MsgInfoModel)mBaseInfoModel).getNick(), "图片");
				} else if(((MsgInfoModel)mBaseInfoModel).getType() == 3){
					status.tickerText = String.format(
							mContext.getResources().getString(R.string.notifymsg_title2),
							((MsgInfoModel)mBaseInfoModel).getNick(), "语音");
				} else{
					status.tickerText = String.format(
							mContext.getResources().getString(R.string.notifymsg_title2),
							((MsgInfoModel)mBaseInfoModel).getNick(),"");
				}


				mNotificationManager.notify(MSG_RECEIVER_NOTIFY, status);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static void showAddFriend(Context mContext,BaseInfoModel mBaseInfoModel,int resId,boolean isNotify){

		Intent mIntent = new Intent(NotifyReceiver.NOTIFY_ACTION_ADDFRIEND);
		// Restricts delivery to receivers in this app's own package.
		mIntent.setPackage(mContext.getPackageName());

		mIntent.putExtra(EXTERA_DATA, mBaseInfoModel);
		mIntent.putExtra(EXTERA_PLAY, isNotify);
		mIntent.putExtra(EXTERA_RES_ID, resId);
		mContext.sendBroadcast(mIntent);

	}

	public static void showMsgReceive(Context mContext,BaseInfoModel mBaseInfoModel,int resId,boolean isNotify){

		Intent mIntent = new Intent(NotifyReceiver.NOTIFY_ACTION_MSGRECEIVE);
		mIntent.setPackage(mContext.getPackageName());

		mIntent.putExtra(EXTERA_PLAY, isNotify);
		mIntent.putExtra(EXTERA_DATA, mBaseInfoModel);
		mIntent.putExtra(EXTERA_RES_ID, resId);
		mContext.sendBroadcast(mIntent);

	}

	/**
	 * Cancels through the delete action so onReceive performs it; notifyId is typically
	 * ADD_FRIEND_NOTIFY or MSG_RECEIVER_NOTIFY.
	 */
	public static void cancelNotify(Context mContext,int notifyId){
		Intent mIntent = new Intent(NotifyReceiver.NOTIFY_ACTION_NOTIFY_DELETE);
		mIntent.putExtra(EXTERA_NOTIFY_ID, notifyId);
		mContext.sendBroadcast(mIntent);
	}


}
