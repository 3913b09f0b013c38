/*
 * Screen for writing a text post with up to nine pictures, or for reposting shared content with a
 * comment when the EXTERA_CONTENT extra is present. Pictures come from the camera or from
 * PhotoWallActivity, and both arrive as a "paths" list that handler message 0 loads into
 * imagePathList. Publishing walks that list one picture at a time: OperPic shrinks the picture to
 * a JPEG of about 100 KB, RequestImpl_IM.uploadImage sends it, and the UploadImageModel reply adds
 * the server name to images and moves index to the next picture. After the last picture,
 * uploadInfo sends the text, the names and the location. index, images and isCancel are shared by
 * the handler, the AsyncTask and the reply callback, so that chain must run in this order.
 */
package com.elrara.call.patch.search.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrara.call.IMConst;
import com.elrara.call.comm.Consts_File;
import com.elrara.call.comm.dialog.MDialog;
import com.elrara.call.comm.loading.LoadingProgress;
import com.elrara.call.comm.sharepreference.DomicallPreference;
import com.elrara.call.comm.ui.BaseActivity;
import com.elrara.call.comm.utils.AndroidUtils;
import com.elrara.call.comm.utils.ImageUtils;
import com.elrara.call.comm.utils.LogUtils;
import com.elrara.call.patch.R;
import com.elrara.call.patch.pic.adapter.PicChooseAdapter;
import com.elrara.call.patch.pic.ui.PhotoWallActivity;
import com.elrara.call.patch.pic.utils.Utility;
import com.elrara.call.patch.search.widget.SearchFlowerDistanceContentView;
import com.elrara.call.search.Const_Search;
import com.elrara.call.server.model.BaseInfoModel;
import com.elrara.call.server.model.InfoListModel;
import com.elrara.call.server.model.PushInfoModel;
import com.elrara.call.server.model.RePushInfoModel;
import com.elrara.call.server.model.UploadImageModel;
import com.elrara.call.server.request.RequestImpl_IM;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class SearchFlowerAddActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	private EditText content;
	private CheckBox locationCheck;
	/**
	 * Kept as strings and parsed only when a post or repost is sent; they start from the
	 * "location" preferences and are replaced by each location broadcast.
	 */
	private String lat, lng;
	/**
	 * Output file for the current camera shot; it is deleted in onDestroy.
	 */
	private File takePicFile;// 存放拍照图片
	private final static String TAG = "SearchFlowerAddActivity";
	private GridView picchoose;
	private PicChooseAdapter adapter;
	/** 临时存放 */
	private File tempFile;
	/**
	 * Set when the user confirms leaving during an upload; each later step of the upload chain
	 * checks it, clears the progress marker and stops instead of continuing.
	 */
	private boolean isCancel;
	/**
	 * Local paths of the chosen pictures, capped at nine and without duplicates; it is null in
	 * repost mode.
	 */
	private ArrayList<String> imagePathList;
	public static final String PIC_CHOOSE_ACTION = AndroidUtils.getPckageName()
			+ "com.elrara.call.picchoose";
	/**
	 * Comma-separated server names of the pictures uploaded so far, e.g. "a,b,c" after three
	 * uploads.
	 */
	private String images = "";
	/** 上传图片索引 **/
	private int index = 1;
	private static String HIGHLEVEL_PATH = Consts_File.getDomicallLocation();
	private static final int TAKE_PIC_RESULT = 0;// 拍照
	private SearchFlowerDistanceContentView mSearchFlowerDistanceContentView;
	public static final String EXTERA_CONTENT = "extera_content_share";// 转发内容
	/**
	 * everyWidth is one fifth of the screen width left after 48dp of margins, and padding is 2dp.
	 * Both size the grid cells and the grid height.
	 */
	private int screenWidth = 0;
	private int everyWidth = 0;
	private int padding = 0;
	private boolean isinit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_flower_add);
		// A non-null share object switches the screen into repost mode: the picture grid is hidden
		// and the confirm button reads "转载", which onClick checks later.
		mShareContentList = (InfoListModel.ContentList) getIntent().getSerializableExtra(
				EXTERA_CONTENT);

		screenWidth = getResources().getDisplayMetrics().widthPixels;

		content = (EditText) findViewById(R.id.neirong);
		picchoose = (GridView) findViewById(R.id.picchoose);
		mConfirm = (TextView) findViewById(R.id.fabu);
		mConfirm.setOnClickListener(this);
		mSearchFlowerDistanceContentView = new SearchFlowerDistanceContentView(
				findViewById(R.id.parent));
		if(mShareContentList != null){
			mSearchFlowerDistanceContentView.setVisibility(View.VISIBLE);
			picchoose.setVisibility(View.GONE);
			mSearchFlowerDistanceContentView.share(mShareContentList);
			mSearchFlowerDistanceContentView.setContentImages(mShareContentList);
			mConfirm.setText("转载");
		}else{
			mSearchFlowerDistanceContentView.setVisibility(View.GONE);
			int totalPadding = AndroidUtils.dip2px(SearchFlowerAddActivity.this,48);// 跨距
			// Example: 1080 px wide at density 3 gives a 144 px margin, so each cell is (1080 -
			// 144) / 5 = 187 px.
			everyWidth = (int) ((screenWidth - totalPadding) / 5f);// 每个图片的宽度
			padding = AndroidUtils.dip2px(SearchFlowerAddActivity.this, 2); // 每个图片的间距
			picchoose.setVisibility(View.VISIBLE);
			imagePathList = new ArrayList<String>();
			adapter = new PicChooseAdapter(this, imagePathList, everyWidth);
			adapter.setEvery_width(everyWidth
					- AndroidUtils.dip2px(getApplicationContext(), 2));
			picchoose.setAdapter(adapter);
			picchoose.setOnItemClickListener(this);
			initUploadProgress();
		}

		locationCheck = (CheckBox) findViewById(R.id.checkbox);
		// 注册相关广播
		IntentFilter mIntentFilter = new IntentFilter("com.elrara.call.location");
		mIntentFilter.addAction(PIC_CHOOSE_ACTION);
		// Only senders holding AndroidUtils.BROADCAST_PERMISSION can deliver location updates or
		// picture choices to this receiver.
		registerReceiver(mBroadcastReceiver, mIntentFilter, AndroidUtils.BROADCAST_PERMISSION, null);
		SharedPreferences sp = getSharedPreferences("location", 0);
		lat = sp.getString("lat", "0.1");
		lng = sp.getString("lng", "0.1");
		picchoose.getViewTreeObserver();

	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.elrara.call.location")) {
				lat = intent.getStringExtra("lat");
				lng = intent.getStringExtra("lng");
			} else if (intent.getAction().equals(PIC_CHOOSE_ACTION)) {
				// The picture choice goes through the handler's message 0, the same path used for
				// a camera result.
				handler.sendMessage(handler.obtainMessage(0, intent));
			}
		}
	};
	/** 发布 */
	private static final int PIC_LOAD_FINISH = 1;
	/** 界面关闭 */
	private static final int ACTIVITY_FINISH = 2;
	/** 图片上传完成 */
	private static final int PIC_UPLOAD_FINISH = 3;
	private TextView mConfirm = null;
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Intent intent = (Intent) msg.obj;
				if (intent != null) {
					int code = intent.getIntExtra("code", -1);
					if (code == 100) {
						ArrayList<String> paths = intent
								.getStringArrayListExtra("paths");
						// A new selection replaces the old one, and the upload position and
						// collected names are reset along with it.
						index = 1;
						images = "";
						imagePathList.clear();
						for (String path : paths) {
							if (imagePathList.contains(path)) {
								continue;
							}
							// Stops at nine pictures and warns once; later paths are dropped.
							if (imagePathList.size() == 9) {
								Utility.showToast(SearchFlowerAddActivity.this,
										"最多可添加9张图片。");
								break;
							}
							imagePathList.add(path);
						}
						LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) picchoose
								.getLayoutParams();
						// Five or more pictures need a second grid row. With 187 px cells and 6 px
						// padding, one row is 187 + 12 = 199 px and two rows are 374 + 12 = 386
						// px.
						if (imagePathList.size() >= 5) {
							layoutParams.height = everyWidth * 2 + padding * 2;
						} else {
							layoutParams.height = everyWidth + padding * 2;
						}

						picchoose.setLayoutParams(layoutParams);
						adapter.setImagePathList(imagePathList);
					}
				}

				break;
			case PIC_LOAD_FINISH:
				isCancel = false;
				if (TextUtils.isEmpty(content.getText().toString())) {
					Toast.makeText(SearchFlowerAddActivity.this, "请填写发布内容!",
							Toast.LENGTH_LONG).show();
					return;
				}
				hide();

				// If index is still within the list, pictures remain to be uploaded; otherwise (no
				// pictures, or all already uploaded) the text is posted directly.
				if (imagePathList.size() >= index) {
					showUploadDialog(index);
				} else {
					LoadingProgress.showLoading(SearchFlowerAddActivity.this,
							null);
					uploadInfo();
				}
				break;

			case ACTIVITY_FINISH:
				finish();
				break;

			case PIC_UPLOAD_FINISH:
				if (isCancel) {
					adapter.setDownloadIndex(-1);
					adapter.notifyDataSetChanged();
					return;
				} else {
					// msg.obj is the image name returned by the server.
					String uploadImageName = msg.obj.toString();
					LogUtils.debug(TAG, "[localname 1]" + uploadImageName);
					// The local compressed copy and its thumbnail are stored under the hash code
					// of the server name, so the renamed file can later be found from that name.
					String local = uploadImageName.hashCode() + "";
					// index - 1 converts the 1-based upload position to the list position of the
					// picture just uploaded.
					File mFile = new File(imagePathList.get(index - 1));
					File file = new File(IMConst.getPicFile(
							getApplicationContext(), mFile.getName()));
					LogUtils.debug(TAG, "[localname 2]" + mFile.getName());
					LogUtils.debug(TAG, "[localname 3]" + local);
					File file_thumb = new File(IMConst.getPicFile_thumb(
							getApplicationContext(), local));

					File file_new = new File(IMConst.getPicFile(
							getApplicationContext(), local));
					if (file.exists()) {
						file.renameTo(file_new);
					}

					LogUtils.debug(TAG, "[localname ]"
							+ file_new.getAbsolutePath());
					LogUtils.debug(TAG, "[localname thumb ]"
							+ file_thumb.getAbsolutePath());
					// Builds a thumbnail scaled to Const_Search.IMAGE_WIDTH_THREE; if writing
					// fails or memory runs out, the partial thumbnail is deleted and the upload
					// still continues.
					Bitmap mBitmap = ImageUtils.reduceImage(
							file_new.getAbsolutePath(), Const_Search.IMAGE_WIDTH_THREE);
					try {
						if (mBitmap != null) {
							if (!file_thumb.exists()) {
								file_thumb.createNewFile();
							}
							FileOutputStream mFileOutputStream = new FileOutputStream(
									file_thumb);
							mBitmap.compress(Bitmap.CompressFormat.JPEG, 100,
									mFileOutputStream);
							mFileOutputStream.close();
							if (mBitmap != null && !mBitmap.isRecycled()) {
								mBitmap.recycle();
							}
						}
					} catch (IOException e) {
						e.printStackTrace();
						if (file_thumb != null && file_thumb.exists()) {
							file_thumb.delete();
						}
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
						if (file_thumb != null && file_thumb.exists()) {
							file_thumb.delete();
						}
					} finally {
						System.gc();
					}
					// Last picture: its name is appended without a trailing comma, the progress
					// marker is cleared and the post itself is sent.
					if (index >= imagePathList.size()) {
						images += msg.obj.toString();
						adapter.addDownload(index);
						index++;
						adapter.setDownloadIndex(-1);
						adapter.notifyDataSetChanged();
						uploadInfo();
					} else {
						// More pictures remain: a comma is appended and the next picture starts at
						// once.
						images += uploadImageName + ",";
						adapter.addDownload(index);
						index++;
						showUploadDialog(index);
					}
				}
				break;
			default:
				break;
			}
		};
	};

	public void fabu(View view) {
		handler.sendEmptyMessage(PIC_LOAD_FINISH);
	}

	/**
	 * 上传信息
	 */
	private void uploadInfo() {
		LogUtils.debug(TAG, "[uploadInfo] images " + images);
		// Skips the request once the screen is closing, e.g. after the user confirmed the exit
		// dialog.
		if (!isFinishing()) {
			LoadingProgress.showLoading(SearchFlowerAddActivity.this, null);
			// Without the location box checked, 0.1/0.1 is sent in place of real coordinates.
			if (locationCheck.isChecked()) {
				RequestImpl_IM.pushInfo(SearchFlowerAddActivity.this,
						mHandler, content.getText().toString(), images, Double.parseDouble(lat), Double.parseDouble(lng));
			} else {
				RequestImpl_IM.pushInfo(SearchFlowerAddActivity.this,
						mHandler, content.getText().toString(), images, 0.1, 0.1);
			}
		}
	}

	/**
	 * 初始化上传进度框
	 */
	private void initUploadProgress() {
	}

	/**
	 * 显示上传进度
	 * 
	 * @param aIndex
	 *            上传的下标
	 */
	private void showUploadDialog(int aIndex) {
		// A download index other than -1 marks an upload in progress; back() and dispatchKeyEvent
		// rely on it to show the exit prompt.
		adapter.setDownloadIndex(aIndex);
		adapter.notifyDataSetChanged();
		// From API 11, executeOnExecutor runs the task on the thread pool so it does not wait
		// behind other AsyncTasks on the default serial executor.
		if (Build.VERSION.SDK_INT > 10) {
			new OperPic(imagePathList.get(aIndex - 1))
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			new OperPic(imagePathList.get(aIndex - 1)).execute();
		}
	}

	/**
	 * 返回监听
	 * 
	 * @param view
	 */
	public void back(View view) {
		// adapter is null in repost mode, so there the screen simply closes.
		if (adapter != null && adapter.getDownloadIndex() != -1) {
			showExitDialog();
		} else {
			finish();
		}

	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// While an upload is running, the back key opens the exit prompt and the event is
		// consumed.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if (adapter != null && adapter.getDownloadIndex() != -1) {
				showExitDialog();
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The cell right after the last picture is the one that opens the picture source chooser.
		if (position == imagePathList.size()) {
			showHeadImageChoose();
		}
	}

	@Override
	protected void handleMessage(BaseInfoModel baseInfoModel) {
		super.handleMessage(baseInfoModel);
		// Branches on the reply model type: PushInfoModel for the post, UploadImageModel for one
		// picture, RePushInfoModel for a repost.
		if (baseInfoModel instanceof PushInfoModel) {
			if (baseInfoModel.isSuccess()) {
				Toast.makeText(SearchFlowerAddActivity.this, "信息上传成功！",
						Toast.LENGTH_LONG).show();
				// The short delay lets the success toast appear before the screen closes.
				handler.sendEmptyMessageDelayed(ACTIVITY_FINISH, 300);
			} else {
				error(baseInfoModel, "信息上传失败！");
			}
		} else if (baseInfoModel instanceof UploadImageModel) {
			if (isCancel) {
				adapter.setDownloadIndex(-1);
				adapter.notifyDataSetChanged();
			} else if (baseInfoModel.isSuccess()) {
				// Passes the server image name into PIC_UPLOAD_FINISH, which saves the thumbnail
				// and moves on to the next picture.
				handler.sendMessage(handler.obtainMessage(
						PIC_UPLOAD_FINISH,
						((UploadImageModel) baseInfoModel).getImage()));
			} else {
				// A failed picture upload clears the progress marker and leaves index unchanged,
				// so the next publish retries the same picture.
				adapter.setDownloadIndex(-1);
				adapter.notifyDataSetChanged();
				error(baseInfoModel, "图片信息上传失败！");
			}
		} else if (baseInfoModel instanceof RePushInfoModel) {
			if (baseInfoModel.isSuccess()) {
				Toast.makeText(SearchFlowerAddActivity.this, "转发成功！",
						Toast.LENGTH_LONG).show();
				finish();
			} else {
				error(baseInfoModel, "转发失败！");
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (adapter != null) {
			adapter.clearDownLoad();
		}
		// The receiver is unregistered here to match the registration in onCreate.
		unregisterReceiver(mBroadcastReceiver);
		if (takePicFile != null && takePicFile.exists()) {
			takePicFile.delete();
		}
	}

	/**
	 * 压缩图片并上传
	 * 
	 */
	class OperPic extends AsyncTask<Object, Object, String> {
		private String filePath = "";

		public OperPic(String filePath) {
			this.filePath = filePath;
		}

		@Override
		protected String doInBackground(Object... arg0) {
			File mFile = new File(filePath);

			File file = new File(IMConst.getPicFile(getApplicationContext(),
					mFile.getName()));
			File file_temp = new File(IMConst.getPicFile(
					getApplicationContext(), mFile.getName() + "_tmp"));
			Log.d("SearchFlowerAddActivity", "upload path "
					+ file.getAbsolutePath());
			// An empty file left by an earlier failed write is removed so the picture is rebuilt;
			// a non-empty file is reused as is, without compressing again.
			if (file.exists() && file.length() == 0) {
				file.delete();
			}

			if (!file.exists()) {
				Bitmap mBitmap = ImageUtils.reduceImage(filePath, screenWidth);

				// 100k
				ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
				try {
					file.createNewFile();
					Log.d("SearchFlowerAddActivity", "mBitmap size "
							+ mBitmap.getWidth() + ":" + mBitmap.getHeight());
					Log.d("SearchFlowerAddActivity",
							"upload write success "
									+ arrayOutputStream.toByteArray().length);
					// The first encode uses quality 100; while the result is over 100 KB, quality
					// drops by 10 from 98 (88, 78 … 18, 8) and stops once it is no longer above
					// 10, so the file can still exceed 100 KB.
					int quality = 98;
					// smallPicture recycles the bitmap passed in, so the result must replace
					// mBitmap.
					mBitmap = smallPicture(SearchFlowerAddActivity.this,
							mBitmap);
					mBitmap.compress(Bitmap.CompressFormat.JPEG, 100,
							arrayOutputStream);
					while (arrayOutputStream.toByteArray().length > (100 * 1024)
							&& quality > 10) {
						arrayOutputStream.reset();
						quality = quality - 10;
						mBitmap.compress(Bitmap.CompressFormat.JPEG, quality,
								arrayOutputStream);
					}
					Log.d("SearchFlowerAddActivity", "mBitmap size "
							+ mBitmap.getWidth() + ":" + mBitmap.getHeight());
					Log.d("SearchFlowerAddActivity", "upload quality " + quality);
					FileOutputStream mFileOutputStream = new FileOutputStream(
							file);
					try {
						mFileOutputStream.write(arrayOutputStream.toByteArray());
					} finally {
						mFileOutputStream.close();
					}
					arrayOutputStream.reset();
					arrayOutputStream.close();
					if (mBitmap != null && !mBitmap.isRecycled()) {
						mBitmap.recycle();
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					if (file != null && file.exists()) {
						file.delete();
					}
					if (file_temp != null && file_temp.exists()) {
						file_temp.delete();
					}
					// Every failure removes partial files and returns an empty string, which
					// onPostExecute reports as a parse failure.
					return "";
				} catch (IOException e) {
					e.printStackTrace();
					if (file != null && file.exists()) {
						file.delete();
					}
					if (file_temp != null && file_temp.exists()) {
						file_temp.delete();
					}
					return "";
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
					if (file != null && file.exists()) {
						file.delete();
					}
					if (file_temp != null && file_temp.exists()) {
						file_temp.delete();
					}
					return "";
				} catch (Exception e) {
					e.printStackTrace();
					if (file != null && file.exists()) {
						file.delete();
					}
					if (file_temp != null && file_temp.exists()) {
						file_temp.delete();
					}
					return "";
				}

			}
			// Returns the path of the compressed copy, which is also the file later renamed after
			// the server name.
			return file.getAbsolutePath();
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (isCancel) {
				adapter.setDownloadIndex(-1);
				adapter.notifyDataSetChanged();
				return;
			} else {
				// An empty result stops the chain at this picture and leaves index unchanged.
				if (TextUtils.isEmpty(result)) {
					Toast.makeText(SearchFlowerAddActivity.this,
							"图片解析失败！", Toast.LENGTH_SHORT).show();
					adapter.setDownloadIndex(-1);
					adapter.notifyDataSetChanged();
				} else {
					LogUtils.debug(TAG, "start upload image path" + result, true);
					// The upload reply comes back through handleMessage as an UploadImageModel.
					RequestImpl_IM.uploadImage(SearchFlowerAddActivity.this,
							mHandler, DomicallPreference.getNum(getApplicationContext()), result);
				}
			}
		}
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.fabu) {
			// The button label set in onCreate is what separates repost mode from a new post.
			if (mConfirm.getText().toString().equals("转载")) {
				// 转发
				if (TextUtils.isEmpty(content.getText().toString())) {
					Toast.makeText(SearchFlowerAddActivity.this, "请填写评论内容!",
							Toast.LENGTH_LONG).show();
				} else {
					hide();
					// A repost sends the comment text, the location (or 0.1/0.1 when unchecked)
					// and the id of the shared content.
					RequestImpl_IM.repushInfo(SearchFlowerAddActivity.this, mHandler,
							content.getText().toString(), locationCheck.isChecked() ? Double.parseDouble(lat) : 0.1,
							locationCheck.isChecked() ? Double.parseDouble(lng) : 0.1, mShareContentList.getId());
				}
			} else {
				fabu(view);
			}
		}
	}
	private InfoListModel.ContentList mShareContentList;
	/**
	 * 转发内容为空时提示
	 */
	private void share() {
		if (TextUtils.isEmpty(content.getText().toString())) {
			Toast.makeText(SearchFlowerAddActivity.this, "请填写评论的内容!",
					Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * 按屏幕比例计算缩放倍数，图片原样返回
	 */
	public Bitmap zoomImage(Bitmap bmp) {
		float width = bmp.getWidth();
		float height = bmp.getHeight();
		float scale; // 缩放倍数
		// Computes screen and bitmap aspect ratios and a scale factor, but the input bitmap is
		// returned unchanged.
		float scale_screen = getResources().getDisplayMetrics().widthPixels/getResources().getDisplayMetrics().heightPixels*1.0f;
		float scale_bitmap = bmp.getWidth() / bmp.getHeight() * 1.0f;
		if(scale_screen > scale_bitmap){//图片偏窄
			if(getResources().getDisplayMetrics().heightPixels < bmp.getHeight()){//图片偏高
				scale = getResources().getDisplayMetrics().heightPixels*1.0f / bmp.getHeight();
			}
		}else if(scale_screen < scale_bitmap){//图片偏宽
			if(getResources().getDisplayMetrics().widthPixels < bmp.getWidth()){//图片偏宽
				scale = getResources().getDisplayMetrics().widthPixels*1.0f / bmp.getWidth();
			}
		}
		return bmp;
	}
	/**
	 * Shrinks a bitmap so it fits within the screen, using the screen's own aspect ratio to decide
	 * which side limits it; the bitmap is never enlarged.
	 */
	public static Bitmap smallPicture(Context mContext,Bitmap bmp) {
		Bitmap newbmp = null;
		Matrix matrix = new Matrix();
		float  smallbig = (float)1.0; // 缩放倍数
		float scale_screen = mContext.getResources().getDisplayMetrics().widthPixels*1.0f/mContext.getResources().getDisplayMetrics().heightPixels;//屏幕自身的比例
		float scale_bitmap = bmp.getWidth() * 1.0f / bmp.getHeight();//图片自身的比例
		// Example on a 1080x1920 screen (ratio 0.5625): a 1080x2400 picture (ratio 0.45) is
		// limited by height, so the scale is 1920/2400 = 0.8 and the result is 864x1920; a
		// 2000x1000 picture is limited by width, so the scale is 0.54 and the result is 1080x540.
		if(scale_screen >= scale_bitmap){//图片偏窄
			if(mContext.getResources().getDisplayMetrics().heightPixels < bmp.getHeight()){//图片偏高
				smallbig = mContext.getResources().getDisplayMetrics().heightPixels*1.0f / bmp.getHeight();
			}
		}else if(scale_screen < scale_bitmap){//图片偏宽
			if(mContext.getResources().getDisplayMetrics().widthPixels < bmp.getWidth()){//图片偏宽
				smallbig = mContext.getResources().getDisplayMetrics().widthPixels*1.0f / bmp.getWidth();
			}
		}
		LogUtils.debug(TAG, "[SmallPicture] smallbig " + smallbig);
		// When nothing needs shrinking, the same bitmap object is returned and not recycled.
		if(smallbig == 1.0){
			return bmp;
		}else{
			matrix.setScale(smallbig, smallbig);
			// Adding 0.5 rounds the scaled size; RGB_565 uses half the memory of ARGB_8888 but
			// drops alpha.
			newbmp = Bitmap.createBitmap((int) (bmp.getWidth() * smallbig + 0.5),
					(int) (bmp.getHeight() * smallbig + 0.5),
					Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(newbmp);
			Paint paint = new Paint();

			canvas.drawBitmap(bmp, matrix, paint);
			// The source is recycled after drawing, so callers must use only the returned bitmap.
			if(bmp != null && !bmp.isRecycled()){
				bmp.recycle();
			}
			return newbmp;
		}
	}

	/**
	 * 提示退出
	 */
	private void showExitDialog() {
		MDialog.Builder builder = new MDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("您正在上传图片信息是否退出?");
		// The positive button, labelled with the cancel string, only closes the dialog and the
		// upload keeps running.
		builder.setPositiveButton(getResources().getString(R.string.cancel),
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});
		builder.setNegativeButton(getResources().getString(R.string.ok),
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// isCancel is set before finish() so that upload callbacks still pending
						// stop the chain when they arrive.
						isCancel = true;
						finish();
					}
				});

		builder.create().show();
	}

	/**
	 * 隐藏键盘
	 */
	private void hide() {
		if (content.hasFocus()) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(content.getWindowToken(), 0);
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
				case 0:
					// The previous shot is kept in tempFile and deleted only once the new shot
					// exists.
					tempFile = takePicFile;
					// Each shot gets a file named after the current time in milliseconds in
					// HIGHLEVEL_PATH; the camera writes to it through EXTRA_OUTPUT.
					takePicFile = new File(HIGHLEVEL_PATH + "/"
							+ System.currentTimeMillis() + ".jpg");
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					Uri mOutPutFileUri = Uri.fromFile(takePicFile);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, mOutPutFileUri);
					startActivityForResult(intent, TAKE_PIC_RESULT);
					break;
				case 1:
					Intent intent1 = new Intent(SearchFlowerAddActivity.this,
							PhotoWallActivity.class);
					// Only TAKE_PIC_RESULT is handled in onActivityResult, so this request code
					// gets no result handling there.
					startActivityForResult(intent1, 10);
					break;
				}
			}
		});
		mDialog.setPositiveButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
					}
				});
		mDialog.create().show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == TAKE_PIC_RESULT) {
			// Success is judged by the output file existing rather than by resultCode.
			if (takePicFile != null && takePicFile.exists()) {
				Intent intent = new Intent();
				// Wraps the single path in the same code-100 "paths" form as the picture-choice
				// broadcast; because message 0 clears the list first, a camera shot replaces any
				// earlier selection.
				intent.putExtra("code", 100);
				ArrayList<String> paths = new ArrayList<String>();
				paths.add(takePicFile.getAbsolutePath());
				intent.putStringArrayListExtra("paths", paths);
				handler.sendMessage(handler.obtainMessage(0, intent));
				if (tempFile != null && tempFile.exists()) {
					tempFile.delete();
				}
			}
		}
	}

}
