/*
 * Plain stand-in for the Weibo sign-in SDK (com.sina.weibo.sdk), written for this project: the
 * SDK of this API is not served by any registry and there is no Weibo client here.
 * authorize() therefore reports a failure to its listener at once.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;

public class SsoHandler {

    public SsoHandler(Activity activity) {
    }

    public void authorize(WbAuthListener listener) {
        listener.onFailure(new WbConnectErrorMessage("no_client", "微博客户端不可用"));
    }

    /**
     * No Weibo screen is ever started, so there is no result to hand on.
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
