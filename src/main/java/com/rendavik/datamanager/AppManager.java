/*
 * Keeps app-wide state in static fields: a Context, one shared Gson, a lazily built DataCache and
 * a login token. initAppManager must run first with a Context, because getDataCache can only build
 * the cache once a Context exists and returns null before then. Every token, user-info and history
 * call goes through that cache. User info and history are saved as JSON strings under fixed keys
 * and rebuilt with Gson.
 */
package com.rendavik.datamanager;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.rendavik.bean.HistoryBean;
import com.rendavik.network.pojo.UserInfo;

public class AppManager {
    private AppManager (Context context) {
        mContext = context;
    }

    private static Context mContext = null;
    private static AppManager instance = null;
    private static DataCache mDataCache = null;
    private static Gson mGson = new Gson();
    private static String mToken;

    public static Gson getGson() {
        return mGson;
    }

    /**
     * The cache is created on first use from mContext's files directory and reused after that.
     * With no Context yet, this returns null, and the next call tries again.
     */
    public static  DataCache getDataCache() {
        if (mDataCache == null) {
            if (mContext != null) {
                mDataCache = DataCache.get(mContext.getFilesDir());
            }

            return mDataCache;
        } else {
            return  mDataCache;
        }

    }

    public static AppManager getInstance() {
        return instance;
    }

    /**
     * Only the first call creates the instance and records its Context, so later calls with a
     * different Context change nothing.
     */
    public static void initAppManager (Context context) {
        if (instance == null) {
            instance = new AppManager(context);

        }
    }

    /**
     * Writes both the in-memory copy and the cache, so getToken can answer from either.
     */
    public static void setToken(String token) {
        mToken = token;
        getDataCache().put("token", token);
    }

    /**
     * A null or empty in-memory token falls through to the cached value, so a token saved by
     * setToken is still found when mToken is empty.
     */
    public static String getToken() {
        if (!TextUtils.isEmpty(mToken)) {
            return mToken;
        } else {
            return getDataCache().getAsString("token");
        }
    }

    public static void deleteToken() {
        mToken = null;
        getDataCache().remove("token");
    }

    public static void setUserInfo(UserInfo userInfo) {
        getDataCache().put("userinfo", getGson().toJson(userInfo));
    }

    public static UserInfo getUserInfo() {
        String jsonStr = getDataCache().getAsString("userinfo");
        // If nothing is stored, jsonStr is null, and Gson returns null for null input, so callers
        // get null rather than an exception.
        UserInfo userInfo = getGson().fromJson(jsonStr, UserInfo.class);
        return userInfo;
    }

    public static void deleteUserInfo() {
        getDataCache().remove("userinfo");
    }

    public static void setHistory(HistoryBean historyBean) {
        getDataCache().put("history", getGson().toJson(historyBean));
    }

    public static HistoryBean getHistory() {
        String jsonStr = getDataCache().getAsString("history");
        HistoryBean historyBean = getGson().fromJson(jsonStr, HistoryBean.class);
        return historyBean;
    }

    /**
     * Removes only the cached JSON, since history has no in-memory copy to clear, unlike the
     * token.
     */
    public static void deleteHisttory() {
        getDataCache().remove("history");
    }
}
