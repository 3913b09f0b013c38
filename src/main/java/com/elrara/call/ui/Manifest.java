package com.elrara.call.ui;

public final class Manifest {
    public static final class permission {
        /**
         * Allows an application to configure sip service
         */
        public static final String CONFIGURE_SIP = "android.permission.com.address.call.ui.CONFIGURE_SIP";

        /**
         * Allows an application to use sip service
         */
        public static final String USE_SIP = "android.permission.com.address.call.ui.USE_SIP";
    }
}
