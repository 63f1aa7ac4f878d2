/*
 * Adds four market fields to QuanItemModel: a price, a quan image, a want-to-buy count and a cover
 * image.
 */
package com.briviza.mobile.weiquan.bean;

public class MarketBean extends QuanItemModel {
	private static final long serialVersionUID = 1L;

	private String c_price;
	private String quan_img;
	/**
	 * Kept as text like the price, so any arithmetic on it needs parsing first.
	 */
	private String wantbuy_count;// 选购人数

	private String cover_img;

	public String getC_price() {
		return c_price;
	}

	public void setC_price(String c_price) {
		this.c_price = c_price;
	}

	public String getQuan_img() {
		return quan_img;
	}

	public void setQuan_img(String quan_img) {
		this.quan_img = quan_img;
	}

	public String getWantbuy_count() {
		return wantbuy_count;
	}

	public void setWantbuy_count(String wantbuy_count) {
		this.wantbuy_count = wantbuy_count;
	}

	public String getCover_img() {
		return cover_img;
	}

	public void setCover_img(String cover_img) {
		this.cover_img = cover_img;
	}

}
