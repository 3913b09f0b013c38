/*
 * Shows a person's profile, passed in as the "friendinfo" extra, after first asking the server for
 * fresh details. Steps run as messages on mhandler: onCreate posts 3, which shows a loading
 * indicator and sends the request, and the reply comes back through handleMessage(BaseInfoModel)
 * as message 4. On success the friend layout is bound and message 5 fills it, then queues
 * LOAD_CONTACT and LOAD_HEAD and writes the model to three local tables. Other replies either
 * finish the screen or fall back to the plain contact layout. The button handlers act on mContact
 * or mFriendInfoModel, and the picture grid sizes itself after its first layout.
 */
package com.elrara.call.patch.contact.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrara.call.comm.FriendHeadDownload;
import com.elrara.call.comm.PicDownload;
import com.elrara.call.comm.loading.LoadingProgress;
import com.elrara.call.comm.sharepreference.DomicallPreference;
import com.elrara.call.comm.ui.BaseActivity;
import com.elrara.call.comm.utils.AndroidUtils;
import com.elrara.call.comm.utils.DateUtils;
import com.elrara.call.comm.utils.LogUtils;
import com.elrara.call.db.FriendDBImpl;
import com.elrara.call.db.MsgDBImpl;
import com.elrara.call.db.OringinalDBOperator;
import com.elrara.call.db.SearchFriendDBImpl;
import com.elrara.call.db.model.CallLogs;
import com.elrara.call.db.model.Contact;
import com.elrara.call.dial.logic.DialLogic;
import com.elrara.call.dial.ui.DialDetailActivity;
import com.elrara.call.patch.R;
import com.elrara.call.patch.search.ui.SearchFlowerActivity;
import com.elrara.call.patch.search.ui.SearchFlowerFriendActivity;
import com.elrara.call.patch.search.widget.SearchFlowerImageView;
import com.elrara.call.server.model.BaseInfoModel;
import com.elrara.call.server.model.FriendInfoModel;
import com.elrara.call.server.model.UserInfoModel;
import com.elrara.call.server.request.RequestImpl_IM;
import com.elrara.call.task.ServerPicHeadTask;
import com.elrara.call.widget.RoundImageView;
import com.elrara.call.widget.ServerPicOper;

import java.text.DecimalFormat;
import java.util.List;

public class FriendDetailActivity extends BaseActivity implements View.OnClickListener{
	private static final String TAG = "FriendDetailActivity";
	
	private RoundImageView head ;
	private TextView name ;
	private TextView num ;
	private TextView distance ;
	private TextView sex ;
	private TextView age ;
	private TextView time ;
	private TextView friend_location ;
	private ImageView friend_add ;
	private TextView friend_status ;
	private TextView friend_sign ;
	private GridView friend_pic_list ;
	
	private FriendInfoModel mFriendInfoModel ;
	private Contact mContact ;
	private static final int LOAD_CONTACT = 1 ;
	private static final int LOAD_HEAD = 2 ;
	/**
	 * Kept so onDestroy can cancel the head download that LOAD_HEAD starts; it stays null until
	 * that message runs.
	 */
	private ServerPicHeadTask mServerPicHeadTask ;
	private ServerPicOper mServerPicOper ;
	/**
	 * 是否是好友详情
	 */
	private boolean isFriendDetail = false ;
	/**
	 * Built with the no-argument constructor while the activity is created, so every step below
	 * runs one at a time on the main thread, in the order the messages were posted.
	 */
	private Handler mhandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_CONTACT:
				loadContactInfo() ;
				break;
				
			case LOAD_HEAD:
				// LOAD_HEAD is only posted from case 5, which runs after loadDriendDetail has
				// bound head. The cache key is the image URL's hashCode as text, and
				// friend_head_detail is the default drawable.
				mServerPicOper = new ServerPicOper(FriendDetailActivity.this) ;
				mServerPicOper.setHead(head) ;
				mServerPicHeadTask =FriendHeadDownload.getHeadPicTask(getApplicationContext()
						, head, mServerPicOper, mFriendInfoModel.getImage().hashCode()+"", mFriendInfoModel.getImage()
						, R.drawable.friend_head_detail) ;
				break ;
			case 3 :
				LoadingProgress.showLoading(FriendDetailActivity.this, null);
				// Passes the stored own number and password plus the viewed account. mHandler is a
				// different field from this class's mhandler, and handleMessage(BaseInfoModel)
				// below reposts any FriendInfoModel it receives as message 4.
				RequestImpl_IM.getUserInfo(getApplicationContext(), mHandler, DomicallPreference.getNum(getApplicationContext())
						, DomicallPreference.getPasswd(getApplicationContext()), mFriendInfoModel.getAccount());
				break ;
			case 4 :
				FriendInfoModel model = (FriendInfoModel) msg.obj ;
				// There are three outcomes. Success swaps in the server model, binds the friend
				// layout and posts 5. A parse failure reports an error and closes the screen. Any
				// other result shows the contact layout, and loadContactInfo must run first
				// because loadContactDetail reads mContact.
				if(model.isSuccess()){
					mFriendInfoModel = model ;
					loadDriendDetail() ;
					sendEmptyMessage(5) ;
				}else if(model.isParseFail()){
					error(model, "获取信息失败！");
					finish() ;
				}else{
					loadContactInfo() ;
					loadContactDetail() ;
				}
				
