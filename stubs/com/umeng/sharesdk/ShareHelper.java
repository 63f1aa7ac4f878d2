/* Stand-in for Umeng share's ShareHelper (not served on Maven Central): hands on to Android's share intent. */
package com.umeng.sharesdk;

import android.app.Activity;
import android.content.Intent;

public class ShareHelper {

	private final Activity mActivity;
	private String mTitle;
	private String mText;
	private String mUrl;

	public ShareHelper(Activity activity) {
		mActivity = activity;
	}

	/** 系统选择器列出本机能分享的应用，平台不需登记 */
	public void addQQZonePlatform(String appId, String appKey) {
	}

	public void addWXPlatform(String appId, String appSecret) {
	}

	/** 图片不随 text/plain 分享 */
	public void setShareContent(String title, String text, String url, String imageUrl, int defaultImage) {
		mTitle = title;
		mText = text;
		mUrl = url;
	}

	/** ACTION_SEND text/plain：标题为主题，正文与链接为文字 */
	public void openShare() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, mTitle);
		intent.putExtra(Intent.EXTRA_TEXT, mText != null && mUrl != null && !mText.contains(mUrl) ? mText + " " + mUrl : mText);
		mActivity.startActivity(Intent.createChooser(intent, mTitle));
	}
}
