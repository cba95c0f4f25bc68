/*
 * Extends the inherited comment fields with one prod_id value, held as a long.
 */
package com.rendavik.bean;

public class GoodsComment extends Comment {

    private long prod_id;

    public long getProd_id() {
        return prod_id;
    }

    public void setProd_id(long prod_id) {
        this.prod_id = prod_id;
    }
}
