/*
 * Holds one quan entry: its id, name, logo, slogan, new-post count as text, a mark type and a list
 * of QuanFans. The quan_fans list starts empty, so its getter returns non-null unless a setter
 * passes null. isNotice reads mark_type to say whether the entry is marked "care".
 */
package com.briviza.mobile.weiquan.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 圈子链接实体类
 * 
 */
public class QuanModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String quan_id;
	private String quan_name;
	private String quan_logo;
	private String quan_slogan;
	private String new_say_count;
	/**
	 * Raw display type. isNotice compares it to "care" and does not convert it.
	 */
	private String mark_type;// 显示类型
	private List<QuanFans> quan_fans = new ArrayList<QuanFans>();

	public String getQuan_id() {
		return quan_id;
	}

	public void setQuan_id(String quan_id) {
		this.quan_id = quan_id;
	}

	public String getQuan_name() {
		return quan_name;
	}

	public void setQuan_name(String quan_name) {
		this.quan_name = quan_name;
	}

	public String getQuan_logo() {
		return quan_logo;
	}

	public void setQuan_logo(String quan_logo) {
		this.quan_logo = quan_logo;
	}

	public String getQuan_slogan() {
		return quan_slogan;
	}

	public void setQuan_slogan(String quan_slogan) {
		this.quan_slogan = quan_slogan;
	}

	public String getNew_say_count() {
		return new_say_count;
	}

	public void setNew_say_count(String new_say_count) {
		this.new_say_count = new_say_count;
	}

	public List<QuanFans> getQuan_fans() {
		return quan_fans;
	}

	public void setQuan_fans(List<QuanFans> quan_fans) {
		this.quan_fans = quan_fans;
	}

	/**
	 * @return whether mark_type is "care"
	 */
	public boolean isNotice() {
		// The check is exact and case-sensitive. "care" gives true, while "Care", null or any
		// other value gives false.
		return "care".equals(mark_type);
	}

	public String getMark_type() {
		return mark_type;
	}

	public void setMark_type(String mark_type) {
		this.mark_type = mark_type;
	}
}
