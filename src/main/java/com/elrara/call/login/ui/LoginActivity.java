/*
 * Login screen that validates the typed account and password, sends the login request and, on a
 * successful reply, stores the credentials and opens the main screen. Replies arrive in
 * handleMessage as model objects: a LoginInfoModel ends the flow, while a SettingInfoModel goes
 * through UploadLogic, which may hold the login behind an update dialog. A version model passed in
 * the starting intent is checked the same way on creation, without logging in. LoginLayout drives
 * the welcome area's visibility through loadHander, and the fields are prefilled from the stored
 * account.
 */
package com.elrara.call.login.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrara.call.comm.dialog.MDialog;
import com.elrara.call.comm.loading.LoadingProgress;
import com.elrara.call.comm.sharepreference.DomicallPreference;
import com.elrara.call.comm.sharepreference.SettingPreference;
import com.elrara.call.comm.ui.BaseActivity;
import com.elrara.call.comm.utils.AndroidUtils;
import com.elrara.call.login.logic.UploadLogic;
import com.elrara.call.login.widget.LoginLayout;
import com.elrara.call.main.logic.AdvertPreference;
import com.elrara.call.main.ui.MainActivity;
import com.elrara.call.more.ui.FindPasswd;
import com.elrara.call.server.model.BaseInfoModel;
import com.elrara.call.server.model.LoginInfoModel;
import com.elrara.call.server.model.SettingInfoModel;
import com.elrara.call.server.request.RequestImpl;
import com.elrara.call.ui.R;
import com.elrara.sip.Account;

public class LoginActivity extends BaseActivity implements View.OnClickListener 
{

    private EditText accoutEditText;
    private EditText paswdEditText;
    private Button loginButton;
    /**
     * Set by loginOper from the trimmed fields and saved only after the server accepts them.
     */
    private String userAccount, userPassword;
    private String lastUserAccount,lastPassword;
    public static SharedPreferences settings;
    private static Context context;
    private TextView forgetPasswdTextView;
    private TextView registerTextView;
    private ImageView login_wel_area_iv;
	private ImageView login_wel_area_hid;
    private RelativeLayout login_background;
    private ImageView login_title;
    private static String TAG = "LoginActivity";
    
