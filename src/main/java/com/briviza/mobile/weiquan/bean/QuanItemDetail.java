/*
 * Full detail of one post: author, circle, counts, like state and share address as server strings,
 * plus tags, likers and the first page of comments as lists. The body arrives piece by piece. Each
 * text, image or video part is appended through addContent in the order it is parsed, and
 * getContent hands back that same list.
 */
package com.briviza.mobile.weiquan.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 说说详情. JSON 中的 "text" 数组由 JsonUtils 逐项解析后经 addContent 加入, 因此这里没有 text 字段
 * 
 */
public class QuanItemDetail implements Serializable {

	private static final long serialVersionUID = 1L;

	private String user_id;
	private String nick_name;
	private String user_face;
	private String quan_id;
	private String title;
	private String add_time;
	/**
	 * Kept as the server's string; parse it before counting.
	 */
	private String comment_count;
	private String is_like;// 1 已赞 2 未赞
	private String share_url;
	/**
	 * tags, like and comment stay null until their setters run; only the content list starts out
	 * empty.
	 */
	private List<QuanType> tags;
	private List<User> like;// 赞过的人
	private List<UserBean> comment;// 第一页评论
	/**
	 * Created with the object, so addContent never meets a null list; getContent returns this list
	 * itself, not a copy.
	 */
	private List<QuanImgItem> mContentList = new ArrayList<QuanImgItem>();// 文字、图片、视频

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

	public String getUser_face() {
		return user_face;
	}

	public void setUser_face(String user_face) {
		this.user_face = user_face;
	}

	public String getQuan_id() {
		return quan_id;
	}

	public void setQuan_id(String quan_id) {
		this.quan_id = quan_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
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

	public List<QuanType> getTags() {
		return tags;
	}

	public void setTags(List<QuanType> tags) {
		this.tags = tags;
	}

	public List<User> getLike() {
		return like;
	}

	public void setLike(List<User> like) {
		this.like = like;
	}

	public List<UserBean> getComment() {
		return comment;
	}

	public void setComment(List<UserBean> comment) {
		this.comment = comment;
	}

	public List<QuanImgItem> getContent() {
		return mContentList;
	}

	public void addContent(QuanImgItem item) {
		mContentList.add(item);
	}
}
