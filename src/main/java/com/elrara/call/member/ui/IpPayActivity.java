/*
 * Lets a logged-in user top up their account with a prepaid card number and password. The intent's
 * "type" extra picks the path: type 0 sends the card straight through RequestImpl.payByPhoneCard,
 * while other types first ask getCreatePay for an order id and then send the card through
 * RequestImpl.yeePay with that id and a channel code. Server replies come back through
 * handleMessage(BaseInfoModel), which toasts the result for each reply type, clears the card
 * fields and re-enables the submit button. A Handler shared with IPLayout also shows or hides the
 * top bar.
 */
package com.elrara.call.member.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrara.call.comm.dialog.MDialog;
import com.elrara.call.comm.loading.LoadingProgress;
import com.elrara.call.comm.sharepreference.DomicallPreference;
import com.elrara.call.comm.ui.BaseActivity;
import com.elrara.call.login.widget.MImageView;
import com.elrara.call.main.logic.MainLogic;
import com.elrara.call.member.widget.IPLayout;
import com.elrara.call.server.model.BaseInfoModel;
import com.elrara.call.server.model.CreatePayInfoModel;
import com.elrara.call.server.model.PayStatusInfoModel;
import com.elrara.call.server.model.PrepaidInfoModel;
import com.elrara.call.server.model.YeePayInfoModel;
import com.elrara.call.server.request.RequestImpl;
import com.elrara.call.ui.R;

public class IpPayActivity extends BaseActivity {
	
	private TextView title,num,member_account_ip_tips;
	
	private EditText card,paswd,money;
	
	private IPLayout iplayout;
	
	private RelativeLayout top;
	
	/**
	 * what 0 shows and what 1 hides the top bar; IPLayout gets this handler in onCreate and can
	 * post these. what 2 carries the order id in obj and starts the card payment.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				top.setVisibility(View.VISIBLE);
				break;
				
			case 1:
				top.setVisibility(View.GONE);
				break;
			case 2:
				// Card and password are read from the fields when this message runs, not when the
				// order was requested, so later edits would be sent. The order id comes from
				// msg.obj and the channel code from pd_Frpld.
				RequestImpl.yeePay(IpPayActivity.this, mHandler, msg.obj.toString(), DomicallPreference.getNum(IpPayActivity.this), card.getText().toString(), paswd.getText().toString(), ""+pd_Frpld);
				LoadingProgress.showLoading(IpPayActivity.this, null);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * pd_Frpld is set in onCreate only for types 1 to 3, so for type 0 it stays null. promotId
	 * comes from the intent and is passed to getCreatePay.
	 */
	private String pd_Frpld,promotId;
	
