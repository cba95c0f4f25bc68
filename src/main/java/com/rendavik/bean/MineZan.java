/*
 * Serializable data holder for one feed entry. It carries author details, a source type and id,
 * counters for likes, shares and comments, an is_like flag, text, a thumbnail and a list of
 * content URLs. Every accessor stores or returns its field unchanged, with no validation or
 * conversion. Fields are declared in scattered order between the accessors, which Java allows.
 */
package com.rendavik.bean;

import java.io.Serializable;
import java.util.List;

public class MineZan implements Serializable {
    private String author_head_img;

    // 文章来源
    private int class_id;

    // 文章来源id
    private long relation_id;

    /**
     * The time is kept as a raw string, and no date parsing or format check happens here.
     */
    private String time;

    /**
     * col_id is an int that reads 0 until set, and nothing links it to collection_num.
     */
    private int col_id;

    private int collection_num; // 点赞数量

    private String author_nickname;
    private String thumbnail;
    /**
     * is_like is an int rather than a boolean, and this class does not restrict it to particular
     * values.
     */
    private int is_like;

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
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

    /**
     * The field is declared after its accessors, which has no effect because fields are members,
     * not statements run in order.
     */
    private int share_num;//分享数量

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    private String content;//内容


    private int comment_num; // 评论数量
    /**
     * content_url stays null until setContent_url is called, so callers must check for null before
     * iterating.
     */
    private List<String> content_url;

    public int getCollection_num() {
        return collection_num;
    }

    public void setCollection_num(int collection_num) {
        this.collection_num = collection_num;
    }

    public long getRelation_id() {
        return relation_id;
    }

    public void setRelation_id(long relation_id) {
        this.relation_id = relation_id;
    }

    public int getCol_id() {
        return col_id;
    }

    public void setCol_id(int col_id) {
        this.col_id = col_id;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getClass_id() {
        return class_id;
    }

    public void setClass_id(int class_id) {
        this.class_id = class_id;
    }

    public String getAuthor_nickname() {
        return author_nickname;
    }

    public void setAuthor_nickname(String author_nickname) {
        this.author_nickname = author_nickname;
    }

    public int getComment_num() {
        return comment_num;
    }

    public void setComment_num(int comment_num) {
        this.comment_num = comment_num;
    }


    public String getAuthor_head_img() {
        return author_head_img;
    }

    public void setAuthor_head_img(String author_head_img) {
        this.author_head_img = author_head_img;
    }

    /**
     * Returns the stored list itself, not a copy, so edits made by a caller change this object's
     * list as well.
     */
    public List<String> getContent_url() {
        return content_url;
    }

    public void setContent_url(List<String> content_url) {
        this.content_url = content_url;
    }



}
