package com.elrara.call.share.utils;

/**
 * WeChat share settings. APP_ID is read from the theme's key style by the screens that share.
 */
public class Constants_WeChat {

	public static String APP_ID = "";
}
