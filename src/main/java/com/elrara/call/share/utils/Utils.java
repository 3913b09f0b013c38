package com.elrara.call.share.utils;

import android.content.Context;
import android.content.Intent;

/**
 * 系统分享: hands a text to the apps that take one (SMS, mail, ...), the user picks which.
 */
public class Utils {

	public static void share(Context context, String title, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		Intent chooser = Intent.createChooser(intent, title);
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(chooser);
	}
}
