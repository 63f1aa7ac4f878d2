/*
 * A user as the server sends them: id, login account, nickname, signature and two face-image
 * fields, since different endpoints fill different ones. ChatAdapter compares user_id with the
 * current user's id to place messages.
 */
package com.briviza.mobile.weiquan.bean;

import java.io.Serializable;

/**
 * 用户信息
 * 
 */
public class User implements Serializable {

	private static final long serialVersionUID = 1L;

	private String user_id;
	private String user_name;// 登录帐号(手机号)
	private String nick_name;
	/**
	 * user_face and face are independent; reading one never falls back to the other.
	 */
	private String user_face;
	private String face;// 部分接口返回的头像
	private String signature;

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getNick_name() {
		return nick_name;
	}

	public void setNick_name(String nick_name) {
		this.nick_name = nick_name;
	}

	public String getUser_face() {
		return user_face;
	}

	public void setUser_face(String user_face) {
		this.user_face = user_face;
	}

	public String getFace() {
		return face;
	}

	public void setFace(String face) {
		this.face = face;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}
}
