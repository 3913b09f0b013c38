/*
 * Runs the screen where a user fills in, creates or edits their own shop listing. On start the
 * handler asks the server for the current shop, then fills the form from the reply in loadData and
 * builds the province picker. Each field is changed through a text dialog, the edit or location
 * sub-activities, the class popup or the region dialog. The shop picture goes through camera or
 * gallery, then crop, then a downscale and JPEG recompress into a local file. confirm checks the
 * form and calls publishShop, and isCreate tells handleMessage how to react when the PushInfoModel
 * reply arrives.
 */
package com.elrara.call.patch.search.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrara.call.IMConst;
import com.elrara.call.adapter.CountryAdapter;
import com.elrara.call.comm.Consts_File;
import com.elrara.call.comm.PicDownload;
import com.elrara.call.comm.dialog.MDialog;
import com.elrara.call.comm.loading.LoadingProgress;
import com.elrara.call.comm.ui.BaseActivity;
import com.elrara.call.comm.utils.AndroidUtils;
import com.elrara.call.comm.utils.ImageUtils;
import com.elrara.call.comm.utils.LogUtils;
import com.elrara.call.crop.CropImage;
import com.elrara.call.main.logic.ShopClassCacheManager;
import com.elrara.call.model.AddressModel;
import com.elrara.call.parse.ProvinceLogic;
import com.elrara.call.patch.R;
import com.elrara.call.patch.search.widget.BaseExpandView;
import com.elrara.call.patch.search.widget.SearchFlowerImageView;
import com.elrara.call.patch.search.widget.ShopClassExpandView;
import com.elrara.call.server.model.BaseInfoModel;
import com.elrara.call.server.model.PushInfoModel;
import com.elrara.call.server.model.ShopClassInfoModel;
import com.elrara.call.server.model.ShopDetailInfoModel;
import com.elrara.call.server.request.RequestImpl_IM;
import com.elrara.call.widget.ProvinceView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class SearchShopCreateActivity extends BaseActivity implements ProvinceView.ProvinceChangeListener{
	
	private static final String TAG = "SearchShopCreateActivity";
	
    private static final int TAKE_PIC_RESULT=0;//拍照结果
    
	private static final int GET_PIC_RESULT = 1;

	private static final int CROP_PIC_RESULT = 2;
	
	/**
	 * Folder where camera shots are written, one file per capture, each named by the current time
	 * in milliseconds.
	 */
	private static String PHOTO_DOMICALL_PATH = Consts_File.getDomicallLocation();

	/**
	 * Codes for the local handler below. They share numbers with the request codes above, but they
	 * travel on the handler and never through onActivityResult, so the two sets cannot collide.
	 */
	private static final int LOAD_SHOP_INFO = 0;
	
	private static final int LOAD_DATA = 1;
	
	private static final int LOAD_DATA_END = 2;
	
	private static final int LOAD_ADDRESS = 3;
	
	private static final int LOAD_ADDRESS_CHOOSE = 4;
	
	private TextView type,province,city,web,shopName,shopaddress,shopphone,shopdescription,shopdetail,shopgpsaddress,title;
	
	private SearchFlowerImageView mSearchFlowerImageView;
	
	/**
	 * The shop as last loaded from the server. It is the baseline that isCanConfirm compares the
	 * form against. An empty shop name in it means no shop exists yet, so confirm creates instead
	 * of edits.
	 */
	private ShopDetailInfoModel mShopDetailInfoModel = null;
	
	private ByteArrayOutputStream arrayOutputStream = null;
	
	private ImageView addImageView;
	
	private PopupWindow mPopupWindow_type;
	
	private ShopClassExpandView mShopClassExpandView;
	
	private ProvinceView mProvinceView;
	
	private List<AddressModel> mlists;
    
    private CountryAdapter mCountryAdapter;
    
    /**
     * Chosen first- and second-level shop classes. loadData fills them from the saved shop and the
     * popup picker replaces them. They are read when the type text is built and when publishing.
     */
    private ShopClassInfoModel parentShopClassInfoModel,childShopClassInfoModel;
	
	
	/**
	 * Serialises the screen's UI work on the main thread. LOAD_DATA requests the shop and
	 * LOAD_DATA_END shows the reply. LOAD_SHOP_INFO stores a cropped picture and LOAD_ADDRESS
	 * builds the province picker. LOAD_ADDRESS_CHOOSE copies the picked region into the form.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case LOAD_SHOP_INFO:
				String path = (String)msg.obj;
				
				File mFile = new File(path);
				
				// The compressed copy keeps the cropped file's name but lives in the app's picture
				// location, so choosing the same crop twice maps to the same target file.
				File file = new File(IMConst.getPicFile(SearchShopCreateActivity.this.getApplicationContext(),mFile.getName()));
				
				Log.d(TAG, "upload path " + file.getAbsolutePath());
				// A zero-length file left by an earlier failed write is removed here so that the
				// block below encodes the picture again. A non-empty copy is kept, and then
				// neither the preview nor imagePath changes.
				if (file.exists()){
					if (file.length()==0){
						file.delete();
					}
				}
				if (!file.exists()){
					// The picture is decoded scaled to screen width first, then smallPicture fits
					// it inside the screen.
					Bitmap mBitmap = ImageUtils.reduceImage((String)msg.obj, getResources().getDisplayMetrics().widthPixels);
					ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
					try {
						file.createNewFile();
						Log.d(TAG,"mBitmap size " + mBitmap.getWidth() + ":" + mBitmap.getHeight());
						Log.d(TAG,"upload write success " + arrayOutputStream.toByteArray().length);
						// Encodes at 100 first, then lowers the quality by 10 until the JPEG is at
						// most 100 KB or quality is no longer above 10. The tries run 88, 78, 68,
						// 58, 48, 38, 28, 18 and 8, so 8 is the lowest quality ever used.
						int quality = 98;
						mBitmap = smallPicture(SearchShopCreateActivity.this,mBitmap);
						mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, arrayOutputStream);
						while(arrayOutputStream.toByteArray().length>100*1024 && quality>10){
							arrayOutputStream.reset();
							quality -= 10;
							mBitmap.compress(Bitmap.CompressFormat.JPEG, quality, arrayOutputStream);
						}
						Log.d(TAG,"mBitmap size " + mBitmap.getWidth() + ":" + mBitmap.getHeight());
						Log.d(TAG,"upload quality " + quality);
						FileOutputStream mFileOutputStream = new FileOutputStream(file);
						mFileOutputStream.write(arrayOutputStream.toByteArray());
						mFileOutputStream.close();
						arrayOutputStream.reset();
						arrayOutputStream.close();
						// Only after the file is written do the preview and imagePath change.
						// imagePath is what publishShop uploads, and its being non-empty also lets
						// isCanConfirm pass.
						mSearchFlowerImageView.setImageBitmap(mBitmap);
						imagePath = file.getAbsolutePath();
						LogUtils.debug(TAG,"imagePath " + imagePath);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						if (file!=null && file.exists()){
							file.delete();
						}
					} catch (IOException e) {
						e.printStackTrace();
						if (file!=null && file.exists()){
							file.delete();
						}
					}catch(OutOfMemoryError e) {
						e.printStackTrace();
						if (file!=null && file.exists()){
							file.delete();
						}
					} catch (Exception e) {
						e.printStackTrace();
						if (file!=null && file.exists()){
							file.delete();
						}
					}
				}
				// 不中断，继续执行 LOAD_ADDRESS
			case LOAD_ADDRESS:
				// Builds a new picker and adapter each time this case runs. That is on start and
				// again after every stored picture, because of the fall-through above. The screen
				// registers itself to receive the province and city changes.
				mProvinceView =  new ProvinceView(SearchShopCreateActivity.this);
				mProvinceView.setProvinceChangeListener(SearchShopCreateActivity.this);
				mlists = ProvinceLogic.getInstance().getProvinces(SearchShopCreateActivity.this);
				mCountryAdapter = new CountryAdapter(SearchShopCreateActivity.this, mlists);
				mProvinceView.setAdatpter(mCountryAdapter);
				break;
			case LOAD_DATA:
				// The reply comes back through handleMessage(BaseInfoModel), which reposts a
				// ShopDetailInfoModel as LOAD_DATA_END.
				LoadingProgress.showLoading(SearchShopCreateActivity.this,null);
				RequestImpl_IM.myShop(getApplicationContext(), mHandler);
				break;
			case LOAD_DATA_END:
				mShopDetailInfoModel = (ShopDetailInfoModel)msg.obj;
				// A failed reply leaves the form empty. mShopDetailInfoModel is still kept, and
				// confirm later reads it as a shop that does not exist yet.
				if (mShopDetailInfoModel.isSuccess()) {
					loadData(mShopDetailInfoModel);
				}
				break;
			case LOAD_ADDRESS_CHOOSE:
				// province_ and city_ were already updated live by onProvinceChange and
				// onCityChange while the user scrolled the picker.
				province.setText(province_);
				city.setText(city_);
				break;
			}
		};
	};
	
	/**
	 * 相片缩放
	 * @param mContext
	 * @param bmp
	 * @return
	 */
	public static Bitmap smallPicture(Context mContext,Bitmap bmp) {

		// 记录要返回的位图对象
		Bitmap createBmp = null;
		// 创建矩阵对象
		Matrix matrix = new Matrix();

		// A factor of 1 means no scaling. The picture is only ever shrunk, never enlarged.
		float smallbig = 1;
		// 比较ShowWidth/showHeight和width/height的大小
		float scale_screen = mContext.getResources().getDisplayMetrics().widthPixels * 1.0f / mContext.getResources().getDisplayMetrics().heightPixels * 1.0f;
		// Comparing the width/height ratios picks the side that limits the fit. For a 1080x1920
		// screen (0.5625) and a 2000x1000 picture (2.0), the width limits it. The factor is
		// 1080/2000 = 0.54, giving a 1080x540 result.
		float scale_bitmap = bmp.getWidth() * 1.0f/ bmp.getHeight() * 1.0f;
		// The height branch: a picture relatively taller than the screen is fitted to screen
		// height, but only when it is taller than the screen in pixels.
		if (scale_screen >= scale_bitmap) {
			if (mContext.getResources().getDisplayMetrics().heightPixels < bmp.getHeight()) {
				smallbig = mContext.getResources().getDisplayMetrics().heightPixels * 1.0f / bmp.getHeight()*1.0f;
			}
		} else if (scale_screen < scale_bitmap) {
			if (mContext.getResources().getDisplayMetrics().widthPixels < bmp.getWidth()) {
				smallbig = mContext.getResources().getDisplayMetrics().widthPixels * 1.0f / bmp.getWidth() * 1.0f;
			}
		}
		LogUtils.debug(TAG,"[SmallPicture] smallbig " + smallbig);
		// On the unscaled path the same Bitmap object is returned and the caller keeps using it.
		if (smallbig == 1) {
			createBmp = bmp;// 不缩放，直接返回原图
		} else {
			// 缩放图片
			matrix.setScale(smallbig, smallbig);
			// 得到新的图片
			createBmp = Bitmap.createBitmap((int) (bmp.getWidth()*smallbig +0.5), (int) (bmp.getHeight() *smallbig+0.5),
					Bitmap.Config.RGB_565);
			// The scaled copy is drawn in RGB_565, so any alpha is dropped. The +0.5 in the sizes
			// above rounds to the nearest pixel.
			Canvas canvas = new Canvas(createBmp);
			Paint paint = new Paint();
			canvas.drawBitmap(bmp, matrix, paint);
			// The source is recycled only on the scaled path. After that, callers must use the
			// returned bitmap, never the one they passed in.
			if (bmp != null && !bmp.isRecycled()){
				bmp.recycle();
			}
		}
		return createBmp;
	}
	
	/**
	 * Path of the locally compressed picture waiting for upload. It stays null until
	 * LOAD_SHOP_INFO writes one.
	 */
	private String imagePath;
	
	private File photoFile;
	
	private Dialog mAddressDialog;
	
	private ShopClassInfoModel mShopClassInfoModel;
	
	private String currentType;
	
	/**
	 * Set by confirm before each submit and read when the publish reply arrives. It chooses
	 * between the success dialog and the edit toast.
	 */
	private boolean isCreate = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_shop_create);
		
		// The cached class tree is what loadData searches to turn the saved type ids into names.
		ShopClassCacheManager mCacheManager = new ShopClassCacheManager(this.getApplicationContext());
		mShopClassInfoModel = (ShopClassInfoModel) mCacheManager.loadFile();
		
		mSearchFlowerImageView = (SearchFlowerImageView)findViewById(R.id.shop_create_image);
		addImageView = (ImageView)findViewById(R.id.search_create_add);
		
		RelativeLayout.LayoutParams mLayoutParams = (RelativeLayout.LayoutParams)addImageView.getLayoutParams();
		// Both image views get a height of half the screen width. This matches the 2:1 crop aspect
		// that showCropView requests.
		mLayoutParams.height = getResources().getDisplayMetrics().widthPixels/2;
		LogUtils.debug(TAG,"[onCreate]" + getResources().getDisplayMetrics().widthPixels);
		addImageView.setLayoutParams(mLayoutParams);
		
		mLayoutParams = (RelativeLayout.LayoutParams)mSearchFlowerImageView.getLayoutParams();
		mLayoutParams.height = getResources().getDisplayMetrics().widthPixels/2;
		
		mSearchFlowerImageView.setLayoutParams(mLayoutParams);
		
		shopName = (TextView)findViewById(R.id.shopname);
		shopaddress = (TextView)findViewById(R.id.shopaddress);
		shopphone = (TextView)findViewById(R.id.shopphone);
		province = (TextView)findViewById(R.id.province);
		city = (TextView)findViewById(R.id.city);
		type = (TextView)findViewById(R.id.shoptype);
		web = (TextView)findViewById(R.id.web);
		shopdescription = (TextView)findViewById(R.id.shopdescription);
		shopdetail = (TextView)findViewById(R.id.shopdetail);
		shopgpsaddress = (TextView)findViewById(R.id.shopgpsaddress);
		title = (TextView)findViewById(R.id.title_top);
		
		title.setText(String.format(getResources().getString(R.string.search_shop_create_title), ""));
		
		// LOAD_DATA is posted first and LOAD_ADDRESS 10 ms later. showAddressChooseLocation needs
		// the picker that LOAD_ADDRESS builds.
		handler.removeMessages(LOAD_DATA);
		handler.sendEmptyMessage(LOAD_DATA);
		handler.sendEmptyMessageDelayed(LOAD_ADDRESS, 10);
		
		mSearchFlowerImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showHeadImageChoose();
			}
		});
		
		addImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showHeadImageChoose();
			}
		});
	}
	
	private void showHeadImageChoose() {
		MDialog.Builder mDialog = new MDialog.Builder(this);
		mDialog.setTitle(getResources().getString(R.string.search_shop_choose_title));
		String[] items = getResources().getStringArray(R.array.head_choose);
		mDialog.setItem(items,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				switch (which) {
				case 0:
					// The camera writes into this file through EXTRA_OUTPUT, and onActivityResult
					// finds the shot again through photoFile.
					photoFile = new File(PHOTO_DOMICALL_PATH+"/"+System.currentTimeMillis()+".jpg");
	                Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
	                Uri mOutPutFileUri = Uri.fromFile(photoFile);
	                intent.putExtra(MediaStore.EXTRA_OUTPUT, mOutPutFileUri);
	                startActivityForResult(intent, TAKE_PIC_RESULT);
					break;
				case 1:
					Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(i, GET_PIC_RESULT);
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
	
	private void chooseSearchShopClass(View v) {
		// The popup and its class view are built once and then reused. Later calls only toggle
		// whether it is shown.
		if (mPopupWindow_type == null) {
			int height = getResources().getDisplayMetrics().heightPixels;
			mShopClassExpandView = new ShopClassExpandView(this);
			LogUtils.debug(TAG,"[chooseSearchShopClass]" + v.getBottom());
			ShopClassCacheManager mCacheManager = new ShopClassCacheManager(this.getApplicationContext());
			mShopClassExpandView.setParentValue(((ShopClassInfoModel) mCacheManager.loadFile()).getLists());
			mPopupWindow_type = new PopupWindow(mShopClassExpandView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			mPopupWindow_type.setAnimationStyle(R.style.TopPopupAnimation);
			mPopupWindow_type.setOutsideTouchable(true);
			mPopupWindow_type.setBackgroundDrawable(new BitmapDrawable());
			mPopupWindow_type.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					// Builds the type text as parent, or parent "." child, for example "A.B". If
					// neither is chosen, the current text is kept.
					StringBuffer mStringBuffer = new StringBuffer();
					if (parentShopClassInfoModel!=null) {
						mStringBuffer.append(parentShopClassInfoModel.getName());
					}
					if (childShopClassInfoModel!=null) {
						mStringBuffer.append(".");
						mStringBuffer.append(childShopClassInfoModel.getName());
					}
					if (!TextUtils.isEmpty(mStringBuffer.toString())) {
						type.setText(mStringBuffer.toString());
					}
				}
			});
			
			mShopClassExpandView.setItemChooseListener(new BaseExpandView.ItemChooseListener() {
				@Override
				public void parentChoose(Object object) {
					parentShopClassInfoModel = (ShopClassInfoModel)object;
				}
				@Override
				public void childChoose(Object object) {
					childShopClassInfoModel = (ShopClassInfoModel)object;
					if (mPopupWindow_type.isShowing()) {
						mPopupWindow_type.dismiss();
					}
				}
			});
		}
		
		// A second tap while the popup is open closes it. Otherwise the popup reopens with the
		// current parent preselected, just below the given view.
		if (mPopupWindow_type.isShowing()) {
			mPopupWindow_type.dismiss();
		}else {
			mShopClassExpandView.setParentChoose(parentShopClassInfoModel);
			
			int offsetY = AndroidUtils.dip2px(this, getResources().getDimension(R.dimen.top_hight));
			
			mPopupWindow_type.showAsDropDown(v, 0, 2);
		}
	}
	
	/**
	 * The popup is anchored under the top bar and not under the tapped field.
	 */
	public void shoptype(View v) {
		chooseSearchShopClass(findViewById(R.id.top));
	}
	
	public void province(View v) {
		showAddressChooseLocation();
	}
	
	public void city(View v) {
		showAddressChooseLocation();
	}
	
	private void showAddressChooseLocation() {
		// The dialog is built once around mProvinceView. Cancel only closes it, so values already
		// reported by the picker stay in province_ and city_. OK copies them into the form through
		// the handler.
		if (mAddressDialog == null) {
			MDialog.Builder mDiBuilder = new MDialog.Builder(this);
			mDiBuilder.setTitle("地区选择");
			mDiBuilder.setView(mProvinceView);
			mDiBuilder.setPositiveButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
				}
			});
			mDiBuilder.setNegativeButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					handler.sendEmptyMessage(LOAD_ADDRESS_CHOOSE);
				}
			});
			mAddressDialog = mDiBuilder.create();
		}
		// Before each showing, the picker is positioned at the current region.
		mProvinceView.setChoose(province_, city_);
		mAddressDialog.show();
	}
	
	/**
	 * 设置网址
	 * @param v
	 */
	public void web(View v) {
		showViewDialog((TextView) v);
	}
	

	/**
	 * Pending region choice. loadData sets it from the shop and the picker callbacks update it,
	 * and LOAD_ADDRESS_CHOOSE displays it.
	 */
	private String province_,city_;
	
	/**
	 * 加载数据
	 * @param mShopDetailInfoModel
	 */
	private void loadData(ShopDetailInfoModel mShopDetailInfoModel) {
		
		lat = mShopDetailInfoModel.getLat();
		lng = mShopDetailInfoModel.getLng();
		
		// The status is shifted by one to index the status names, so a status of -1 picks the
		// first entry.
		title.setText(String.format(getResources().getString(R.string.search_shop_create_title), getResources().getStringArray(R.array.search_shop_add_status)[mShopDetailInfoModel.getStatus()+1]));
		
		shopName.setText(mShopDetailInfoModel.getShopName());
		shopaddress.setText(mShopDetailInfoModel.getAddress());
		shopphone.setText(mShopDetailInfoModel.getPhone());
		shopdescription.setText(mShopDetailInfoModel.getDescription());
		shopdetail.setText(mShopDetailInfoModel.getDetail());
		web.setText(mShopDetailInfoModel.getUrl());
		province.setText(mShopDetailInfoModel.getProvince());
		province_ = mShopDetailInfoModel.getProvince();
		city_ = mShopDetailInfoModel.getCity();
		
		StringBuffer mStringBuffer = new StringBuffer();
		// Class ids arrive as strings. Integer.parseInt throws NumberFormatException if they are
		// not decimal integers. The ids are matched against the cached tree, and the loop variable
		// shadows the cached field of the same name.
		if (TextUtils.isEmpty(mShopDetailInfoModel.getType1())) {//一级分类
			
		}else {
			List<ShopClassInfoModel> lists = mShopClassInfoModel.getLists();
			int type1 = Integer.parseInt(mShopDetailInfoModel.getType1());
			
			if (lists!=null) {
				for (ShopClassInfoModel mShopClassInfoModel : lists) {
					if (mShopClassInfoModel.getId() == type1) {
						parentShopClassInfoModel = mShopClassInfoModel;
						break;
					}
				}
			
			}
			
			if (parentShopClassInfoModel!=null) {
				mStringBuffer.append(parentShopClassInfoModel.getName());
				LogUtils.debug(TAG, "[loadData] type2 " + mShopDetailInfoModel.getType2());
				// The child is only searched for under the parent that was found. If no parent is
				// found, the type text stays empty.
				if (TextUtils.isEmpty(mShopDetailInfoModel.getType2())) {//二级分类
				}else {
					int type2 = Integer.parseInt(mShopDetailInfoModel.getType2());
					lists = parentShopClassInfoModel.getListChild();
					
					if (lists!=null) {
						for (ShopClassInfoModel mShopClassInfoModel : lists) {
							if (mShopClassInfoModel.getId() == type2) {
								childShopClassInfoModel = mShopClassInfoModel;
								break;
							}
						}
					
						if (childShopClassInfoModel!=null) {
							mStringBuffer.append(".");
							mStringBuffer.append(childShopClassInfoModel.getName());
						}
					}
				}
			}
		}
		
		// currentType keeps the loaded type text so that isCanConfirm can tell whether the user
		// changed the class.
		currentType = mStringBuffer.toString();
		type.setText(mStringBuffer.toString());
		mStringBuffer.setLength(0);
		city.setText(mShopDetailInfoModel.getCity());
		
		loadGpsAddress(mShopDetailInfoModel.getGpsAddress());
		
		if (!TextUtils.isEmpty(mShopDetailInfoModel.getImage())) {
			// The hash of the image URL serves as the download cache key, and a default drawable
			// shows until the picture loads.
			String key = mShopDetailInfoModel.getImage().hashCode()+"";
			PicDownload.getSearchFlowerPicTask(getApplicationContext(), mSearchFlowerImageView, mSearchFlowerImageView.getHeadInterface(),key, mShopDetailInfoModel.getImage(),R.drawable.search_flower_distance_default);
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the down event is consumed. The matching up event finds the popup closed and goes
		// to super as usual.
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)  
                && event.getAction() == KeyEvent.ACTION_DOWN
                && mPopupWindow_type!=null && mPopupWindow_type.isShowing()) {
            // 分类弹窗显示时，返回键只关闭弹窗
			mPopupWindow_type.dismiss();
			return true;
        } else {
        	return super.dispatchKeyEvent(event);
        }
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Closes the class popup when the screen stops, so it is not left showing over another
		// screen.
		if (mPopupWindow_type!=null && mPopupWindow_type.isShowing()) {
			mPopupWindow_type.dismiss();
		}
	}
	
	private void loadGpsAddress(String gpsAddress) {
		if (!TextUtils.isEmpty(gpsAddress)) {
			/**  
			 * 设置图片的宽度 高度
			 */
			Drawable mLeft = getResources().getDrawable(R.drawable.search_shop_gps_address_flag);
            // setCompoundDrawables draws using the drawable's own bounds, so bounds must be set
            // first or the flag will not be visible.
            mLeft.setBounds(0, 0,mLeft.getIntrinsicWidth(), mLeft.getIntrinsicHeight());
			shopgpsaddress.setCompoundDrawables(mLeft, null, null, null);
			
			shopgpsaddress.setText(gpsAddress);
		}else {
			// The flag icon is removed along with the text, so an empty GPS field never shows the
			// flag.
			shopgpsaddress.setCompoundDrawables(null, null, null, null);
			shopgpsaddress.setText("");
		}
	}
	
	@Override
	protected void handleMessage(BaseInfoModel baseInfoModel) {
		super.handleMessage(baseInfoModel);
		// Two replies arrive here: the shop details, which are handed to the handler for display,
		// and the publish result.
		if (baseInfoModel instanceof ShopDetailInfoModel) {
			handler.sendMessage(handler.obtainMessage(LOAD_DATA_END, baseInfoModel));
		}else if (baseInfoModel instanceof PushInfoModel) {
			if (baseInfoModel.isSuccess()) {
				if (isCreate) {
					showSuccessDialog();
				}else {
					Toast.makeText(this, getResources().getString(R.string.search_shop_edit_success_tips), Toast.LENGTH_LONG).show();
					finish();
				}
			}else {
				error(baseInfoModel, getResources().getString(R.string.search_shop_edit_fail_tips));
			}
		}
	}
	
	private void showSuccessDialog() {
		Dialog dialog = new MDialog.Builder(this)
		.setTitle(getResources().getString(R.string.tips))
		.setMessage(getResources().getString(R.string.search_shop_create_success_tips))
		.setNegativeButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		})
		.create();
		
		// The screen closes on any dismissal of this dialog, whether by OK or by back.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {
				SearchShopCreateActivity.this.finish();
			}
		});
		
		dialog.show();
	}

	private void showEditDialog() {
		Dialog dialog = new MDialog.Builder(this)
		.setTitle(getResources().getString(R.string.tips))
		.setMessage(getResources().getString(R.string.search_shop_create_edit_tips))
		.setPositiveButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		})
		.setNegativeButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
				LoadingProgress.showLoading(SearchShopCreateActivity.this,null);
				
				// In the edit path a missing class is sent as 0. Both the new local picture and
				// the server's current image URL are passed on.
				int type1 = parentShopClassInfoModel==null ? 0 : parentShopClassInfoModel.getId();
				int type2 = childShopClassInfoModel==null ? 0 : childShopClassInfoModel.getId();
				
				RequestImpl_IM.publishShop(getApplicationContext(), mHandler,shopName.getText().toString(),imagePath,mShopDetailInfoModel.getImage(),shopdetail.getText().toString(),shopdescription.getText().toString(), shopaddress.getText().toString(), shopphone.getText().toString(), lat, lng,shopgpsaddress.getText().toString(), web.getText().toString(), type1, type2, province.getText().toString(), city.getText().toString());
			}
		})
		.create();
		dialog.show();
	}
	
	public void back(View v) {
		finish();
	}
	
	public void confirm(View v) {
		// isCanConfirm allows a submit only when something differs from the loaded shop, when the
		// loaded shop has no name, or when a new picture is waiting.
		if (!isCanConfirm()) {
			Toast.makeText(this, getResources().getString(R.string.search_shop_create_isconfirm_tips), Toast.LENGTH_LONG).show();
			return ;
		}
		
		if (TextUtils.isEmpty(shopName.getText().toString())) {
			Toast.makeText(this, getResources().getString(R.string.search_shop_add_name_hint1), Toast.LENGTH_LONG).show();
			return ;
		}
		
		//判断是否有图片
		if (TextUtils.isEmpty(mShopDetailInfoModel.getShopName()) && TextUtils.isEmpty(imagePath)) {
			Toast.makeText(this, getResources().getString(R.string.search_shop_add_image_hint), Toast.LENGTH_LONG).show();
			return ;
		}
		
		// For an existing shop, the image rule is checked against the server copy only. Once the
		// shop has a name, a new local picture alone does not pass this check.
		if (!TextUtils.isEmpty(mShopDetailInfoModel.getShopName()) && TextUtils.isEmpty(mShopDetailInfoModel.getImage())) {
			Toast.makeText(this, getResources().getString(R.string.search_shop_add_image_hint), Toast.LENGTH_LONG).show();
			return ;
		}
		
		if (TextUtils.isEmpty(shopdescription.getText().toString())) {
			Toast.makeText(this, getResources().getString(R.string.search_shop_add_description_hint111), Toast.LENGTH_LONG).show();
			return ;
		}
		
		//判断是否有GPS地址
		if (TextUtils.isEmpty(shopgpsaddress.getText().toString())) {
			Toast.makeText(this, getResources().getString(R.string.search_shop_add_gpsaddress_hint1), Toast.LENGTH_LONG).show();
			return ;
		}
		
		if (TextUtils.isEmpty(province.getText().toString())) {
			Toast.makeText(this, getResources().getString(R.string.search_shop_add_province_hint1), Toast.LENGTH_LONG).show();
			return ;
		}
		
		if (TextUtils.isEmpty(city.getText().toString())) {
			Toast.makeText(this, getResources().getString(R.string.search_shop_add_city_hint1), Toast.LENGTH_LONG).show();
			return ;
		}
		
		// A class is complete only with a child chosen. A parent alone fails here even though it
		// shows in the type text.
		if (TextUtils.isEmpty(type.getText().toString()) || (childShopClassInfoModel==null)) {
			Toast.makeText(this, getResources().getString(R.string.search_shop_add_type_hint1), Toast.LENGTH_LONG).show();
			return ;
		}
		
		// An empty loaded name means the user has no shop yet. That path publishes at once with no
		// old image URL. An existing shop first goes through the confirmation dialog.
		if (TextUtils.isEmpty(mShopDetailInfoModel.getShopName())) {
			isCreate = true;
			//创建
			LoadingProgress.showLoading(SearchShopCreateActivity.this,null);
			
			RequestImpl_IM.publishShop(getApplicationContext(), mHandler,shopName.getText().toString(),imagePath,"",shopdetail.getText().toString(),shopdescription.getText().toString(), shopaddress.getText().toString(), shopphone.getText().toString(), lat, lng,shopgpsaddress.getText().toString(),web.getText().toString(), parentShopClassInfoModel.getId(), childShopClassInfoModel.getId(), province.getText().toString(), city.getText().toString());
		}else {
			isCreate = false;
			//编辑
			showEditDialog();
		}
	}
	
	private boolean isCanConfirm(){
		// The clauses are joined with OR, so any one of them makes it true. That covers a field
		// that is empty in the form or on the server, or that differs between them. Moved
		// coordinates, a changed type text or a pending picture count too.
		return mShopDetailInfoModel == null || 
				TextUtils.isEmpty(mShopDetailInfoModel.getShopName() )||
				(this.lat != mShopDetailInfoModel.getLat()) ||
				(this.lng != mShopDetailInfoModel.getLng()) ||
				TextUtils.isEmpty(shopName.getText().toString()) || 
				TextUtils.isEmpty(mShopDetailInfoModel.getShopName()) || !shopName.getText().toString().equals(mShopDetailInfoModel.getShopName()) || 
				TextUtils.isEmpty(shopaddress.getText().toString()) || 
				TextUtils.isEmpty(mShopDetailInfoModel.getAddress()) || !shopaddress.getText().toString().equals(mShopDetailInfoModel.getAddress()) || 
				TextUtils.isEmpty(shopphone.getText().toString()) || 
				TextUtils.isEmpty(mShopDetailInfoModel.getPhone()) || !shopphone.getText().toString().equals(mShopDetailInfoModel.getPhone()) || 
				TextUtils.isEmpty(shopdescription.getText().toString()) || 
				TextUtils.isEmpty(mShopDetailInfoModel.getDescription()) || !shopdescription.getText().toString().equals(mShopDetailInfoModel.getDescription()) || 
				TextUtils.isEmpty(shopdetail.getText().toString()) ||
				TextUtils.isEmpty(mShopDetailInfoModel.getDetail()) || !shopdetail.getText().toString().equals(mShopDetailInfoModel.getDetail()) || 
				TextUtils.isEmpty(shopgpsaddress.getText().toString()) ||
				TextUtils.isEmpty(mShopDetailInfoModel.getGpsAddress()) || !shopgpsaddress.getText().toString().equals(mShopDetailInfoModel.getGpsAddress()) || 
				TextUtils.isEmpty(province.getText().toString()) ||
				TextUtils.isEmpty(mShopDetailInfoModel.getProvince()) || !province.getText().toString().equals(mShopDetailInfoModel.getProvince()) || 
				TextUtils.isEmpty(city.getText().toString()) ||
				TextUtils.isEmpty(mShopDetailInfoModel.getCity()) || !city.getText().toString().equals(mShopDetailInfoModel.getCity()) || 
				TextUtils.isEmpty(web.getText().toString()) ||
				TextUtils.isEmpty(mShopDetailInfoModel.getUrl()) || !web.getText().toString().equals(mShopDetailInfoModel.getUrl()) || 
				TextUtils.isEmpty(type.getText().toString()) || TextUtils.isEmpty(currentType) || !type.getText().toString().equals(currentType) 
				|| !TextUtils.isEmpty(imagePath);
	}
	
	public void shopname(View v) {
		showViewDialog((TextView) v);
	}
	
	public void shopaddress(View v) {
		showViewDialog((TextView) v);
	}
	
	public void shopphone(View v) {
		showViewDialog((TextView) v);
	}
	
	public void shopdescription(View v) {
		getShopEdit(0,shopdescription.getText().toString());
	}
	
	public void shopdetail(View v) {
		getShopEdit(1,shopdetail.getText().toString());
	}
	
	/**
	 * 修改店铺GPS位置
	 * @param v
	 */
	public void shopgpsaddress(View v) {
		// The current coordinates are passed in so that the location screen can start there. The
		// reply comes back under request code 11.
		Intent intent = new Intent(this, SearchLocationActivity.class);
		intent.putExtra("lat", lat);
		intent.putExtra("lng", lng);
		startActivityForResult(intent, 11);
	}
	
	/**
	 * type 0 edits the description and 1 edits the detail. The same type comes back in the result
	 * so the reply goes to the right field.
	 */
	private void getShopEdit(int type,String content) {
		Intent intent = new Intent(this, SearchShopEditActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("content", content);
		startActivityForResult(intent, 10);
	}
	
	private Dialog mDialog = null;
	
	
	private void showViewDialog(final TextView mTextView) {
		// A new dialog is built only when none is showing, so repeated taps do not stack dialogs.
		if (mDialog == null || !mDialog.isShowing()) {
			MDialog.Builder dialog = new MDialog.Builder(this);
			dialog.setTitle(getText(mTextView));
			
			LayoutInflater factory = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        final View nickenameview = factory.inflate(R.layout.more_quhao_seeting, null);
	        
			
			final EditText mEditText = (EditText)nickenameview.findViewById(R.id.nickname);
			// The dialog starts with the field's hint and current text, and the cursor is placed
			// at the end.
			mEditText.setHint(mTextView.getHint());
			String sign_ = mTextView.getText().toString();
			mEditText.setText(sign_);
			if(!TextUtils.isEmpty(sign_))
				mEditText.setSelection(sign_.length());
			
			dialog.setView(nickenameview);
			dialog.setPositiveButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					SearchShopCreateActivity.this.hide(mEditText);
					dialog.dismiss();
				}
			});
			dialog.setNegativeButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					SearchShopCreateActivity.this.hide(mEditText);
					dialog.dismiss();
					
					// The field is only overwritten on OK. Cancel leaves it as it was.
					mTextView.setText(mEditText.getText().toString());
				}
			});
			
			mDialog = dialog.create();
			mDialog.show();
		}
	}
	
	/**
	 * 隐藏输入法
	 * @param mEditText
	 */
	private void hide(EditText mEditText) {
        // The keyboard is hidden only when the edit box still has focus, which is when it owns the
        // keyboard.
        if (mEditText.hasFocus()) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);  
        } 
    } 
	
	private String getText(TextView mTextView) {
		if (mTextView == shopName) {
			return getResources().getString(R.string.search_shop_add_name);
		}else if (mTextView==shopphone) {
			return getResources().getString(R.string.search_shop_add_phone);
		}else if (mTextView==shopaddress) {
			return getResources().getString(R.string.search_shop_add_address);
		}
		
		
		
		// Fields without their own title, such as the web address, get a dialog with an empty
		// title.
		return "";
	}
	
	
	
	/**
	 * 0.1 serves as the "no coordinate" value here and in the location result. The request-code-11
	 * branch ignores a reply that carries 0.1.
	 */
	private double lat = 0.1,lng = 0.1;
	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// The edit screen's reply is recognised by its result code, 10, before any request code is
		// checked.
		if (resultCode == 10) {
			int type = data.getIntExtra("type", 0);
			if (type==0) {
				shopdescription.setText(data.getStringExtra("content"));
			}else {
				shopdetail.setText(data.getStringExtra("content"));
			}
		}else {
			if (requestCode == TAKE_PIC_RESULT) {
	        	if (photoFile !=null && photoFile.exists()) {
	        		// The new shot is announced to the media scanner. The thread then pauses 300
	        		// ms so the scanner may have indexed it before the query below.
	        		Intent intent = new  Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);  
					intent.setData(Uri.fromFile(photoFile));  
					sendBroadcast(intent);
					
					try {
						Thread.sleep(300);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Uri mUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
					// Looks up the MediaStore row for the shot's path, newest id first. If the row
					// is found, cropping gets a content URI; otherwise it gets a plain file URI.
					Cursor cursor = getContentResolver().query(mUri,new String[]{MediaStore.Images.ImageColumns._ID},MediaStore.Images.ImageColumns.DATA + "=?",new String[]{photoFile.getAbsolutePath()},MediaStore.Images.ImageColumns._ID + " desc");
					if (cursor.moveToFirst()){
						int id = cursor.getInt(0);
						showCropView(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id + ""));
					} else {
						showCropView(Uri.fromFile(photoFile));
					}
					cursor.close();
	        	}
	        }else if (GET_PIC_RESULT == requestCode) {
				if (data != null) {
					Uri uri = data.getData();
					if (uri != null) {
						showCropView(uri);
					}
				}
			}else if (CROP_PIC_RESULT == requestCode) {
				if (data != null) {
					Uri uri = data.getData();
					if (uri != null) {
						Cursor cursor = getContentResolver().query(uri, null, null, null, null);
						cursor.moveToFirst();
						// The second column of the cropped image's row is read as its file path,
						// which LOAD_SHOP_INFO then compresses and stores.
						String imgPath = cursor.getString(1);
						cursor.close();
						
						handler.sendMessage(handler.obtainMessage(LOAD_SHOP_INFO,imgPath));
					}
				}
			}else if (11 == requestCode) {
				if (data != null) {
					double lat_temp = data.getDoubleExtra("lat", 0.1);
					double lng_temp = data.getDoubleExtra("lng", 0.1);
					String gpsAddress = data.getStringExtra("address");
					// Coordinates are kept only if both differ from the 0.1 default. The address
					// is updated separately, and only when it is non-empty.
					if (lat_temp!=0.1&&lng_temp!=0.1){
						lat = lat_temp;
						lng = lng_temp;
					}
					
					if (!TextUtils.isEmpty(gpsAddress)) {
						loadGpsAddress(gpsAddress);
					}
				}
			}
		}
	}
	
	private void showCropView(Uri uri)
	{
		Intent intent = new Intent(this, CropImage.class);
		intent.setType("image/*");
		intent.setData(uri);
		// A 2:1 crop matches the image views' height of half the screen width. With return-data
		// false the crop comes back as a URI, which the CROP_PIC_RESULT branch reads.
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 2);
		intent.putExtra("aspectY", 1);
		
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", "JPEG");
		startActivityForResult(intent, CROP_PIC_RESULT);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onProvinceChange(AddressModel mAddressModel) {
		// Called by the picker as the user moves through it. Only the pending value changes here;
		// the form itself changes when the region dialog's OK is pressed.
		province_ = mAddressModel.getName();
	}
	
	@Override
	public void onCityChange(AddressModel mAddressModel) {
		city_ = mAddressModel.getName();
	}
	
}
