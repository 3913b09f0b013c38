/*
 * Runs the launch screen. It sets up the shared Account's upload URL and port, the agent string
 * and the share keys from resources. It then either jumps straight to the main screen, shows a
 * four-page first-run guide, or shows a splash image followed by a cached advert slideshow before
 * routing to login or main. refreshHandler works as a message-code state machine: LoadLogin starts
 * it, codes 2 and 3 load and play adverts, and code 4 turns requestCount into loadSuccess. Codes
 * 6, 7 and 8 re-post every 100 ms until loadSuccess is set, then start the next activity. Server
 * responses reach handleMessage, which posts 7 or 8 or sends a login request.
 */
package com.elrara.call.login.ui;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrara.call.comm.BootApp;
import com.elrara.call.comm.ErrorLogic;
import com.elrara.call.comm.animation.AnimationSUtils;
import com.elrara.call.comm.dialog.MDialog;
import com.elrara.call.comm.service.UploadService;
import com.elrara.call.comm.sharepreference.DomicallPreference;
import com.elrara.call.comm.sharepreference.SettingPreference;
import com.elrara.call.comm.ui.BaseActivity;
import com.elrara.call.comm.utils.AndroidUtils;
import com.elrara.call.contact.adapter.AdvertAdapter;
import com.elrara.call.contact.logic.ContactCacheManager;
import com.elrara.call.login.logic.AdverLogic;
import com.elrara.call.login.logic.DownLoadLocationLogic;
import com.elrara.call.login.widget.MImageView;
import com.elrara.call.login.widget.MViewPaper;
import com.elrara.call.main.logic.AdvertPreference;
import com.elrara.call.main.ui.MainActivity;
import com.elrara.call.server.model.AdvertiseInfoModel;
import com.elrara.call.server.model.BaseInfoModel;
import com.elrara.call.server.model.LoginInfoModel;
import com.elrara.call.server.model.SettingInfoModel;
import com.elrara.call.server.request.RequestImpl;
import com.elrara.call.server.task.Constants;
import com.elrara.call.share.utils.Constants_WeChat;
import com.elrara.call.share.utils.SinaWeiboConstants;
import com.elrara.call.ui.R;
import com.elrara.sip.Account;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Click, page-change and MViewPaper login callbacks all end in onClick, so guide buttons, the last
 * guide page and the pager lead to the same screens.
 */
