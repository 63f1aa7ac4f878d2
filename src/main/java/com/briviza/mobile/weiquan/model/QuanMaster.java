/*
 * Serializable holder for one featured user on the home page: id, names, face and signature
 * strings, plus a list of recent image addresses, all kept exactly as set with no checks. Every
 * field is null until its setter runs. getImg and setImg share the list reference rather than
 * copying it.
 */
package com.briviza.mobile.weiquan.model;

import java.io.Serializable;
import java.util.List;

/**
 * 首页达人
 */
public class QuanMaster implements Serializable {

    private static final long serialVersionUID = 1L;

    private String user_id;
    private String user_name;
    private String nick_name;
    private String face;
    private String signature;
    private List<String> img; // 最近的图片

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getNick_name() {
        return nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public String getFace() {
        return face;
    }

    public void setFace(String face) {
        this.face = face;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public List<String> getImg() {
        return img;
    }

    public void setImg(List<String> img) {
        this.img = img;
    }
}
