package com.elrara.lib;

/**
 * Class containing the SIP permission names.
 */
public final class Manifest
{
        /**
         * Permissions used for the SIP service.
         */
        public final static class permission
        {
                /**
                 * Allows an application to use the SIP service.
                 */
            public static final String USE_SIP           = "android.permission.USE_SIP";
				
                /**
                 * Allows an application to configure the SIP service.
                 */
            public static final String CONFIGURE_SIP     = "android.permission.CONFIGURE_SIP";	

        }
}
