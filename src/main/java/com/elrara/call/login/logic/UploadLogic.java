/*
 * Decides, from the version the server reports, whether the app must or may update before login,
 * and otherwise starts the login request itself. upload compares the server and local version
 * numbers and either shows an update dialog through showUpdateDialog or calls RequestImpl.login
 * with explicit or stored credentials. The dialog, the show-cancel flag and the optional
 * UpdateClient live in one lazily created shared instance, so a second dialog replaces the first.
 * setUpdateClient resets the show-cancel flag, so setShowcancel only takes effect when called
 * after it.
 */
package com.elrara.call.login.logic;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.elrara.call.comm.dialog.MDialog;
import com.elrara.call.comm.loading.LoadingProgress;
import com.elrara.call.comm.sharepreference.DomicallPreference;
import com.elrara.call.comm.utils.AndroidUtils;
import com.elrara.call.comm.utils.LogUtils;
import com.elrara.call.server.model.SettingInfoModel;
import com.elrara.call.server.request.RequestImpl;
import com.elrara.call.ui.R;

public class UploadLogic {

	private static final String TAG = "UploadLogic";

	private static UploadLogic mUploadLogic;

	/**
	 * The update dialog now on screen, or null; the dismiss listener clears it so later calls do
	 * not act on a closed dialog.
	 */
	private Dialog dialog;

	private boolean isClick;

	/**
	 * When true, a cancel button is added even to forced updates.
	 */
	private boolean isShowcancel;

	/**
	 * Told the download URL and whether the update is forced when the user confirms.
	 */
	private UpdateClient mUpdateClient;

	public static UploadLogic getInstance() {

		// Every call takes the class lock, so only one instance is created even when threads race.
		synchronized (UploadLogic.class) {
			if (null == mUploadLogic) {
				mUploadLogic = new UploadLogic();
			}

		}

		return mUploadLogic;
	}

	/**
	 * @param mHandler
	 * @param mContext
	 * @param baseInfoModel
	 * @param isRequestLogin
	 *            参数说明:是否要进行登陆请求操作
	 * @param isShowLoading
	 *            参数说明:是否要显示LoadingProgress
	 * @param str
	 *            str[0] oldName,str[1] oldPwd
	 * @throws Exception
	 * @return true:弹出了更新框, false:无需更新
	 */
	public boolean upload(Handler mHandler, Context mContext,
			SettingInfoModel baseInfoModel, boolean isRequestLogin,
			boolean isShowLoading, String... str) throws Exception {
		// Stays false unless a dialog is shown, telling the caller that any login was left to the
		// dialog's cancel button.
		boolean b = false;

		// 后台控制升级
		if (!TextUtils.isEmpty(baseInfoModel.getVersion())
				&& !baseInfoModel.getVersion().equals("null")) {

			String version_ = AndroidUtils.getVersionName(mContext);
			// versionValue throws NumberFormatException on names with more than one dot, and
			// that exception reaches the caller through the throws clause.
			float version = versionValue(version_);
			float dex = versionValue(baseInfoModel.getVersion()) - version;
			// dex_ is the distance from the local version to the next major version. Example: local
			// 1.2 gives dex_ 0.998. Server 1.5 gives dex 0.003, so the update is optional. Server
			// 2.1 gives dex 0.999, so it is forced. Float values are approximate near the boundary.
			float dex_ = 1 - (version - (int) version);

			LogUtils.debug(TAG, "[upload] version_ " + version_);
			LogUtils.debug(TAG, "[upload] dex " + dex);
			LogUtils.debug(TAG, "[upload] dex_ " + dex_);

			// The server is ahead by less than one whole unit, so the update is forced only when
			// it reaches the next major version: local 1.2 with server 2.0 gives dex 0.998, equal
			// to dex_, so it is forced.
			if (dex > 0 && dex < 1) {

				if (dex_ <= dex) {// 强制升级
					showUpdateDialog(mHandler, mContext, baseInfoModel.getUrl(),
							true, isRequestLogin, isShowLoading, str);
				} else {// 不强制升级
					showUpdateDialog(mHandler, mContext, baseInfoModel.getUrl(),
							false, isRequestLogin, isShowLoading, str);
				}
				b = true;
			} else if (dex >= 1) {// 一定要强制升级

				// A gap of one or more always forces the update, e.g. server 3.0 against local 1.2
				// gives 1.998.
				showUpdateDialog(mHandler, mContext, baseInfoModel.getUrl(),
						true, isRequestLogin, isShowLoading, str);

				b = true;
			} else {
				// Server version equal or older (dex of zero or less): no dialog, so login
				// proceeds now.
				if (isRequestLogin) {
					// Explicit credentials win when at least two are passed; otherwise the stored
					// number and password are used.
					if (str != null && str.length >= 2) {
						RequestImpl.login(mContext, mHandler, str[0], str[1]);
					} else {
						RequestImpl.login(mContext, mHandler,
								DomicallPreference.getNum(mContext),
								DomicallPreference.getPasswd(mContext));
					}
				}
				if (isShowLoading) {
					LoadingProgress.showLoading(mContext, null);
				}
				b = false;
			}
		} else {
			// A blank server version, or the literal text null, skips the version check entirely.
			if (isRequestLogin) {
				if (str != null && str.length >= 2) {
					RequestImpl.login(mContext, mHandler, str[0], str[1]);
				} else {
					RequestImpl.login(mContext, mHandler,
							DomicallPreference.getNum(mContext),
							DomicallPreference.getPasswd(mContext));
				}
			}
			if (isShowLoading) {
				LoadingProgress.showLoading(mContext, null);
			}
			b = false;
		}
		return b;
	}

