/*
 * Wraps one server response: the code, the message, the end-of-paging flag and the parsed data
 * payload, whose type depends on the request.
 */
package com.briviza.mobile.weiquan.bean;

/**
 * 请求返回结果: code 为 "0" 表示成功, is_end 为 "1" 表示已到最后一页
 * 
 */
public class Result {

	public static final String CODE_SUCCESS = "0";

	private String code;
	private String msg;
	private boolean is_end;// 是否到底部
	private Object data;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMessage() {
		return msg;
	}

	public void setMessage(String msg) {
		this.msg = msg;
	}

	public boolean isFinished() {
		return is_end;
	}

	/**
	 * Same rule as QuanResult: only "1" ends paging.
	 */
	public void setFinished(String is_end) {
		// Only the exact string "1" ends paging; "0", "true" or null all leave it false.
		this.is_end = "1".equals(is_end);
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public boolean isSuccess() {
		// Null-safe: a missing code counts as failure.
		return CODE_SUCCESS.equals(code);
	}
}
