/*
 * Initializes process-wide services once at application start: the app manager with this context,
 * the LitePal database, then the Weibo SDK with the key, redirect URL and scope from Contants.
 */
package com.rendavik;

import android.app.Application;

import com.rendavik.datamanager.AppManager;
import com.rendavik.utils.Contants;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;

import org.litepal.LitePal;

public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppManager.initAppManager(this);
        LitePal.initialize(this);
        WbSdk.install(this, new AuthInfo(this, Contants.APP_KEY, Contants.REDIRECT_URL, Contants.SCOPE));
    }
}
