/*
 * Extends the inherited comment fields with one art_id value, held as a long.
 */
package com.rendavik.bean;

public class ArticleComment extends Comment {

    private long art_id;


    public long getArt_id() {
        return art_id;
    }

    public void setArt_id(long art_id) {
        this.art_id = art_id;
    }


}
