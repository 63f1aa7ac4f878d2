/*
 * A flea-market recommendation slot that holds only the address of its cover image.
 */
package com.briviza.mobile.weiquan.bean;

import java.io.Serializable;

/**
 * 跳蚤市场推荐位
 * 
 */
public class MarketRecommend implements Serializable {

	private static final long serialVersionUID = 1L;

	private String cover;

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}
}
