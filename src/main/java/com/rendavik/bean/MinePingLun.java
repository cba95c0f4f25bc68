/*
 * Holds one message entry that carries comment and reply text, nicknames, image values, ids, a
 * type and a status, with no logic of its own. Each getter and setter returns or stores its field
 * unchanged. Nothing is validated or converted, so a null string or a zero id stays exactly as it
 * was set. Implementing Serializable lets whole instances go through Java serialization.
 */
package com.rendavik.bean;

import java.io.Serializable;

public class MinePingLun implements Serializable{
    /**
     * The comment text is paired with current_comment_id further down, but the two are set
     * separately, so nothing keeps them in step.
     */
    private String current_comment;
    /**
     * The field is spelled author_conent, and its getter and setter repeat that spelling, so any
     * mapping by field name must use it too.
     */
    private String author_conent;
    private String action_name; // 回复。评论
    /**
     * msg_id and msg_status are ints that read 0 until set, and this class gives no meaning to
     * particular status values.
     */
    private int msg_id;
    private String author_nickname; // 用户昵称
    private String author_headimg; // 用户头像
    /**
     * This value is set independently of author_headimg above, and both are plain strings with no
     * format check.
     */
    private String send_user_headimg; // 用户头像
    private String msg_time; // 时间
    private int msg_status;
    private String send_user_nickname; // 回复人的昵称
    private int class_id;//类型id
    private int relation_id;//内容id
    private String reply_comment;//回复内容
    /**
     * Both ids are ints, unlike the long ids in ArticleComment and similar beans, so a value above
     * Integer.MAX_VALUE (2147483647) cannot be held here.
     */
    private int current_comment_id; //评论id
    private int reply_comment_id;//回复id;

    public int getCurrent_comment_id() {
        return current_comment_id;
    }

    public void setCurrent_comment_id(int current_comment_id) {
        this.current_comment_id = current_comment_id;
    }

    public int getReply_comment_id() {
        return reply_comment_id;
    }

    public void setReply_comment_id(int reply_comment_id) {
        this.reply_comment_id = reply_comment_id;
    }

    public int getRelation_id() {
        return relation_id;
    }

    public void setRelation_id(int relation_id) {
        this.relation_id = relation_id;
    }

    public int getClass_id() {
        return class_id;
    }

    public void setClass_id(int class_id) {
        this.class_id = class_id;
    }

    public String getCurrent_comment() {
        return current_comment;
    }

    public void setCurrent_comment(String current_comment) {
        this.current_comment = current_comment;
    }

    public String getAuthor_conent() {
        return author_conent;
    }

    public void setAuthor_conent(String author_conent) {
        this.author_conent = author_conent;
    }

    public String getAction_name() {
        return action_name;
    }

    public void setAction_name(String action_name) {
        this.action_name = action_name;
    }

    public int getMsg_id() {
        return msg_id;
    }

    public void setMsg_id(int msg_id) {
        this.msg_id = msg_id;
    }

    public String getAuthor_nickname() {
        return author_nickname;
    }

    public void setAuthor_nickname(String author_nickname) {
        this.author_nickname = author_nickname;
    }

    public String getAuthor_headimg() {
        return author_headimg;
    }

    public void setAuthor_headimg(String author_headimg) {
        this.author_headimg = author_headimg;
    }

    public String getSend_user_headimg() {
        return send_user_headimg;
    }

    public void setSend_user_headimg(String send_user_headimg) {
        this.send_user_headimg = send_user_headimg;
    }

    public String getMsg_time() {
        return msg_time;
    }

    public void setMsg_time(String msg_time) {
        this.msg_time = msg_time;
    }

    public int getMsg_status() {
        return msg_status;
    }

    public void setMsg_status(int msg_status) {
        this.msg_status = msg_status;
    }

    public String getSend_user_nickname() {
        return send_user_nickname;
    }

    public void setSend_user_nickname(String send_user_nickname) {
        this.send_user_nickname = send_user_nickname;
    }

    public String getReply_comment() {
        return reply_comment;
    }

    public void setReply_comment(String reply_comment) {
        this.reply_comment = reply_comment;
    }
}
