/*
 * Holds an update-check reply: a download link, notice text, a need-update flag and a quan name.
 * All are raw strings, and need_update gets no boolean conversion here.
 */
package com.briviza.mobile.weiquan.bean;

public class UpdateBean {
	private String down;
	private String notice;
	private String need_update;// 是否需要更新
	private String quan_name;

	public String getNeed_update() {
		return need_update;
	}

	public void setNeed_update(String need_update) {
		this.need_update = need_update;
	}

	public String getNotice() {
		return notice;
	}

	public void setNotice(String notice) {
		this.notice = notice;
	}

	public String getDown() {
		return down;
	}

	public void setDown(String down) {
		this.down = down;
	}

	public String getQuan_name() {
		return quan_name;
	}

	public void setQuan_name(String quan_name) {
		this.quan_name = quan_name;
	}

}
