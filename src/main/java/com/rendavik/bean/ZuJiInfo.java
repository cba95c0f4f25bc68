/*
 * A browsing-history row stored with LitePal. It keeps a display copy of a goods item, video or
 * article (name, text, icon, author avatar, time, comment count), keyed by class_id and zujiId.
 * Its images live in a separate Photo table that getTempPhotoList queries. photoList is filled
 * before the entry is handed to a detail screen.
 */
package com.rendavik.bean;

import org.litepal.crud.DataSupport;

import java.io.Serializable;
import java.util.List;

/**
 * 足迹条目，LitePal 表。class_id：0 商品，1 小视频，2 文章；zujiId 是对应的 prod_id/video_id/art_id。
 * cuttentTime 是最近浏览的那天（"MM月dd日"），与 ZuJi.time 对应。
 */
public class ZuJiInfo extends DataSupport implements Serializable {
    private int class_id;
    private long zujiId;
    /**
     * Has only a setter here, so nothing in this class reads the value back.
     */
    private String cuttentTime;
    private String name;
    private String content;
    private String iconPath;
    private String author_head_img;
    /**
     * The item's own display time, separate from the viewing day in cuttentTime.
     */
    private String time;
    private int comment_num;
    /**
     * Has only a getter, so it stays at its stored value, 0 for new rows.
     */
    private int is_like;
    /**
     * 打开详情前由 getTempPhotoList() 的结果填入。
     */
    private List<Photo> photoList;

    public int getClass_id() {
        return class_id;
    }

    public void setClass_id(int class_id) {
        this.class_id = class_id;
    }

    public long getZujiId() {
        return zujiId;
    }

    public void setZujiId(long zujiId) {
        this.zujiId = zujiId;
    }

    public void setCuttentTime(String cuttentTime) {
        this.cuttentTime = cuttentTime;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public String getAuthor_head_img() {
        return author_head_img;
    }

    public void setAuthor_head_img(String author_head_img) {
        this.author_head_img = author_head_img;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getComment_num() {
        return comment_num;
    }

    public void setComment_num(int comment_num) {
        this.comment_num = comment_num;
    }

    public int getIs_like() {
        return is_like;
    }

    public List<Photo> getPhotoList() {
        return photoList;
    }

    public void setPhotoList(List<Photo> photoList) {
        this.photoList = photoList;
    }

    /**
     * Runs a new database query on each call, with both ids bound as string parameters. It returns
     * the rows that match this entry's class_id and zujiId.
     */
    public List<Photo> getTempPhotoList() {
        // 读出本条目的图片（DetialActivity.saveZuJiInfo 按 class_id + photoId 写入）。
        return DataSupport.where("class_id = ? and photoId = ?", String.valueOf(class_id), String.valueOf(zujiId)).find(Photo.class);
    }
}
