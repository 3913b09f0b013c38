/*
 * Shows a pending friend request, passed as the "notifyfriend" FriendInfoModel extra, and lets the
 * user accept it. loadData fills the nickname, sign, address and head image. A FriendInfoModel
 * reply is handed to loadHandler, which refreshes the view and writes the fresh details into the
 * search-record table with invite 0. Accepting sends the request with the current relation id. A
 * successful reply marks the record with invite 2, adds the friend through the bound contact
 * service and closes the screen.
 */
package com.elrara.call.patch.contact.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elrara.call.comm.FriendHeadDownload;
import com.elrara.call.comm.loading.LoadingProgress;
import com.elrara.call.comm.service.ContactService_New;
import com.elrara.call.comm.service.IContactService;
import com.elrara.call.comm.sharepreference.DomicallPreference;
import com.elrara.call.comm.ui.BaseActivity;
import com.elrara.call.db.FriendDBImpl;
import com.elrara.call.db.SearchFriendDBImpl;
import com.elrara.call.patch.R;
import com.elrara.call.server.model.AcceptFriendInfoModel;
import com.elrara.call.server.model.AddFriendInfoModel;
import com.elrara.call.server.model.BaseInfoModel;
import com.elrara.call.server.model.FriendInfoModel;
import com.elrara.call.server.request.RequestImpl_IM;
import com.elrara.call.task.ServerPicHeadTask;
import com.elrara.call.widget.ServerPicOper;

/**
 * 通知添加好友
 */
public class NotifyFreindAddActivity extends BaseActivity {
    // 昵称,个性签名，头像，居住地址
    private TextView nickname;
    private TextView sign;
    private ImageView headImage;
    private TextView address;

    /**
     * Starts as the intent extra and is replaced by each LOAD_FRIEND_INFO reply, so accepting uses
     * the latest relation id.
     */
    private FriendInfoModel mFriendInfoModel_;
    /**
     * Account whose details GET_USERINFO requests.
     */
    private String account;

    //获取个人信息
    private static final int GET_USERINFO = 1;
    // 加载返回的数据
    private static final int LOAD_FRIEND_INFO = 2;

    private ServerPicHeadTask mServerPicHeadTask;

    private ServerPicOper mServerPicHead;

