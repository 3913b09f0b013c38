// Stand-in for the Sina Weibo SDK's message of a share: plain data.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {

	public TextObject textObject;

	public ImageObject imageObject;
}
