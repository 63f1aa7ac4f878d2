/*
 * Plain holder for a quan's id, name, logo, download URL and mark id, all strings. Each setter
 * stores its argument unchanged, null included. Unlike GlobalModel and QuanModel, it does not
 * implement Serializable.
 */
package com.briviza.mobile.weiquan.bean;

public class QuanBean {
	private String quan_id;
	private String quan_name;
	private String quan_logo;
	private String down_url;
	private String mark_id;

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

	public String getDown_url() {
		return down_url;
	}

	public void setDown_url(String down_url) {
		this.down_url = down_url;
	}

	public String getMark_id() {
		return mark_id;
	}

	public void setMark_id(String mark_id) {
		this.mark_id = mark_id;
	}

}
