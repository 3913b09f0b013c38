/*
 * Collects a user's profile (avatar, nickname, sex, birthday, region and signature) on one screen
 * and sends it with RequestImpl_IM.uploadUserInfo. It runs in one of two modes, chosen by the
 * "userinfo" extra: first-time setup, or editing a profile whose stored values are requested with
 * getUserInfo and filled in from the reply. Server replies arrive in handleMessage, which
 * dispatches by model type to upload, login, settings and profile handling. The Handler headHanler
 * runs the UI steps by message code: 0 loads a cropped avatar, 3 builds the region picker, 4
 * writes the chosen region, 5 logs in, 6 fetches the profile and 7 fills the form. An avatar goes
 * from camera or gallery through the CropImage activity to message 0, which sets uploadPath only
 * when loading succeeds.
 */
package com.elrara.call.patch.login.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elrara.call.adapter.CountryAdapter;
import com.elrara.call.comm.Consts_File;
import com.elrara.call.comm.dialog.MDialog;
import com.elrara.call.comm.loading.LoadingProgress;
import com.elrara.call.comm.sharepreference.DomicallPreference;
import com.elrara.call.comm.sharepreference.SettingPreference;
import com.elrara.call.comm.ui.BaseActivity;
import com.elrara.call.comm.utils.AndroidUtils;
import com.elrara.call.comm.utils.ImageUtils;
import com.elrara.call.crop.CropImage;
import com.elrara.call.login.logic.UploadLogic;
import com.elrara.call.login.ui.LoginActivity;
import com.elrara.call.login.ui.RegisterChongzhiActivity;
import com.elrara.call.login.widget.MImageView;
import com.elrara.call.main.ui.MainActivity;
import com.elrara.call.model.AddressModel;
import com.elrara.call.more.ui.MoreActivity;
import com.elrara.call.parse.ProvinceLogic;
import com.elrara.call.patch.R;
import com.elrara.call.patch.login.logic.BirthdayDateLogic;
import com.elrara.call.patch.login.widget.SexChooseWidget;
import com.elrara.call.patch.login.widget.UploadSuccWidget;
import com.elrara.call.server.model.BaseInfoModel;
import com.elrara.call.server.model.FriendInfoModel;
import com.elrara.call.server.model.LoginInfoModel;
import com.elrara.call.server.model.SettingInfoModel;
import com.elrara.call.server.model.UploadUserInfoModel;
import com.elrara.call.server.request.RequestImpl;
import com.elrara.call.server.request.RequestImpl_IM;
import com.elrara.call.widget.ProvinceView;
import com.elrara.sip.Account;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

