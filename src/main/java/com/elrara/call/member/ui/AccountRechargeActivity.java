/*
 * Recharge screen showing a rotating advert banner above a list of pay promotions loaded from the
 * server. Work runs through refreshHandler: message 1 builds banner pages from BootApp.lists and
 * starts the rotation, message 0 advances a page every 3 seconds and reschedules itself, message 2
 * requests the promotion list and shows a loading indicator, and message 3 adds one row per
 * promotion. The server reply reaches handleMessage, which posts message 3 on success or shows an
 * error toast. Tapping a row opens PayActivity with that promotion's id and amount, and onDestroy
 * drops pending messages and releases the banner images.
 */
package com.elrara.call.member.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.elrara.call.comm.BootApp;
import com.elrara.call.comm.loading.LoadingProgress;
import com.elrara.call.comm.ui.BaseActivity;
import com.elrara.call.comm.viewpagereffect.DefaultTransformer;
import com.elrara.call.contact.adapter.AdvertAdapter;
import com.elrara.call.contact.widget.ParentViewPager;
import com.elrara.call.login.logic.AdverLogic;
import com.elrara.call.login.widget.MImageView;
import com.elrara.call.member.widget.AccountRechargeItemView1;
import com.elrara.call.server.model.AdvertiseInfoModel;
import com.elrara.call.server.model.BaseInfoModel;
import com.elrara.call.server.model.PayPromotInfoModel;
import com.elrara.call.server.request.RequestImpl;
import com.elrara.call.ui.R;

import java.util.ArrayList;
import java.util.List;

public class AccountRechargeActivity extends BaseActivity implements View.OnClickListener{
    
    private ParentViewPager adverPager;
    private AdvertAdapter mAverAdvertAdapter;
    /**
     * Grows by one on each rotation tick; the page shown is this value modulo the page count.
     */
    private int childIndex = 0;
    /**
     * Banner views built by message 1, handed to the adapter and released in onDestroy.
     */
    private List<MImageView> listViews = new ArrayList<MImageView>();
    
