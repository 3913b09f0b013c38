/*
 * Simple IP recharge screen: ip opens IpPayActivity without the type extra that
 * AccountRechargeActivity passes, and back closes the screen.
 */
package com.elrara.call.member.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.elrara.call.comm.ui.BaseActivity;
import com.elrara.call.ui.R;

public class IpActivity extends BaseActivity {
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_recharge_ip);
    }
    
    public void ip(View v) {
    	startActivity(new Intent(this, IpPayActivity.class));
    }

    public void back(View v) {
    	finish();
    }
}
