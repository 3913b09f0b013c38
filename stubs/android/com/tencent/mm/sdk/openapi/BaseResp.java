// Stand-in for the WeChat SDK's result base: errCode 0 ok, 1 cancelled, 2 failed.
package com.tencent.mm.sdk.openapi;

public abstract class BaseResp {

	public int errCode;

	public String errStr;
}
