/*
 * Holds the global configuration read as one object: a key string, two lists of QuanType tags, a
 * list of hot-key strings and a contact map. The lists and the map start empty, so their getters
 * return non-null unless a setter is given null.
 */
package com.briviza.mobile.weiquan.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 全局配置信息实体类
 * 
 */
public class GlobalModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String define_key;
	private List<QuanType> nav_tags = new ArrayList<QuanType>();
	private List<QuanType> say_tags = new ArrayList<QuanType>();
	private List<String> hot_key = new ArrayList<String>();
	/**
	 * No setter here. getWeiXinId and getQQId read the "weixin" and "qq" entries, and each returns
	 * null when the map is null or the key is absent.
	 */
	private HashMap<String, String> contact = new HashMap<String, String>();

	public String getDefine_key() {
		return define_key;
	}

	public void setDefine_key(String define_key) {
		this.define_key = define_key;
	}

	public List<QuanType> getNav_tags() {
		return nav_tags;
	}

	public void setNav_tags(List<QuanType> nav_tags) {
		this.nav_tags = nav_tags;
	}

	public List<QuanType> getSay_tags() {
		return say_tags;
	}

	public void setSay_tags(List<QuanType> say_tags) {
		this.say_tags = say_tags;
	}

	public List<String> getHot_key() {
		return hot_key;
	}

	public void setHot_key(List<String> hot_key) {
		this.hot_key = hot_key;
	}

	/**
	 * 获得微信号
	 */
	public String getWeiXinId() {
		return contact==null ? null : contact.get("weixin");
	}

	/**
	 * 获得QQ号
	 */
	public String getQQId() {
		return contact==null ? null : contact.get("qq");
	}
}
