/*
 * A comment entry: the commenter's User fields plus their face image, the comment text, its time
 * and the quoted earlier comment.
 */
package com.briviza.mobile.weiquan.bean;

import java.util.Map;

/**
 * 评论项: 评论者信息与评论内容
 * 
 */
public class UserBean extends User {

	private static final long serialVersionUID = 1L;

	private String face_img;
	private String text;
	private String add_time;
	/**
	 * Null until setPtext runs; read the quoted name, time and text by key.
	 */
	private Map<String, String> ptext;// 引用的评论: name, time, text

	public String getFace_img() {
		return face_img;
	}

	public void setFace_img(String face_img) {
		this.face_img = face_img;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public Map<String, String> getPtext() {
		return ptext;
	}

	public void setPtext(Map<String, String> ptext) {
		this.ptext = ptext;
	}
}
