package com.briviza.mobile.weiquan.bean;

import java.io.Serializable;
import java.util.List;

public class MarketModel implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Both lists start null, unlike the beans that pre-fill theirs, so check before iterating.
	 */
	private List<MarketBean> items;
	private List<MarketRecommend> tuijian;

	/**
	 * @return the tuijian
	 */
	public List<MarketRecommend> getTuijian() {
		return tuijian;
	}

	/**
	 * @param tuijian
	 *            the tuijian to set
	 */
	public void setTuijian(List<MarketRecommend> tuijian) {
		this.tuijian = tuijian;
	}

	/**
	 * @return the items
	 */
	public List<MarketBean> getItems() {
		return items;
	}

	/**
	 * @param items
	 *            the items to set
	 */
	public void setItems(List<MarketBean> items) {
		this.items = items;
	}

}