    /**
     * handleMessage needs this for its contact maps; it is null until the binding connects and
     * again after it drops.
     */
    private IContactService mContactService; //联系人访问接口
    private ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            mContactService = null;
        }

        @Override
        public void onServiceConnected(ComponentName arg0, IBinder arg1) {
            mContactService = IContactService.Stub.asInterface(arg1);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notify_addfriend);
        headImage = (ImageView)findViewById(R.id.headImage);
        nickname = (TextView)findViewById(R.id.nickname);
        sign = (TextView)findViewById(R.id.sign);
        address = (TextView)findViewById(R.id.address);

        // The extra must be present; its account is kept for GET_USERINFO before the view is
        // filled.
        mFriendInfoModel_ = (FriendInfoModel)getIntent().getSerializableExtra("notifyfriend");
        account = mFriendInfoModel_.getAccount();
        Intent intent = new Intent(NotifyFreindAddActivity.this, ContactService_New.class); //启动联系人服务
        bindService(intent, mServiceConnection, BIND_AUTO_CREATE); //绑定联系人服务获取服务对象

        loadData(mFriendInfoModel_);
    }

    private void loadData(FriendInfoModel mAddFriendInfoModel){
        // 没有昵称时显示账号
        if (TextUtils.isEmpty(mAddFriendInfoModel.getName())) {
            nickname.setText(mAddFriendInfoModel.getAccount());
        } else {
            nickname.setText(mAddFriendInfoModel.getName());
        }
        sign.setText(mAddFriendInfoModel.getSign());
        // Province and city are joined with a comma, so "A" and "B" show as "A,B"; a null part
        // prints as "null".
        address.setText(mAddFriendInfoModel.getProvince() + "," + mAddFriendInfoModel.getCity());
        mServerPicHead = new ServerPicOper(this);
        // The cache key is the decimal hash code of the account joined with the image. For
        // example, account "a" with image "b" hashes "ab" to 3105, giving the key "3105";
        // contact_detail_head is passed as the default image.
        mServerPicHeadTask = FriendHeadDownload.getHeadPicTask(getApplicationContext(),
                headImage, mServerPicHead, ""+(mAddFriendInfoModel.getAccount()+mAddFriendInfoModel.getImage()).hashCode(), mAddFriendInfoModel.getImage(), R.drawable.contact_detail_head);
    }

    /**
     * Created on the main thread as a field, so its messages run there and may update views.
     */
    private Handler loadHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what){
                case GET_USERINFO:
                    // Shows the loading indicator and requests the details of account; the reply
                    // reaches handleMessage as a FriendInfoModel.
                    LoadingProgress.showLoading(NotifyFreindAddActivity.this,null);
                    RequestImpl_IM.getUserInfo(NotifyFreindAddActivity.this, mHandler,DomicallPreference.getNum(NotifyFreindAddActivity.this), DomicallPreference.getPasswd(NotifyFreindAddActivity.this), account);
                    break;
                case LOAD_FRIEND_INFO:
                    mFriendInfoModel_ = (FriendInfoModel)msg.obj;
                    if(mFriendInfoModel_.isSuccess()){
                        // Copies the reply into a search-record model with invite reset to 0 and
                        // writes it back after the view is refreshed; a database failure is only
                        // printed.
                        AddFriendInfoModel mAddFriendInfoModel  = new AddFriendInfoModel();
                        mAddFriendInfoModel.setAccount(mFriendInfoModel_.getAccount());
                        mAddFriendInfoModel.setAge(mFriendInfoModel_.getAge());
                        mAddFriendInfoModel.setCity(mFriendInfoModel_.getCity());
                        mAddFriendInfoModel.setImage(mFriendInfoModel_.getImage());
                        mAddFriendInfoModel.setInvite(0);
                        mAddFriendInfoModel.setMsg(mFriendInfoModel_.getMsg());
                        mAddFriendInfoModel.setName(mFriendInfoModel_.getName());
                        mAddFriendInfoModel.setProvince(mFriendInfoModel_.getProvince());
                        mAddFriendInfoModel.setRelationId(mFriendInfoModel_.getRelationId());
                        mAddFriendInfoModel.setSex(mFriendInfoModel_.getSex());
                        mAddFriendInfoModel.setTimestamp(mFriendInfoModel_.getTimestamp());
                        loadData(mFriendInfoModel_);
                        try{
                            SearchFriendDBImpl.getInstance(NotifyFreindAddActivity.this).updateFriend(mAddFriendInfoModel);
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }else{
                        // A failed lookup closes the screen after the toast.
                        Toast.makeText(NotifyFreindAddActivity.this, "获取好友信息失败！",Toast.LENGTH_LONG).show();
                        finish();
                    }
                    break;
            }
        }

    };
    /**
     * 增加好友
     * @param v
     */
    public void addfriend(View v){
        // Uses the relation id of the current model; the loading indicator is shown after the
        // request is sent.
        RequestImpl_IM.acceptFriend(NotifyFreindAddActivity.this, mHandler,DomicallPreference.getNum(NotifyFreindAddActivity.this), DomicallPreference.getPasswd(NotifyFreindAddActivity.this), mFriendInfoModel_.getRelationId(), "");
        LoadingProgress.showLoading(NotifyFreindAddActivity.this, null);
    }

    public void back(View v){
        finish();
    }

    @Override
    protected void handleMessage(BaseInfoModel baseInfoModel) {
        super.handleMessage(baseInfoModel);

        if (baseInfoModel instanceof AcceptFriendInfoModel) {
            if (baseInfoModel.isSuccess()) {
                try {
                    // Marks the search record with invite 2, then stores the friend using the
                    // contact maps of the bound service.
                    SearchFriendDBImpl.getInstance(NotifyFreindAddActivity.this).updateInvite(mFriendInfoModel_.getRelationId(), 2);
                    FriendDBImpl.getInstance(NotifyFreindAddActivity.this).addFriend(mFriendInfoModel_, mContactService.getContactMaps());
                } catch (Exception e) {
                    // Any failure while storing is reported, and finish is not reached.
                    e.printStackTrace();
                    Toast.makeText(NotifyFreindAddActivity.this, "添加好友失败！" , Toast.LENGTH_SHORT).show();
                    return;
                }
                finish();
            } else {
                Toast.makeText(NotifyFreindAddActivity.this, "添加好友失败！" , Toast.LENGTH_SHORT).show();
            }
        } else if(baseInfoModel instanceof FriendInfoModel){
            // User-info replies are handed to the LOAD_FRIEND_INFO case on loadHandler.
            loadHandler.sendMessage(loadHandler.obtainMessage(LOAD_FRIEND_INFO,baseInfoModel));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinds the contact service and cancels the head download task if one was returned.
        unbindService(mServiceConnection);
        if (mServerPicHeadTask != null) {
            mServerPicHeadTask.cancel();
        }
    }
}
