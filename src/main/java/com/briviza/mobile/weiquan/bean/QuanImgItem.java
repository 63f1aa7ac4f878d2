package com.briviza.mobile.weiquan.bean;

import java.io.Serializable;

/**
 * 圈子项中的图片详情
 * 
 */
public class QuanImgItem implements Serializable {

	private static final long serialVersionUID = 1L;

	// 1 文本 2 图片 3视频
	public static final int QUAN_ITEM_TYPE_TEXT = 1;
	public static final int QUAN_ITEM_TYPE_IMAGE = 2;
	public static final int QUAN_ITEM_TYPE_VIDEO = 3;

	private String source;
	private String s640x640;
	private String text;
	/**
	 * Holds one of the QUAN_ITEM_TYPE_* values; the default 0 matches none of them, so an unset
	 * type falls outside every case.
	 */
	private int type;
	private String v_url;
	private String videoImg;
	private String title;

	/**
	 * @return the text
	 */
	public String getText() {
		return text;
	}

	/**
	 * @param text
	 *            the text to set
	 */
	public void setText(String text) {
		this.text = text;
	}

	/**
	 * @return the source
	 */
	public String getSource() {
		return source;
	}

	/**
	 * @param source
	 *            the source to set
	 */
	public void setSource(String source) {
		this.source = source;
	}

	/**
	 * @return the s640x640
	 */
	public String getS640x640() {
		return s640x640;
	}

	/**
	 * @param s640x640
	 *            the s640x640 to set
	 */
	public void setS640x640(String s640x640) {
		this.s640x640 = s640x640;
	}

	/**
	 * Callers should compare against the constants above rather than the literal numbers.
	 */
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getVideoImg() {
		return videoImg;
	}

	public void setVideoImg(String videoImg) {
		this.videoImg = videoImg;
	}

	public String getV_url() {
		return v_url;
	}

	public void setV_url(String v_url) {
		this.v_url = v_url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
