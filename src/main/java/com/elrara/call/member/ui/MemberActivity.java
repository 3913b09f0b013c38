/*
 * Drives the member screen: it builds the action grid once the grid has been laid out, rotates
 * advert images through a pager, shows the stored member number and balance, and lets the user
 * replace the avatar. Two handlers hold the state. refreshHandler first loads adverts (message 1)
 * and then advances the pager every three seconds (message 0); the timer stops in onPause and
 * onStop and restarts in onResume. The avatar path runs from showHeadImageChoose to
 * onActivityResult for camera or gallery, then to showCropView. headHanler message 0 shrinks and
 * uploads the crop, and message 1 takes the server reply.
 */
package com.elrara.call.member.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;
import android.widget.Toast;

import com.elrara.call.comm.BootApp;
import com.elrara.call.comm.Consts_File;
import com.elrara.call.comm.dialog.MDialog;
import com.elrara.call.comm.loading.LoadingProgress;
import com.elrara.call.comm.sharepreference.DomicallPreference;
import com.elrara.call.comm.sharepreference.SettingPreference;
import com.elrara.call.comm.ui.BaseActivity;
import com.elrara.call.comm.utils.DisplayMetricsUtils;
import com.elrara.call.comm.utils.ImageUtils;
import com.elrara.call.contact.adapter.AdvertAdapter;
import com.elrara.call.contact.widget.ParentViewPager;
import com.elrara.call.crop.CropImage;
import com.elrara.call.login.logic.AdverLogic;
import com.elrara.call.login.widget.MImageView;
import com.elrara.call.member.widget.MGridLayout;
import com.elrara.call.more.ui.WebReadActivity;
import com.elrara.call.server.model.AdvertiseInfoModel;
import com.elrara.call.server.model.BaseInfoModel;
import com.elrara.call.server.model.MemberSignInfoModel;
import com.elrara.call.server.model.UploadPicInfoModel;
import com.elrara.call.server.request.RequestImpl;
import com.elrara.call.ui.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MemberActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Set on the first global layout, so the grid is built once and only after it has a measured
	 * size.
	 */
	private boolean isinit=false;
	/**
	 * Ever-growing pager position; the pager shows childIndex modulo childCount.
	 */
	private int childIndex = 0;
	private static final int TAKE_PIC_RESULT = 0;
	private static final int GET_PIC_RESULT = 1;
	private static final int CROP_PIC_RESULT = 2;
	/**
	 * Folder where camera shots and the local avatar copy are written.
	 */
	private static String PHOTO_DOMICALL_PATH = Consts_File.getDomicallLocation();
	/**
	 * Advert views built from the advert list, handed to the adapter and released in onDestroy.
	 */
	private List<MImageView> listViews = new ArrayList<MImageView>();
	/**
	 * Holds the compressed avatar bytes from message 0 until message 1, which writes them to disk
	 * and then nulls the field.
	 */
	private ByteArrayOutputStream arrayOutputStream = null;
	private TextView othermoney;
	private TextView membernum;
	private MGridLayout mGridLayout;
	private MImageView mHead;
	private ParentViewPager adverPager;
	private AdvertAdapter mAverAdvertAdapter;
	// 头像处理
	private Handler headHanler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// Message 0 carries the cropped file path, message 1 the upload reply, and message 2
			// only redraws the head image.
			switch (msg.what) {

			case 0:// 图片裁剪
				String filePath = (String) msg.obj;
				if (!TextUtils.isEmpty(filePath)) {
					// A fresh buffer for each upload; it stays in the field so message 1 can write
					// the same bytes to the local copy.
					arrayOutputStream = new ByteArrayOutputStream();
					File file = new File(filePath);
					if (file.exists()) {
						try {
							FileInputStream mInputStream = new FileInputStream(file);
							byte[] buffer = new byte[4096];
							int count = 0;
							// Reads the whole file in 4096-byte chunks until read returns -1 at
							// end of stream.
							while (true) {
								count = mInputStream.read(buffer);
								if (count == -1) {
									break;
								}
								arrayOutputStream.write(buffer, 0, count);
							}
							// Target size is 75 density-independent pixels; for example, density
							// 2.0 gives 150 px for reduceImage.
							int i = (int) (75 * DisplayMetricsUtils.getDisplayMetrics().density);
							Bitmap mBitmap = ImageUtils.reduceImage(
									arrayOutputStream.toByteArray(), i);
							mInputStream.close();
							int indec = 80;
							// Discards the raw file bytes and reuses the buffer for the PNG of the
							// reduced bitmap.
							arrayOutputStream.reset();
							mBitmap.compress(Bitmap.CompressFormat.PNG, indec,
									arrayOutputStream);
							// Lowers the quality by 10 on each pass while the output is over
							// 1,048,576 bytes, trying 80, then 70, then 60 and so on.
							while (arrayOutputStream.toByteArray().length > 1024 * 1024) {
								indec -= 10;
								arrayOutputStream.reset();
								mBitmap.compress(Bitmap.CompressFormat.PNG,
										indec, arrayOutputStream);
							}
							// 上传图片
							LoadingProgress.showLoading(MemberActivity.this,
									null);
							// The upload reply comes back through mHandler to handleMessage, which
							// forwards it here as message 1.
							RequestImpl
									.uploadHeadPic(MemberActivity.this, mHandler,
											DomicallPreference
													.getNum(MemberActivity.this),
											arrayOutputStream);
							// From here on only the byte buffer is used, so the reduced bitmap is
							// recycled.
							mBitmap.recycle();
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				break;
			case 1:// 上传图片
				UploadPicInfoModel mUploadPicInfoModel = (UploadPicInfoModel) msg.obj;
				if (mUploadPicInfoModel.isSuccess()) {// 保存图片路径
					Toast.makeText(MemberActivity.this, "头像上传成功！", 0).show();
					// The server path is stored in preferences, and its hashCode names the local
					// copy; a hash of 12345 gives folder/12345.
					String picPath = mUploadPicInfoModel.getImage();
					DomicallPreference.setImage(MemberActivity.this, picPath);
					// 修改本地图片
					try {
						FileOutputStream fileOutputStream = new FileOutputStream(
								new File(PHOTO_DOMICALL_PATH + "/"
										+ picPath.hashCode()));
						fileOutputStream.write(arrayOutputStream
								.toByteArray());
						fileOutputStream.close();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					// Message 2 makes the head view reload after the local file has been
					// rewritten.
					sendEmptyMessage(2);
				} else {
					Toast.makeText(MemberActivity.this, "头像上传失败！", 0).show();
				}
				// Runs on both success and failure: it drops the buffer and deletes the camera
				// shot if one was taken.
				try {
					arrayOutputStream.close();
					arrayOutputStream = null;
					if (photoFile != null) {
						if (photoFile.exists()) {
							photoFile.delete();
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			case 2:
				mHead.setHead();
				break;
			default:
				break;
			}
		}

	};
	/**
	 * Number of advert views and the modulus for childIndex; it is set only when adverts load.
	 */
	private int childCount = 0;
	/** 自动刷新广告位 */
	private Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 普通广告位 刷新
				// Advances one page per tick, and the modulo wraps back to the start; with 3
				// adverts, indexes 3 and 4 show pages 0 and 1.
				childIndex++;
				if (childIndex >= Integer.MAX_VALUE) {
					childIndex = 0;
				}
				// Skips the page change while the pager has no children.
				if (adverPager.getChildCount() > 0) {
					adverPager.setCurrentItem(childIndex % childCount);
				}
				// Re-posts itself, so the loop keeps running until message 0 is removed in
				// onPause, onStop or onDestroy.
				refreshHandler.sendEmptyMessageDelayed(0, 3000l);
				break;
			case 1:// 初始化数据源
				// Takes the first advert group whose type equals the constant that is also passed
				// to setAdver; other groups are ignored.
				if (BootApp.lists != null && BootApp.lists.size() != 0) {
					List<AdvertiseInfoModel.PicList> listPics = null;
					for (AdvertiseInfoModel advertiseInfoModel : BootApp.lists) {
						if (advertiseInfoModel.getType() == 1411370486062l) {
							listPics = advertiseInfoModel.getListPics();
							break;
						}
					}
					if (listPics != null && listPics.size() != 0) {
						for (AdvertiseInfoModel.PicList picList : listPics) {
							MImageView mImageView = new MImageView(
									MemberActivity.this);
							mImageView.setAdver(picList, 1411370486062l);
							listViews.add(mImageView);
						}
						// Resets the rotation to page 0 and removes any pending tick before
						// re-posting, so only one loop runs.
						childIndex = 0;
						childCount = listViews.size();
						mAverAdvertAdapter.setLists(listViews);
						if (mAverAdvertAdapter.getCount() > 0) {
							adverPager.setCurrentItem(0);
						}
						removeMessages(0);
						sendEmptyMessageDelayed(0, 3000l);
					}
				}
				break;
			default:
				break;
			}
		}

	};
	private File photoFile;
	/**
	 * Cancels both the pager tick and any pending advert load; onDestroy calls it.
	 */
	public void clearAllMsg() {
		refreshHandler.removeMessages(0);
		refreshHandler.removeMessages(1);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.member);
		mHead = (MImageView) findViewById(R.id.head);
		mHead.setOnClickListener(this);
		othermoney = (TextView) findViewById(R.id.other_money);
		membernum = (TextView) findViewById(R.id.member_num);
		adverPager = (ParentViewPager) findViewById(R.id.member_bg);
		mGridLayout = (MGridLayout) findViewById(R.id.mGridLayout);
		// Cell sizes come from the grid's width and height, which are known only after layout, so
		// the grid is built from this listener.
		ViewTreeObserver mViewTreeObserver = mGridLayout.getViewTreeObserver();
		mViewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if(!isinit){
					isinit=true;
					initGridLayout();	
				}
			}
		});
		othermoney.setText(String.format(getResources().getString(
				R.string.member_othermoney_value), "0.0"));
		membernum
				.setText(String.format(getResources()
						.getString(R.string.member_num_value), ""));
		mAverAdvertAdapter = new AdvertAdapter();
		adverPager.setAdapter(mAverAdvertAdapter);
		// Queues the advert load and a head redraw to run after onCreate returns.
		refreshHandler.sendEmptyMessage(1);
		headHanler.sendEmptyMessage(2);
	}
	/**
	 * Adds one TextView per member_oper entry, each a quarter of the grid's width and half its
	 * height, giving four columns by two rows. The matching icon from ids sits above the text.
	 * Each view's id is its array index i, which onClick uses to pick the action. ids has eight
	 * entries, so the string array must not be longer.
	 */
	private void initGridLayout() {
		String[] strs = getResources().getStringArray(R.array.member_oper);
		int[] ids = { R.drawable.member_only, R.drawable.account_chongzhi,
				R.drawable.search_good_friend, R.drawable.calllog_search,
				R.drawable.member_assign, R.drawable.zuixin_youhui,
				R.drawable.member_game,R.drawable.look_web };
		for (int i = 0; i < strs.length; i++) {
			Drawable mDrawable = getResources().getDrawable(ids[i]);
			TextView mTextView = new TextView(this);
			mTextView.setGravity(Gravity.CENTER_HORIZONTAL);
			mTextView.setLayoutParams(new ViewGroup.LayoutParams(
					mGridLayout.getWidth() / 4, mGridLayout.getHeight() / 2));
			mDrawable.setBounds(new Rect(0, 0, mDrawable.getIntrinsicWidth(),
					mDrawable.getIntrinsicHeight()));
			mTextView.setCompoundDrawables(null, mDrawable, null, null);
			mTextView.setTextColor(Color.BLACK);
			mTextView.setText(strs[i]);
			mTextView.setId(i);
			mTextView.setOnClickListener(this);
			// Hides the third cell, which opens RecommendActivity, when the app runs under the
			// package name checked here.
			if(i==2&&getPackageName().equals("com.flower.call")){
				mTextView.setVisibility(View.GONE);
			}
			mGridLayout.addView(mTextView);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the number and balance from preferences each time the screen returns, so values
		// changed elsewhere show up.
		membernum.setText(String.format(getResources().getString(
				R.string.member_num_value), DomicallPreference
				.getNum(MemberActivity.this)));
		othermoney.setText(String.format(getResources().getString(
				R.string.member_othermoney_value), DomicallPreference
				.getOtherMoney(MemberActivity.this)));
		// Removes any pending tick before posting, so resuming never starts a second rotation
		// loop.
		refreshHandler.removeMessages(0);
		refreshHandler.sendEmptyMessageDelayed(0, 3000l);
	}
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onStop() {
		super.onStop();
		refreshHandler.removeMessages(0);
	}

	@Override
	protected void onPause() {
		super.onPause();
		refreshHandler.removeMessages(0);
	}

	@Override
	public void onClick(View v) {
		// Grid cells have ids 0 to 7 from initGridLayout; R.id.head is the avatar view.
		switch (v.getId()) {
		case 0:
			startActivity(new Intent(this, OtherMoneyActivity.class));
			break;
		case 1:
			// Under the package name checked here, recharge opens IpPayActivity with type "0"
			// instead of AccountRechargeActivity.
			if(getPackageName().equals("com.flower.call")){
				Intent intent = new Intent(this, IpPayActivity.class);
				intent.putExtra("type", "0");
				startActivity(intent);
			}else{
				startActivity(new Intent(this, AccountRechargeActivity.class));
			}
			break;
		case 2:
			startActivity(new Intent(this, RecommendActivity.class));
			break;
		case 3:
			startActivity(new Intent(this, MemberDialDetailActivity.class));
			break;
		case 4:
			// The sign-in reply is handled in handleMessage as a MemberSignInfoModel.
			RequestImpl.memberSign(this, mHandler,
					DomicallPreference.getNum(this),
					DomicallPreference.getPasswd(this));
			LoadingProgress.showLoading(this, null);
			break;
		case 5:// 商城
			// The three web cells do nothing when their URL setting is empty; otherwise
			// WebReadActivity opens with the cell's label as title and the URL as content.
			if (TextUtils.isEmpty(SettingPreference.getShangcheng(this))) {
				return;
			}
			Intent intent=new Intent(this, WebReadActivity.class);
			intent.putExtra("title", getResources().getStringArray(R.array.member_oper)[5]);
			intent.putExtra("content", SettingPreference.getShangcheng(this));
			startActivity(intent);
			break;
		case 6://游戏
			if (TextUtils.isEmpty(SettingPreference.getYouxi(this))) {
				return;
			}
			Intent mIntent =new Intent(this, WebReadActivity.class);
			mIntent.putExtra("title", getResources().getStringArray(R.array.member_oper)[6]);
			mIntent.putExtra("content", SettingPreference.getYouxi(this));
			startActivity(mIntent);
			break;
		case 7:// 公司网站
			if (TextUtils.isEmpty(SettingPreference.getCompanyUrl(this))) {
				return;
			}
			Intent mIntent1 =new Intent(this, WebReadActivity.class);
			mIntent1.putExtra("title", getResources().getStringArray(R.array.member_oper)[7]);
			mIntent1.putExtra("content", SettingPreference.getCompanyUrl(this));
			startActivity(mIntent1);
			break;
		case R.id.head:// 更换头像
			showHeadImageChoose();
			break;
		default:
			break;
		}
	}

	@Override
	protected void handleMessage(BaseInfoModel baseInfoModel) {
		super.handleMessage(baseInfoModel);
		// Upload replies are re-posted to headHanler, which still holds the avatar buffer.
		if (baseInfoModel instanceof UploadPicInfoModel) {
			headHanler.sendMessage(headHanler.obtainMessage(1, baseInfoModel));
		} else if (baseInfoModel instanceof MemberSignInfoModel) {
			if (baseInfoModel.isSuccess()) {
				// An empty or "0.0" reward gets the plain success toast; any other amount is shown
				// in the reward message.
				if (TextUtils.isEmpty(((MemberSignInfoModel) baseInfoModel)
						.getOthermoney())
						|| ((MemberSignInfoModel) baseInfoModel)
								.getOthermoney().equals("0.0")) {
					Toast.makeText(MemberActivity.this, "签到成功!", 0).show();
				} else {
					String string = "恭喜！获得%s元话费奖励";
					Toast.makeText(
							MemberActivity.this,
							String.format(string,
									((MemberSignInfoModel) baseInfoModel)
											.getOthermoney()), 0).show();
				}
			} else {
				// Shows the first server error code if there is one; otherwise a default failure
				// text.
				String toast_msg = "";
				String[] str = baseInfoModel.getErrorCodes();
				if (str != null && str.length > 0) {
					toast_msg += str[0];
				}
				if (TextUtils.isEmpty(toast_msg)) {
					toast_msg += "用户签到失败!";
				}
				Toast.makeText(MemberActivity.this, toast_msg, 0).show();
			}
		}
	}

	/**
	 * 头像选择
	 */
	private void showHeadImageChoose() {
		MDialog.Builder mDialog = new MDialog.Builder(this);
		mDialog.setTitle("头像选择");
		String[] str = getResources().getStringArray(R.array.head_choose);
		mDialog.setItem(str, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				switch (which) {
				case 0:// 拍照
					// Camera output goes to a timestamped file kept in photoFile, so the result
					// step can find it and the upload step can delete it.
					photoFile = new File(PHOTO_DOMICALL_PATH
								+ "/" + System.currentTimeMillis() + ".jpg");
					Intent intent = new Intent(
								android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
					Uri mOutPutFileUri = Uri.fromFile(photoFile);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, mOutPutFileUri);
					startActivityForResult(intent, TAKE_PIC_RESULT);
					break;
				case 1:// 从相册选择
					Intent i = new Intent(Intent.ACTION_PICK,
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(i, GET_PIC_RESULT);
					break;
				default:
					break;
				}
			}

		});
		mDialog.setPositiveButton(R.string.cancel,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
		mDialog.create().show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Whether a photo was taken is decided by photoFile existing.
		if (requestCode == TAKE_PIC_RESULT) {// 拍照
			if (photoFile != null && photoFile.exists()) {
				Intent intent = new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				intent.setData(Uri.fromFile(photoFile));
				sendBroadcast(intent);// 这个广播的目的就是更新图库，
				try {
					// Short pause before the media query, after the scan request.
					Thread.sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Uri mUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				System.out.println(photoFile.getAbsolutePath());
				// Finds the media row whose DATA equals the file path, newest id first. If the
				// scanner has not indexed it yet, the file itself is cropped.
				Cursor cursor = getContentResolver()
						.query(mUri,
								new String[] { MediaStore.Images.Media._ID },
								MediaStore.Images.Media.DATA + "=?",
								new String[] { photoFile.getAbsolutePath() },
								MediaStore.Images.Media._ID + " desc");
				if (cursor.moveToFirst()) {
					int id = cursor.getInt(0);
					showCropView(Uri.withAppendedPath(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ""
									+ id));
				} else {
					showCropView(Uri.fromFile(photoFile));
				}
				cursor.close();
			}
		} else if (GET_PIC_RESULT == requestCode) {// 选择相册
			// No intent data means nothing was picked.
			if (data == null) {
				return;
			}
			Uri uri = data.getData();
			if (uri != null) {
				showCropView(uri);
			}
		} else if (CROP_PIC_RESULT == requestCode) {// 裁剪图片
			if (data == null) {
				return;
			}
			Uri uri = data.getData();
			if (uri != null) {
				// The crop result is a content URI, and column 1 of its first row is read as the
				// file path for the upload step.
				Cursor cursor = getContentResolver().query(uri, null, null,
						null, null);
				cursor.moveToFirst();
				String imgPath = cursor.getString(1);// 图片文件路径
				cursor.close();
				headHanler.sendMessage(headHanler.obtainMessage(0, imgPath));
				System.out.println(imgPath);
			}
		}
	}

	/**
	 * 裁剪图片
	 * 
	 * @param uri
	 */
	private void showCropView(Uri uri) {
		System.out.println(uri.toString());
		// Opens the in-app cropper with a 1:1 aspect, JPEG output and no inline bitmap, so the
		// result returns as a URI under CROP_PIC_RESULT.
		Intent intent = new Intent(this, CropImage.class);
		intent.setType("image/*");
		intent.setData(uri);
		intent.putExtra("crop", "true");// 设置长宽比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", "JPEG");// 输出图片的格式
		startActivityForResult(intent, CROP_PIC_RESULT);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the advert views and cancels pending handler messages, so no tick runs after
		// the activity is gone.
		AdverLogic.getInstance().clearAdver(listViews);
		clearAllMsg();
	}
}
