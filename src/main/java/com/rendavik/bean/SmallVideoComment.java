/*
 * Extends the inherited comment fields with a long video_id, stored and returned unchanged.
 */
package com.rendavik.bean;

public class SmallVideoComment extends Comment {

    private long video_id;

    public long getVideo_id() {
        return video_id;
    }

    public void setVideo_id(long video_id) {
        this.video_id = video_id;
    }


}
