/*
 * Shows and hides one shared modal loading dialog whose content carries a frame animation.
 * showLoading builds a dialog from the loading layout that the user cannot cancel. The animation
 * starts when the dialog appears and stops when it is dismissed. dismissLoading closes it. Both
 * methods are synchronized on the class and share the static mDialog, so a showLoading call while
 * a dialog is visible does nothing.
 */
package com.elrara.call.comm.loading;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.elrara.call.ui.R;

/**
 * dialog loading
 *
 */
public class LoadingProgress {

	private static PopupWindow mPopupWindow = null;
	private static Dialog mDialog = null;

	public synchronized static void showLoading(Context mContext, View mShowView) {
		// Returning early while a dialog is visible keeps repeated calls from stacking dialogs. A
		// dialog that was created but never shown is simply replaced by a new one.
		if (mDialog != null && mDialog.isShowing()) {
			return;
		}

		mDialog = new Dialog(mContext, R.style.Translucent_NoTitle);
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View loadingView = inflater.inflate(R.layout.loading, null);
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setCancelable(false);
		mDialog.setContentView(loadingView);
		// The cast requires the view with id loading to have an AnimationDrawable background. The
		// drawable is final so the show and dismiss listeners below can capture it.
		final AnimationDrawable aDrawable = (AnimationDrawable) loadingView.findViewById(R.id.loading).getBackground();

		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				aDrawable.stop();
			}
		});

		mDialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {
				aDrawable.start();
			}
		});

		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
		// do not show the dialog on an activity that is already finishing
		boolean isFinish = false;
		if (mContext != null && mContext instanceof Activity) {
			isFinish = ((Activity) mContext).isFinishing();
		}
		if (!isFinish) {
			mDialog.show();
		}
	}

	public synchronized static void dismissLoading() {
		// Only a showing dialog is dismissed and cleared. One left unshown because its activity
		// was finishing stays referenced until the next showLoading replaces it.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
			mDialog = null;
		}
	}
	
	
}
