/*
 * Shared string constants: an intent action built once at class load by prefixing the package name
 * to a fixed suffix with no separator, plus category keys whose values equal their names.
 */
package com.elrara.call.comm;

import com.elrara.call.comm.utils.AndroidUtils;

public class Const_Push_IM {

    public static final String UNREAD_NEWS_ACTION = AndroidUtils.getPckageName() + "com.domicall.search.unread";

    public static final String xinwen = "xinwen";

    public static final String yule = "yule";

    public static final String gonggao = "gonggao";

    public static final String zixun = "zixun";

    public static final String all = "all";

}
