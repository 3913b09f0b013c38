/*
 * Watches the proximity sensor and reports near or far to a Handler as empty messages. start
 * registers this listener once, and stop unregisters it. Clearing mSensor in stop lets a later
 * start register again and makes onSensorChanged ignore late events. The wake lock created in the
 * constructor serves here as the monitor for event handling.
 */
package com.elrara.call.comm;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.PowerManager;

public class MyProxSensor implements SensorEventListener {

    private static final String LOG_TAG = "MyProxSensor";

    /**
     * Message codes sent to the handler: 1 when a reading is at or beyond the sensor's maximum
     * range, 0 when it is below.
     */
    public static final int DISDABLEKEYBOARD = 0x01;

    public static final int RENEEDABLEKEYBOARD = 0x00;

    private Handler mhandler;

    /** The singleton SensorManager instance */
    private final SensorManager mSensorManager;

    private PowerManager mPowerManager;

    private PowerManager.WakeLock mWakeLock;

    private Sensor mSensor;

    private float mMaxRange;

    public MyProxSensor(Context context, Handler handler) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        mPowerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        mWakeLock = mPowerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK,
                LOG_TAG);
        mhandler = handler;
    }

    public void start() {
        // The mSensor == null guard stops repeated start calls from registering twice.
        if (mSensorManager != null && mSensor == null) {
            mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
            // Without a proximity sensor nothing is registered, so no messages are sent.
            if (mSensor != null) {
                mMaxRange = mSensor.getMaximumRange();
                mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        }
    }

    public void stop() {
        if (mSensorManager != null && mSensor != null) {
            mSensorManager.unregisterListener(this, mSensor);
            mSensor = null;
            System.out.println("stop >>>>>>>>>>>>>.");
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (mSensor != null) {
            try {
                synchronized (mWakeLock) {
                    if (event.values != null && event.values.length > 0) {
                        // Example: with a maximum range of 5.0, a reading of 0.0 sends 0 and a
                        // reading of 5.0 sends 1; a reading equal to the maximum counts as far.
                        if (event.values[0] < mMaxRange) {
                            System.out.println("reenableKeyguard");
                            // With a null handler the reading is dropped.
                            if (mhandler != null) {
                                mhandler.sendEmptyMessage(RENEEDABLEKEYBOARD);
                            }
                        } else {
                            System.out.println("disableKeyguard");
                            if (mhandler != null) {
                                mhandler.sendEmptyMessage(DISDABLEKEYBOARD);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

}
