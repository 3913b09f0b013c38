/*
 * Holds partner, seller and the two key strings as constants, each read once from AndroidUtils
 * when the class first loads.
 */
package com.elrara.call.pay.alipay.help;

import com.elrara.call.comm.utils.AndroidUtils;

public final class Keys {

	public static final String DEFAULT_PARTNER = AndroidUtils.getDefaultPartner();

	public static final String DEFAULT_SELLER = AndroidUtils.getDefaultSeller();

	public static final String PRIVATE = AndroidUtils.getPrivateKey();
	
	public static final String PUBLIC = AndroidUtils.getPublicKey();
}
