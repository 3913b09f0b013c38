package com.elrara.call.comm.utils;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.telephony.TelephonyManager;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.elrara.call.IMConst;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

/**
 * Small helpers shared by the screens: network state, phone numbers, notifications, clipboard,
 * distances and html escaping.
 */
public class AndroidUtils {
	private static final String TAG = "AndroidUtils";

	/**
	 * Id of the ongoing call notification.
	 */
	private static final int CALL_NOTIFICATION_ID = 0x1001;

	/**
	 * Options for decoding the default pictures: purgeable, 16 bit.
	 */
	public static BitmapFactory.Options mOptions = new BitmapFactory.Options();
	static {
		mOptions.inPurgeable = true;
		mOptions.inPreferredConfig = Bitmap.Config.RGB_565;
	}

	/**
	 * Prefix of the app's own broadcast actions.
	 */
	public static String getPckageName() {
		return "com.valvatro.call.";
	}

	/** Held by this app alone: receivers of its own broadcasts take them only from a holder. */
	public static final String BROADCAST_PERMISSION = getPckageName() + "permission.BROADCAST";

	public static boolean isNetworkConnected(Context mContext) {
		return isNetworkConnected(mContext, true);
	}

	/**
	 * True when a network is connected; otherwise false, with a toast when isShow.
	 */
	public static boolean isNetworkConnected(Context mContext, boolean isShow) {
		ConnectivityManager cm = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		boolean connected = info != null && info.isConnected();
		if (!connected && isShow) {
			Toast.makeText(mContext, "网络连接失败，请检查网络设置", Toast.LENGTH_SHORT).show();
		}
		return connected;
	}

