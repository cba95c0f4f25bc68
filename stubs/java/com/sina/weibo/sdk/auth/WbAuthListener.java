/*
 * Plain stand-in for the Weibo sign-in SDK (com.sina.weibo.sdk), written for this project: the
 * SDK of this API is not served by any registry and there is no Weibo client here.
 */
package com.sina.weibo.sdk.auth;

public interface WbAuthListener {

    void onSuccess(Oauth2AccessToken token);

    void cancel();

    void onFailure(WbConnectErrorMessage errorMessage);
}
