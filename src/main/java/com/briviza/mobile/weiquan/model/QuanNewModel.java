/*
 * Serializable holder for one module of the circle home page: a type string, a title, a module id,
 * a "more" flag and several item lists, each read and written through a plain getter and setter.
 * The flag is stored as a string and exposed only as a boolean through isHasMore.
 */
package com.briviza.mobile.weiquan.model;

import com.briviza.mobile.weiquan.bean.QuanItemModel;

import java.io.Serializable;
import java.util.List;

/**
 * 圈子首页数据
 */
public class QuanNewModel implements Serializable {

    /**
     * Fixed at 1L, so serialized instances still deserialize after compatible field changes; an
     * incompatible change to the fields should come with a new value.
     */
    private static final long serialVersionUID = 1L;
    /**
     * 模型类型. top_banners 头部banner 有more文字 type_lists 按钮列表 today_hots 热点banner news_say 新段子
     * music_score 音乐打分 vquans 活动圈 master_eval 演奏感觉 comic_say 漫画妙乐
     */
    private String type;
    /**
     * There is no getter for this string; it is read only through isHasMore.
     */
    private String is_more; // 1 有更多类型 0没有更多
    private String title; // 标题
    private String module_id;
    /**
     * Every list field stays null until its setter is called; the getters never substitute an
     * empty list.
     */
    private List<QuanItemModel> mSayTitle; // 漫画妙乐标题
    /**
     * The getters and setters hand over the list reference itself, so a caller that edits a
     * returned list changes this model's state.
     */
    private List<QuanNewItem> mTopBanners;
    private List<QuanNewItem> mTypeLists;
    private List<QuanNewItem> mTodayHots;
    private List<QuanItemModel> mNewSay;
    private List<QuanItemModel> mMusicScore;
    private List<QuanNewItem> mVquans;
    private List<QuanMaster> mMaster;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<QuanNewItem> getmTopBanners() {
        return mTopBanners;
    }

    public void setmTopBanners(List<QuanNewItem> mTopBanners) {
        this.mTopBanners = mTopBanners;
    }

    public List<QuanNewItem> getmTypeLists() {
        return mTypeLists;
    }

    public void setmTypeLists(List<QuanNewItem> mTypeLists) {
        this.mTypeLists = mTypeLists;
    }

    public List<QuanNewItem> getmTodayHots() {
        return mTodayHots;
    }

    public void setmTodayHots(List<QuanNewItem> mTodayHots) {
        this.mTodayHots = mTodayHots;
    }

    public List<QuanItemModel> getmNewSay() {
        return mNewSay;
    }

    public void setmNewSay(List<QuanItemModel> mNewSay) {
        this.mNewSay = mNewSay;
    }

    public List<QuanItemModel> getmMusicScore() {
        return mMusicScore;
    }

    public void setmMusicScore(List<QuanItemModel> mMusicScore) {
        this.mMusicScore = mMusicScore;
    }

    public List<QuanNewItem> getmVquans() {
        return mVquans;
    }

    public void setmVquans(List<QuanNewItem> mVquans) {
        this.mVquans = mVquans;
    }

    public List<QuanMaster> getmMaster() {
        return mMaster;
    }

    public void setmMaster(List<QuanMaster> mMaster) {
        this.mMaster = mMaster;
    }

    public List<QuanItemModel> getmSayTitle() {
        return mSayTitle;
    }

    public void setmSayTitle(List<QuanItemModel> mSayTitle) {
        this.mSayTitle = mSayTitle;
    }

    public String getModule_id() {
        return module_id;
    }

    public void setModule_id(String module_id) {
        this.module_id = module_id;
    }

    /**
     * Only the exact string "1" gives true; null, "0", " 1" or any other value gives false.
     * Calling equals on the constant avoids a NullPointerException when setIs_more was never
     * called.
     */
    public boolean isHasMore() {
        return "1".equals(is_more);
    }

    public void setIs_more(String is_more) {
        this.is_more = is_more;
    }

}