	private void showUpdateDialog(final Handler mHandler,
			final Context mContext, final String str_url, final boolean isNeed,
			final boolean isRequestLogin, final boolean isShowLoading,
			final String... str) {
		LogUtils.debug(TAG, "dialog is null " + (null == dialog));
		// Only a dialog still showing is dismissed, so a single update prompt is on screen at a
		// time.
		if (null != dialog && dialog.isShowing()) {
			LogUtils.debug(TAG, "[show update dialog]");
			dialog.dismiss();
			dialog = null;
		}
		MDialog.Builder mDialog = new MDialog.Builder(mContext);
		mDialog.setTitle("提示");
		mDialog.setMessage("存在新的版本请先更新?");
		// Optional updates always get a cancel button; forced ones only when setShowcancel(true)
		// was called after the last setUpdateClient.
		if (!isNeed || isShowcancel) {
			mDialog.setPositiveButton(R.string.cancel,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							// MDialog buttons do not dismiss; cancel closes the dialog here.
							arg0.dismiss();
							// Cancelling resumes the login that upload held back; the loading
							// indicator is shown only together with that login.
							if (isRequestLogin) {
								if (str != null && str.length >= 2) {
									RequestImpl.login(mContext, mHandler,
											str[0], str[1]);
								} else {
									RequestImpl
											.login(mContext, mHandler,
													DomicallPreference
															.getNum(mContext),
													DomicallPreference
															.getPasswd(mContext));
								}
								if (isShowLoading) {
									LoadingProgress.showLoading(mContext, null);
								}
							}
						}
					});
		}

		mDialog.setNegativeButton(R.string.ok,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {

						// The client is told before the download starts.
						if (mUpdateClient != null) {
							mUpdateClient.needUpload(str_url, isNeed);
						}
						downLoad(mContext, str_url);
					}
				});
		dialog = mDialog.create();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface arg0) {
				// Comparing with the dismissed instance keeps a dialog closed after being replaced
				// from clearing its successor.
				if (dialog == arg0) {
					dialog = null;
				}
			}
		});
		// Neither the back key nor an outside touch closes it, so the buttons are the only way
		// out.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * "major.minor" as major + minor / 1000, so that 1.10 comes after 1.9.
	 */
	private static float versionValue(String name) {
		// A name with no dot is parsed whole, so 2 gives 2.0; 1.10 gives 1.010 and 1.9 gives
		// 1.009.
		int dot = name.indexOf('.');
		if (dot < 0) {
			return Integer.parseInt(name);
		}
		return Integer.parseInt(name.substring(0, dot))
				+ Integer.parseInt(name.substring(dot + 1)) / 1000f;
	}

	public void downLoad(Context mContext, String str_url) {

		// Offline, nothing happens and no message is shown.
		if (AndroidUtils.isNetworkConnected(mContext)) {
			if (TextUtils.isEmpty(str_url)) {
				Toast.makeText(mContext, "下载地址为空,请重新获取!", Toast.LENGTH_SHORT)
						.show();
			} else {
				AndroidUtils.download(mContext, str_url);
			}
		}
	}

	public void setShowcancel(boolean isShowcancel) {
		this.isShowcancel = isShowcancel;
	}

	public void setUpdateClient(UpdateClient mUpdateClient) {
		this.isShowcancel = false;
		this.mUpdateClient = mUpdateClient;
	}

	public interface UpdateClient {
		void needUpload(String url, boolean isNeed);
	}

}