				break ;
				
			case 5 :
				// Friends get the status label instead of the add button. A non-friend whose
				// account equals the stored own number is the user's own profile, so the add, dial
				// and call-record controls are hidden. Anyone else gets a clickable add button.
				if(mFriendInfoModel.getIsfriend() ==1){
					friend_status.setVisibility(View.VISIBLE);
					friend_add.setVisibility(View.GONE) ;
				}else{
					friend_status.setVisibility(View.GONE);
					if(mFriendInfoModel.getAccount().equals(DomicallPreference.getNum(getApplicationContext()))){
						friend_add.setVisibility(View.INVISIBLE) ;
						findViewById(R.id.dial_oper).setVisibility(View.INVISIBLE) ;
						findViewById(R.id.relative_call_record).setVisibility(View.INVISIBLE) ;
						findViewById(R.id.line5).setVisibility(View.INVISIBLE) ;
					}else{
						friend_add.setVisibility(View.VISIBLE) ;
						friend_add.setOnClickListener(FriendDetailActivity.this);
					}
				}
				// An empty nickname falls back to the account.
				if(!TextUtils.isEmpty(mFriendInfoModel.getName())){
					name.setText(mFriendInfoModel.getName());
				}else {
					name.setText(mFriendInfoModel.getAccount());
				}
				
				if(!TextUtils.isEmpty(mFriendInfoModel.getSign())){
					friend_sign.setText(mFriendInfoModel.getSign());
				}
				
				age.setText(mFriendInfoModel.getAge() + "岁");
				// Sex codes 1 and 0 both show as male, and any other value shows as female.
				if(1 == mFriendInfoModel.getSex() || mFriendInfoModel.getSex()==0) {
					sex.setBackgroundResource(R.drawable.sex_male_bg);
					sex.setText("男");
					//男左图
					Drawable mDrawable = getResources().getDrawable(R.drawable.search_location_male) ;
					// setCompoundDrawables draws with the bounds already set on the drawable, so
					// they are set to the intrinsic size first. Without this the icon would have
					// empty bounds.
					mDrawable.setBounds(0, 0,mDrawable.getIntrinsicWidth(),mDrawable.getIntrinsicHeight()) ;
					sex.setCompoundDrawables(mDrawable, null, null, null) ;
				}else{
					sex.setBackgroundResource(R.drawable.sex_fmale_bg);
					sex.setText("女");
					//女左图
					Drawable mDrawable = getResources().getDrawable(R.drawable.search_location_famle) ;
					mDrawable.setBounds(0, 0,mDrawable.getIntrinsicWidth(),mDrawable.getIntrinsicHeight()) ;
					sex.setCompoundDrawables(mDrawable, null, null, null) ;
				}
				// A longitude and latitude that are each 0.0 or 0.1 count as no location and show
				// "--". 0.1 is also the default used below for the user's own position.
				if((mFriendInfoModel.getLng() == 0.0 || mFriendInfoModel.getLng() == 0.1)
						&& (mFriendInfoModel.getLat() == 0.0 ||
								mFriendInfoModel.getLat() == 0.1)){
					distance.setText("--");
				}else{
					// The own position is stored as strings in the "location" preferences and
					// copied into SearchFlowerActivity's static fields before parsing. A stored
					// value that is not a number makes parseDouble throw.
					SharedPreferences mSharedPreferences=getSharedPreferences("location",MODE_PRIVATE);
					SearchFlowerActivity.lat = mSharedPreferences.getString("lat", "0.1");
					SearchFlowerActivity.lng = mSharedPreferences.getString("lng", "0.1");
					// Arguments go in longitude, latitude order, with the viewed person first and
					// the user second.
					double distances = AndroidUtils.getDistance(mFriendInfoModel.getLng(), mFriendInfoModel.getLat()
							,Double.parseDouble(SearchFlowerActivity.lng) , Double.parseDouble(SearchFlowerActivity.lat)) ;
					String distanceStr = "" ;
					// Metres above 1000 become km, for example 2500 gives "2.5km". The value is
					// shown with at most one decimal, so 800 shows as "800m".
					if(distances > 1000){
						distanceStr = df.format(distances/1000.0)+"km";
					}else{
						distanceStr = df.format(distances)+"m";
					}
					distance.setText(distanceStr);
				}
				time.setText(DateUtils.callTimeMinuteHanzi(mFriendInfoModel.getOnline())) ;
				StringBuilder mStringBuilder = new StringBuilder() ;
				// Province and city are joined by two spaces into a single line.
				mStringBuilder.append(mFriendInfoModel.getProvince()).append("  ").append(mFriendInfoModel.getCity()) ;
				friend_location.setText(mStringBuilder.toString());
				//更改字符串
				mStringBuilder.setLength(0) ;
				// The builder is reused: the account is shown in parentheses, for example
				// "(12345)", but only for friends.
				mStringBuilder.append("(").append(mFriendInfoModel.getAccount()).append(")");
				if(mFriendInfoModel.getIsfriend() ==1){
					num.setText(mStringBuilder.toString());
				}else{
					num.setText("");
				}
				mStringBuilder.setLength(0) ;
				
