/*
 * Takes a tel: intent and places the call either through the phone's built-in dialer or through
 * the app's own calling logic. dial() reads the number from the intent data. An intent with the
 * "system" extra, or a number equal to SettingPreference.getKefu, goes straight to systemCall();
 * any other number opens a choice dialog whose app() and system() handlers lead to softWareCall()
 * or systemCall(). systemCall() sends an explicit ACTION_CALL to a com.android activity that
 * handles CALL_PRIVILEGED. softWareCall() resolves a display name, then dials through DialLogic,
 * rewrites the number for forwarding modes, or hands off to WelcomeActivity. On destroy the
 * activity enables or disables its own component according to the dial setting.
 */
package com.elrara.call.dial.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.elrara.call.comm.dialog.MDialog;
import com.elrara.call.comm.sharepreference.DomicallPreference;
import com.elrara.call.comm.sharepreference.SettingPreference;
import com.elrara.call.comm.ui.BaseActivity;
import com.elrara.call.comm.utils.AndroidUtils;
import com.elrara.call.db.OringinalDBOperator;
import com.elrara.call.db.model.Contact;
import com.elrara.call.dial.logic.DialLogic;
import com.elrara.call.login.ui.WelcomeActivity;
import com.elrara.call.main.ui.MainActivity;
import com.elrara.call.ui.R;

import java.util.ArrayList;
import java.util.List;

public class InScreenActivity extends BaseActivity {

    /**
     * Number being dialed, taken from the intent data. A trailing # becomes %23, and
     * softWareCall() may replace it with the invite-prefixed form before calling systemCall().
     */
    private String tel;
    private WindowManager mWindowManager;
    private Window mWindow;

    /**
     * Default explicit component for systemCall(). This and packageName are overwritten whenever a
     * com.android handler of CALL_PRIVILEGED is found, both here and in createDialDialog().
     */
    private String targetActivity = "com.android.phone.OutgoingCallBroadcaster";
    private String packageName = "com.android.phone";

    /**
     * Choice dialog built by createDialDialog(); app() and system() dismiss it only when it is
     * non-null and showing.
     */
    private Dialog mDialog;

    // 是否是系统拨号
    private boolean isSystemcall = false;

