/*
 * Plain stand-in for the Weibo sign-in SDK (com.sina.weibo.sdk), written for this project: the
 * SDK of this API is not served by any registry and there is no Weibo client here. Keeps the
 * AuthInfo the Application installs.
 */
package com.sina.weibo.sdk;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;

public class WbSdk {

    private static AuthInfo sAuthInfo;

    public static void install(Context context, AuthInfo authInfo) {
        sAuthInfo = authInfo;
    }

    public static AuthInfo getAuthInfo() {
        return sAuthInfo;
    }
}
