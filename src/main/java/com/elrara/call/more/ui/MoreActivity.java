/*
 * Shows the "more" page, which holds the user's nickname, signature and round head picture, an
 * advert image, a list of out-link rows, and shortcuts that open web pages or other screens. A
 * BroadcastReceiver registered in onCreate and unregistered in onDestroy routes login, advert,
 * out-link and setting broadcasts to two Handlers: headHanler draws or uploads the head picture,
 * and refreshHandler rebuilds the out-link list. A head change runs as a chain of activity
 * results: camera or gallery, then CropImage, then headHanler scales, caches and uploads the
 * cropped file. The server reply comes back through handleMessage into headHanler, and the field
 * filePath carries the source path between those two handler steps. A result code 10 from the
 * settings screen logs the user out.
 */
package com.elrara.call.more.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrara.call.IMConst;
import com.elrara.call.comm.Consts_File;
import com.elrara.call.comm.FriendHeadDownload;
import com.elrara.call.comm.dialog.MDialog;
import com.elrara.call.comm.loading.LoadingProgress;
import com.elrara.call.comm.sharepreference.DomicallPreference;
import com.elrara.call.comm.sharepreference.SettingPreference;
import com.elrara.call.comm.ui.BaseActivity;
import com.elrara.call.comm.utils.AndroidUtils;
import com.elrara.call.comm.utils.ImageUtils;
import com.elrara.call.comm.utils.LogUtils;
import com.elrara.call.crop.CropImage;
import com.elrara.call.login.logic.AdverLogic;
import com.elrara.call.login.logic.PatchConst;
import com.elrara.call.login.logic.UploadLogic;
import com.elrara.call.login.ui.LoginActivity;
import com.elrara.call.login.widget.MImageView;
import com.elrara.call.main.logic.MainLogic;
import com.elrara.call.main.ui.MainActivity;
import com.elrara.call.member.logic.OutLinkCacheManager;
import com.elrara.call.more.logic.MoreLogic;
import com.elrara.call.more.widget.MoreOutLinkItemView;
import com.elrara.call.search.ui.SearchLocationActivity;
import com.elrara.call.server.model.BaseInfoModel;
import com.elrara.call.server.model.OutLinkListInfoModel;
import com.elrara.call.server.model.SettingInfoModel;
import com.elrara.call.server.model.UploadPicInfoModel;
import com.elrara.call.server.request.RequestImpl;
import com.elrara.call.server.request.RequestImpl_IM;
import com.elrara.call.server.task.Constants;
import com.elrara.call.ui.R;
import com.elrara.call.widget.RoundImageView;
import com.elrara.call.widget.ServerPicOper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MoreActivity extends BaseActivity implements View.OnClickListener,
		UploadLogic.UpdateClient {

	private TextView nickName, sign;
	private MImageView adverPager;
	private ImageView oper;

	private static final String TAG = "MoreActivity";
	private String filePath;
	private RoundImageView mHead;
	// 拍照
	private File photoFile;
	/**
	 * Request codes for onActivityResult; 0, 1 and 2 must stay different from each other and from
	 * the 10 used for the settings screen.
	 */
	private static final int TAKE_PIC_RESULT = 0;
	// 获取图片
	private static final int GET_PIC_RESULT = 1;
	private static final int CROP_PIC_RESULT = 2;
	/**
	 * Directory where camera shots are written before cropping; it is read once, when the class
	 * loads.
	 */
	private static String PHOTO_DOMICALL_PATH = Consts_File
			.getDomicallLocation();

	/**
	 * Action string prefixed with the package name; on receipt the nickname, sign and head are
	 * reloaded from preferences.
	 */
	public static final String LOGIN_SUCC = AndroidUtils.getPckageName()
			+ "com.elrara.call.login.succ";
	/**
	 * Action whose intent carries a serializable out-link list under the "outlink" extra.
	 */
	public static final String OUT_LINK_SUCC = AndroidUtils.getPckageName()
			+ "com.elrara.call.outlink.succ";
	private TextView account;
	private LinearLayout mLinearLayout;
	private TextView flower, game_zhajinhua, left_right, game_zhajinhua_line;
	private ImageView zhajinhuabg;
	private Dialog mDialog = null;
	private ServerPicOper mServerPicOper;
	/**
	 * Handles the head picture in three steps: what 0 takes a cropped image path, scales it,
	 * writes it to the head cache and uploads it; what 1 takes the upload reply; what 2 redraws
	 * nickname, sign and head from preferences.
	 */
	private Handler headHanler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Kept in a field because what 1, which runs only after the upload reply, rebuilds
				// the cache file name from this path.
				filePath = (String) msg.obj;

				if (!TextUtils.isEmpty(filePath)) {
					File file = new File(filePath);
					// The cache copy takes the source file's name inside the head directory, and
					// any earlier copy under that name is deleted before it is rewritten.
					File file_ = new File(IMConst.getHeadFile(
							getApplicationContext(), file.getName()));
					file_.delete();
					if (file.exists()) {
						try {
							// The bound given to reduceImage is 75dp converted to pixels by
							// dip2px, so the size of the upload follows screen density.
							Bitmap mBitmap = ImageUtils.reduceImage(filePath,
									AndroidUtils.dip2px(MoreActivity.this, 75));
							FileOutputStream mFileOutputStream = new FileOutputStream(
									file_);
							mBitmap.compress(Bitmap.CompressFormat.JPEG, 100,
									mFileOutputStream);
							LoadingProgress.showLoading(MoreActivity.this,
									null);
							// The reply is delivered through mHandler to handleMessage, which
							// forwards an UploadPicInfoModel back here as what 1.
							RequestImpl_IM.uploadHeadPic(MoreActivity.this,
									mHandler, file_.getAbsolutePath());
							mBitmap.recycle();
							mFileOutputStream.close();
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}

					} else {
						Toast.makeText(MoreActivity.this, "文件不存在！",
								Toast.LENGTH_LONG).show();
					}
				}
				break;
			case 1:
				// On success the server's image path is stored and the local cache file is renamed
				// to that path's hashCode, the same key what 2 passes to FriendHeadDownload. The
				// new head is then found locally: a path whose hashCode is 12345 maps to
				// getHeadFile(ctx, "12345").
				UploadPicInfoModel mUploadPicInfoModel = (UploadPicInfoModel) msg.obj;
				if (mUploadPicInfoModel.isSuccess()) {
					Toast.makeText(MoreActivity.this, "头像上传成功！",
							Toast.LENGTH_SHORT).show();
					String picPath = mUploadPicInfoModel.getImage();
					DomicallPreference.setImage(MoreActivity.this, picPath);
					// Depends on filePath still holding the value set by what 0 for this same
					// upload.
					File file = new File(filePath);
					File file_ = new File(IMConst.getHeadFile(
							getApplicationContext(), file.getName()));
					file_.renameTo(new File(IMConst.getHeadFile(
							getApplicationContext(), "" + picPath.hashCode())));
					// Posts what 2 so the views are redrawn with the image path just saved.
					this.sendEmptyMessage(2);
				} else {
					Toast.makeText(MoreActivity.this, "头像上传失败！",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case 2:
				nickName.setText(SettingPreference
						.getNickName(getApplicationContext()));
				sign.setText(SettingPreference
						.getSign(getApplicationContext()));
				// The cache key is the string form of the stored path's hashCode, matching the
				// rename done in what 1.
				String iamge = DomicallPreference
						.getImage(getApplicationContext());
				FriendHeadDownload.getHeadPicTask(getApplicationContext(),
						mHead, mServerPicOper, "" + iamge.hashCode(), iamge,
						R.drawable.friend_head_detail);
				break;
			default:
				break;
			}

		};
	};

	/**
	 * Handles the four actions added to the filter in onCreate and sends each one to the matching
	 * handler or method.
	 */
	private BroadcastReceiver mLoginSucc = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(LOGIN_SUCC)) {
				headHanler.sendEmptyMessage(2);
			} else if (intent.getAction().equals(
					MainActivity.ADVERT_UPDATE_ACTION)) {
				refreshHandler.sendEmptyMessage(1);
			} else if (intent.getAction().equals(OUT_LINK_SUCC)) {
				// Clears any pending what 3 and posts a new one after a 100 ms delay, so several
				// broadcasts in quick succession collapse into one rebuild that uses the latest
				// list.
				refreshHandler.removeMessages(3);
				refreshHandler
						.sendMessageDelayed(refreshHandler.obtainMessage(3,
								intent.getSerializableExtra("outlink")), 100);
			} else if (intent.getAction().equals(
					MainActivity.SETTING_UPDATE_ACTION)) {
				showZhajiahua();
			}
		}
	};
	/**
	 * Handed to AdverLogic.clearAdver when the activity is destroyed.
	 */
	private List<MImageView> listViews = new ArrayList<MImageView>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.more);
		left_right = (TextView) findViewById(R.id.more_left_right);
		flower = (TextView) findViewById(R.id.more_flower);
		game_zhajinhua_line = (TextView) findViewById(R.id.more_gaame_zhajinhua_line);
		zhajinhuabg = (ImageView) findViewById(R.id.more_game_zhajinhuabg);
		game_zhajinhua = (TextView) findViewById(R.id.more_gaame_zhajinhua);
		adverPager = (MImageView) findViewById(R.id.advert);
		nickName = (TextView) findViewById(R.id.nickName);
		sign = (TextView) findViewById(R.id.sign);
		mLinearLayout = (LinearLayout) findViewById(R.id.more_list);
		oper = (ImageView) findViewById(R.id.oper);
		// The account label shows the stored number in parentheses, for example "(12345)".
		StringBuilder mStringBuilder = new StringBuilder();
		mStringBuilder.append("(").append(DomicallPreference.getNum(this))
				.append(")");
		((TextView) findViewById(R.id.account)).setText(mStringBuilder
				.toString());
		mStringBuilder.setLength(0);
		findViewById(R.id.headSet).setOnClickListener(this);
		mHead = (RoundImageView) findViewById(R.id.head);
		mServerPicOper = new ServerPicOper(this);
		mServerPicOper.setHead(mHead);
		mHead.setOnClickListener(this);
		oper.setOnClickListener(this);
		left_right.setOnClickListener(this);
		flower.setOnClickListener(this);
		game_zhajinhua.setOnClickListener(this);
		// Fills the nickname, sign and head from preferences at once, before any broadcast
		// arrives.
		headHanler.sendEmptyMessage(2);
		IntentFilter mIntentFilter = new IntentFilter(LOGIN_SUCC);
		mIntentFilter.addAction(MainActivity.ADVERT_UPDATE_ACTION);
		mIntentFilter.addAction(OUT_LINK_SUCC);
		mIntentFilter.addAction(MainActivity.SETTING_UPDATE_ACTION);
		// This registration must be matched by the unregisterReceiver call in onDestroy.
		registerReceiver(mLoginSucc, mIntentFilter);
		// Reuses the advert bitmap cached in the MoreLogic singleton, and posts what 1 to
		// refreshHandler only when nothing is cached yet.
		if (MoreLogic.getInstance().getMoreBitmap() == null) {
			refreshHandler.sendEmptyMessage(1);
		} else {
			adverPager.setImageBitmap(MoreLogic.getInstance().getMoreBitmap());

		}
		// First draws the out-link list from OutLinkCacheManager's file, using the same delayed
		// what 3 path as the broadcast, so an OUT_LINK_SUCC arriving within 100 ms replaces it.
		refreshHandler.removeMessages(3);
		refreshHandler.sendMessageDelayed(refreshHandler.obtainMessage(3,
				new OutLinkCacheManager(getApplicationContext()).loadFile()),
				100);
		showZhajiahua();
	}

	/**
	 * Rebuilds the out-link rows. A null or empty list returns without touching the layout, so the
	 * rows already shown stay on screen.
	 */
	private void showOutLink(OutLinkListInfoModel mOutLinkListInfoModel) {
		if (mOutLinkListInfoModel != null
				&& mOutLinkListInfoModel.getLists() != null
				&& mOutLinkListInfoModel.getLists().size() > 0) {
			mLinearLayout.removeAllViews();
			List<OutLinkListInfoModel> listLinkListInfoModels = mOutLinkListInfoModel
					.getLists();
			int index = 0;
			int num = listLinkListInfoModels.size();
			// Only a type "2" entry whose child list is non-null and empty is skipped; a type "2"
			// entry with a null child list is still shown. Every kept entry becomes a
			// MoreOutLinkItemView that uses this activity as its click listener.
			for (OutLinkListInfoModel mOutLinkListInfoModel2 : listLinkListInfoModels) {
				// skip type "1" links and type "2" groups without children
				if ((!TextUtils.isEmpty(mOutLinkListInfoModel2.getType()) && mOutLinkListInfoModel2
						.getType().equals("1"))
						|| (!TextUtils.isEmpty(mOutLinkListInfoModel2.getType()) && mOutLinkListInfoModel2
								.getType().equals("2")
								&& mOutLinkListInfoModel2.getLists() != null && mOutLinkListInfoModel2
								.getLists().size() == 0)) {
					continue;
				}
				MoreOutLinkItemView moreOutLinkItemView = new MoreOutLinkItemView(
						this);
				moreOutLinkItemView.setValue(mOutLinkListInfoModel2);
				moreOutLinkItemView.setOnClickListener(this);
				mLinearLayout.addView(moreOutLinkItemView.getView());
				index++;
			}
		}
	}

	/**
	 * A stored value of 0 hides the game line, label and background, and any other value shows
	 * them. This is re-run when SETTING_UPDATE_ACTION arrives.
	 */
	private void showZhajiahua() {
		int zhajinhua = SettingPreference.getZhajinhua(this);
		if (zhajinhua == 0) {
			game_zhajinhua_line.setVisibility(View.GONE);
			game_zhajinhua.setVisibility(View.GONE);
			zhajinhuabg.setVisibility(View.GONE);
		} else {
			game_zhajinhua_line.setVisibility(View.VISIBLE);
			game_zhajinhua.setVisibility(View.VISIBLE);
			zhajinhuabg.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Click handler bound by its public View signature; it opens WebReadActivity with the shop URL
	 * from settings and does nothing while that URL is empty.
	 */
	public void more_shop(View v) {
		if (!TextUtils.isEmpty(SettingPreference.getShangcheng(this))) {
			Intent intent = new Intent(this, WebReadActivity.class);
			intent.putExtra("title",
					getResources().getString(R.string.search_shangcheng));
			intent.putExtra("content", SettingPreference.getShangcheng(this));
			startActivity(intent);
		}
	}

	/**
	 * Same pattern as more_shop, but uses the game URL and title.
	 */
	public void more_game(View v) {
		if (!TextUtils.isEmpty(SettingPreference.getYouxi(this))) {
			Intent intent = new Intent(this, WebReadActivity.class);
			intent.putExtra("title",
					getResources().getString(R.string.search_game));
			intent.putExtra("content", SettingPreference.getYouxi(this));
			startActivity(intent);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Opens the company URL from settings in WebReadActivity, and does nothing while that URL is
	 * empty.
	 */
	public void web(View v) {
		if (!TextUtils.isEmpty(SettingPreference.getCompanyUrl(this))) {
			Intent intent = new Intent(this, WebReadActivity.class);
			intent.putExtra("title",
					getResources().getString(R.string.more_about_me));
			intent.putExtra("content", SettingPreference.getCompanyUrl(this));
			startActivity(intent);
		}

	}

	/**
	 * Runs only for a logged-in user; the SettingInfoModel reply reaches handleMessage through
	 * mHandler and starts the version check.
	 */
	public void online(View v) {
		if (MainLogic.getInstance().isLogin(this)) {
			RequestImpl.settingRequest(this, mHandler);
			LoadingProgress.showLoading(this, v);
		}
	}

	/**
	 * Sends server replies by type: a SettingInfoModel drives the update check, and an
	 * UploadPicInfoModel is passed to headHanler as what 1.
	 */
	@Override
	protected void handleMessage(BaseInfoModel baseInfoModel) {
		super.handleMessage(baseInfoModel);
		if (baseInfoModel instanceof SettingInfoModel) {
			if (!((SettingInfoModel) baseInfoModel).isSuccess()) {
				Toast.makeText(MoreActivity.this, "获取版本号失败！", Toast.LENGTH_LONG)
						.show();
			} else {
				try {
					// The client and the cancel flag are set before upload is called. A false
					// return means no newer version, which is shown as a toast, and any exception
					// is only printed.
					UploadLogic.getInstance().setUpdateClient(MoreActivity.this);
					UploadLogic.getInstance().setShowcancel(true);
					if (!UploadLogic.getInstance().upload(mHandler,
							MoreActivity.this,
							(SettingInfoModel) baseInfoModel, false, false))
						Toast.makeText(MoreActivity.this, "该版本为最新版本！",
								Toast.LENGTH_LONG).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (baseInfoModel instanceof UploadPicInfoModel) {
			headHanler.sendMessage(headHanler.obtainMessage(1, baseInfoModel));
		}
	}

	/**
	 * Two-button prompt: the positive slot is labelled cancel and does nothing, and the negative
	 * slot is labelled ok and starts the download.
	 */
	private void showUpdateDialog(final String str_url) {
		MDialog.Builder mDialog = new MDialog.Builder(this);
		mDialog.setTitle("提示");
		mDialog.setMessage("存在新的版本是否更新?");
		mDialog.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {

			}
		});
		mDialog.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				downLoad(str_url);
			}
		});
		mDialog.create().show();
	}

	/**
	 * Nothing happens when offline; an empty URL shows a toast, and any other URL goes to
	 * whichever app handles ACTION_VIEW.
	 */
	private void downLoad(String str_url) {
		if (AndroidUtils.isNetworkConnected(this)) {
			if (TextUtils.isEmpty(str_url)) {
				Toast.makeText(this, "下载地址为空,请重新获取!", Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				Uri content_url = Uri.parse(str_url);
				intent.setData(content_url);
				Log.d(TAG, "content_url=" + content_url.toString());
				startActivity(intent);
			}
		}
	}

	/**
	 * getPackageInfo can throw NameNotFoundException, which is why this method declares throws
	 * Exception.
	 */
	private String getVersionName() throws Exception {
		PackageManager packageManager = getPackageManager();
		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),
				0);
		String version = packInfo.versionName;
		return version;
	}

	/**
	 * Builds the game URL from the base plus the agent string, then adds the account, password and
	 * game server IP as query parameters. The password goes through Uri.encode so characters such
	 * as & or = in it cannot split the query.
	 */
	public void game(View v) {
		StringBuffer url = new StringBuffer("http://games-portal.example"
				+ Constants.getAgent(this));
		url.append("&account=");
		url.append(
				DomicallPreference.getNum(getApplicationContext())).append(
				"&password=");
		url.append(Uri.encode(DomicallPreference.getPasswd(
				getApplicationContext()))).append("&ip=");
		url.append(getResources().getString(R.string.ip_game));
		LogUtils.debug(TAG, "[onClick] open game");
		MainLogic.getInstance().showWebInfo(this,
				getResources().getString(R.string.zajinhua), url.toString());
		url.setLength(0);

	}

	/**
	 * Dispatches clicks by view id. A view with an unmatched id is treated as an out-link row only
	 * when it is a RelativeLayout, and its OutLinkListInfoModel is read from the view's tag.
	 */
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.head) {
			try {
				// The target class is resolved at run time through PatchConst; if it is absent,
				// the click only prints the stack trace.
				Intent intent = new Intent(this, PatchConst.getUploadInfo());
				intent.putExtra("userinfo", true);
				startActivity(intent);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		} else if (viewId == R.id.oper || viewId == R.id.head_little
				|| viewId == R.id.headSet) {
			// Request code 10 pairs with result code 10 in onActivityResult, which performs the
			// logout.
			startActivityForResult(
					new Intent(this, PersonSettingActivity.class), 10);
		} else if (viewId == R.id.more_flower) {// 鲜花速递
			try {
				// The class is loaded by name, so if it is missing the click only prints a
				// ClassNotFoundException.
				Intent intent = new Intent(this,
						Class.forName("com.elrara.call.patch.search.ui.SearchFlowerActivity"));
				intent.putExtra("isShowTitle", true);
				startActivity(intent);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}

		} else if (viewId == R.id.more_left_right) {
			Intent intent = new Intent(this, SearchLocationActivity.class);
			intent.putExtra("isShowTitle", true);
			startActivity(intent);

		} else if (viewId == R.id.more_gaame_zhajinhua) {// 扎金花
			game(v);
		} else {
			if (v instanceof RelativeLayout) {
				OutLinkListInfoModel mInfoModel = (OutLinkListInfoModel) v
						.getTag();
				MainLogic.getInstance().showWebInfo(this, mInfoModel.getTitle(),
						mInfoModel.getUrl());
			}
		}
	}

	/**
	 * Item 0 starts the camera and item 1 the gallery. The camera writes to a
	 * millisecond-timestamped .jpg under PHOTO_DOMICALL_PATH, which is kept in photoFile for
	 * onActivityResult.
	 */
	private void showHeadImageChoose() {
		MDialog.Builder mDialog = new MDialog.Builder(this);
		mDialog.setTitle("头像选择");
		final String[] items = getResources().getStringArray(
				R.array.head_choose);
		mDialog.setItem(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent;
				Uri mOutPutFileUri;
				switch (which) {
				case 0:
					photoFile = new File(PHOTO_DOMICALL_PATH + "/"
							+ System.currentTimeMillis() + ".jpg");

					// 调用相机程序
					intent = new Intent("android.media.action.IMAGE_CAPTURE");
					mOutPutFileUri = Uri.fromFile(photoFile);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, mOutPutFileUri);
					startActivityForResult(intent, TAKE_PIC_RESULT);
					break;
				case 1:
					// 调用相册
					Intent pickIntent = new Intent(Intent.ACTION_PICK,
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(pickIntent, GET_PIC_RESULT);
					break;
				default:
					break;
				}
			}
		});
		mDialog.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {

			}
		});
		mDialog.create().show();
	}

	/**
	 * Handles the head-picture chain (camera or gallery, then crop, then headHanler) and the
	 * logout result from the settings screen.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The camera branch does not check resultCode; it goes on whenever photoFile exists on
		// disk.
		if (requestCode == TAKE_PIC_RESULT) {
			if (photoFile != null && photoFile.exists()) {
				// Asks the media scanner to index the new photo, waits 300 ms on the UI thread,
				// then looks up its MediaStore id by file path, taking the highest id first. If a
				// row is found, the content Uri with that id is cropped; otherwise the plain file
				// Uri is cropped.
				Intent intent = new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				intent.setData(Uri.fromFile(photoFile));
				// 发送广播，通知图库更新
				sendBroadcast(intent);
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				Uri mUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				System.out.println(photoFile.getAbsolutePath());
				Cursor cursor = getContentResolver().query(mUri,
						new String[] { MediaStore.Images.Media._ID },
						MediaStore.Images.Media.DATA + "=?",
						new String[] { photoFile.getAbsolutePath() },
						MediaStore.Images.Media._ID + " desc");
				if (cursor.moveToFirst()) {
					int id = cursor.getInt(0);
					showCropView(Uri.withAppendedPath(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id));

				} else {
					showCropView(Uri.fromFile(photoFile));
				}
				cursor.close();
			}
		} else if (GET_PIC_RESULT == requestCode) {
			if (data != null) {
				Uri uri = data.getData();
				if (uri != null)
					showCropView(uri);
			}
		} else if (CROP_PIC_RESULT == requestCode) {
			// Column index 1 of the first row in the returned Uri's cursor is read as the cropped
			// image path, which is then sent to headHanler as what 0.
			if (data == null) {
				return;
			}
			Uri uri = data.getData();
			if (uri != null) {
				Cursor cursor = getContentResolver().query(uri, null, null,
						null, null);
				cursor.moveToFirst();
				String imgPath = cursor.getString(1);
				cursor.close();
				headHanler.sendMessage(headHanler.obtainMessage(0, imgPath));
				System.out.println(imgPath);
			}
		} else if (requestCode == 10 && resultCode == 10) {
			AndroidUtils.cancelNotification(this);
			DomicallPreference.setNum(this, "");
			DomicallPreference.setPasswd(this, "");
			MainActivity.isLogin = false;
			sendBroadcast(new Intent("com.elrara.call.push.unregister"));
			startActivity(new Intent(this, LoginActivity.class));
			finish();
		}
	}

	/**
	 * Asks CropImage for a square 1:1 JPEG crop with "return-data" false, so the result comes back
	 * as a Uri that the CROP_PIC_RESULT branch reads.
	 */
	private void showCropView(Uri uri) {
		Intent intent = new Intent(this, CropImage.class);
		intent.setType("image/*");
		intent.setData(uri);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		startActivityForResult(intent, CROP_PIC_RESULT);
	}

	/**
	 * what 3 rebuilds the out-link list from the message's object, and what 1 is the advert
	 * refresh request.
	 */
	private Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				isFinishing();
				break;
			case 3:
				// Drops any still-queued rebuild, so the list is drawn only from this message.
				if (hasMessages(3)) {
					removeMessages(3);
				}
				OutLinkListInfoModel mOutLinkListInfoModel = (OutLinkListInfoModel) msg.obj;
				showOutLink(mOutLinkListInfoModel);
				break;
			}

		}
	};

	/**
	 * Undoes the receiver registration made in onCreate and lets AdverLogic release the advert
	 * views.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mLoginSucc);
		AdverLogic.getInstance().clearAdver(listViews);
	}

	@Override
	public void needUpload(String url, boolean isNeed) {
		
	}
}
