/*
 * Broadcast receiver that only prints a marker line to standard output when an intent arrives.
 */
package com.elrara.call.comm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * DialReceive
 */
public class DialReceive extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        System.out.println("DialReceive >>>>>>>>>..");
    }

}