				// These are queued behind the current message, so they run after this case
				// returns. LOAD_CONTACT fills mContact for the dial and share buttons, and
				// LOAD_HEAD starts the head download.
				mhandler.sendEmptyMessage(LOAD_CONTACT) ;
				mhandler.sendEmptyMessage(LOAD_HEAD) ;
				// The refreshed model is written to the message, friend and search tables. Any
				// exception is caught and printed so that a database failure does not stop the
				// screen from showing.
				try {
					MsgDBImpl.getInstance(getApplicationContext()).updateMsgInfo(mFriendInfoModel);
					FriendDBImpl.getInstance(getApplicationContext()).updateMsgInfo(mFriendInfoModel) ;
					SearchFriendDBImpl.getInstance(getApplicationContext()).updateMsgInfo(mFriendInfoModel) ;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break ;
			default :
				break ;
			}
		};
	};

	/**
	 * "#.#" keeps at most one decimal and drops a trailing zero. Field initializers run when the
	 * object is built, so this is ready before any message uses it.
	 */
	private DecimalFormat df = new DecimalFormat("#.#") ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friend_detail);
		
		// The extra is required, and when it is missing onCreate throws and the activity fails to
		// start.
		mFriendInfoModel = (FriendInfoModel) getIntent().getSerializableExtra("friendinfo") ;
		isFriendDetail = getIntent().getBooleanExtra("isFriendDetail", false) ;
		if(mFriendInfoModel == null){
			throw new IllegalArgumentException("friendinfo is null ") ;
		}else{
			LogUtils.debug(TAG, mFriendInfoModel.getAccount()+"") ;
		}
		
		// Posting the request as a message instead of calling it directly lets it run after
		// onCreate has returned.
		mhandler.sendEmptyMessage(3);
	}
	
	/**
	 * Uses the first native contact whose number matches the account. If nothing matches and
	 * mContact is still null, a placeholder with id -1 is built from the model's name and account,
	 * so the dial and share handlers have a contact to use.
	 */
	private void loadContactInfo(){
		List<Contact> mLists   = OringinalDBOperator.queryNativeContactList(getApplicationContext(), mFriendInfoModel.getAccount());
		if(mLists != null && mLists.size() >0){
			mContact = mLists.get(0) ;
		}
		if(mContact == null){
			mContact = new Contact() ;
			mContact.setId(-1) ;
			mContact.setName(mFriendInfoModel.getName());
			mContact.setPhone(mFriendInfoModel.getAccount());
		}
	}
	/**
	 * The contact layout uses the same view ids as the friend layout, so name and num are looked
	 * up inside its container and rebound to its views.
	 */
	private void loadContactDetail(){
		findViewById(R.id.friend_layout).setVisibility(View.GONE);
		findViewById(R.id.contact_layout).setVisibility(View.VISIBLE);
		
		name = (TextView) findViewById(R.id.contact_layout).findViewById(R.id.contact_name) ;
		num = (TextView) findViewById(R.id.contact_layout).findViewById(R.id.contact_num) ;
		
		name.setText(mContact.name);
		num.setText(mContact.phone);
	}
	/**
	 * every_width is the pixel size of a 46dp picture cell, isInit makes the grid setup run only
	 * once, and column is shared with PicListAdapter to cap the number of items.
	 */
	private int every_width = 0 ;
	private boolean isInit = false ;
	private int column = 0 ;
	private void loadDriendDetail(){
		findViewById(R.id.friend_layout).setVisibility(View.VISIBLE);
		findViewById(R.id.contact_layout).setVisibility(View.GONE);
		every_width = AndroidUtils.dip2px(this, 46) ;
		final int every_spacing = AndroidUtils.dip2px(this, 2) ;
		head = (RoundImageView) findViewById(R.id.friend_layout).findViewById(R.id.contact_head) ;
		name = (TextView) findViewById(R.id.friend_layout).findViewById(R.id.contact_name) ;
		num = (TextView) findViewById(R.id.friend_layout).findViewById(R.id.contact_num) ;
		friend_location = (TextView) findViewById(R.id.friend_location) ;
		sex = (TextView) findViewById(R.id.sex) ;
		age = (TextView) findViewById(R.id.age) ;
		time = (TextView) findViewById(R.id.time) ;
		distance = (TextView) findViewById(R.id.distance) ;
		friend_add = (ImageView) findViewById(R.id.friend_add) ;
		friend_status = (TextView) findViewById(R.id.friend_status) ;
		friend_sign = (TextView) findViewById(R.id.friend_sign) ;
		friend_pic_list = (GridView) findViewById(R.id.friend_pic_list) ;
		//计算列数，每一列的宽度是46dp,间距为2dp
		friend_pic_list.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if(!isInit){
					
					isInit = true ;
					
					int width = friend_pic_list.getWidth() ;
					column = width/(every_width+every_spacing) ;
					friend_pic_list.setNumColumns(column);
					RelativeLayout.LayoutParams mLayoutParams = (RelativeLayout.LayoutParams) friend_pic_list.getLayoutParams() ;
					
					mLayoutParams.width = column*every_width + (column-1)*every_spacing ;
					friend_pic_list.setLayoutParams(mLayoutParams) ;
					friend_pic_list.setAdapter(new PicListAdapter(mFriendInfoModel.getPicLists())) ;
				}
			}
		}) ;
		
		// Tapping any picture does the same as tapping the relative_pic row.
		friend_pic_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				
				onClick(findViewById(R.id.relative_pic)) ;
				
			}
		});
		
		
		findViewById(R.id.relative_pic).setOnClickListener(this);
		
		
		
	}
	
	
	
	/**
	 * Opens an SMS draft to mContact's phone, which LOAD_CONTACT fills. When no share URL is
	 * stored, one is built from the ip string resource, the agent and the own account. The body is
	 * the stored share text, a space, then the URL.
	 */
	public void share(View v){
		Uri smsToUri = Uri.parse("smsto:" + mContact.getPhone()) ;  
		Intent mIntent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);    
		StringBuffer url = new StringBuffer(DomicallPreference.getShareUrl(this)) ;
		if(TextUtils.isEmpty(url.toString())){
			url.append(getResources().getString(R.string.ip));
			url.append("/portal/share.action?agent=");
			url.append(DomicallPreference.getAgent(this)) ;
			url.append("&account="+DomicallPreference.getNum(this)) ;
		}
		mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mIntent.putExtra("sms_body", DomicallPreference.getShare(this) +" "+url.toString()) ;
		startActivity(mIntent) ;  
		
	}
	/**
	 * Dials mContact's formatted number, passing its id, which is -1 for the placeholder contact.
	 */
	public void dial(View v){
		DialLogic.getInstance().dial(this, AndroidUtils.formatNum(mContact.getPhone()), mContact.getName(), mContact.getId()) ;
	}
	
	/**
	 * The local list hides the mContact field. The name comes from the first matching native
	 * contact, or else the account, and goes to DialDetailActivity inside a CallLogs with the
	 * account as address.
	 */
	public void msglog(View v){
		//最近联系人
		List<Contact>  mContact =OringinalDBOperator.queryNativeContactList(getApplicationContext(),  mFriendInfoModel.getAccount()) ;
		String name = "" ;
		if(mContact.size() >0){
			name = mContact.get(0).getName() ;
		}
		if(TextUtils.isEmpty(name)){
			name = mFriendInfoModel.getAccount() ;
		}
		CallLogs mCallLog = new CallLogs() ;
		mCallLog.setAddress(mFriendInfoModel.getAccount()) ;
		mCallLog.setPerson(name) ;
		
		Intent intent = new Intent(this, DialDetailActivity.class) ;
		intent.putExtra("dial", mCallLog) ;
		startActivity(intent) ;
	}
	
	@Override
	protected void handleMessage(BaseInfoModel baseInfoModel) {
		super.handleMessage(baseInfoModel);
		
		if(baseInfoModel instanceof FriendInfoModel){
			mhandler.sendMessage(mhandler.obtainMessage(4,baseInfoModel)) ;
		}
	
	}
	public void back(View v){
		finish() ;
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mServerPicHeadTask != null){
			mServerPicHeadTask.cancel() ;
		}
	}
	/**
	 * Unlike dial, this uses the server model's name, account and image directly, passing -1 and
	 * false unchanged.
	 */
	public void free_dial(View v){
		LogUtils.debug(TAG, "[free_dial] >>") ;
		DialLogic.getInstance().dial_free(this, mFriendInfoModel.getName(),
					mFriendInfoModel.getAccount(), mFriendInfoModel.getImage(), -1, false) ;
	
	}
	
	public void custom_dial(View v){
		DialLogic.getInstance().dial(this, AndroidUtils.formatNum(mContact.getPhone()), mContact.getName(), mContact.getId()) ;
	}
	/**
	 * Opens the chat with the account, nickname and image, then closes this screen.
	 */
	public void contact_msg(View v){
		Intent intent = new Intent(this, ChatActivity.class) ;
		Bundle mBundle = new Bundle() ;
		mBundle.putString("account", mFriendInfoModel.getAccount()) ;
		mBundle.putString("nickname", mFriendInfoModel.getName()) ;
		mBundle.putString("image", mFriendInfoModel.getImage()) ;
		intent.putExtras(mBundle) ;
		
		startActivity(intent) ;
		finish() ;	
	}
	@Override
	public void onClick(View view) {
		int id = view.getId() ;
		if (id == R.id.friend_add) {
			Intent intent = new Intent(this, FriendAddActivity.class) ;
			intent.putExtra("friendInfo", mFriendInfoModel) ;
			startActivityForResult(intent, 0) ;
		} else if (id == R.id.relative_pic) {
			UserInfoModel mUserInfoModel = new UserInfoModel() ;
			mUserInfoModel.setAccount(mFriendInfoModel.getAccount()) ;
			mUserInfoModel.setNick(mFriendInfoModel.getName()) ;
			mUserInfoModel.setSign(mFriendInfoModel.getSign()) ;
			mUserInfoModel.setImage(mFriendInfoModel.getImage()) ;
			
			Intent intent = new Intent(this, SearchFlowerFriendActivity.class) ;
			intent.putExtra("userInfo", mUserInfoModel) ;
			startActivity(intent) ;
			finish() ;
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 1 from the add screen is passed up with the same data, and this screen
		// closes.
		if(requestCode  ==0 && resultCode ==1 ){
			setResult(1, data) ;
			finish() ;
		}
	}
	/**
	 * Fills the picture grid with only as many images as fit in one row.
	 */
	class PicListAdapter extends BaseAdapter{
		private List<String> images = null ;
		private int size = 0 ;
		public PicListAdapter(List<String> images) {
			this.images = images ;
			if(images != null){
				size = images.size() ;
			}
			// With 5 images and 3 columns, only 3 are shown. A null list gives 0 items, so getItem
			// and getView are never called on it.
			if(size > column) size = column ;
		}
		@Override
		public int getCount() {
			return size ;
		}

		@Override
		public Object getItem(int position) {
			return images.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup arg2) {
			// Reused cells keep their size and scale type, so only new cells are set up as
			// every_width squares.
			if(view == null){
				view = new SearchFlowerImageView(FriendDetailActivity.this) ;
				view.setLayoutParams(new AbsListView.LayoutParams(every_width,every_width)) ;
				((SearchFlowerImageView)view).setScaleType(ImageView.ScaleType.FIT_XY) ;
			}
			// Keyed by the URL's hashCode, and search_flower_distance_default is shown until the
			// small picture loads.
			String key = images.get(position).hashCode()+"" ;
			PicDownload.getSearchFlowerPicTask_small(getApplicationContext(), (SearchFlowerImageView)view
					, ((SearchFlowerImageView)view).getHeadInterface()
					, key, images.get(position), R.drawable.search_flower_distance_default) ;
			return view;
		}
		
	}

}