public class UploadUserInfoActivity extends BaseActivity implements
		View.OnClickListener, SexChooseWidget.SexChooseListener,
		UploadSuccWidget.UploadSuccChooseListener,
		ProvinceView.ProvinceChangeListener, View.OnTouchListener,
		UploadLogic.UpdateClient {

	private static final boolean ISDEBUG = false;

	private MImageView head;

	private TextView name;

	private TextView sex;

	private EditText location;
	private EditText birthday;

	/**
	 * Updated by the region picker callbacks or by confirm when it splits the location text;
	 * message 4 writes them back to the screen as "province,city".
	 */
	private String city;

	private String province;

	private TextView sign;

	/**
	 * Path of the last avatar that loaded without error. Empty means no new avatar, which blocks
	 * confirm in first-time mode; message 0 resets it to empty on a read or memory failure.
	 */
	private String uploadPath = "";

	private Dialog mDialog_sign = null;

	private Dialog mDialog_name = null;

	/**
	 * Holds the raw file bytes and then the compressed PNG in message 0; a new stream is created
	 * for each path loaded and closed in that message's finally block.
	 */
	private ByteArrayOutputStream arrayOutputStream = null;

	/**
	 * Taken from the "num" extra, or from DomicallPreference in edit mode; passed to every upload,
	 * login and recharge call along with paswd.
	 */
	private String phoneNum;

	private String paswd;

	/**
	 * Camera target, set just before the capture starts so the TAKE_PIC_RESULT branch of
	 * onActivityResult can find the picture.
	 */
	private File photoFile;

	/**
	 * The three request codes let onActivityResult tell camera, gallery and crop results apart.
	 */
	private static final int TAKE_PIC_RESULT = 0;

	private static final int GET_PIC_RESULT = 1;

	private static final int CROP_PIC_RESULT = 2;

	private SexChooseWidget mSexChooseWidget;

	/**
	 * Folder for camera captures, read once when the class loads.
	 */
	private static String PHOTO_DOMICALL_PATH = Consts_File
			.getDomicallLocation();

	/**
	 * True when editing an existing profile. It changes the checks in confirm, the outcome of an
	 * upload reply and whether message 6 loads any data.
	 */
	private boolean isPushUserInfo;

	private UploadSuccWidget mUploadSuccWidget;

	private ProvinceView mProvinceView;

	/**
	 * Built on first use and then reused, so the same ProvinceView keeps its state between
	 * openings.
	 */
	private Dialog mAddressDialog;

	private CountryAdapter mCountryAdapter;

	private List<AddressModel> mlists;

	private BirthdayDateLogic mBirthdayDateLogic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upload_userinfo);

		phoneNum = getIntent().getStringExtra("num");
		paswd = getIntent().getStringExtra("paswd");

		String title = getIntent().getStringExtra("title");

		isPushUserInfo = getIntent().getBooleanExtra("userinfo", false);

		// In edit mode the stored credentials replace the extras, so the extras count only in
		// first-time mode.
		if (isPushUserInfo) {
			phoneNum = DomicallPreference.getNum(getApplicationContext());
			paswd = DomicallPreference.getPasswd(getApplicationContext());
		}

		if (!TextUtils.isEmpty(title)) {
			((TextView) findViewById(R.id.title)).setText(title);
		}
		head = (MImageView) findViewById(R.id.head);
		name = (TextView) findViewById(R.id.name);
		sex = (TextView) findViewById(R.id.sex);
		birthday = (EditText) findViewById(R.id.birthday);
		location = (EditText) findViewById(R.id.location);
		sign = (TextView) findViewById(R.id.sign);
		mSexChooseWidget = (SexChooseWidget) findViewById(R.id.sex_choose);
		mSexChooseWidget.setSexChooseListener(this);

		mUploadSuccWidget = (UploadSuccWidget) findViewById(R.id.upload_choose);
		mUploadSuccWidget.setUploadSuccChooseListener(this);
		
		mBirthdayDateLogic = new BirthdayDateLogic(this, birthday);

		// Shows the locally stored nickname until the fetched profile in message 7 replaces it.
		if (isPushUserInfo) {
			name.setText(SettingPreference.getNickName(getApplicationContext()));
		}

		head.setOnClickListener(this);

		sex.setOnClickListener(this);

		location.setOnTouchListener(this);
		
		// Message 3 builds the ProvinceView that showAddressChooseLocation later places in its
		// dialog.
		headHanler.sendEmptyMessage(3);
		
		// Message 6 is delayed by 100 ms; in edit mode it fetches the stored profile, and in
		// first-time mode it does nothing.
		headHanler.sendEmptyMessageDelayed(6, 100);

	}

	public void back(View view) {
		finish();
	}

	/**
	 * First-time mode needs both a new avatar and a nickname. In edit mode a stored image or a
	 * stored nickname can stand in for the missing one. A failed check shows a toast and sends
	 * nothing.
	 */
	public void confirm(View v) {

		if (TextUtils.isEmpty(uploadPath) && !isPushUserInfo) {

			Toast.makeText(this, "请先设置头像！", Toast.LENGTH_LONG).show();
		} else if (TextUtils.isEmpty(name.getText().toString())
				&& !isPushUserInfo) {

			Toast.makeText(this, "请先设置昵称！", Toast.LENGTH_LONG).show();
		} else {

			if (isPushUserInfo) {

				if (TextUtils.isEmpty(uploadPath)
						&& TextUtils.isEmpty(DomicallPreference
								.getImage(getApplicationContext()))) {

					Toast.makeText(this, "请先设置头像！", Toast.LENGTH_LONG).show();
					return;
				}

				if (TextUtils.isEmpty(name.getText().toString())
						&& TextUtils.isEmpty(SettingPreference
								.getNickName(getApplicationContext()))) {

					Toast.makeText(this, "请先设置昵称！", Toast.LENGTH_LONG).show();
					return;
				}
			}

			LoadingProgress.showLoading(this, null);

			// The location text is split on commas. For example, "Guangdong,Shenzhen" gives
			// province Guangdong and city Shenzhen, while "Beijing" with no comma fills both with
			// Beijing. Any parts after the second are ignored.
			String address = location.getText().toString();
			if (!TextUtils.isEmpty(address)) {
				String[] addressParts = address.split(",");
				if (addressParts != null && addressParts.length > 1) {

					province = addressParts[0];

					city = addressParts[1];
				} else {

					province = address;

					city = address;
				}
				// getAge declares Exception, so the upload call sits in a try block.
				try {
					RequestImpl_IM.uploadUserInfo(this, mHandler, phoneNum,
							paswd, uploadPath, sexValue,
							getAge(birthday.getText().toString()), province,
							city, name.getText().toString(), sign.getText()
									.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// Empty location text sends empty province and city, whatever the picker callbacks
				// last stored in the fields.
				try {
					RequestImpl_IM.uploadUserInfo(this, mHandler, phoneNum,
							paswd, uploadPath, sexValue,
							getAge(birthday.getText().toString()), "", "", name
									.getText().toString(), sign.getText()
									.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}

	}

	/**
	 * Returns the birthday text unchanged, or "" when it is empty; no arithmetic is done on it.
	 */
	public static String getAge(String birthDay) throws Exception {
		return TextUtils.isEmpty(birthDay) ? "" : birthDay;
	}

	public void sign(View v) {
		showSignDialog();
	}

	public void name(View v) {
		showNameDialog();
	}

	private void showNameDialog() {
		// A new dialog is built only when none is showing, which prevents stacking. The positive
		// button carries the cancel label and the negative button the ok label, and only the ok
		// handler copies the edited text into name.
		if (mDialog_name == null || !mDialog_name.isShowing()) {
			MDialog.Builder dialog = new MDialog.Builder(this);
			dialog.setTitle("设置昵称");
			final View nickenameview = ((LayoutInflater) this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.more_quhao_seeting, null);
			final EditText mEditText = (EditText) nickenameview
					.findViewById(R.id.nickname);
			mEditText.setHint("来者何人");
			String nameText = name.getText().toString();
			mEditText.setText(nameText);
			if (!TextUtils.isEmpty(nameText)) {
				mEditText.setSelection(nameText.length());
			}
			dialog.setView(nickenameview);

			dialog.setPositiveButton(getResources().getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							dialog.dismiss();
						}
					});
			dialog.setNegativeButton(getResources().getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							name.setText(mEditText.getText().toString());
						}
					});
			mDialog_name = dialog.create();
			mDialog_name.show();
		}
	}

	private void showSignDialog() {
		// Works like showNameDialog and reuses the same more_quhao_seeting layout and nickname
		// field, but the ok button writes into sign.
		if (mDialog_sign == null || !mDialog_sign.isShowing()) {
			MDialog.Builder dialog = new MDialog.Builder(this);
			dialog.setTitle("设置签名");
			final View nickenameview = ((LayoutInflater) this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.more_quhao_seeting, null);
			final EditText mEditText = (EditText) nickenameview
					.findViewById(R.id.nickname);
			mEditText.setHint("请输入签名...");
			String signText = sign.getText().toString();
			mEditText.setText(signText);
			if (!TextUtils.isEmpty(signText)) {
				mEditText.setSelection(signText.length());
			}
			dialog.setView(nickenameview);

			dialog.setPositiveButton(getResources().getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							dialog.dismiss();
						}
					});
			dialog.setNegativeButton(getResources().getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							sign.setText(mEditText.getText().toString());
						}
					});
			mDialog_sign = dialog.create();
			mDialog_sign.show();
		}
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.head) {
			showHeadImageChoose();
		} else if (viewId == R.id.sex) {
			// The keyboard is hidden before the sex picker widget is shown so it does not cover
			// the picker.
			hide();
			mSexChooseWidget.setVisibility(View.VISIBLE);
		}

	}

	private void showAddressChooseLocation() {
		// Cancel only dismisses the dialog. Ok posts message 4, which copies the province and city
		// fields, already set by onProvinceChange and onCityChange while the user browsed, into
		// location.
		if (mAddressDialog == null) {

			MDialog.Builder mDiBuilder = new MDialog.Builder(this);
			mDiBuilder.setTitle("地区选择");
			mDiBuilder.setView(mProvinceView);
			mDiBuilder.setPositiveButton(
					getResources().getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							dialog.dismiss();
						}
					});
			mDiBuilder.setNegativeButton(
					getResources().getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							headHanler.sendEmptyMessage(4);
						}
					});
			mAddressDialog = mDiBuilder.create();
		}
		mAddressDialog.show();
	}

	private void showHeadImageChoose() {

		MDialog.Builder mDialog = new MDialog.Builder(this);
		mDialog.setTitle(getResources().getString(
				R.string.search_shop_choose_title));
		String[] headChoices = getResources().getStringArray(
				R.array.head_choose);
		// Item 0 starts the camera and item 1 the gallery, in the order of the head_choose array;
		// any other index is ignored.
		mDialog.setItem(headChoices, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				switch (which) {
				case 0:
					// The file is named with the current milliseconds, so each capture gets a
					// separate file in the capture folder.
					photoFile = new File(PHOTO_DOMICALL_PATH + "/"
							+ System.currentTimeMillis() + ".jpg");

					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);

					Uri mOutPutFileUri = Uri.fromFile(photoFile);

					intent.putExtra(MediaStore.EXTRA_OUTPUT, mOutPutFileUri);

					startActivityForResult(intent, TAKE_PIC_RESULT);

					break;
				case 1:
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
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		mDialog.create().show();

	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean handled = false;
		// Back closes the sex picker and consumes the event while the picker is visible, so the
		// activity stays open; otherwise the default handling runs.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& mSexChooseWidget != null
				&& mSexChooseWidget.getVisibility() == View.VISIBLE) {
			mSexChooseWidget.setVisibility(View.GONE);
			handled = true;
			return handled;
		}
		handled = super.dispatchKeyEvent(event);
		return handled;
	}

	@Override
	protected void handleMessage(BaseInfoModel baseInfoModel) {

		super.handleMessage(baseInfoModel);

		if (baseInfoModel instanceof UploadUserInfoModel) {

			// In edit mode a successful upload saves the nickname and signature locally,
			// broadcasts LOGIN_SUCC and closes the screen. In first-time mode a needCard value of
			// 1 goes straight to login through message 5; otherwise the success widget lets the
			// user choose between login and recharge.
			if (isPushUserInfo) {
				if (baseInfoModel.isSuccess()) {

					SettingPreference.setNickName(getApplicationContext(), name
							.getText().toString());

					SettingPreference.setSign(getApplicationContext(), sign
							.getText().toString());

					this.sendBroadcast(new Intent(MoreActivity.LOGIN_SUCC));
					finish();
				} else {
					error(baseInfoModel, "信息上传失败！");
				}
			} else {
				if (baseInfoModel.isSuccess()) {

					if (SettingPreference.getNeedCard(getApplicationContext()) == 1) {

						headHanler.sendEmptyMessage(5);
					} else {

						mUploadSuccWidget.setVisibility(View.VISIBLE);
					}

				} else {
					error(baseInfoModel, "信息上传失败！");
				}
			}

		} else if (baseInfoModel instanceof LoginInfoModel) {
			// A successful login stores the credentials in both the preferences and Account, keeps
			// the nickname and image from the reply, and forwards isShowPush to MainActivity.
			if (baseInfoModel.isSuccess()) {
				DomicallPreference.setNum(this, phoneNum);

				DomicallPreference.setPasswd(this, paswd);

				Account.getInstance().setPaswd(this,
						DomicallPreference.getPasswd(this));
				Account.getInstance().setNum(this,
						DomicallPreference.getNum(this));

				SettingPreference.setNickName(this,
						((LoginInfoModel) baseInfoModel).getNickName());

				DomicallPreference.setImage(this,
						((LoginInfoModel) baseInfoModel).getImage());

				Intent intent = new Intent();
				intent.setClass(this, MainActivity.class);

				intent.putExtra("isShowPush", getIntent().getBooleanExtra(
						"isShowPush", false));

				startActivity(intent);

				finish();
			} else {

				// The first error code, if any, prefixes the message. For example, codes {"E1"}
				// give "E1,用户登录失败！", and no codes give only the fixed text. Either way the user is
				// sent back to LoginActivity.
				String toast_msg = "";

				String[] errorCodes = ((LoginInfoModel) baseInfoModel)
						.getErrorCodes();

				if (errorCodes != null && errorCodes.length > 0) {

					toast_msg = toast_msg + errorCodes[0] + ",";
				}

				toast_msg = toast_msg + "用户登录失败！";

				Toast.makeText(this, toast_msg, Toast.LENGTH_LONG).show();

				Intent intent = new Intent();
				intent.setClass(this, LoginActivity.class);
				startActivity(intent);
				finish();
			}
		} else if (baseInfoModel instanceof SettingInfoModel) {

			// On success this activity is registered as UploadLogic's UpdateClient before upload
			// runs, so needUpload can call back here. If upload throws, and whenever the reply
			// fails, the code falls back to a plain login.
			if (baseInfoModel.isSuccess()) {
				try {
					DomicallPreference.setPasswd(this, paswd);
					DomicallPreference.setNum(this, phoneNum);
					UploadLogic.getInstance().setUpdateClient(this);
					UploadLogic.getInstance().upload(mHandler, this,
							((SettingInfoModel) baseInfoModel), true,true);
				} catch (Exception e) {
					e.printStackTrace();
					RequestImpl.login(UploadUserInfoActivity.this, mHandler,
							phoneNum, paswd);
				}
			} else {

				LoadingProgress.showLoading(this, null);

				RequestImpl.login(UploadUserInfoActivity.this, mHandler,
						phoneNum, paswd);
			}
		} else if (baseInfoModel instanceof FriendInfoModel) {
			// The profile reply is passed to message 7, which fills the form.
			headHanler.sendMessage(headHanler.obtainMessage(7, baseInfoModel));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result code is not checked. The camera branch acts only when the target file exists,
		// and the other branches only when data carries a Uri.
		super.onActivityResult(requestCode, resultCode, data);

		if (TAKE_PIC_RESULT == requestCode) {
			if (photoFile != null && photoFile.exists()) {
				final Intent intent = new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				intent.setData(Uri.fromFile(photoFile));
				// The broadcast asks the media scanner to index the new file. The 300 ms sleep,
				// which runs on the UI thread, gives the scanner time before the query below.
				sendBroadcast(intent);

				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				Uri mUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				// This matches the row whose _data equals the photo path, and "_id desc" puts the
				// newest match first. When no row matches yet, the file itself is cropped.
				Cursor cursor = getContentResolver().query(mUri,
						new String[] { "_id" }, "_data=?",
						new String[] { photoFile.getAbsolutePath() },
						"_id desc");
				if (cursor.moveToFirst()) {
					int imageId = cursor.getInt(0);
					// Builds a content Uri from the row id; for example, id 42 becomes the
					// external images Uri followed by "/42".
					showCropView(Uri.withAppendedPath(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ""
									+ imageId));
				} else {
					showCropView(Uri.fromFile(photoFile));
				}
				cursor.close();
			}
		} else if (GET_PIC_RESULT == requestCode) {
			if (data != null) {
				Uri uri = data.getData();
				if (uri != null) {
					showCropView(uri);
				}
			}
		} else if (CROP_PIC_RESULT == requestCode) {
			if (data != null) {
				Uri uri = data.getData();
				if (uri != null) {

					// Column index 1 of the returned row is read as the file path, so the crop
					// result must put the path in that position before message 0 loads it.
					Cursor cursor = getContentResolver().query(uri, null, null,
							null, null);
					cursor.moveToFirst();
					String imgPath = cursor.getString(1);// 图片文件路径
					cursor.close();
					headHanler.sendMessage(headHanler.obtainMessage(0, imgPath));

				}

			}
		}
	}

	private void showCropView(Uri uri) {
		Intent cInt = new Intent(this, CropImage.class);
		cInt.setType("image/*");

		cInt.setData(uri);
		cInt.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		cInt.putExtra("aspectX", 1);
		cInt.putExtra("aspectY", 1);
		// Asks for the result as a Uri instead of bitmap data, which is what the CROP_PIC_RESULT
		// branch reads through data.getData().
		cInt.putExtra("return-data", false);
		cInt.putExtra("outputFormat", "JPEG");
		startActivityForResult(cInt, CROP_PIC_RESULT);
	}

	/**
	 * The default 1 is sent when the user never opens the chooser and the loaded profile is not
	 * female.
	 */
	private int sexValue = 1;

	@Override
	public void onSexChoose(int sex) {
		this.sexValue = sex;
		if (sex == 2) {
			this.sex.setCompoundDrawables(
					getResources().getDrawable(R.drawable.famle), null, null,
					null);
			this.sex.setText("女");
		} else {
			this.sex.setCompoundDrawables(
					getResources().getDrawable(R.drawable.male), null, null,
					null);
			this.sex.setText("男");
		}
	}

	/**
	 * Created while the activity is constructed on the main thread, so every case runs on the UI
	 * thread in the order its messages were posted.
	 */
	private Handler headHanler = new Handler() {

		@Override
		public void handleMessage(final Message msg) {

			switch (msg.what) {

			case 0:
				// The whole file is read into memory and scaled by ImageUtils.reduceImage to a
				// size based on 90 dp, about 270 px at density 3.0. It is then encoded as PNG.
				String filePath = (String) msg.obj;

				if (!TextUtils.isEmpty(filePath)) {

					arrayOutputStream = new ByteArrayOutputStream();

					File file = new File(filePath);
					if (file.exists()) {
						try {

							FileInputStream mInputStream = new FileInputStream(
									file);
							byte[] buffer = new byte[4096];

							int count = 0;

							while ((count = mInputStream.read(buffer)) != -1) {
								arrayOutputStream.write(buffer, 0, count);
							}

							Bitmap mBitmap = ImageUtils.reduceImage(
									arrayOutputStream.toByteArray(),
									(int) (90 * getResources()
											.getDisplayMetrics().density));

							mInputStream.close();

							int quality = 80;

							arrayOutputStream.reset();

							mBitmap.compress(Bitmap.CompressFormat.PNG, quality,
									arrayOutputStream);

							// While the encoded output is over 1 MB (1,048,576 bytes), quality
							// drops by 10 and the bitmap is encoded again.
							while (arrayOutputStream.toByteArray().length > 1024 * 1024) {
								quality -= 10;

								arrayOutputStream.reset();

								mBitmap.compress(Bitmap.CompressFormat.PNG,
										quality, arrayOutputStream);
							}

							// The old drawing-cache bitmap is taken before the new image with 80
							// dp corners is set, and recycled only after the view has switched to
							// the new image.
							head.setDrawingCacheEnabled(true);

							Bitmap mBitmap_old = head.getDrawingCache();

							head.setDrawingCacheEnabled(false);

							head.setImageBitmap(ImageUtils.toRoundCorner(
									mBitmap, AndroidUtils.dip2px(
											UploadUserInfoActivity.this, 80)));

							if (mBitmap_old != null && !mBitmap_old.isRecycled()) {
								mBitmap_old.recycle();
							}

							// Set only after the image has been shown; the catch blocks below
							// reset it to empty so confirm will not send a broken path.
							uploadPath = filePath;

						} catch (OutOfMemoryError e) {
							e.printStackTrace();
							uploadPath = "";
						} catch (FileNotFoundException e) {
							e.printStackTrace();
							uploadPath = "";
						} catch (IOException e) {
							e.printStackTrace();
							uploadPath = "";
						} finally {
							if (arrayOutputStream != null) {
								arrayOutputStream.reset();

								try {
									arrayOutputStream.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}

					}

				}

				break;

			case 3:

				// The activity is the picker's listener, so browsing updates the province and city
				// fields directly.
				mProvinceView = new ProvinceView(UploadUserInfoActivity.this);

				mProvinceView.setProvinceChangeListener(UploadUserInfoActivity.this);

				mlists = ProvinceLogic.getInstance().getProvinces(
						UploadUserInfoActivity.this);

				mCountryAdapter = new CountryAdapter(UploadUserInfoActivity.this,
						mlists);

				mProvinceView.setAdatpter(mCountryAdapter);

				break;

			case 4:
				// A field never set by the picker or by confirm joins as "null", for example
				// "null,Shenzhen".
				location.setText(province + "," + city);
				break;
			case 5:
				// The login reply comes back as a LoginInfoModel and is handled in handleMessage.
				mUploadSuccWidget.setVisibility(View.GONE);

				LoadingProgress.showLoading(UploadUserInfoActivity.this, null);

				RequestImpl.login(UploadUserInfoActivity.this, mHandler,
						phoneNum, paswd);

				break;

			case 6:
				// Only edit mode loads a profile; it requests the one for the stored number with
				// the stored password.
				if (isPushUserInfo) {

					head.setHead();

					LoadingProgress.showLoading(UploadUserInfoActivity.this,
							null);

					RequestImpl_IM.getUserInfo(getApplicationContext(),
							mHandler,
							DomicallPreference.getNum(getApplicationContext()),
							DomicallPreference
									.getPasswd(getApplicationContext()),
							DomicallPreference.getNum(getApplicationContext()));
				}

				break;
			case 7:

				FriendInfoModel mFriendInfoModel = (FriendInfoModel) msg.obj;

				if (mFriendInfoModel.isSuccess()) {

					name.setText(mFriendInfoModel.getName());

					sign.setText(mFriendInfoModel.getSign());

					String province = "";

					String city = "";

					String result = "";

					// The literal text "null" counts as empty. For example, province "null" with
					// city "Shenzhen" copies the city into province and shows "Shenzhen,Shenzhen".
					// When both are empty, location is left unchanged.
					if (!TextUtils.isEmpty(mFriendInfoModel.getProvince())) {

						if (mFriendInfoModel.getProvince().equals("null")) {
							province = "";
						} else {
							province = mFriendInfoModel.getProvince();
						}
					}

					if (!TextUtils.isEmpty(mFriendInfoModel.getCity())) {

						if (mFriendInfoModel.getCity().equals("null")) {
							city = "";
						} else {
							city = mFriendInfoModel.getCity();
						}
					}

					if (TextUtils.isEmpty(province)) {

						province = city;
					}

					result = province
							+ (TextUtils.isEmpty(city) ? "" : ("," + city));

					if (!TextUtils.isEmpty(result)) {
						location.setText(result);
					}

					// Sex 0 or 1 shows male but leaves sexValue as it was; any other value shows
					// female and sets sexValue to 2.
					if (mFriendInfoModel.getSex() == 1
							|| mFriendInfoModel.getSex() == 0) {
						sex.setCompoundDrawables(getResources().getDrawable(
								R.drawable.male), null, null, null);
						sex.setText("男");
					} else {
						sex.setCompoundDrawables(getResources().getDrawable(
								R.drawable.famle), null, null, null);
						sex.setText("女");
						sexValue = 2;
					}

					birthday.setText(mFriendInfoModel.getBirthday());

				} else {

					// A failed fetch shows the error and closes the screen, because there is no
					// profile to edit.
					error(mFriendInfoModel, "获取用户信息失败!");
					finish();
				}

				break;

			default:
				break;
			}

		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Clears the widget callbacks so they no longer reach this activity after it is destroyed.
		mSexChooseWidget.setSexChooseListener(null);
		mUploadSuccWidget.setUploadSuccChooseListener(null);
		if (mProvinceView != null) {
			mProvinceView.setProvinceChangeListener(null);
		}

	}

	@Override
	public void onUploadSuccChoose(View v) {
		// Login goes through message 5. Pay opens the recharge screen with the credentials and the
		// forwarded isShowPush flag, then closes this one.
		int viewId = v.getId();
		if (viewId == R.id.login) {
			headHanler.sendEmptyMessage(5);
		} else if (viewId == R.id.pay) {
			Intent mIntent = new Intent(this, RegisterChongzhiActivity.class);
			
			mIntent.putExtra("username", phoneNum);
			
			mIntent.putExtra("passwd", paswd);
			
			mIntent.putExtra("isShowPush", getIntent().getBooleanExtra(
					"isShowPush", false));
			
			startActivity(mIntent);
			
			finish();
		}

	}

	@Override
	public void onProvinceChange(AddressModel mAddressModel) {
		province = mAddressModel.getName();

	}

	@Override
	public void onCityChange(AddressModel mAddressModel) {

		city = mAddressModel.getName();
	}

	private void hide() {
		// Hides the soft keyboard for whichever of name, birthday or location has focus; sign is
		// not checked.
		if (name.hasFocus()) {
		    InputMethodManager imm = 
		        (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE); 
		    imm.hideSoftInputFromWindow(name.getWindowToken(), 0);
		} else if (birthday.hasFocus()) {
		    InputMethodManager imm = 
			        (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE); 
			    imm.hideSoftInputFromWindow(birthday.getWindowToken(), 0);
		} else if (location.hasFocus()) {
		    InputMethodManager imm = 
			        (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE); 
			    imm.hideSoftInputFromWindow(location.getWindowToken(), 0);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Returning false lets the EditText handle the touch as usual, while ACTION_DOWN also
		// opens the region dialog.
		if (v.getId() == R.id.location
				&& event.getAction() == MotionEvent.ACTION_DOWN) {
			hide();
			showAddressChooseLocation();
		}
		return false;
	}

	@Override
	public void needUpload(String url, boolean isNeed) {
		Intent intent = new Intent(this, LoginActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		finish();
	}

}
