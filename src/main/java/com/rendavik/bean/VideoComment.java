/*
 * Holds one comment on a video together with its author details, a like flag and count, a time
 * string and a list of further VideoComment objects, so comments can nest into a tree. Unlike the
 * other comment beans, it does not extend Comment, and its ids are ints. Accessors store and
 * return fields unchanged.
 */
package com.rendavik.bean;

import java.util.List;

public class VideoComment {
    private int com_id;
    private String com_content;
    /**
     * is_like is an int that reads 0 until set, and this class assigns no meaning to its values.
     */
    private int is_like;
    /**
     * video_id is an int here but a long in SmallVideoComment, so moving a value over needs a
     * range check above Integer.MAX_VALUE.
     */
    private int video_id;
    private String user_nick_name;
    private int user_id;
    private String user_head_photo;
    private int collection_num;
    private String com_time;

    public int getCollection_num() {
        return collection_num;
    }

    public void setCollection_num(int collection_num) {
        this.collection_num = collection_num;
    }

    public String getCom_time() {
        return com_time;
    }

    public void setCom_time(String com_time) {
        this.com_time = com_time;
    }

    public String getUser_head_photo() {
        return user_head_photo;
    }

    public void setUser_head_photo(String user_head_photo) {
        this.user_head_photo = user_head_photo;
    }

    public int getCom_id() {
        return com_id;
    }

    public void setCom_id(int com_id) {
        this.com_id = com_id;
    }

    public String getCom_content() {
        return com_content;
    }

    public void setCom_content(String com_content) {
        this.com_content = com_content;
    }

    public int getIs_like() {
        return is_like;
    }

    public void setIs_like(int is_like) {
        this.is_like = is_like;
    }

    public int getVideo_id() {
        return video_id;
    }

    public void setVideo_id(int video_id) {
        this.video_id = video_id;
    }

    public String getUser_nick_name() {
        return user_nick_name;
    }

    public void setUser_nick_name(String user_nick_name) {
        this.user_nick_name = user_nick_name;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    /**
     * sub_comm is null until set, and each child may hold its own sub_comm, so code walking the
     * tree must handle both null and deeper levels.
     */
    private List<VideoComment> sub_comm;

    /**
     * Returns the stored list reference, so changes made through it alter this comment's children
     * directly.
     */
    public List<VideoComment> getSub_comm() {
        return sub_comm;
    }

    public void setSub_comm(List<VideoComment> sub_comm) {
        this.sub_comm = sub_comm;
    }
}
