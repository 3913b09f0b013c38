/*
 * Shows one contact passed as the serialized "contact" extra, loads its head picture on a
 * background task, and offers sms sharing, call details, edit, delete and dial through
 * layout-bound click methods. Deleting runs off the main thread; the screen reacts to the contact
 * cache instead: each notify re-reads the raw contact ids and either closes with a success toast
 * when the contact is gone or reloads its name and picture.
 */
package com.elrara.call.contact.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elrara.call.comm.dialog.MDialog;
import com.elrara.call.comm.loading.LoadingProgress;
import com.elrara.call.comm.manager.BaseCacheManager;
import com.elrara.call.comm.sharepreference.DomicallPreference;
import com.elrara.call.comm.ui.BaseActivity;
import com.elrara.call.comm.utils.AndroidUtils;
import com.elrara.call.contact.logic.ContactCacheManager;
import com.elrara.call.contact.logic.ContactLogic;
import com.elrara.call.db.OringinalDBOperator;
import com.elrara.call.db.model.CallLogs;
import com.elrara.call.db.model.Contact;
import com.elrara.call.dial.logic.DialLogic;
import com.elrara.call.dial.ui.DialDetailActivity;
import com.elrara.call.imagecache.BitmapCache;
import com.elrara.call.ui.R;

import java.util.List;

public class ContactDetailActivity extends BaseActivity implements BaseCacheManager.CacheManagerListener{

	private TextView name,num;
	private ImageView head;
	private Bitmap mBitmap = null;
	private Contact mContact;
	private static final int CONTACT_NOTIFY = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_detail);
		head = (ImageView) findViewById(R.id.contact_head);
		name = (TextView) findViewById(R.id.contact_name);
		num = (TextView) findViewById(R.id.contact_num);
		// The extra must hold a Contact; the name and number fields are filled from it before any
		// database read.
		mContact = (Contact) getIntent().getSerializableExtra("contact");
		name.setText(mContact.name);
		num.setText(mContact.phone);
		ContactCacheManager.getInstance().registerCacheManagerListener(this);
		new LoadContact().execute();
	}
	
	private void loadContact(){
		try {
			// On failure the error is printed and the name from the extra stays; the picture is
			// reloaded either way.
			name.setText(OringinalDBOperator.queryNameByContactId(this, ""+mContact.id));
		} catch (Exception e) {
			e.printStackTrace();
		}
		new LoadContact().execute();
	}
	
	public void share(View v){
		Uri smsToUri = Uri.parse("smsto:" + mContact.getPhone());  
		Intent mIntent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);  
		// A stored share URL is used as is; when empty it is built from the ip string resource,
		// e.g. agent "a1" and account "123" give "<ip>/portal/share.action?agent=a1&account=123".
		StringBuffer url = new StringBuffer(DomicallPreference.getShareUrl(this));
		if(TextUtils.isEmpty(url.toString())){
			url.append(this.getResources().getString(R.string.ip));
			url.append("/portal/share.action?agent=");
			url.append(DomicallPreference.getAgent(this));
			url.append("&account="+DomicallPreference.getNum(this));
		}
		mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The sms body is the stored share text, a space, then the URL.
		mIntent.putExtra("sms_body", DomicallPreference.getShare(this) + " " + url.toString());  
		startActivity(mIntent);  
	}
	
	public void search(View v){
		// Phone and name are wrapped in a CallLogs record because DialDetailActivity takes its
		// input as the "dial" extra.
		CallLogs mCallLog = new CallLogs();
		mCallLog.setAddress(mContact.getPhone());
		mCallLog.setPerson(mContact.getName());
		Intent intent = new Intent(this, DialDetailActivity.class);
        intent.putExtra("dial", mCallLog); 
        startActivity(intent);
	}
	
	public void back(View v){
		finish();
	}
	
	public void edit(View v){
		ContactLogic.getInstance().editContact(ContactDetailActivity.this, mContact.lookupkey, mContact.getId());
	}
	
	// the layout's delete button
	public void delete(View v){
		showDelDialog();
	}
	
	private void showDelDialog(){
		final MDialog.Builder dialog = new MDialog.Builder(this);
		dialog.setTitle(getResources().getString(R.string.dialog_tips));
		dialog.setMessage(getResources().getString(R.string.dialog_delete_contact));
		// The negative button carries the ok label and starts the delete; the positive button
		// carries the cancel label and only closes the dialog.
		dialog.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				new DelContact().execute();
				dialog.dismiss();
			}
		}).setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create().show();
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ContactCacheManager.getInstance().unRegisterCacheManagerListener(this);
	}
	
	
	
	class LoadContact extends AsyncTask<Object, Object, Object[]>{

		@Override
		protected Object[] doInBackground(Object... arg0) {
			Object[] object = new Object[2];
			try {
				// The cache key is the hash code of photoId as a string; without a cached entry,
				// or if the lookup throws, the default head drawable is used.
				if(BitmapCache.getInstance().contains(mContact.photoId.hashCode()+"")){
					mBitmap =  BitmapCache.getInstance().getBitmap(mContact.photoId.hashCode()+ "");
				}else{
					mBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.contact_detail_head);
				}
				object[0] = mBitmap;
			} catch (Exception e) {
				e.printStackTrace();
				mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.contact_detail_head);
			}
			// Only slot 0 is filled.
			object[0] = mBitmap;
			/**if catch exception, return other bitmap   1th is the bitmap**/
			return object;
		}

		@Override
		protected void onPostExecute(Object[] result) {
			
			super.onPostExecute(result);
			if(result[0] != null){
				Bitmap mBitmap = (Bitmap) result[0];
				head.setImageBitmap(mBitmap);
			}
		}
		
	}
	
	class DelContact extends AsyncTask<Object, Object, Object>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The loading indicator is anchored on the name view and dismissed in onPostExecute.
			LoadingProgress.showLoading(ContactDetailActivity.this, name);
		}

		@Override
		protected Object doInBackground(Object... arg0) {
			try {
				// Delete errors are printed and reported in a toast. The screen closes only once
				// CONTACT_NOTIFY finds the id missing.
				OringinalDBOperator.delContactById(ContactDetailActivity.this, mContact.id);
			} catch (Exception e) {
				e.printStackTrace();
				return e;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			LoadingProgress.dismissLoading();
			if(result instanceof Exception){
				// A returned exception is shown as its text in a long toast.
				Toast.makeText(ContactDetailActivity.this, result.toString(), Toast.LENGTH_LONG).show();
			}
		}
		
		
		
	}

	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			
			switch(msg.what){
			case CONTACT_NOTIFY:
				try {
					 List<Integer> rawids = OringinalDBOperator.queryAllRawId(ContactDetailActivity.this);
					 // Membership in the current raw id list decides whether the contact still
					 // exists; any query error is printed and the screen stays as it is.
					 if(!rawids.contains(mContact.id)){
						 Toast.makeText(ContactDetailActivity.this, getResources().getString(R.string.contact_del_succ), Toast.LENGTH_LONG).show();
						 finish();
					 }else{
						 loadContact();
					 }
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
		
	};
	
	public void dial(View v){
		// The number is passed through formatNum before dialing, along with name and id.
		DialLogic.getInstance().dial(ContactDetailActivity.this, AndroidUtils.formatNum(mContact.getPhone())
				, mContact.getName(), mContact.getId());
	}



	@Override
	public void onCacheNotify() {
		// Cache notifies are posted to mHandler so the id check and any finish run on the main
		// thread.
		mHandler.sendEmptyMessage(CONTACT_NOTIFY);
	}
	
	

}
