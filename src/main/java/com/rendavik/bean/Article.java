/*
 * Plain data holder for one discussion article, filled by Gson from the server JSON. Only the four
 * counters and is_like have setters, so a screen can change those locally after an action while
 * the other fields keep what the server sent.
 */
package com.rendavik.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 讨论文章。字段名即服务器 JSON 的键，由 Gson 解析。
 */
public class Article implements Serializable {
    private long art_id;
    private long user_id;
    private String user_nick_name;
    private String head_img;
    /**
     * Kept as the server's string, with no date parsing.
     */
    private String art_time;
    private String art_content;
    /**
     * No default is set, so this is null when the key is missing, unlike Comment.sub_comm.
     */
    private List<String> art_content_url;
    private int comment_num; // 评论数量
    private int collection_num; // 点赞数量
    /**
     * Any other value, including 0 when the key is missing, is treated as not liked by the code
     * that checks for 1.
     */
    private int is_like; // 1 已点赞
    private int share_num; // 分享数量

    /**
     * A long id; Comment.com_id is only an int.
     */
    public long getArt_id() {
        return art_id;
    }

    public long getUser_id() {
        return user_id;
    }

    public String getUser_nick_name() {
        return user_nick_name;
    }

    public String getHead_img() {
        return head_img;
    }

    public String getArt_time() {
        return art_time;
    }

    public String getArt_content() {
        return art_content;
    }

    public List<String> getArt_content_url() {
        return art_content_url;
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
