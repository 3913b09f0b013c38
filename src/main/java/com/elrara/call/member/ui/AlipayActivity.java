/*
 * Alipay amount-picker screen: each button handler passes a fixed amount to pay, which does
 * nothing without a network connection. The type extra from the launching intent picks the route,
 * where 1, also the default, opens the web payment activity with the amount. Any other value calls
 * the Alipay SDK wrapper with a subject built from a fixed label plus the current time and a
 * notify URL under the configured base URL.
 */
package com.elrara.call.member.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.elrara.call.comm.ui.BaseActivity;
import com.elrara.call.comm.utils.AndroidUtils;
import com.elrara.call.pay.alipay.AliPayApk;
import com.elrara.call.server.task.Constants;
import com.elrara.call.ui.R;

public class AlipayActivity extends BaseActivity {
	private int type;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_recharge_alipay);
        
        type = getIntent().getIntExtra("type", 1);
    }
    
    public void alipay_30(View v) {
    	pay(30);
    }
    
    public void alipay_50(View v) {
    	pay(50);
    }
    
    public void alipay_100(View v) {
    	pay(100);
    }
    
    public void alipay_200(View v) {
    	pay(200);
    }
    
    public void alipay_500(View v) {
    	pay(500);
    }
    
    public void alipay_1000(View v) {
    	pay(1000);
    }
    
    public void alipay_1600(View v) {
    	pay(1600);
    }
    
    private void pay(float money) {
    	if (AndroidUtils.isNetworkConnected(this)) {
    		if (type == 1) {
    			Intent intent = new Intent(this, AilpayWapActivity.class);
    			intent.putExtra("title", "支付宝支付");
    			intent.putExtra("money", money);
    			startActivity(intent);
    		} else {
    			//回调地址
    			String notifyurl = Constants.getBaseUrl(AlipayActivity.this) + "/pay/alipaySDKNotify.action";
    			
    			// The millisecond timestamp gives each order subject and body a distinct suffix.
    			long tmp = System.currentTimeMillis();
    					
    			AliPayApk.getInstance().alipay(this, "话费充值"+""+tmp, "话费充值"+""+tmp, String.valueOf(money), notifyurl, "");
    		}
    	}
    }
    

    public void back(View v) {
    	finish();
    }
}
