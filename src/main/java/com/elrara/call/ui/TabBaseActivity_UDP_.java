/*
 * Hands UDP work to Service_Udp instead of running it in the activity. On connection it sends what
 * 1000 with replyTo set to a Messenger over UiHandler, so the service can post results that reach
 * handlerMessage_udp on the main thread. On destroy it sends what 1001 while still connected and
 * then unbinds.
 */
package com.elrara.call.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.elrara.call.server.model.BaseInfoModel;

public class TabBaseActivity_UDP_ extends TabBaseActivity_{
    private Messenger mMessenger=null;
    private Messenger mServerMessenger=null;
    private UiHandler mUiHandler = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUiHandler=new UiHandler();
        mMessenger=new Messenger(mUiHandler);
        bindService(new Intent(this, Service_Udp.class), mConnection, BIND_AUTO_CREATE);
        // The service is started as well as bound, so it keeps running after this activity
        // unbinds.
        startService(new Intent(this, Service_Udp.class));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Message msg=Message.obtain(null,1001);
        // Null when the service never connected or has disconnected; in that case the message is
        // skipped.
        if (mServerMessenger != null) {
            try {
                mServerMessenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        unbindService(mConnection);
    }

    /**
     * Hook for subclasses, called on the main thread with each model posted by the service.
     */
    public void handlerMessage_udp(BaseInfoModel mBaseInfoModel){

    }
    class UiHandler extends Handler{

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            handlerMessage_udp((BaseInfoModel)msg.obj);
        }
    }
    private ServiceConnection mConnection=new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName arg0, IBinder arg1) {
            mServerMessenger=new Messenger(arg1);
            Message msg=Message.obtain(null,1000);
            // replyTo gives the service the Messenger it uses to post results back to this
            // activity.
            msg.replyTo=mMessenger;
            try {
                mServerMessenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Cleared so that onDestroy skips sending to a dead binder.
            mServerMessenger=null;
        }
    };
}
