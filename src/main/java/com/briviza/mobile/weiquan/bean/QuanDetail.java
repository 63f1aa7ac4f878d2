/*
 * Carries a quan's detail data: text fields, counts kept as strings, owner and group ids, two
 * flags and two lists of QuanType tags. The two flag setters take strings and turn them into
 * booleans, so each getter returns a boolean while its setter takes the raw value.
 */
package com.briviza.mobile.weiquan.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 圈子详情中的圈子链接详细信息
 * 
 */
public class QuanDetail implements Serializable {

	private static final long serialVersionUID = 1L;
	private String name;
	private String intr;
	private String logo;
	private String say_count;
	private String comment_count;
	private String user_id;
	private String nick_name;
	private String group_id;// 群组ID
	/**
	 * Only the exact string "1" makes this true; "0", null or any other text gives false.
	 */
	private boolean is_care;
	/**
	 * This default is the inverse of is_care. Only "2" closes asking, while null, "1" or any other
	 * text leaves it open.
	 */
	private boolean open_say;// 是否开放提问
	private String say_list_type;// 圈子类型
	/**
	 * Both tag lists start empty, so their getters never return null unless a setter passes null.
	 */
	private List<QuanType> nav_tags = new ArrayList<QuanType>();
	private List<QuanType> tags = new ArrayList<QuanType>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIntr() {
		return intr;
	}

	public void setIntr(String intr) {
		this.intr = intr;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getSay_count() {
		return say_count;
	}

	public void setSay_count(String say_count) {
		this.say_count = say_count;
	}

	public String getComment_count() {
		return comment_count;
	}

	public void setComment_count(String comment_count) {
		this.comment_count = comment_count;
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

	public String getGroup_id() {
		return group_id;
	}

	public void setGroup_id(String group_id) {
		this.group_id = group_id;
	}

	public boolean getIs_care() {
		return is_care;
	}

	public void setIs_care(String is_care) {
		// For example, setIs_care("1") makes it true, and setIs_care("true") makes it false.
		this.is_care = "1".equals(is_care);
	}

	public boolean isOpen_say() {
		return open_say;
	}

	public void setOpen_say(String open_say) {
		this.open_say = !"2".equals(open_say);
	}

	public List<QuanType> getNav_tags() {
		return nav_tags;
	}

	public void setNav_tags(List<QuanType> nav_tags) {
		this.nav_tags = nav_tags;
	}

	public String getSay_list_type() {
		return say_list_type;
	}

	public void setSay_list_type(String say_list_type) {
		this.say_list_type = say_list_type;
	}

	public List<QuanType> getTags() {
		return tags;
	}

	public void setTags(List<QuanType> tags) {
		this.tags = tags;
	}

}