	private static NetworkInfo getActive(Context mContext) {
		ConnectivityManager cm = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public static boolean isWifi(Context mContext) {
		NetworkInfo info = getActive(mContext);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static boolean is2G(Context mContext) {
		NetworkInfo info = getActive(mContext);
		if (info == null || info.getType() != ConnectivityManager.TYPE_MOBILE) {
			return false;
		}
		int sub = info.getSubtype();
		return sub == TelephonyManager.NETWORK_TYPE_GPRS || sub == TelephonyManager.NETWORK_TYPE_EDGE
				|| sub == TelephonyManager.NETWORK_TYPE_CDMA || sub == TelephonyManager.NETWORK_TYPE_1xRTT
				|| sub == TelephonyManager.NETWORK_TYPE_IDEN;
	}

	public static boolean is3G(Context mContext) {
		NetworkInfo info = getActive(mContext);
		return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE && !is2G(mContext);
	}

	/**
	 * Type and state of the active network, for error logs.
	 */
	public static String getConnectedInfo(Context mContext) {
		NetworkInfo info = getActive(mContext);
		return info == null ? "none" : info.getTypeName() + " " + info.getSubtypeName() + " " + info.getState();
	}

	public static void closeCursor(Cursor mCursor) {
		if (mCursor != null && !mCursor.isClosed()) {
			mCursor.close();
		}
	}

	/**
	 * A dialable number: spaces, dashes and brackets dropped, and the country prefix (+86, 0086,
	 * 86 before a mobile number) taken off.
	 */
	public static String formatNum(String num) {
		if (num == null) {
			return "";
		}
		num = num.replaceAll("[\\s\\-()]", "");
		if (num.startsWith("+86")) {
			num = num.substring(3);
		} else if (num.startsWith("0086")) {
			num = num.substring(4);
		} else if (num.startsWith("86") && num.length() == 13) {
			num = num.substring(2);
		}
		return num;
	}

	/**
	 * The number without an IP-dial or country prefix, as the call log shows it.
	 */
	public static String deleteHead(String num) {
		if (num == null) {
			return "";
		}
		for (String head : new String[] { "17951", "12593", "17911", "17909" }) {
			if (num.startsWith(head) && num.length() > head.length() + 6) {
				return formatNum(num.substring(head.length()));
			}
		}
		return formatNum(num);
	}

	/**
	 * A mainland mobile number: 11 digits starting with 1.
	 */
	public static boolean isRealyNum(Context mContext, String num) {
		return num != null && num.matches("1\\d{10}");
	}

	/**
	 * Distance in metres between two points given in degrees.
	 */
	public static double getDistance(double lng1, double lat1, double lng2, double lat2) {
		double radLat1 = Math.toRadians(lat1);
		double radLat2 = Math.toRadians(lat2);
		double a = radLat1 - radLat2;
		double b = Math.toRadians(lng1) - Math.toRadians(lng2);
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) + Math.cos(radLat1)
				* Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
		return Math.round(s * 6378137.0 * 10000) / 10000.0;
	}

	public static String toHtml(String str) {
		if (str == null) {
			return "";
		}
		return str.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&#39;");
	}

	public static String unHtml(String str) {
		if (str == null) {
			return "";
		}
		return str.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
				.replace("&#39;", "'").replace("&amp;", "&");
	}

	public static int dip2px(Context mContext, float dp) {
		return (int) (dp * mContext.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int dp2px(Context mContext, int dp) {
		return dip2px(mContext, (float) dp);
	}

	public static String getVersionName(Context mContext) {
		try {
			return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "1.0";
		}
	}

	/**
	 * Battery level in percent, -1 when unknown.
	 */
	public static int getBattery(Context mContext) {
		Intent intent = mContext.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		if (intent == null) {
			return -1;
		}
		int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
		return level < 0 || scale <= 0 ? -1 : level * 100 / scale;
	}

	public static String getErrorMsg(Exception e) {
		StringWriter writer = new StringWriter();
		e.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}

	/**
	 * True when the app has no screen in front, so notices go to the status bar.
	 */
	public static boolean isShowNotify(Context mContext) {
		ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> list = am == null ? null : am.getRunningAppProcesses();
		if (list != null) {
			for (ActivityManager.RunningAppProcessInfo info : list) {
				if (info.processName.equals(mContext.getPackageName())) {
					return info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				}
			}
		}
		return true;
	}

	public static void loadBitmap(ImageView mImageView, Bitmap mBitmap) {
		if (mImageView != null && mBitmap != null && !mBitmap.isRecycled()) {
			mImageView.setImageBitmap(mBitmap);
		}
	}

	/**
	 * Opens the url (an update package) in the browser, which downloads it.
	 */
	public static void download(Context mContext, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}

	public static void copy(String content, Context mContext) {
		ClipboardManager cm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setText(content);
	}

	public static String paste(Context mContext) {
		ClipboardManager cm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
		CharSequence text = cm.getText();
		return text == null ? "" : text.toString();
	}

	public static void playNotification(Context mContext) {
		try {
			Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			RingtoneManager.getRingtone(mContext, uri).play();
		} catch (Exception e) {
			LogUtils.debug(TAG, "[playNotification] " + e.getMessage());
		}
	}

	/**
	 * Ongoing notification of a call that leads back to the call screen.
	 */
	public static void showCallNotification(Context mContext, Class<?> cls, int icon, String text,
			boolean ongoing, RemoteViews mRemoteViews) {
		Intent intent = new Intent(mContext, cls);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Notification.Builder builder = new Notification.Builder(mContext).setSmallIcon(icon)
				.setContentTitle(text).setTicker(text).setOngoing(ongoing)
				.setContentIntent(pendingIntent);
		if (mRemoteViews != null) {
			builder.setContent(mRemoteViews);
		}
		((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE))
				.notify(CALL_NOTIFICATION_ID, builder.getNotification());
	}

	public static void cancelCallNotification(Context mContext) {
		((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE))
				.cancel(CALL_NOTIFICATION_ID);
	}

	/**
	 * Removes all of the app's notifications (on logout).
	 */
	public static void cancelNotification(Context mContext) {
		((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
	}

	/**
	 * File of the picture that shares of the app attach: the app icon.
	 */
	public static String getShareImagePath(Context mContext) {
		return IMConst.getPicFile(mContext, "share_icon.png");
	}

	public static void initShareImage(Context mContext) throws Exception {
		File file = new File(getShareImagePath(mContext));
		int icon = mContext.getApplicationInfo().icon;
		if (file.exists() || icon == 0) {
			return;
		}
		Bitmap mBitmap = BitmapFactory.decodeResource(mContext.getResources(), icon);
		if (mBitmap != null) {
			FileOutputStream out = new FileOutputStream(file);
			mBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		}
	}

	/**
	 * The Alipay merchant settings: no merchant account ships with this build, so these are
	 * empty and the Alipay stand-in answers unpaid.
	 */
	public static String getDefaultPartner() {
		return "";
	}

	public static String getDefaultSeller() {
		return "";
	}

	public static String getPrivateKey() {
		return "";
	}

	public static String getPublicKey() {
		return "";
	}
}
