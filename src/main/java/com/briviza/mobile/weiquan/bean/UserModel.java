/*
 * Plain holder for one post on a personal page: id, text, a list of image addresses and add_time,
 * each kept exactly as set with no checks or conversion. Serializable lets the whole object be
 * passed between components.
 */
package com.briviza.mobile.weiquan.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 个人主页中的说说项
 * 
 */
public class UserModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String text;
	/**
	 * Null until set; getImg returns this same list reference, so callers share it with the model.
	 */
	private List<String> img;
	private String add_time;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public List<String> getImg() {
		return img;
	}

	public void setImg(List<String> img) {
		this.img = img;
	}

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}
}
