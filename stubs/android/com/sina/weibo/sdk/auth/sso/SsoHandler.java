// Stand-in for the Sina Weibo SDK's single sign-on handler: no Weibo sign-in here, and the
// callers only hold a field of this type.
package com.sina.weibo.sdk.auth.sso;

public class SsoHandler {
}
