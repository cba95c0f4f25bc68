/*
 * Plain stand-in for the Weibo sign-in SDK (com.sina.weibo.sdk), written for this project: the
 * SDK of this API is not served by any registry and there is no Weibo client here. The token a
 * successful sign-in would deliver (this stand-in never signs in).
 */
package com.sina.weibo.sdk.auth;

public class Oauth2AccessToken {

    private final String token;
    private final String uid;

    public Oauth2AccessToken(String token, String uid) {
        this.token = token;
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public String getUid() {
        return uid;
    }
}
