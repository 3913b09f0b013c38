/*
 * Contact row for list and dial screens: it shows name, phone, an index letter and a head image,
 * and wraps the part that matches the search text in an orange font tag through Html.fromHtml.
 * setValue binds list mode and setDialValue binds dial mode, which also makes the dial button
 * visible; the click handlers read that button's visibility to decide whether the row sits on the
 * dial page. Bound contacts travel to the handlers as view tags. Head bitmaps are shared with
 * other rows through BootApp.maps, keyed by contact id. The Cursor overloads reuse one Contact
 * object for every bind of this row.
 */
package com.elrara.call.contact.widget;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrara.call.comm.BootApp;
import com.elrara.call.comm.dialog.MDialog;
import com.elrara.call.comm.utils.AndroidUtils;
import com.elrara.call.comm.utils.ImageUtils;
import com.elrara.call.comm.utils.LogUtils;
import com.elrara.call.contact.ui.ContactDetailActivity;
import com.elrara.call.db.OringinalDBOperator;
import com.elrara.call.db.model.Contact;
import com.elrara.call.dial.logic.DialLogic;
import com.elrara.call.dial.ui.DialActivity;
import com.elrara.call.server.model.FriendInfoModel;
import com.elrara.call.ui.R;
import com.daltarix.LocalPicHeadTask2;
import com.daltarix.UpdateUiRunnable;

