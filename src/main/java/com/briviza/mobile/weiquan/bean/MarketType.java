/*
 * A flea-market category: the name it displays and the address of its image.
 */
package com.briviza.mobile.weiquan.bean;

import java.io.Serializable;

/**
 * 跳蚤市场分类
 * 
 */
public class MarketType implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String img;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}
}
