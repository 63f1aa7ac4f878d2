/*
 * One post in a circle's feed: author, circle name, title, text, image addresses, time, counts,
 * like state and share address, all as server strings. toString renders only the tag texts, so
 * anything that shows this object as text shows its tags.
 */
package com.briviza.mobile.weiquan.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 圈子中的说说项
 * 
 */
public class QuanItemModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String user_id;
	private String nick_name;
	private String face_img;
	private String quan_name;
	private String title;
	private String text;
	/**
	 * Image addresses in server order; the field is null until setImg runs.
	 */
	private List<String> img;
	private String add_time;
	/**
	 * Both counts stay strings as sent; parse them before doing arithmetic.
	 */
	private String comment_count;
	private String like_count;
	private String is_like;// 1 已赞 2 未赞
	private String share_url;
	/**
	 * Within this class, only toString reads this field.
	 */
	private List<QuanType> tags;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getNick_name() {
		return nick_name;
	}

	public void setNick_name(String nick_name) {
		this.nick_name = nick_name;
	}

	public String getFace_img() {
		return face_img;
	}

	public void setFace_img(String face_img) {
		this.face_img = face_img;
	}

	public String getQuan_name() {
		return quan_name;
	}

	public void setQuan_name(String quan_name) {
		this.quan_name = quan_name;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public List<String> getImg() {
		return img;
	}

	public void setImg(List<String> img) {
		this.img = img;
	}

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public String getComment_count() {
		return comment_count;
	}

	public void setComment_count(String comment_count) {
		this.comment_count = comment_count;
	}

	public String getLike_count() {
		return like_count;
	}

	public void setLike_count(String like_count) {
		this.like_count = like_count;
	}

	public String getIs_like() {
		return is_like;
	}

	public void setIs_like(String is_like) {
		this.is_like = is_like;
	}

	public String getShare_url() {
		return share_url;
	}

	public void setShare_url(String share_url) {
		this.share_url = share_url;
	}

	/**
	 * 标签文字, 以空格分隔, 没有标签时为空串
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// Null tags give the empty string. Example: tags "cat" and "dog" give "cat dog". The space
		// goes before every tag but the first, so there is never a trailing space.
		if (tags != null) {
			for (QuanType tag : tags) {
				if (sb.length() > 0) {
					sb.append(' ');
				}
				sb.append(tag.getText());
			}
		}
		return sb.toString();
	}
}