    /**
     * Any exception from dial(), for example a NullPointerException when the intent carries no
     * data URI, is caught here and simply finishes the activity.
     */
    @Override

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        try {

            dial(getIntent());

        } catch (Exception e) {

            e.printStackTrace();

            finish();

        }

    }

    private void dial(Intent i) throws Exception {
        System.out.println("[InScreenActivity] >>>.");
        // For "tel:5551234" the scheme-specific part is "5551234"; a null getData() throws, and
        // onCreate and onNewIntent handle that.
        tel = i.getData().getSchemeSpecificPart();
        boolean isSystem = i.getBooleanExtra("system", false);
        if (TextUtils.isEmpty(tel)) {
            Toast.makeText(InScreenActivity.this, "呼入号码为空!", Toast.LENGTH_LONG).show();
            // With an empty number and no logged-in session, the whole process is killed instead
            // of only this activity being finished.
            if (!MainActivity.isLogin) {
                android.os.Process.killProcess(android.os.Process.myPid());
            }
            finish();

        } else {
            System.out.println("[dial]" + tel);
            // The number is later re-parsed with Uri.parse("tel:" + tel), where a raw # would
            // start a URI fragment, so it is percent-encoded: "*100#" becomes "*100%23".
            if (tel.endsWith("#")) {
                tel = tel.substring(0, tel.length() - 1) + "%23";
            }
            System.out.println("[dial]" + tel);
            // The system extra takes priority; without it, only the getKefu number skips the
            // dialog, and every other number opens dialog id 0.
            if (isSystem) {
                systemCall();
            } else {
                if (tel.equals(SettingPreference.getKefu(this))) {
                    systemCall();
                } else {
                    showDialog(0);
                }
            }

        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * The switch tests the constant 0 rather than id, so any requested id yields the dial-choice
     * dialog.
     */
    @Override
    @Deprecated
    protected Dialog onCreateDialog(int id) {

        Dialog localDialog = null;

        switch (0) {

        case 0:

            localDialog = createDialDialog();

            break;

        }

        return localDialog;

    }

    /**
     * 弹出框
     */
    private Dialog createDialDialog() {

        MDialog.Builder builder2 = null;

        if (Build.VERSION.SDK_INT > 11) {

            builder2 = new MDialog.Builder(this);

        } else {

            builder2 = new MDialog.Builder(this);

        }

        builder2.setTitle("拨号选择");

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The inflated layout supplies the system_icon view, which is filled below with the dialer
        // icon.
        View mView = inflater.inflate(R.layout.incallchoosedialog, null);

        // Resolves a CALL_PRIVILEGED intent with a tel: data URI purely to discover which
        // installed activities handle it; the number plays no part in choosing the dialer.
        List<ResolveInfo> callers = getPossibleActivities(this, getPriviledgedIntent("123"));

        Bitmap sPhoneAppBmp = null;

        if (callers != null) {

            for (ResolveInfo caller : callers) {

                // The first handler whose package starts with com.android wins, and the loop
                // breaks after it. Its package, target activity and icon are kept.
                if (caller.activityInfo.packageName.startsWith("com.android")) {

                    PackageManager pm = getPackageManager();

                    packageName = caller.activityInfo.packageName;

                    targetActivity = caller.activityInfo.targetActivity;

                    try {

                        Resources remoteRes = pm.getResourcesForApplication(caller.activityInfo.applicationInfo);

                        // The icon id belongs to the other package, so it is decoded against that
                        // package's Resources. NameNotFoundException leaves the bitmap null.
                        sPhoneAppBmp = BitmapFactory.decodeResource(remoteRes, caller.getIconResource());

                    } catch (PackageManager.NameNotFoundException e) {

                        e.printStackTrace();

                    }

                    break;

                }

            }

        }

        // Falls back to the app's own dial_setting drawable when no com.android handler was found
        // or its icon could not be loaded.
        if (sPhoneAppBmp == null) {
            sPhoneAppBmp = BitmapFactory.decodeResource(getResources(), R.drawable.dial_setting);
        }
        ((ImageView) mView.findViewById(R.id.system_icon)).setImageBitmap(sPhoneAppBmp);

        builder2.setView(mView);

        mDialog = builder2.create();

        // Neither back nor an outside touch closes the dialog, so it goes away only through
        // dismiss(), which app() and system() call.
        mDialog.setCancelable(false);

        mDialog.setCanceledOnTouchOutside(false);

        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Closes the activity when the dialog goes away, unless it is already finishing or
                // isSystemcall is set.
                if (!isFinishing() && !isSystemcall) {
                    finish();
                }
            }
        });

        return mDialog;

    }

    /**
     * Builds a CALL_PRIVILEGED intent whose data URI uses the tel scheme with the given number
     * appended as a path segment.
     */
    public static Intent getPriviledgedIntent(String number) {

        Intent i = new Intent("android.intent.action.CALL_PRIVILEGED");

        Uri.Builder b = new Uri.Builder();

        b.scheme("tel").appendPath(number);

        i.setData(b.build());

        return i;

    }

    /**
     * MATCH_DEFAULT_ONLY limits results to activities in the DEFAULT category. A
     * NullPointerException during the query yields an empty list instead.
     */
    public static List<ResolveInfo> getPossibleActivities(Context ctxt, Intent i) {

        PackageManager packageManager = ctxt.getPackageManager();
        List<ResolveInfo> list;
        try {
            list = packageManager.queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY | PackageManager.GET_SIGNATURES);
        } catch (NullPointerException npe) {
            list = new ArrayList<ResolveInfo>();
        }
        return list;

    }

    /**
     * The name comes from queryNameByNum, then from the first native contact matching tel, and
     * otherwise is tel itself. If a lookup throws, name keeps its last value, which starts as tel.
     */
    private void softWareCall() {

        String name = tel;
        try {
            name = OringinalDBOperator.queryNameByNum(this, tel);
            if (TextUtils.isEmpty(name)) {
                List<Contact> lists = OringinalDBOperator.queryNativeContactList(this, tel);
                if (lists != null && lists.size() != 0) {
                    name = lists.get(0).getName();
                } else {
                    name = tel;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A logged-in session dials directly through DialLogic with contact id -1 and closes this
        // screen.
        if (MainActivity.isLogin) {
            DialLogic.getInstance().dial(this, tel, name, -1);
            finish();
        } else {
            // With no stored num or password, the empty branch falls through to the
            // WelcomeActivity hand-off below. Dial mode 3, or mode 0 without a network connection,
            // instead reroutes the call through the system dialer.
            if (TextUtils.isEmpty(DomicallPreference.getNum(this)) || TextUtils.isEmpty(DomicallPreference.getPasswd(this))) {
            } else if (DomicallPreference.getDialMode(this) == 3) {
                // 免费呼转磨
                String BASE_INVITE_NUM = SettingPreference.getInvite(this);
                // With invite value "N" and tel "5551234", the dialed string becomes
                // "N,5551234%23"; with an empty invite value, tel is used unchanged.
                String num = BASE_INVITE_NUM + "," + tel + "%23";
                if (TextUtils.isEmpty(BASE_INVITE_NUM)) {
                    num = tel;
                }
                tel = num;
                // systemCall() reads the rewritten tel field; returning here keeps WelcomeActivity
                // from also starting.
                systemCall();
                return;
            } else if (DomicallPreference.getDialMode(this) == 0 && !AndroidUtils.isNetworkConnected(this, false)) {
                // 网络电话，没网络，切免费呼转磨
                String BASE_INVITE_NUM = SettingPreference.getInvite(this);
                String num = BASE_INVITE_NUM + "," + tel + "%23";
                if (TextUtils.isEmpty(BASE_INVITE_NUM)) {
                    num = tel;
                }
                tel = num;
                systemCall();
                return;
            }
            // Reached when credentials are missing, or when the dial mode is neither 3 nor mode 0
            // without network. The number and resolved name go to WelcomeActivity as the "mobile"
            // and "name" extras.
            Intent intent = new Intent(this, WelcomeActivity.class);
            intent.putExtra("mobile", tel);
            intent.putExtra("name", name);
            startActivity(intent);

            finish();
        }

    }

    /**
     * Re-resolves the dialer every time. If no com.android handler exists, the call goes to
     * whatever packageName and targetActivity already hold: the field defaults or the values set
     * by createDialDialog().
     */
    private void systemCall() {

        List<ResolveInfo> callers = getPossibleActivities(this, getPriviledgedIntent("123"));

        if (callers != null) {

            for (ResolveInfo caller : callers) {

                if (caller.activityInfo.packageName.startsWith("com.android")) {

                    getPackageManager();

                    packageName = caller.activityInfo.packageName;

                    // targetActivity is set only for activity aliases, so the activity's own name
                    // is used when it is null.
                    targetActivity = caller.activityInfo.targetActivity != null ? caller.activityInfo.targetActivity : caller.activityInfo.name;

                    break;

                }

            }

        }

        // tel may already hold %23 or the invite-prefixed form, and Uri.parse keeps that text as
        // given.
        Uri uri = Uri.parse("tel:" + tel);

        Intent callIntent = new Intent(Intent.ACTION_CALL, uri);

        callIntent.setClassName(packageName, targetActivity);

        // NEW_TASK starts the dialer in its own task rather than stacking it on this one.
        callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        startActivity(callIntent);

        finish();

    }

    /**
     * 软件拨打
     * 
     * @param v
     */
    public void app(View v) {
        // Dismissing first fires the dismiss listener, which may finish the activity;
        // softWareCall() still runs and starts its own call or screen.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        softWareCall();
    }

    /**
     * 系统拨号
     * 
     * @param v
     */
    public void system(View v) {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        systemCall();
    }

    /**
     * A new tel intent delivered to an existing instance goes through the same dial() path, with
     * the same finish-on-exception handling as onCreate.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            dial(intent);
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    /**
     * Each destroy reapplies the component state: dial setting 0 disables this activity's
     * component, and any other value enables it. DONT_KILL_APP keeps the app's process running
     * through the change.
     */
    @Override
    protected void onDestroy() {

        super.onDestroy();

        PackageManager mPackageManager = getPackageManager();

        if (SettingPreference.getDialSetting(this) == 0) {
            mPackageManager.setComponentEnabledSetting(new ComponentName(getPackageName(), InScreenActivity.class.getName()), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        } else {
            mPackageManager.setComponentEnabledSetting(new ComponentName(getPackageName(), InScreenActivity.class.getName()), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        }

        if (mWindow != null) {

            mWindowManager.removeView(mWindow.getDecorView());

        }

    }

    /**
     * 广播接收(根据拨号状态,判断跳转)
     */

    private BroadcastReceiver callStateReceiver = new BroadcastReceiver() {

        // Ignores NEW_OUTGOING_CALL. For any other action it reads the current call state and
        // finishes the activity only when the phone is idle; off-hook and ringing are ignored.
        @Override

        public void onReceive(Context context, Intent intent) {

            intent.getAction();

            if (!intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {

                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

                switch (tm.getCallState()) {

                case TelephonyManager.CALL_STATE_IDLE:
                    // 系统拨号结束,关闭界面
                    finish();
                    break;

                case TelephonyManager.CALL_STATE_OFFHOOK:

                    break;

                case TelephonyManager.CALL_STATE_RINGING:

                    break;

                }

            }

        }

    };

}
