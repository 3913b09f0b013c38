/*
 * Keeps one process-wide cache directory path, which defaults to a cache folder on external
 * storage and is computed at class load; setLocation replaces it, and the getter returns whatever
 * was set last.
 */
package com.elrara.call.comm;

import android.os.Environment;

/**
 * Consts_File
 */
public final class Consts_File {

    public static String location = Environment.getExternalStorageDirectory() + "/cache";

    /**
     * getDomicallLocation
     * @return
     */
    public static String getDomicallLocation() {
        return location;
    }

    /**
     * setLocation
     * @param mLocation
     */
    public static void setLocation(String mLocation) {
        location = mLocation;
    }

}
