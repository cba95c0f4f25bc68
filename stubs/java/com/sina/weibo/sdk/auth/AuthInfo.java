/*
 * Plain stand-in for the Weibo sign-in SDK (com.sina.weibo.sdk), written for this project: the
 * SDK of this API is not served by any registry and there is no Weibo client here. The app's
 * Weibo key; redirect URL and scope are taken but not used, as nothing is sent to Weibo.
 */
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {

    private final String appKey;

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
        this.appKey = appKey;
    }

    public String getAppKey() {
        return appKey;
    }
}
