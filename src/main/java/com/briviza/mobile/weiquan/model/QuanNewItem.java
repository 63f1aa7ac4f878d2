/*
 * Serializable holder for a home-page banner, button, hot or activity entry. index_type decides
 * what id means, so readers must check index_type before treating id as a group id, a post id or a
 * link. need_score stays the raw string, and isNeedScore interprets it.
 */
package com.briviza.mobile.weiquan.model;

import java.io.Serializable;

/**
 * 首页banner、按钮、热点、活动圈项
 */
public class QuanNewItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id; // 圈子id、说说id或链接地址
    private String name;
    private String text;
    private String img;
    private String index_type; // quan 圈子 say 说说 link 链接
    private String need_score; // 1 需要先评分

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getIndex_type() {
        return index_type;
    }

    public void setIndex_type(String index_type) {
        this.index_type = index_type;
    }

    /**
     * Only the exact string "1" counts as true.
     */
    public boolean isNeedScore() {
        // The constant comes first, so a null need_score gives false instead of throwing; "true"
        // or "01" also give false.
        return "1".equals(need_score);
    }

    public void setNeed_score(String need_score) {
        this.need_score = need_score;
    }
}