    /**
     * Logs in on any message, but only if an account number is stored and the network is up.
     */
    private Handler autoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	if (!TextUtils.isEmpty(DomicallPreference.getNum(LoginActivity.this)) && AndroidUtils.isNetworkConnected(LoginActivity.this, false)) {
        		loginOper();
        	}
        }
    };
    
    private Handler refreshHandler = new Handler() {
    	@Override
    	public void handleMessage(Message msg) {
    		
    		switch (msg.what) {
			default:
				break;
			}
    	}
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdvertPreference.setForground(this,true);
        // For this one package name, the same intent is sent to that package's own login activity
        // and this screen finishes.
        if(getPackageName().equals("com.kuaizi.call")){
        	Intent intent = getIntent();
        	intent.setClassName(this, "com.kuaizi.call.LoginActivity");
        	startActivity(intent);
        	finish();
        }
        setContentView(R.layout.login);
        context = this;
        // loadHander reads login_wel_area_iv, which initView assigns.
        LoginLayout.getInstance().setHandler(loadHander);
        initView();
        setListener();
		SettingInfoModel mSettingInfoModel = (SettingInfoModel)getIntent().getSerializableExtra("version");
		try {
			// Clearing the client also clears any show-cancel flag left by another screen.
			UploadLogic.getInstance().setUpdateClient(null);
			if(mSettingInfoModel != null){
				// With isRequestLogin false, a dialog may appear, but no login starts and no
				// loading is shown from here.
				UploadLogic.getInstance().upload(mHandler, this, mSettingInfoModel, false, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        // The static reference is cleared only while it still points at this instance, so a newer
        // login screen keeps its own.
        if (context == this) {
            context = null;
        }
        super.onDestroy();
    }

    /**
     * 初始化控件
     */
    private void initView() 
    {
        accoutEditText = (EditText) findViewById(R.id.account_input);
        paswdEditText = (EditText) findViewById(R.id.pwd_input);
        loginButton = (Button) findViewById(R.id.login_btn);
        forgetPasswdTextView = (TextView) findViewById(R.id.exper_btn);
        registerTextView = (TextView) findViewById(R.id.register_account);
        login_wel_area_iv = (ImageView) findViewById(R.id.login_wel_area_iv);
        login_wel_area_hid = (ImageView) findViewById(R.id.login_wel_area_hid);
        login_background = (RelativeLayout) findViewById(R.id.login_background);
        login_title = (ImageView) findViewById(R.id.login_title);
        
        // Prefilled from the stored number and password, which handleMessage writes after a
        // successful login.
        accoutEditText.setText(DomicallPreference.getNum(this));
        paswdEditText.setText(DomicallPreference.getPasswd(this));
    }

    /**
     * 设置监听器
     */
    private void setListener() {
        loginButton.setOnClickListener(this);
        forgetPasswdTextView.setOnClickListener(this);
        registerTextView.setOnClickListener(this);
    }

    /**
     * 隐藏输入法
     */
    private void hide() {
        // Hides the keyboard from whichever field has focus; if neither field has focus, nothing
        // is done.
        if (accoutEditText.hasFocus()) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(accoutEditText.getWindowToken(), 0);
        } else if (paswdEditText.hasFocus()) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(paswdEditText.getWindowToken(), 0);
        } 
    }

    @Override
    public void onClick(View v) 
    {
        int id = v.getId();
        if (id == R.id.login_btn) {
            loginOper();
        } else if (id == R.id.exper_btn) {
            startActivity(new Intent(this, FindPasswd.class));
        } else if (id == R.id.register_account) {
            // Registering replaces this screen and passes on the push flag.
            Intent intent = new Intent(this, RegisterActivity.class);
            intent.putExtra("isShowPush", getIntent().getBooleanExtra("isShowPush", false));
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected synchronized void handleMessage(BaseInfoModel baseInfoModel) {
        super.handleMessage(baseInfoModel);
    	if (baseInfoModel instanceof LoginInfoModel) {
    		if (baseInfoModel.isSuccess()) {
    			// The values stored are the ones typed at the last loginOper, not values from the
    			// reply.
    			DomicallPreference.setNum(this, userAccount);
                DomicallPreference.setPasswd(this, userPassword);
                Account.getInstance().setPaswd(this, DomicallPreference.getPasswd(this));
                Account.getInstance().setNum(this, DomicallPreference.getNum(this));
    			SettingPreference.setNickName(this, ((LoginInfoModel) baseInfoModel).getNickName());
    			DomicallPreference.setImage(this, ((LoginInfoModel) baseInfoModel).getImage());
    			Intent intent = new Intent();
    			intent.setClass(this, MainActivity.class);
            	// Forwards the push flag and the mobile and name extras this screen received, and
            	// sets isSettings.
            	intent.putExtra("isShowPush", getIntent().getBooleanExtra("isShowPush", false));
            	intent.putExtra("isSettings", true);
            	intent.putExtra("mobile", getIntent().getStringExtra("mobile"));
            	intent.putExtra("name", getIntent().getStringExtra("name"));
            	startActivity(intent);
            	finish();
    		} else {
    			// The first error code and a comma, if any, are put before the fixed failure text.
    			String toast_msg = "";
            	String[] str = ((LoginInfoModel) baseInfoModel).getErrorCodes();
            	
            	if(str!=null&&str.length>0){
            		toast_msg+=str[0]+",";
            	}
            	toast_msg+="用户登录失败！";

            	Toast.makeText(this, toast_msg,Toast.LENGTH_LONG).show();
    		}
    	} else if (baseInfoModel instanceof SettingInfoModel) {
    		if (baseInfoModel.isSuccess()) {
    			try {
    				UploadLogic.getInstance().setUpdateClient(null);
    				// The typed credentials are passed so a login held back by the update dialog
    				// uses them instead of the stored ones.
    				UploadLogic.getInstance().upload(mHandler, this, (SettingInfoModel) baseInfoModel, true, true, userAccount, userPassword);
    			} catch (Exception e) {
					// If the version check throws, login goes ahead without it.
					e.printStackTrace();
					RequestImpl.login(this, mHandler, userAccount, userPassword);
				}
			} else {
				// A failed setting request does not block login: loading is shown and login is
				// requested straight away.
				LoadingProgress.showLoading(this, paswdEditText);
				RequestImpl.login(this, mHandler, userAccount, userPassword);
			}
    	}
    }
    
    private void showUpdateDialog(final String str_url) {
    	MDialog.Builder mDialog = new MDialog.Builder(this);
    	mDialog.setTitle("提示");
    	mDialog.setMessage("存在新的版本请先更新?");
    	mDialog.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				
			}
		});
    	mDialog.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				downLoad(str_url);
			}
		});
    	mDialog.create().show();
    }
    
    private void downLoad(String str_url) {
    	
    	// Same checks as UploadLogic.downLoad: offline nothing happens, and an empty URL shows a
    	// toast.
    	if (AndroidUtils.isNetworkConnected(this)) {
    		if (TextUtils.isEmpty(str_url))
				Toast.makeText(this, "下载地址为空,请重新获取!", Toast.LENGTH_SHORT).show();
    		else
    			AndroidUtils.download(this,str_url);
		}
    }

    private String getVersionName() throws Exception{
    //获取packagemanager的实例
    	PackageManager packageManager = getPackageManager();
    	PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),0);
    	String version = packInfo.versionName;
    	return version;
    }
    private Handler loadHander=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Message 0 shows and 1 hides the welcome image and its area together; other codes are
			// ignored.
			case 0:
				login_wel_area_iv.setVisibility(View.VISIBLE);
				findViewById(R.id.login_wel_area).setVisibility(View.VISIBLE);
				break;
			case 1:
				login_wel_area_iv.setVisibility(View.GONE);
				findViewById(R.id.login_wel_area).setVisibility(View.GONE);
				break;
			}
		}
	};
	
	/**
	 * Checks run in order: empty account, a phone-number check skipped for one package name, empty
	 * password, then the network. Only when all pass is loading shown and the request sent.
	 */
	private void loginOper(){
		hide();
        userAccount = accoutEditText.getText().toString().trim();
        userPassword = paswdEditText.getText().toString().trim();

        if (TextUtils.isEmpty(userAccount)) 
        {
            Toast.makeText(this, getResources().getString(R.string.account_input_hint), Toast.LENGTH_SHORT).show();
        } else if (!AndroidUtils.isRealyNum(this, userAccount) && !getPackageName().equals("com.niuniuka.call")) {
            Toast.makeText(this, "请输入合法的手机号", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(userPassword)) 
        {
            Toast.makeText(this, getResources().getString(R.string.pwd_input_hint), Toast.LENGTH_SHORT).show();
        } else 
        {
            if (!AndroidUtils.isNetworkConnected(this, false)) {
            	Toast.makeText(this, "网络异常，登录失败!", Toast.LENGTH_SHORT).show();
            } else {
            	LoadingProgress.showLoading(this, accoutEditText);
            	RequestImpl.login(this, mHandler, userAccount, userPassword);
            }
        }
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
