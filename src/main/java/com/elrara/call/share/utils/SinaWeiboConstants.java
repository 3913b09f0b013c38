package com.elrara.call.share.utils;

/**
 * Sina Weibo share settings. APP_KEY is read from the theme's key style by the screens that share.
 */
public class SinaWeiboConstants {

	public static String APP_KEY = "";
}