public class PriGroupPersonItemView extends LinearLayout implements View.OnClickListener,
		View.OnLongClickListener, LocalPicHeadTask2.LoadLocalPic {

	private static final String TAG = "PriGroupPersonItemView";

	/**
	 * Put in front of the matched text before Html.fromHtml so that text renders orange;
	 * HIGH_LIGHT_TAIL closes the tag.
	 */
	public static final String HIGH_LIGHT_HEAD = "<font color=\"#FF7F0D\">";

	public static final String HIGH_LIGHT_TAIL = "</font>";

	private ImageView headImageView;

	private TextView nameTextView;

	private TextView telTextView;

	private TextView telTextView1;

	private LinearLayout operRelative;

	private ImageView dial;
	private LinearLayout linearlayoutbottom;
	private LinearLayout contact_zm_layout;

	/**
	 * Reused for every loadLocalPicSucc callback: it is built once around headImageView and the
	 * default bitmap, then given the latest bitmap and phone id before each run.
	 */
	private UpdateUiRunnable mUiRunnable;

	private Bitmap defaultBitmap;

	public PriGroupPersonItemView(Context context, Bitmap mdefaultBitmap) {
		super(context);
		// Must be set before initView, which builds the divider view with this context.
		this.context = context;
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.dial_contact_list_item, this);

		// initView has to run before the UpdateUiRunnable is built, because the runnable is handed
		// headImageView, which is still null until initView finds it.
		initView();
		defaultBitmap = mdefaultBitmap;
		mUiRunnable = new UpdateUiRunnable(headImageView,defaultBitmap);
	}

	/**
	 * 初始化
	 */
	private void initView() {
		this.headImageView = (ImageView) findViewById(R.id.headImage);
		this.nameTextView = (TextView) findViewById(R.id.name);
		this.contact_zm_layout = (LinearLayout) findViewById(R.id.contact_zm_layout);
		this.telTextView = (TextView) findViewById(R.id.tel);
		this.telTextView1 = (TextView) findViewById(R.id.tel1);
		this.operRelative = (LinearLayout) findViewById(R.id.oper_linearlayout);
		linearlayoutbottom = (LinearLayout) findViewById(R.id.linearlayout_bottom);
		this.dial = (ImageView) findViewById(R.id.dial);
		contact_tag = (ImageView) findViewById(R.id.contact_tag);
		contactletter = (TextView) findViewById(R.id.contact_zm);


		headImageView.setOnClickListener(this);
		dial.setOnClickListener(this);
		operRelative.setOnClickListener(this);
		operRelative.setOnLongClickListener(this);

		// Appends a full-width view, 1 pixel high, with the shape_line background as a row
		// divider; vertical orientation stacks it under the inflated content.
		this.setOrientation(LinearLayout.VERTICAL);
		LinearLayout layout = new LinearLayout(context);
		layout.setLayoutParams(new LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 1));
		layout.setBackgroundResource(R.drawable.shape_line);
		this.addView(layout);
	}

	/**
	 * List-mode bind. When mark is "search" and both quanPin and search are non-empty, it tries
	 * four matches in order and the first hit decides the highlight: phone substring, then name
	 * ignoring case, then a full-pinyin prefix, then an initials prefix.
	 */
	public void setValue(Contact person, String mark, String search) {
		operRelative.setTag(person);
		LogUtils.debug(TAG, "[setValue] " + search + " name " + person.getName());

		if (mark.equals("search")) {
			telTextView1.setVisibility(View.VISIBLE);
			if (TextUtils.isEmpty(person.quanPin) || TextUtils.isEmpty(search)) {
				nameTextView.setText(person.name);
				telTextView1.setText(person.getPhone());
			} else {
				// Example: phone "13812345678" and search "234" give index 4, so the HTML is
				// "1381" + head + "234" + tail + "5678".
				if (person.getPhone().contains(search)) {
					String prix = person.getPhone().substring(0, person.getPhone().indexOf(search));
					String proSearch = person.getPhone().substring(
							person.getPhone().indexOf(search) + search.length(),
							person.getPhone().length());
					Spanned string = Html.fromHtml(prix + HIGH_LIGHT_HEAD + search
							+ HIGH_LIGHT_TAIL + proSearch);
					telTextView1.setText(string);
					nameTextView.setText(person.name);
				} else if (!TextUtils.isEmpty(person.getName())
						&& person.getName().toUpperCase()
								.contains(search.toUpperCase())) {
					// Offsets come from the upper-cased name but are cut from the original name,
					// so the original case is shown. For example, name "Anna" with search "nn"
					// gives index 1 and highlights "nn" between "A" and "a".
					String prix = person.getName().substring(0,
							person.getName().toUpperCase().indexOf(search.toUpperCase()));
					String proSearch = person.getName().substring(
							person.getName().toUpperCase().indexOf(search.toUpperCase())
									+ search.length(), person.getName().length());
					Spanned string = Html.fromHtml(prix + HIGH_LIGHT_HEAD
							+ person.getName().substring(
									person.getName().toUpperCase().indexOf(search.toUpperCase()),
									person.getName().toUpperCase().indexOf(search.toUpperCase()) + search.length())
							+ HIGH_LIGHT_TAIL + proSearch);
					telTextView1.setText(person.getPhone());
					nameTextView.setText(string);
				} else if (person.quanPin.startsWith(search.toUpperCase())) {
					int temp = 0;
					String[] str = person.quanPinold.split(" ");
					String te = "";
					for (int i = 0; i < str.length; i++) {
						te = te + str[i];
						temp = temp + 1;
						if (te.contains(search.toUpperCase())) {
							break;
						}
					}
					String prix = person.getName().substring(0, temp);
					String proSearch = person.getName().substring(temp ,person.getName().length());
					Spanned string = Html.fromHtml(HIGH_LIGHT_HEAD + prix + HIGH_LIGHT_TAIL + proSearch);
					telTextView1.setText(person.getPhone());
					nameTextView.setText(string);
				} else if (person.jianPin.startsWith(search.toUpperCase())) {
					String prix = person.getName().substring(0, search.length());
					String proSearch = person.getName().substring(search.length(),person.getName().length());
					Spanned string = Html.fromHtml(HIGH_LIGHT_HEAD + prix + HIGH_LIGHT_TAIL + proSearch);
					telTextView1.setText(person.getPhone());
					nameTextView.setText(string);
				}
			}
		} else {
			nameTextView.setText(person.name);
			telTextView1.setVisibility(View.GONE);
		}

		// The index-letter header shows only for rows whose letter is non-empty.
		if (!TextUtils.isEmpty(person.letter)) {
			contact_zm_layout.setVisibility(View.VISIBLE);
			contactletter.setText(person.letter);
		} else {
			contact_zm_layout.setVisibility(View.GONE);
		}

		// The row with id -1000 gets the kefu drawable, decoded once and then kept in BootApp.maps
		// under that id; every other row passes defaultBitmap to AndroidUtils.loadBitmap.
		if (person.id == -1000) {
			if (!BootApp.maps.containsKey(person.getId())) {
				BootApp.maps.put(person.getId(), BitmapFactory.decodeResource(getResources(), R.drawable.kefu));
			}
			headImageView.setImageBitmap(BootApp.maps.get(person.id));
		} else {
			AndroidUtils.loadBitmap(headImageView,defaultBitmap);
		}
	}

	ImageView contact_tag;
	TextView contactletter;


	/**
	 * getContact returns the same Contact on every call, so each bind overwrites the object tagged
	 * on the views by the previous bind.
	 */
	public void setValue(Cursor mCursor, String mark, String search) {
		Contact person = getContact(mCursor);
		setValue(person, mark, search);
	}

	public void setDialValue(Cursor mCursor, String search) {
		Contact person = getContact(mCursor);
		setDialValue(person, search);
	}

	private Contact perRecent;

	/**
	 * Created lazily once and then mutated. Fields not read here, such as letter and isChange,
	 * keep whatever the reused object already held.
	 */
	private Contact getContact(Cursor mCursor) {
		if (perRecent == null) {
			perRecent = new Contact();
		}
		perRecent.name = AndroidUtils.unHtml(mCursor
				.getString(mCursor.getColumnIndex("name")));
		perRecent.setId(mCursor.getInt(mCursor.getColumnIndex("rowid")));
		perRecent.phone = mCursor.getString(mCursor.getColumnIndex("mobile"));
		perRecent.lookupkey = mCursor.getString(mCursor.getColumnIndex("lookup"));
		perRecent.quanPin = mCursor.getString(mCursor.getColumnIndex("quanpin"));
		perRecent.jianPin = mCursor.getString(mCursor.getColumnIndex("jianpin"));
		perRecent.quanPinold = mCursor.getString(mCursor.getColumnIndex("quanpin_old"));
		perRecent.quanPinnum = mCursor.getString(mCursor.getColumnIndex("quanpin_numold"));
		perRecent.quanPinnum_search = mCursor.getString(mCursor.getColumnIndex("quanpin_num"));
		perRecent.jianpinnum_search = mCursor.getString(mCursor.getColumnIndex("jianpin_num"));
		return perRecent;
	}

	Context context;

	/**
	 * Dial-mode bind. It matches against digit forms: a phone substring, a case-sensitive name
	 * substring, a quanPinnum_search prefix, then a jianpinnum_search prefix, and the first hit
	 * decides the highlight.
	 */
	public synchronized void setDialValue(Contact mCursor, String search) {
		dial.setVisibility(View.VISIBLE);
		telTextView.setVisibility(View.VISIBLE);
		if (TextUtils.isEmpty(mCursor.quanPinnum) || TextUtils.isEmpty(search)) {
			nameTextView.setText(mCursor.name);
			telTextView.setText(mCursor.getPhone());
		} else {
			if (mCursor.getPhone().contains(search)) {
				String prix = mCursor.getPhone().substring(0, mCursor.getPhone().indexOf(search));
				String proSearch = mCursor.getPhone().substring(
						mCursor.getPhone().indexOf(search) + search.length(),
						mCursor.getPhone().length());
				Spanned string = Html.fromHtml(prix + HIGH_LIGHT_HEAD + search
						+ HIGH_LIGHT_TAIL + proSearch);

				telTextView.setText(string);
				nameTextView.setText(mCursor.name);
			} else if (mCursor.getName().contains(search)) {
				String prix = mCursor.getName().substring(0, mCursor.getName().indexOf(search));
				String proSearch = mCursor.getName().substring(
						mCursor.getName().indexOf(search) + search.length(), mCursor.getName().length());
				Spanned string = Html.fromHtml(prix + HIGH_LIGHT_HEAD + search
						+ HIGH_LIGHT_TAIL + proSearch);
				telTextView.setText(mCursor.getPhone());
				nameTextView.setText(string);
			} else if (mCursor.quanPinnum_search.startsWith(search)) {
				// Same syllable count as in setValue, but over space-separated quanPinnum groups
				// compared with the raw search.
				int temp = 0;
				String[] str = mCursor.quanPinnum.split(" ");
				String te = "";
				for (int i = 0; i < str.length; i++) {
					te = te + str[i];
					temp = temp + 1;
					if (te.contains(search)) {
						break;
					}
				}

				String prix = mCursor.getName().substring(0, temp);
				String proSearch = mCursor.getName().substring(temp, mCursor.getName().length());
				Spanned string = Html.fromHtml(HIGH_LIGHT_HEAD + prix
						+ HIGH_LIGHT_TAIL + proSearch);
				telTextView.setText(mCursor.getPhone());
				nameTextView.setText(string);
			} else if (mCursor.jianpinnum_search.startsWith(search)) {
				String prix = mCursor.getName().substring(0, search.length());
				String proSearch = mCursor.getName().substring(search.length(), mCursor.getName().length());
				Spanned string = Html.fromHtml(HIGH_LIGHT_HEAD + prix
						+ HIGH_LIGHT_TAIL + proSearch);
				telTextView.setText(mCursor.getPhone());
				nameTextView.setText(string);
			}
		}

		// The click handlers read the contact back from these tags. LoadContactHead compares the
		// head image's tag with its own id before drawing.
		operRelative.setTag(mCursor);
		dial.setTag(mCursor);
		headImageView.setTag(mCursor.getId());

		if (!TextUtils.isEmpty(mCursor.letter)) {
			contact_zm_layout.setVisibility(VISIBLE);
			contactletter.setText(mCursor.letter);
		} else {
			contact_zm_layout.setVisibility(GONE);
		}

		headImageView.setVisibility(View.INVISIBLE);

		if (headImageView.getVisibility() == View.VISIBLE) {
			Bitmap bitmap = null;
			if (!BootApp.maps.containsKey(mCursor.getId()) || mCursor.isChange) {
				if (Build.VERSION.SDK_INT > 10) {
					new LoadContactHead(headImageView, mCursor.getPhone().hashCode(), mCursor).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					new LoadContactHead(headImageView, mCursor.getPhone().hashCode(), mCursor).execute();
				}
			} else {
				bitmap = BootApp.maps.get(mCursor.getId());
				headImageView.setImageBitmap(bitmap);
			}
		}
	}

	class LoadContactHead extends AsyncTask<Object, Object, Bitmap> {
		private ImageView head;
		private int id;
		private Contact mContact;

		public LoadContactHead(ImageView head, Integer phoneid, Contact mContact) {
			this.head = head;
			this.id = phoneid;
			this.mContact = mContact;
		}

		/**
		 * The header bytes are looked up by the id as a string; when found they are decoded and
		 * rounded with radius 72, otherwise contact_detail_head is used. Any exception leaves the
		 * result null.
		 */
		@Override
		protected Bitmap doInBackground(Object... params) {
			Bitmap mBitmap = null;
			try {
				byte[] bytes = OringinalDBOperator.queryContactHeaderImageById(getContext(), id + "");
				if (bytes != null) {
					mBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
					mBitmap = ImageUtils.toRoundCorner(mBitmap, 72);
				} else {
					mBitmap = BitmapFactory.decodeResource(PriGroupPersonItemView.this.getResources(),
							R.drawable.contact_detail_head);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return mBitmap;
		}

		@Override
		protected void onPostExecute(final Bitmap result) {
			super.onPostExecute(result);
			// This skips drawing when the view was re-tagged since the task started, so a reused
			// row does not show another contact's head.
			if(Integer.valueOf(head.getTag().toString()) == id){
				head.setImageBitmap(result);
			}
			// Both branches cache the result under id; a changed contact also gets isChange
			// cleared, so later binds read the cache again.
			if (mContact.isChange) {
				Bitmap bm = BootApp.maps.get(id);
				mContact.isChange = false;
				BootApp.maps.put(id, result);
			} else {
				BootApp.maps.put(id, result);
			}
		}
	}

	/**
	 * 获取手机号
	 */
	public String getMobile() {
		return mobile;
	}

	/**
	 * 设置手机号
	 */
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	private String mobile;
	private String type;

	@Override
	public boolean onLongClick(View v) {
		// a long press on a phone contact opens its detail (dial, message, edit, delete)
		Contact p = (Contact) v.getTag();
		// Returns true only when the detail screen opened. The service row (-1000) and rows on the
		// dial page return false, leaving the long press unconsumed.
		if (p != null && p.getId() != -1000 && dial.getVisibility() != View.VISIBLE) {
			Intent intent = new Intent(getContext(), ContactDetailActivity.class);
			intent.putExtra("contact", p);
			getContext().startActivity(intent);
			return true;
		}
		return false;
	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.oper_linearlayout:
				Contact p = (Contact) v.getTag();
				// 如果拨号显示，表示在拨号页
				if (dial.getVisibility() == View.VISIBLE) {
					if (getContext() instanceof DialActivity) {
						((DialActivity) getContext()).setValue(p.getPhone());
					}
				} else {
					// The service row asks for confirmation first. Other rows open
					// FriendDetailActivity, which is looked up by class name with the phone as
					// account; a ClassNotFoundException is only printed.
					if (((Contact) v.getTag()).getId() == -1000) {
						showDialDialog((Contact) v.getTag());
					} else {
						FriendInfoModel mFriendInfoModel = new FriendInfoModel();
						try {
							mFriendInfoModel.setAccount(((Contact) v.getTag()).phone);
							Intent intent = new Intent(getContext(), Class.forName("com.elrara.call.patch.contact.ui.FriendDetailActivity"));
							intent.putExtra("friendinfo", mFriendInfoModel);
							getContext().startActivity(intent);
						} catch (ClassNotFoundException e) {
							e.printStackTrace();
						}
					}
				}
				break;
			case R.id.dial:
				Contact p1 = (Contact) v.getTag();
				// The service row dials through dial_system; other rows go through dial, which
				// also gets the contact id.
				if (p1.id == -1000) {
					DialLogic.getInstance().dial_system(getContext(), p1.getPhone(), p1.getName());
				} else {
					DialLogic.getInstance().dial(getContext(), p1.getPhone(), p1.getName(), p1.getId());
				}
				break;
		}
	}

	private void showDialDialog(final Contact mContact) {
		// Requires an Activity context, or the cast throws. It climbs up to two parent activities
		// so the dialog attaches to the outermost one.
		Activity mActivity = (Activity) getContext();
		if (mActivity.getParent() != null) {
			mActivity = mActivity.getParent();
		}
		if (mActivity.getParent() != null) {
			mActivity = mActivity.getParent();
		}
		MDialog.Builder builder = new MDialog.Builder(mActivity);
		// The positive button, labelled cancel, only dismisses. The negative button, labelled ok,
		// dismisses and then dials the service number through dial_system.
		MDialog mDialog = builder
				.setTitle("提示")
				.setMessage(
						"您点击的是客服是否联系客服?")
				.setPositiveButton(getResources().getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
							}
						})
				.setNegativeButton(getResources().getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								DialLogic.getInstance().dial_system(getContext(), mContact.getPhone(),mContact.getName());
							}
						}).create();
		mDialog.show();
	}

	/**
	 * 加载好友从本地联系人查找的头像到内存缓存后的回调方法
	 */
	@Override
	public void loadLocalPicSucc(String phoneid, Bitmap mBitmap) {
		// 从缓存中得到,需要判断界面是否刷新完毕
		LogUtils.debug(TAG,"contact head is contains head ack");

		// Requires an Activity context. It does nothing while the activity is finishing; otherwise
		// it loads the bitmap and id into the shared runnable, and runOnUiThread runs it at once
		// on the UI thread or posts it there from another thread.
		if (!((Activity)getContext()).isFinishing()) {

			mUiRunnable.setBitmap(mBitmap);
			mUiRunnable.setPhoneid(phoneid);
			((Activity)getContext()).runOnUiThread(mUiRunnable);
		}
	}

}
