/*
 * Holds the broadcast action strings for push registration and unregistration, and the extra names
 * that carry a message on push broadcasts.
 */
package com.elrara.call.comm;

import com.elrara.call.comm.utils.AndroidUtils;

/**
 * 
 * 描述：常量全局变量
 *
 */
public class PushConst {

	/**
	 * 注册广播的action
	 */
	public static final String REGISTER_PUSHACTION = "com.elrara.call.push.register";
	/**
	 * 反注册广播的action
	 */
	public static final String UNREGISTER_PUSHACTION = "com.elrara.call.push.unregister";

	/**
	 * 广播的附件额外名字——消息广播
	 */
	public static final String PUSH_EXTRA_MESSAGE = AndroidUtils.getPckageName() + "com.elrara.call.push.extra.message";

	/**
	 * Unlike PUSH_EXTRA_MESSAGE, this extra name has no package-name prefix.
	 */
	public static final String PUSH_EXTRA_MESSAGE_INFO = "extra_message";

}
