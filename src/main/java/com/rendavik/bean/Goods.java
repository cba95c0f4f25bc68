/*
 * Plain data holder for one deal item, filled by Gson from the server JSON. It has the same
 * counters as Article, but with other key names: prod_id, user_head_photo, update_time,
 * prod_content and prod_image_url. Only the four counters and is_like have setters.
 */
package com.rendavik.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 好价商品。字段名即服务器 JSON 的键，由 Gson 解析。
 */
public class Goods implements Serializable {
    private long prod_id;
    private long user_id;
    private String user_nick_name;
    private String user_head_photo;
    /**
     * The server's time string, kept as is.
     */
    private String update_time;
    private String prod_content;
    /**
     * No default, so this is null when the server leaves the key out; callers must check before
     * using it.
     */
    private List<String> prod_image_url;
    private int comment_num; // 评论数量
    private int collection_num; // 点赞数量
    /**
     * Only the value 1 means liked; a missing key leaves 0.
     */
    private int is_like; // 1 已点赞
    private int share_num; // 分享数量

    public long getProd_id() {
        return prod_id;
    }

    public long getUser_id() {
        return user_id;
    }

    public String getUser_nick_name() {
        return user_nick_name;
    }

    public String getUser_head_photo() {
        return user_head_photo;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public String getProd_content() {
        return prod_content;
    }

    public List<String> getProd_image_url() {
        return prod_image_url;
    }

    public int getComment_num() {
        return comment_num;
    }

    public void setComment_num(int comment_num) {
        this.comment_num = comment_num;
    }

    public int getCollection_num() {
        return collection_num;
    }

    public void setCollection_num(int collection_num) {
        this.collection_num = collection_num;
    }

    public int getIs_like() {
        return is_like;
    }

    public void setIs_like(int is_like) {
        this.is_like = is_like;
    }

    public int getShare_num() {
        return share_num;
    }

    public void setShare_num(int share_num) {
        this.share_num = share_num;
    }
}
