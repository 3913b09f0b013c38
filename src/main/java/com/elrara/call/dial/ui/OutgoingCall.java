/*
 * Broadcast receiver that reads the intent action and result data without using either, then
 * prints a start message to standard output.
 */
package com.elrara.call.dial.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class OutgoingCall extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        intent.getAction();
        getResultData();
        System.out.println("[OutgoingCall] start");
    }

}
