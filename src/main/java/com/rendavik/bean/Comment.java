/*
 * Holds one comment and its replies, filled by Gson from the server JSON. Replies nest as more
 * Comment objects in sub_comm. Only the like count and is_like can be changed locally.
 */
package com.rendavik.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 评论。字段名即服务器 JSON 的键，由 Gson 解析；回复放在 sub_comm 里，同样是 Comment。
 */
public class Comment implements Serializable {
    /**
     * An int, unlike the long ids used for users, articles and goods.
     */
    private int com_id;
    private long user_id;
    private String com_content;
    private String user_nick_name;
    /**
     * The avatar key here is user_head_photo, while Article uses head_img.
     */
    private String user_head_photo;
    private String com_time;
    private int collection_num; // 点赞数量
    private int is_like; // 1 已点赞
    /**
     * 服务器没给回复时保持空列表，详情页和回复页直接调用 size()。
     */
    private List<Comment> sub_comm = new ArrayList<>();

    public int getCom_id() {
        return com_id;
    }

    public long getUser_id() {
        return user_id;
    }

    public String getCom_content() {
        return com_content;
    }

    public String getUser_nick_name() {
        return user_nick_name;
    }

    public String getUser_head_photo() {
        return user_head_photo;
    }

    public String getCom_time() {
        return com_time;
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

    /**
     * Returns the live list, not a copy, so callers that change it change this comment.
     */
    public List<Comment> getSub_comm() {
        return sub_comm;
    }
}
