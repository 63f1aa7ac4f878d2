/*
 * A fan of a circle; only the address of their face image is kept.
 */
package com.briviza.mobile.weiquan.bean;

import java.io.Serializable;

/**
 * 圈子的粉丝
 * 
 */
public class QuanFans implements Serializable {

	private static final long serialVersionUID = 1L;

	private String user_face;

	public String getUser_face() {
		return user_face;
	}

	public void setUser_face(String user_face) {
		this.user_face = user_face;
	}
}