public class WelcomeActivity extends BaseActivity implements View.OnClickListener,
		ViewPager.OnPageChangeListener, MViewPaper.LoginInterface {

	/**
	 * Prefixes the package name from AndroidUtils to a fixed suffix, so the action string differs
	 * for each package name.
	 */
	public static final String NOTIFY_CALLLOG_UPDATE_ACTION = AndroidUtils
			.getPckageName() + "com.addrss.call.calllog.update.action";
	private Button register;
	private TextView login;
	private MViewPaper mViewPager;
	/**
	 * Milliseconds each advert slide stays up; code 0 re-posts itself at this interval.
	 */
	private static final int time = 2000;
	private static final String TAG = "WelcomeActivity";
	/**
	 * Code 4 waits until this reaches 1 before setting loadSuccess. Every path that ends the
	 * advert phase (no cache, no matching pictures, or the last slide shown) increments it first.
	 */
	private int requestCount = 0;
	private int childIndex = 0;
	/**
	 * Codes 6, 7 and 8 keep re-posting themselves every 100 ms while this is false.
	 */
	private boolean loadSuccess = false;
	/**
	 * Set when code 2 reads the cache, so a later code 1 only stores fresh adverts and does not
	 * start a second slideshow.
	 */
	private boolean isGetAdvert = false;
	/**
	 * Start time of LoadLogin, used to keep the splash visible for at least 2000 ms.
	 */
	private long loadtime = 0;
	private LinearLayout viewFlowButtomView, adverPager;
	private MImageView mImageView;
	/**
	 * Holds the four guide pages on first run, or the advert slides otherwise; onDestroy passes it
	 * to AdverLogic.clearAdver.
	 */
	private List<MImageView> listViews = new ArrayList<MImageView>();
	private AdvertAdapter pagerAdapter;
	private Object object = new Object();
	private ContactCacheManager mCacheManager;
	private Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Advances the slideshow. When the index passes the last slide, requestCount is
				// bumped and 4 is posted at once; code 0 is not rescheduled, so the last slide
				// stays on screen.
				childIndex++;
				if (childIndex >= Integer.MAX_VALUE) {
					childIndex = 0;
				}
				if (childIndex > listViews.size() - 1) {
					requestCount++;
					sendEmptyMessageDelayed(4, 0);
					return;
				}
				// Adds the new slide before removing the previous one, so the container is never
				// empty. Moving to index 1, for example, adds slide 1 and then removes slide 0.
				adverPager.addView(listViews.get(childIndex));
				AnimationSUtils.loadAnimatinOut(WelcomeActivity.this);
				adverPager.removeView(listViews.get(childIndex - 1));
				AnimationSet mAnimationSet = AnimationSUtils
						.loadAnimatinIn(WelcomeActivity.this);
				listViews.get(childIndex).startAnimation(mAnimationSet);
				sendEmptyMessageDelayed(0, time);
				break;
			case 1:
				// Fresh adverts are written to AdverCacheManager and published in BootApp.lists.
				// They start a slideshow only if the cache path in code 2 has not already run.
				AdvertiseInfoModel m = (AdvertiseInfoModel) msg.obj;
				
				new AdverCacheManager(WelcomeActivity.this).saveFile(m);
				BootApp.lists = m.getLists();
				if(!isGetAdvert)
				{
					sendEmptyMessage(3);
				}
				break;
			case 2:
				isGetAdvert = true;
				// Code 2 reads only the cached adverts. With no cache, the advert phase ends after
				// whatever remains of the 2000 ms splash.
				AdvertiseInfoModel adver = (AdvertiseInfoModel) new AdverCacheManager(WelcomeActivity.this).loadFile();
				if(adver==null)
				{
					requestCount++;
					// Delay is the rest of 2000 ms since loadtime. If 700 ms have passed, it waits
					// 1300 ms; past 2000 ms, it posts with no delay.
					sendEmptyMessageDelayed(4,System.currentTimeMillis() - loadtime > 2000 ? 0: 2000 - System.currentTimeMillis()+ loadtime);
				}
				else
				{
					BootApp.lists = adver.getLists();
					sendEmptyMessage(3);
				}
				break;
			case 3:
				if (null != BootApp.lists) {
					if (BootApp.lists.size() != 0) {
						List<AdvertiseInfoModel.PicList> picLists = null;
						// Takes the first advert group whose type equals this constant; other
						// groups never feed the slideshow.
						for (AdvertiseInfoModel m2 : BootApp.lists) {
							if (m2.getType() == 1411370444309L) {
								picLists = m2.getListPics();
								break;
							}
						}
						if (null != picLists && picLists.size() != 0) {
							// One full-size MImageView is built per picture and appended to
							// listViews in list order.
							for (AdvertiseInfoModel.PicList mList : picLists) {
								MImageView mView = new MImageView(WelcomeActivity.this);
								mView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
								mView.setAdver(mList, 1411370444309L);
								listViews.add(mView);
							}
							// Swaps the splash for slide 0: adds the slide, animates the splash
							// out and removes it, animates the slide in, then schedules code 0
							// after 2000 ms.
							childIndex = 0;
							adverPager.addView(listViews.get(childIndex));
							AnimationSet mAnimationSetOut = AnimationSUtils.loadAnimatinOut(WelcomeActivity.this);
							mImageView.startAnimation(mAnimationSetOut);
							adverPager.removeView(mImageView);
							AnimationSet mAnimationSetIn = AnimationSUtils.loadAnimatinIn(WelcomeActivity.this);
							listViews.get(0).startAnimation(mAnimationSetIn);
							sendEmptyMessageDelayed(0, time);
						} else {
							// An empty or missing picture list, an empty list or a null list all
							// end the advert phase the same way, after the rest of the 2000 ms
							// splash.
							requestCount++;
							sendEmptyMessageDelayed(4,System.currentTimeMillis() - loadtime > 2000 ? 0: 2000 - System.currentTimeMillis()+ loadtime);
						}
					} else {
						requestCount++;
						sendEmptyMessageDelayed(4,System.currentTimeMillis() - loadtime > 2000 ? 0: 2000 - System.currentTimeMillis()+ loadtime);
					}
				} else {
					requestCount++;
					sendEmptyMessageDelayed(4,System.currentTimeMillis() - loadtime > 2000 ? 0: 2000 - System.currentTimeMillis()
							+ loadtime);
				}

				break;
			case 4:
				// Polls every 500 ms until an advert path has incremented requestCount, then sets
				// loadSuccess.
				if (requestCount < 1) {
					sendEmptyMessageDelayed(4, 500);
				} else {

					loadSuccess = true;
				}
				break;
			case 6:
				// Goes to MainActivity with isLogin set only when the network is up and a number
				// is stored. Otherwise it goes to LoginActivity. Either way, the mobile, name and
				// isShowPush extras are forwarded.
				if (AndroidUtils.isNetworkConnected(WelcomeActivity.this, false)) {
					if (TextUtils.isEmpty(DomicallPreference
							.getNum(WelcomeActivity.this))) {
						if (loadSuccess) {
							Intent intent = new Intent();
							intent.setClass(WelcomeActivity.this,
									LoginActivity.class);
							intent.putExtra("mobile", getIntent()
									.getStringExtra("mobile"));
							intent.putExtra("name",
									getIntent().getStringExtra("name"));
							intent.putExtra("isShowPush", getIntent().getBooleanExtra("isShowPush", false));
							startActivity(intent);
							finish();
						} else {
							sendEmptyMessageDelayed(6, 100);
						}
					} else {
						if (loadSuccess) {
							Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
							intent.putExtra("isLogin", true);
							intent.putExtra("isShowPush", getIntent().getBooleanExtra("isShowPush", false));
							intent.putExtra("mobile", getIntent().getStringExtra("mobile"));
							intent.putExtra("name", getIntent().getStringExtra("name"));
							startActivity(intent);
							finish();
						} else {
							sendEmptyMessageDelayed(6, 100);
						}
					}
				} else {
					if (loadSuccess) {
						Intent intent = new Intent();
						intent.setClass(WelcomeActivity.this,
								LoginActivity.class);
						intent.putExtra("mobile", getIntent().getStringExtra(
								"mobile"));
						intent.putExtra("name",
								getIntent().getStringExtra("name"));
						intent.putExtra("isShowPush", getIntent().getBooleanExtra("isShowPush", false));
						startActivity(intent);
						finish();
					} else {
						sendEmptyMessageDelayed(6, 100);
					}
				}
				break;
			case 7:
				// Posted after a successful login response; opens MainActivity once the advert
				// phase has ended.
				if (loadSuccess) {
					Intent intent = new Intent(WelcomeActivity.this,
							MainActivity.class);
					intent.putExtra("mobile", getIntent().getStringExtra(
							"mobile"));
					intent.putExtra("name", getIntent().getStringExtra("name"));
					startActivity(intent);
					finish();
				} else {
					sendEmptyMessageDelayed(7, 100);
				}
				break;
			case 8:
				// Posted after a failed login or when the server reports a newer version. In the
				// second case the SettingInfoModel is passed to LoginActivity as the version
				// extra.
				if (loadSuccess) {
					Intent intent = new Intent(WelcomeActivity.this,
							LoginActivity.class);
					intent.putExtra("mobile", getIntent().getStringExtra(
							"mobile"));
					intent.putExtra("name", getIntent().getStringExtra("name"));
					if (null != msg.obj) {
						intent.putExtra("version", (SettingInfoModel) msg.obj);
					}
					startActivity(intent);
					finish();
				} else {
					// Re-posts through obtainMessage so the settings model stays attached across
					// retries.
					sendMessageDelayed(obtainMessage(8, msg.obj), 100);
				}
				break;
			case 9:
				// Starts location sync once LoadLogin finishes, on every path through
				// onPostExecute.
				DownLoadLocationLogic.getInstance().startSyncLocation(getApplicationContext());
				break;
			}
		}
	};

	 /** Called when the activity is first created. */
	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 // Sets a default upload URL first. When the isnew resource is true, the ip resource
		 // replaces it. Both are replaced again below with Constants.getBaseUrl once the port is
		 // set.
		 Account.getInstance().setUploadurl(getApplicationContext(),"http://203.0.113.10:8080");	
		 if( getResources().getString(R.string.isnew).equals("true")){
			Account.getInstance().setNew(getApplicationContext(),true);     	 
			Account.getInstance().setUploadurl(getApplicationContext(),getResources().getString(R.string.ip));	
	     }
		 // Starts UploadService with the action named by the upload string resource.
		 Intent uploadIntent = new Intent(this, UploadService.class);
		 uploadIntent.setAction(getResources().getString(R.string.upload));
		 startService(uploadIntent);
		 setContentView(R.layout.welcome);
		register = (Button) findViewById(R.id.login_btn);
		register.setOnClickListener(this);
		login = (TextView) findViewById(R.id.login);
		login.setOnClickListener(this);
		mViewPager = (MViewPaper) findViewById(R.id.welcome_first);
		mViewPager.setLoginInterface(this);
		viewFlowButtomView = (LinearLayout) findViewById(R.id.viewflowbuttomview);

		// From this styled-attribute array, index 10 gives the agent string, index 0 the splash
		// drawable and index 13 the port. parseInt throws if the port text is not an integer.
		TypedArray a = obtainStyledAttributes(null, MImageView.LL, R.attr.custom, 0);
		DomicallPreference.setAgent(this, a.getText(10).toString());
		// On later launches, the splash drawable is drawn at its intrinsic size into an ARGB_8888
		// bitmap and shown stretched with FIT_XY. On first run, mImageView is left for the guide
		// pages to fill.
		if(!SettingPreference.isFirst(this)){
			Bitmap mBitmap;
			Drawable mDrawable;
			mImageView = new MImageView(this);
			mImageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
			mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
			mDrawable = a.getDrawable(0);
			mBitmap = Bitmap.createBitmap(mDrawable.getIntrinsicWidth(),mDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);		       
			Canvas mCanvas = new Canvas(mBitmap);		      
			mDrawable.setBounds(0, 0, 
			mDrawable.getIntrinsicWidth(), 
			mDrawable.getIntrinsicHeight()); 
			mDrawable.draw(mCanvas);
			mImageView.setImageBitmap(mBitmap);
		
	 }
		Account.getInstance().setPort(Integer.parseInt(a.getText(13).toString()));
		Account.getInstance().setUploadurl(getApplicationContext(),Constants.getBaseUrl(WelcomeActivity.this));
		// Recycling comes after the last read; the array must not be read afterwards.
		a.recycle();
		
		// Indexes follow KEY's order: 0 is the WeChat app id and 1 is the Weibo key.
		TypedArray b = obtainStyledAttributes(null,KEY, R.attr.key, 0);
		Constants_WeChat.APP_ID = b.getText(0).toString();
		SinaWeiboConstants.APP_KEY =  b.getText(1).toString();
		b.recycle();
		
		// A session already marked as logged in skips the whole welcome flow. No adverts,
		// LoadLogin or push broadcast run in that case.
		if(MainActivity.isLogin){
		 Intent intent = new Intent(this,MainActivity.class);
		 intent.putExtra("isShowPush", getIntent().getBooleanExtra("isShowPush", false));
		 startActivity(intent);
		 finish();
		}
		else{
		AdvertPreference.setForground(this, true);
		adverPager = (LinearLayout) findViewById(R.id.welcome);
		// First run shows the swipeable guide with its page indicator. Later runs hide both and
		// show the advert container holding the splash.
		if (SettingPreference.isFirst(this)) {
			pagerAdapter = new AdvertAdapter(this);
			mViewPager.setOnPageChangeListener(this);
			mViewPager.setVisibility(View.VISIBLE);
			mViewPager.setAdapter(pagerAdapter);
			adverPager.setVisibility(View.GONE);
			// RGB_565 stores each pixel in 2 bytes instead of ARGB_8888's 4, which matters for
			// four full-screen images.
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inPurgeable = true;
			opts.inPreferredConfig = Bitmap.Config.RGB_565;
			for (int i = 0; i < 4; i++) {
				mImageView = new MImageView(this);
				mImageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
				mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
				// Uses welcome_bg1 + i, which relies on the four guide drawable ids being
				// consecutive.
				mImageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.welcome_bg1 + i, opts));
				// Tapping the fourth guide page acts like the login link.
				if (i == 3) {
					mImageView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							WelcomeActivity.this.onClick(login);
						}
					});
				}
				listViews.add(mImageView);
			}
			viewFlowButtomView.setVisibility(View.VISIBLE);
		} else {
			mViewPager.setVisibility(View.GONE);
			viewFlowButtomView.setVisibility(View.GONE);
			adverPager.setVisibility(View.VISIBLE);
			adverPager.addView(mImageView);
		}
		// Background image setup runs next; its onPostExecute starts the handler state machine.
		new LoadLogin().execute();
		sendBroadcast(new Intent("com.elrara.call.push.register"));
		}
	 }
	
	/**
	 * Attribute ids read in onCreate; their order fixes the indexes used there.
	 */
	public static final int[] KEY =new int[] { R.attr.weixin_key, R.attr.sina_key  };

	/**
	 * Offers the shortcut dialog only when the launcher has no entry titled with the app name.
	 * Otherwise it starts LoadLogin directly.
	 */
	private void createShortcut() {
		SettingPreference.IsFirstUse(this);
		if (!isShortCutCreate()) {
			createShortcutDialog();
			SettingPreference.setIsFirstUse(this, false);
		} else {
			new LoadLogin().execute();
		}
	}
	
	private void createShortcutDialog()
	{
		MDialog.Builder mDialog = new MDialog.Builder(this);
		mDialog.setTitle("提示");
		mDialog.setMessage("是否创建快捷方式?");
		// The positive button carries the cancel label and does nothing. The negative button
		// carries the ok label and sends the install broadcast.
		mDialog.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		mDialog.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
				shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME,getString(R.string.app_name));     
				// Asks the launcher not to create a second copy of the shortcut.
				shortcut.putExtra("duplicate", false);     //不允许重复创建     
				ComponentName comp = new ComponentName(getPackageName(),WelcomeActivity.class.getName());
				shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT,new Intent(Intent.ACTION_MAIN).setComponent(comp));
				Intent.ShortcutIconResource icon = Intent.ShortcutIconResource.fromContext(WelcomeActivity.this,R.drawable.login_logo_new1);
				shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
				sendBroadcast(shortcut);   
			}
		});
		Dialog dialog = mDialog.create();
		// Dismissal, whichever button was pressed, starts LoadLogin, so the launch flow continues.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				new LoadLogin().execute();
			}
		});
		dialog.show();
	}

	/**
	 * Queries the favorites table of whichever provider is guarded by the launcher READ_SETTINGS
	 * permission, matching the title against the app name. It returns true only for a non-null
	 * cursor with at least one row.
	 */
	private boolean isShortCutCreate() {
		boolean isInstallShortcut = false;
		final ContentResolver cr = getContentResolver();
		String AUTHORITY = getAuthorityFromPermission(this,
				"com.android.launcher.permission.READ_SETTINGS");
		final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
				+ "/favorites?notify=true");
		Cursor c = cr.query(CONTENT_URI, new String[] { "title", "iconResource" }, "title=?",
				new String[] { getResources().getString(R.string.app_name) }, null);
		if (c != null && c.getCount() > 0) {
			isInstallShortcut = true;
		}
		return isInstallShortcut;

	}

	/**
	 * Scans the providers of every installed package and returns the authority of the first one
	 * whose read or write permission equals the given string. It returns null for a null
	 * permission or when nothing matches.
	 */
	private String getAuthorityFromPermission(Context context,
			String permission) {
		if (permission == null)
			return null;
		List<PackageInfo> packInfos = context.getPackageManager()
				.getInstalledPackages(PackageManager.GET_PROVIDERS);
		if (packInfos != null) {
			for (PackageInfo info : packInfos) {
				ProviderInfo[] providers = info.providers;
				if (providers != null) {
					for (ProviderInfo provider : providers) {
						if (permission.equals(provider.readPermission))
							return provider.authority;
						if (permission.equals(provider.writePermission))
							return provider.authority;
					}
				}
			}
		}
		return null;
	}

	@Override
	protected void handleMessage(BaseInfoModel baseInfoModel) {
		super.handleMessage(baseInfoModel);
		if (baseInfoModel instanceof AdvertiseInfoModel) {
			// advertisement responses need no handling here
		} 
		else if (baseInfoModel instanceof LoginInfoModel) {
			// On success, copies the stored number and password into Account, saves the nickname
			// and image, and posts 7 to open the main screen.
			if (baseInfoModel.isSuccess()) {
				Account.getInstance().setPaswd(this, DomicallPreference.getPasswd(this));
				Account.getInstance().setNum(this, DomicallPreference.getNum(this));
				SettingPreference.setNickName(this, ((LoginInfoModel) baseInfoModel).getNickName());
				DomicallPreference.setImage(this, ((LoginInfoModel) baseInfoModel).getImage());
				refreshHandler.sendEmptyMessage(7);
			} else {
				// Builds the message from the first error code, if any, plus the failure text. A
				// code of 1001 gives "1001,用户登录失败！". It then posts 8.
				String toast_msg = "";
				String[] codes = ((LoginInfoModel) baseInfoModel).getErrorCodes();
				if (codes != null && codes.length > 0) {
					toast_msg += codes[0] + ",";
				}
				 toast_msg += "用户登录失败！";
				 Toast.makeText(WelcomeActivity.this, toast_msg, Toast.LENGTH_LONG).show();
				refreshHandler.sendEmptyMessage(8);
			}
		} else if(baseInfoModel instanceof SettingInfoModel){
			if(baseInfoModel.isSuccess()){
				try {
					// Offers the update path only when the server version is non-empty, not the
					// text "null", and larger when both are parsed as floats. For example, server
					// 2.1 against app 2.0 posts 8; 2.0 against 2.0 logs in.
					if (!TextUtils.isEmpty(((SettingInfoModel) baseInfoModel).getVersion())
							&& !((SettingInfoModel) baseInfoModel).getVersion().equals("null")
							&& Float.parseFloat(((SettingInfoModel) baseInfoModel).getVersion()) > Float
							.parseFloat(AndroidUtils.getVersionName(this))) {
						refreshHandler.sendMessage(refreshHandler.obtainMessage(8,baseInfoModel));
					} else
						RequestImpl.login(this, mHandler,
								DomicallPreference.getNum(this),
								DomicallPreference.getPasswd(this));
				} catch (Exception e) {
					// A version string that fails to parse falls back to a normal login request.
					e.printStackTrace();
					RequestImpl.login(this, mHandler,
							DomicallPreference.getNum(this),
							DomicallPreference.getPasswd(this));
				}
			}
			else
			{
				// A failed settings response still goes on to log in with the stored number and
				// password.
				RequestImpl.login(this, mHandler,
						DomicallPreference.getNum(this),
						DomicallPreference.getPasswd(this));
			}

		}
	}
	/**
	 * Drops pending advert and slideshow messages (0 to 4) so no slide change or loadSuccess
	 * update fires after this point.
	 */
	public void clearAllMsg(){
		refreshHandler.removeMessages(0);
		refreshHandler.removeMessages(1);
		refreshHandler.removeMessages(2);
		refreshHandler.removeMessages(3);
		refreshHandler.removeMessages(4);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		AdverLogic.getInstance().clearAdver(listViews);
		clearAllMsg();
		// Also drops the pending navigation polls, so a destroyed activity does not start another
		// screen.
		refreshHandler.removeMessages(6);
		refreshHandler.removeMessages(7);
		refreshHandler.removeMessages(8);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	
 
	@Override
	public void onClick(View v) {
		// Both choices mark first run as done, so the next launch shows the splash instead of the
		// guide.
		switch (v.getId()) {
		case R.id.login_btn:
			Intent intent = new Intent(this, RegisterActivity.class);
			startActivity(intent);
			SettingPreference.setFirst(this, false);
			finish();
			break;
		case R.id.login:
			intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			SettingPreference.setFirst(this, false);
			finish();
			break;

		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
		onChoose(arg0);
		// Only the fourth page (index 3) lets the pager trigger login.
		mViewPager.setCanLogin(arg0 == 3 ? true : false);
	}

	/**
	 * Draws one indicator dot per guide page, highlighting the selected position.
	 */
	public void onChoose(int postion) {
		if (viewFlowButtomView.getChildCount() == 0) {
			// On the first call, four equally weighted dots are created.
			for (int i = 0; i < 4; i++) {
				mImageView = new MImageView(this);
				mImageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				mImageView.setScaleType(ImageView.ScaleType.CENTER);
				if (postion == i) {
					mImageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.welcome_choose));
				} else {
					mImageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.welcome_nochoose));
				}
				viewFlowButtomView.addView(mImageView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
			}
		} else {
			// Later calls swap each dot's image in place. The dot's drawing-cache bitmap is
			// captured and then recycled if it is still live.
			for (int i = 0; i < viewFlowButtomView.getChildCount(); i++) {
				((ImageView) viewFlowButtomView.getChildAt(i)).setDrawingCacheEnabled(true);
				Bitmap temp = ((ImageView) viewFlowButtomView.getChildAt(i)).getDrawingCache();
				((ImageView) viewFlowButtomView.getChildAt(i)).setDrawingCacheEnabled(false);
				if (postion == i) {
					((ImageView) viewFlowButtomView.getChildAt(i)).setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.welcome_choose));
				} else {
					((ImageView) viewFlowButtomView.getChildAt(i)).setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.welcome_nochoose));
				}
				if(temp!= null && !temp.isRecycled())
					temp.recycle();
			}
		}
	}

	/**
	 * MViewPaper's login callback behaves like tapping the login link.
	 */
	@Override
	public void login() {
		onClick(login);
	}

	/**
	 * Runs AndroidUtils.initShareImage off the UI thread, then hands control to the guide or the
	 * advert flow. It always returns null.
	 */
	class LoadLogin extends AsyncTask<Object, Object, Map<String, String>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The 2000 ms minimum splash time in the handler is measured from here.
			loadtime = System.currentTimeMillis();
		}

		@Override
		protected Map<String, String> doInBackground(Object... params) {
			System.currentTimeMillis();
			try {
				AndroidUtils.initShareImage(WelcomeActivity.this);

			} catch (OutOfMemoryError out) {
				ErrorLogic.getInstance().writeError(WelcomeActivity.this, out);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Map<String, String> datas) {
			super.onPostExecute(datas);
			// First run gives the guide pages to the adapter and selects page 0. Later runs post 2
			// after 500 ms and start routing with 6 right away; 6 then waits for loadSuccess.
			if (SettingPreference.isFirst(WelcomeActivity.this)) {
				pagerAdapter.setLists(listViews);
				onChoose(0);
			} else {
				refreshHandler.sendEmptyMessageDelayed(2, 500);
				refreshHandler.sendEmptyMessage(6);
			}
			refreshHandler.sendEmptyMessage(9);
		}
	}

	
}
