/*
 * Gathers shared constants in one place: app identifiers and authorization settings for social
 * login, integer codes that tell three pages apart, and short string keys.
 */
package com.rendavik.utils;

public class Contants {
    public static final String WEIXIN_APPID = "YOUR_WEIXIN_APPID";
    public static final String APP_KEY = "YOUR_WEIBO_APP_KEY";
    public static final String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
    /**
     * The scope is a single comma-separated string with no spaces. The concatenation only splits
     * it across source lines.
     */
    public static final String SCOPE =
            "email,direct_messages_read,direct_messages_write,"
                    + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                    + "follow_app_official_microblog," + "invitation_write";

    /**
     * 首页关注页
     **/
    public final static int HOME = 1;
    /**
     * 公共页
     **/
    public final static int PUBLIC = 2;
    /**
     * 我的页
     **/
    public final static int MINE = 3;



    public static final String TOKEN = "token";
    public static final String T = "t";
    public static final String USERINFO = "userinfo";
    public static final String HISTORY = "history";
    public static final String OS = "os";
    public static final String VC = "vc";
    public static final String SIGN = "sign";
}