	/**
	 * Container that receives the promotion rows and the divider lines between them.
	 */
	private LinearLayout paylist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.account_recharge);
    	
    	paylist = (LinearLayout) findViewById(R.id.paylist);
    	
    	adverPager = (ParentViewPager) findViewById(R.id.advert);
        
        mAverAdvertAdapter = new AdvertAdapter();
        
        adverPager.setAdapter(mAverAdvertAdapter);
        
        adverPager.setPageTransformer(true, new DefaultTransformer());
        
        // Both steps run later on the main thread through the handler, banner setup first, then
        // the promotion request.
        refreshHandler.sendEmptyMessage(1);
        
        refreshHandler.sendEmptyMessage(2);
    }
    
    /**
     * Appends to paylist without clearing it, so each call adds rows after any already present.
     */
    private void loadPayList(PayPromotInfoModel model) {
        //刷新界面
        List<PayPromotInfoModel> mPayPromotInfoModels = model.getLists();
        
        for (PayPromotInfoModel mPayPromotInfoModel : mPayPromotInfoModels) {
        	AccountRechargeItemView1 accountRechargeItemView = new AccountRechargeItemView1(this);
        	
        	accountRechargeItemView.setValue(mPayPromotInfoModel);
        	
        	accountRechargeItemView.setOnClickListener(this);
        	
        	paylist.addView(accountRechargeItemView);
        	
        	// A full-width view one pixel high, filled with the board color, serves as a divider
        	// after each row.
        	LinearLayout layout = new LinearLayout(this);
        	
        	layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
        	
        	layout.setBackgroundColor(getResources().getColor(R.color.board_clor));
        	
        	paylist.addView(layout);
        }
    }
    
    private Handler refreshHandler = new Handler() {
        
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if(!isFinishing()) {
                        childIndex ++;
                        // Resetting at Integer.MAX_VALUE keeps the next increment from wrapping
                        // negative, which would give a negative page index from the modulo.
                        if(childIndex >= Integer.MAX_VALUE) {
                            childIndex = 0;
                        }
                        
                        // The count check avoids a modulo by zero when the adapter has no pages.
                        if(mAverAdvertAdapter.getCount() > 0) {
                            // The modulo keeps the index within the adapter's page count.
                            adverPager.setCurrentItem(childIndex%mAverAdvertAdapter.getCount());
                        }
                        // The reschedule sits inside the isFinishing check, so the loop stops once
                        // the screen is closing.
                        refreshHandler.sendEmptyMessageDelayed(0, 3000);
                    }
                break;
                
                case 1:
                    if(BootApp.lists != null && BootApp.lists.size() != 0) {
                        List<AdvertiseInfoModel.PicList> listPics = null;
                        for(AdvertiseInfoModel info : BootApp.lists) {
                            // Only the first advert entry whose type equals this constant is used;
                            // the same constant is passed to each banner view below.
                            if(info.getType() == 1415182733776L) {
                                listPics = info.getListPics();
                                
                                break;
                            }
                        }
                        
                        if(listPics != null && listPics.size() != 0) {
                            MImageView mImageView = null;
                            for(AdvertiseInfoModel.PicList picList : listPics) {
                                mImageView = new MImageView(AccountRechargeActivity.this);
                                
                                mImageView.setAdver(picList, 1415182733776L);
                                
                                listViews.add(mImageView);
                            }
                            
                            // Rotation restarts at page 0, and the first tick is scheduled only
                            // when pictures exist; with none, no rotation runs.
                            childIndex = 0;
                            mAverAdvertAdapter.setLists(listViews);
                            if(mAverAdvertAdapter.getCount() > 0) {
                                adverPager.setCurrentItem(0);
                            }
                            
                            sendEmptyMessageDelayed(0, 3000);
                        }
                    }
                break;
                
                case 2: 
                	RequestImpl.getPayPromotList(AccountRechargeActivity.this, mHandler);
                	
                	LoadingProgress.showLoading(AccountRechargeActivity.this,null);
                break;
                
                case 3:
                	// msg.obj is the model that handleMessage posted on success.
                	loadPayList((PayPromotInfoModel) msg.obj);
                break;
            }
        }
    };
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	
    	// Banner images are released through AdverLogic. Pending handler messages are dropped so
    	// message 0 stops rescheduling.
    	refreshHandler.removeCallbacksAndMessages(null);
    	AdverLogic.getInstance().clearAdver(listViews);
    } 
    
    public void back(View v) {
    	finish();
    }
    
    /**
     * The type extra is 0 here and 1 in alipay, where AlipayActivity reads 1 as the web payment
     * route.
     */
    public void ip(View v) {
    	Intent intent = new Intent(this, IpPayActivity.class);
    	intent.putExtra("type", 0);
    	startActivity(intent);
    }
    
    public void alipay(View v) {
    	Intent intent = new Intent(this, AlipayActivity.class);
    	intent.putExtra("type", 1);
    	startActivity(intent);
    }
    
    private void pay(int id, String money) {
    	Intent intent = new Intent(this, PayActivity.class);
    	intent.putExtra("money", money);
    	// The promotion id is sent as a string extra.
    	intent.putExtra("promotId", ""+id);
    	startActivity(intent);
    }

	@Override
	protected void handleMessage(BaseInfoModel baseInfoModel) {
		super.handleMessage(baseInfoModel);
		
		// On success the model is handed to refreshHandler as message 3, which builds the rows in
		// loadPayList.
		if (baseInfoModel.isSuccess()){
			refreshHandler.sendMessage(refreshHandler.obtainMessage(3, baseInfoModel));
		} else {
			String toast_msg = "";
			
			// Only the first error code, if present, is put before the failure text, followed by a
			// comma; with no codes the toast shows the failure text alone.
			String[] errorCodes = baseInfoModel.getErrorCodes();
			
			if (errorCodes != null && errorCodes.length > 0) {
				toast_msg += errorCodes[0] + ",";
			}
			
			toast_msg += "获取充值列表失败！";
			
			Toast.makeText(this, toast_msg, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onClick(View view) {
		// Only promotion rows start a payment; each carries the model set on it in loadPayList.
		if (view instanceof AccountRechargeItemView1) {
			pay(((AccountRechargeItemView1) view).getmPayPromotInfoModel().getId(), ((AccountRechargeItemView1) view).getmPayPromotInfoModel().getPayMoney());
		}
	}
    

}
