/*
 * One image path attached to a browsing-history entry, stored as a LitePal row and found by
 * matching class_id and photoId.
 */
package com.rendavik.bean;

import org.litepal.crud.DataSupport;

import java.io.Serializable;

/**
 * 足迹图片，LitePal 表。class_id + photoId 对应 ZuJiInfo 的 class_id + zujiId。
 */
public class Photo extends DataSupport implements Serializable {
    private int class_id;
    /**
     * Holds the entry's zujiId, not a row id of its own, so several photos can share one value.
     */
    private long photoId;
    private String path;

    public void setClass_id(int class_id) {
        this.class_id = class_id;
    }

    public void setPhotoId(long photoId) {
        this.photoId = photoId;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