	private int type = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_recharge_ip_pay);
		title = (TextView) findViewById(R.id.title);
		num = (TextView) findViewById(R.id.num);
		card = (EditText) findViewById(R.id.cardnum);
		paswd = (EditText) findViewById(R.id.cardpaswd);
		money = (EditText) findViewById(R.id.cardmoney);
		iplayout = (IPLayout) findViewById(R.id.iplayout);
		member_account_ip_tips = (TextView) findViewById(R.id.member_account_ip_tips);
		
		// Reads index 1 of the styled attribute set as the tip text; the TypedArray must be
		// recycled after use.
		final TypedArray typedArray = obtainStyledAttributes(null, MImageView.LL, R.attr.custom, 0);
		member_account_ip_tips.setText(typedArray.getText(1));
		typedArray.recycle();
		
		iplayout.setHandler(handler);
		top = (RelativeLayout) findViewById(R.id.top);
		// A missing extra gives type 0. A value outside 0 to 3 sets no title and no channel code,
		// yet prepaid still sends it down the order path, because only 0 is treated as a direct
		// card payment.
		type = getIntent().getIntExtra("type", 0);
		promotId = getIntent().getStringExtra("promotId");
		
		member_account_ip_tips.setVisibility(View.GONE);
		findViewById(R.id.linearmoney).setVisibility(View.GONE);
		if(type==0){
			title.setText(getResources().getString(R.string.member_ip_card));
		}else if(type==1){
			pd_Frpld = "SZX";
			title.setText("移动"+getResources().getString(R.string.member_ip_card));
		}else if(type==2){
			pd_Frpld = "UNICOM";
			title.setText("联通"+getResources().getString(R.string.member_ip_card));
		}else if(type==3){
			pd_Frpld = "TELECOM";
			title.setText("电信"+getResources().getString(R.string.member_ip_card));
		}
		num.setText(String.format(getResources().getString(R.string.member_account_ip_card_num),""));
		num.setText(String.format(getResources().getString(R.string.member_account_ip_phonenum),DomicallPreference.getNum(this)));
	}
	
	/**
	 * Bound as the submit button's click handler; does nothing while logged out. Only one toast
	 * shows, and the card number is checked before the password. The button is made unclickable so
	 * a second tap can't send a duplicate request; handleMessage re-enables R.id.chongzhi after
	 * any reply.
	 */
	public void prepaid(View view){
		if(MainLogic.getInstance().isLogin(this)){
			if(TextUtils.isEmpty(card.getText().toString())){
				Toast.makeText(this, "请输入充值卡号!", Toast.LENGTH_LONG).show();
			}else if(TextUtils.isEmpty(paswd.getText().toString())){
				Toast.makeText(this, "请输入充值卡密码!", Toast.LENGTH_LONG).show();
			}else{
				if(type == 0){
					view.setClickable(false);
					RequestImpl.payByPhoneCard(this, mHandler, DomicallPreference.getNum(this), card.getText().toString(), paswd.getText().toString());
					LoadingProgress.showLoading(IpPayActivity.this,view);
				}else{
					view.setClickable(false);
					getCreatePay();
				}
			}
		}
	}

	/**
	 * Sends the stored phone number, the promotion id and a fixed "9" to request an order id; the
	 * reply arrives as a CreatePayInfoModel.
	 */
	private void getCreatePay(){
		RequestImpl.getCreatePay(this, mHandler, DomicallPreference.getNum(this), promotId, "9");
		LoadingProgress.showLoading(this, null);
	}

	/**
	 * A successful CreatePayInfoModel does not end the flow: it posts what 2 so the payment
	 * request runs next. On failure the toast starts with the first error code if there is one,
	 * e.g. codes {"E1"} on a PrepaidInfoModel give "E1,充值失败!".
	 */
	@Override
	protected void handleMessage(BaseInfoModel baseInfoModel) {
		super.handleMessage(baseInfoModel);
		if(baseInfoModel.isSuccess()){
			if(baseInfoModel instanceof PrepaidInfoModel){
				Toast.makeText(this, "充值成功!",  Toast.LENGTH_LONG).show();
				card.setText("");
				paswd.setText("");
				showOtherMoney(((PrepaidInfoModel)baseInfoModel).getOthermoney());
			}
			if(baseInfoModel instanceof CreatePayInfoModel){
				// The order id goes into the message's obj; case 2 turns it into a string with
				// toString().
				handler.sendMessage(handler.obtainMessage(2, ((CreatePayInfoModel)baseInfoModel).getOutid()));
			}
			if(baseInfoModel instanceof YeePayInfoModel){
				Toast.makeText(this, "充值成功!",  Toast.LENGTH_LONG).show();
				card.setText("");
				paswd.setText("");
				finish();
			}
			if(baseInfoModel instanceof PayStatusInfoModel){
				Toast.makeText(this, "充值成功!",  Toast.LENGTH_LONG).show();
				card.setText("");
				paswd.setText("");
				finish();
			}
		}else{
			String toast_msg = "";
			if(baseInfoModel instanceof PrepaidInfoModel){
				String[] str = baseInfoModel.getErrorCodes();
				if(str != null && str.length>0){
					toast_msg += str[0]+",";
				}
				toast_msg+="充值失败!";
				card.setText("");
				paswd.setText("");
			}
			if(baseInfoModel instanceof CreatePayInfoModel){
				String[] str = baseInfoModel.getErrorCodes();
				if(str != null && str.length>0){
					toast_msg += str[0]+",";
				}
				toast_msg+="获取订单号失败!";
			}
			if(baseInfoModel instanceof YeePayInfoModel){
				String[] str = baseInfoModel.getErrorCodes();
				if(str != null && str.length>0){
					toast_msg += str[0]+",";
				}
				toast_msg+="充值失败!";
				card.setText("");
				paswd.setText("");
			}
			if(baseInfoModel instanceof PayStatusInfoModel){
				String[] str = baseInfoModel.getErrorCodes();
				if(str != null && str.length>0){
					toast_msg += str[0]+",";
				}
				toast_msg+="充值失败!";
				card.setText("");
				paswd.setText("");
			}
			Toast.makeText(this, toast_msg,  Toast.LENGTH_LONG).show();
		}
		// Runs after every reply, including an order-id success while the payment request is still
		// pending.
		findViewById(R.id.chongzhi).setClickable(true);
	}

	/**
	 * 显示另赠送的话费
	 * @param othermoney
	 */
	private void showOtherMoney(String othermoney){
		// The dialog's two rows are the stored phone number, formatted into more_num_title, and
		// the bonus amount returned by the server.
		String[] strs = new String[]{String.format(getResources().getString(R.string.more_num_title),DomicallPreference.getNum(this)),othermoney };
		MDialog.Builder mDialog = new MDialog.Builder(this);
		mDialog.setTitle(R.string.more_setting_bind_num_tips);
		mDialog.setItem(strs,null);
		mDialog.setPositiveButton(R.string.close,new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface arg0, int arg1) {

			}
		});
		Dialog dialog = mDialog.create();
		// Back and outside taps are turned off, so the dialog can only be closed with its button.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	
	/**
	 * Cancel closes this screen; OK requests a new order id through getCreatePay.
	 */
	private void showError(String msg){
		new MDialog.Builder(this).setTitle("提示").setMessage(msg).setPositiveButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				finish();
			}
		}).setNegativeButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				getCreatePay();
			}
		}).create().show();
	}
	
	public void back(View v){
		finish();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			hide();
			break;

		default:
			break;
		}
		return super.onTouchEvent(event);
	}
	
	/**
	 * Only the first focused field is checked, in the order card, password, amount; if none has
	 * focus, nothing is hidden.
	 */
	private void hide(){
		InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
		if(card.hasFocus()){
			 imm.hideSoftInputFromWindow(card.getWindowToken(), 0);  
		}else if(paswd.hasFocus()){
			imm.hideSoftInputFromWindow(paswd.getWindowToken(), 0);  
		}else if(money.hasFocus()){
			imm.hideSoftInputFromWindow(money.getWindowToken(), 0);  
		}
	}
}
