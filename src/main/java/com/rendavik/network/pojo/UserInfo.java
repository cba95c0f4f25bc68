package com.rendavik.network.pojo;

/**
 * 登录用户。字段名即服务器 JSON 的键，由 Gson 解析，并以 JSON 存在 DataCache 的 "userinfo" 下。
 * telPhone 是驼峰写法。
 */
public class UserInfo {
    private long user_id;
    private String token;
    private int user_type; // 2 不能登录本应用
    private String nick_name;
    private int user_sex; // 1 男
    private String head_img;
    private String telPhone; // 未绑定时为空

    public long getUser_id() {
        return user_id;
    }

    public String getToken() {
        return token;
    }

    public int getUser_type() {
        return user_type;
    }

    public String getNick_name() {
        return nick_name;
    }

    public int getUser_sex() {
        return user_sex;
    }

    public String getHead_img() {
        return head_img;
    }

    public String getTelPhone() {
        return telPhone;
    }
}
