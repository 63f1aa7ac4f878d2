/*
 * One reminder that someone liked or replied to the user's post. say_id points at the post, img is
 * its picture, and friend is the other user with their comment fields. type is compared as text:
 * only "like" means a like, and any other value is a reply.
 */
package com.briviza.mobile.weiquan.bean;

import java.io.Serializable;

/**
 * 提醒消息: 别人赞了或回复了我的说说
 * 
 */
public class RemindData implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * id identifies the reminder itself; say_id identifies the post it is about.
	 */
	private String id;
	private String say_id;
	private String type;// like 赞, 其他为回复
	private String text;
	private String img;// 说说的图片
	private String add_time;
	private UserBean friend;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSay_id() {
		return say_id;
	}

	public void setSay_id(String say_id) {
		this.say_id = say_id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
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

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public UserBean getFriend() {
		return friend;
	}

	public void setFriend(UserBean friend) {
		this.friend = friend;
	}
}
