/*
 * Plain data holder for one short video, filled by Gson. Unlike the other beans it is not
 * Serializable, so it cannot be put into an intent extra as is. Only the like count and is_like
 * have setters.
 */
package com.rendavik.bean;

/**
 * 小视频。字段名即服务器 JSON 的键，由 Gson 解析；uploadTime 与其它时间字段不同，是驼峰写法。
 */
public class SmallVideo {
    private long video_id;
    private String video_title;
    private String video_link;
    private String thumbnail_url;
    private String user_nick_name;
    private String user_head_photo;
    /**
     * The JSON key must be exactly uploadTime; a snake_case upload_time from the server would
     * leave this null.
     */
    private String uploadTime;
    private int share_num; // 分享数量
    private int comment_num; // 评论数量
    private int collection_num; // 点赞数量
    /**
     * Only the value 1 means liked; a missing key leaves 0.
     */
    private int is_like; // 1 已点赞

    /**
     * The value that SmallVideoInfoActivity expects as its long video_id extra.
     */
    public long getVideo_id() {
        return video_id;
    }

    public String getVideo_title() {
        return video_title;
    }

    public String getVideo_link() {
        return video_link;
    }

    public String getThumbnail_url() {
        return thumbnail_url;
    }

    public String getUser_nick_name() {
        return user_nick_name;
    }

    public String getUser_head_photo() {
        return user_head_photo;
    }

    public String getUploadTime() {
        return uploadTime;
    }

    public int getShare_num() {
        return share_num;
    }

    public int getComment_num() {
        return comment_num;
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
}
