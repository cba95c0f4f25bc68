/*
 * Carries a list position together with Goods, Article and MineZan references, all set in one
 * constructor call and exposed through getters and setters. Nothing checks the references for
 * null, so a receiver must test which one is present before using it.
 */
package com.rendavik.eventbus;

import com.rendavik.bean.Article;
import com.rendavik.bean.Goods;
import com.rendavik.bean.MineZan;

/**
 * 更新点赞
 */

public class PublicRefrash {
    /**
     * position is a plain int with no range check, so a negative or stale index passes through
     * unchanged.
     */
    private int position;
    private Goods goods;
    private Article article;
    private  MineZan mineZan;

    public MineZan getMineZan() {
        return mineZan;
    }

    public void setMineZan(MineZan mineZan) {
        this.mineZan = mineZan;
    }

    public Goods getGoods() {
        return goods;
    }

    public void setGoods(Goods goods) {
        this.goods = goods;
    }

    public Article getArticle() {
        return article;
    }

    public void setArticle(Article article) {
        this.article = article;
    }

    /**
     * Arguments are stored in the order position, goods, article, mineZan, and swapping the object
     * arguments fails to compile because their types differ.
     */
    public PublicRefrash(int position, Goods goods, Article article,MineZan minZan) {
        this.position = position;
        this.goods = goods;
        this.article = article;
        this.mineZan=minZan;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
