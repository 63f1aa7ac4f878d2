/*
 * One search suggestion word. Equality and hash follow the word alone, null included, so equal
 * words count as the same item in sets and lists.
 */
package com.briviza.mobile.weiquan.bean;

/**
 * 搜索联想词. 下拉列表与输入框显示 toString(), 相同的词视为同一项
 */
public class SearchBean {

	private String word;

	public String getWord() {
		return word;
	}

	public void setWord(String word) {
		this.word = word;
	}

	@Override
	public String toString() {
		return word;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof SearchBean)) {
			return false;
		}
		String other = ((SearchBean) o).word;
		return word == null ? other == null : word.equals(other);
	}

	@Override
	public int hashCode() {
		return word == null ? 0 : word.hashCode();
	}
}
