package com.briviza.mobile.weiquan.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 包装请求返回的List结果
 * 
 */
public class QuanResult {

	private boolean quan_end;// 是否到的底部
	private boolean say_end;// 是否到底部
	private String quanTotal;
	private String sayTotal;
	/**
	 * Both lists start empty so callers can iterate without a null check until a setter stores
	 * null.
	 */
	private List<QuanModel> quanList = new ArrayList<QuanModel>();
	private List<QuanItemModel> sayList = new ArrayList<QuanItemModel>();

	/**
	 * @return the quanList
	 */
	public List<QuanModel> getQuanList() {
		return quanList;
	}

	/**
	 * @param quanList
	 *            the quanList to set
	 */
	public void setQuanList(List<QuanModel> quanList) {
		this.quanList = quanList;
	}

	/**
	 * @return the quan_end
	 */
	public boolean isQuan_end() {
		return quan_end;
	}

	/**
	 * @param quan_end
	 *            the quan_end to set
	 */
	public void setQuan_end(String quan_end) {
		// Only the exact string "1" marks the last page; null or any other value means more may
		// follow, so a missing field keeps paging.
		this.quan_end = "1".equals(quan_end);
	}

	/**
	 * @return the say_end
	 */
	public boolean isSay_end() {
		return say_end;
	}

	/**
	 * @param say_end
	 *            the say_end to set
	 */
	public void setSay_end(String say_end) {
		// Same rule as quan_end: only "1" ends paging.
		this.say_end = "1".equals(say_end);
	}

	/**
	 * @return the sayList
	 */
	public List<QuanItemModel> getSayList() {
		return sayList;
	}

	/**
	 * @param sayList
	 *            the sayList to set
	 */
	public void setSayList(List<QuanItemModel> sayList) {
		this.sayList = sayList;
	}

	/**
	 * @return the quanTotal
	 */
	public String getQuanTotal() {
		return quanTotal;
	}

	/**
	 * @param quanTotal
	 *            the quanTotal to set
	 */
	public void setQuanTotal(String quanTotal) {
		this.quanTotal = quanTotal;
	}

	/**
	 * @return the sayTotal
	 */
	public String getSayTotal() {
		return sayTotal;
	}

	/**
	 * @param sayTotal
	 *            the sayTotal to set
	 */
	public void setSayTotal(String sayTotal) {
		this.sayTotal = sayTotal;
	}

}
