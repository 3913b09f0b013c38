// Stand-in for the Sina Weibo SDK's share handler; no share reaches Weibo here, so no response
// is delivered.
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {

	interface Response {

		void onResponse(BaseResponse response);
	}
}
