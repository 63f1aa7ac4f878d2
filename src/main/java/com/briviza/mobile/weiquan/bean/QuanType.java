/*
 * A circle category or tag: the id the server uses and the text shown to the user.
 */
package com.briviza.mobile.weiquan.bean;

import java.io.Serializable;

/**
 * 圈子分类与标签
 * 
 */
public class QuanType implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String text;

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
}
