// Stand-in for the Sina Weibo SDK's text of a share: plain data.
package com.sina.weibo.sdk.api;

public class TextObject {

	public String text;
}
