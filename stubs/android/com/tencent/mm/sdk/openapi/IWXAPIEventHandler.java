// Stand-in for the WeChat SDK's callback for requests and results coming back from WeChat.
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {

	void onReq(BaseReq req);

	void onResp(BaseResp resp);
}
