/*
 * Opens a page inside the app. The layout supplies the toolbar and the WebView, ensureUi looks
 * them up and configures the WebView, and then the title and address are read from the starting
 * Intent's "title" and "uri" extras.
 */
package com.briviza.mobile.weiquan;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.briviza.mobile.dog.R;
import com.briviza.mobile.weiquan.base.BaseActivity;
import com.briviza.mobile.weiquan.widget.UIToolBar;

/**
 * 网页：标题取 "title"，地址取 "uri"。
 */
public class WebViewActivity extends BaseActivity {

	private UIToolBar mToolBar;
	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_layout);
		// This must run before the extras are applied, since both view fields stay null until it
		// finds them.
		ensureUi();

		Intent intent = getIntent();
		mToolBar.setTitle(intent.getStringExtra("title"));
		mWebView.loadUrl(intent.getStringExtra("uri"));
	}

	private void ensureUi() {
		mToolBar = (UIToolBar) findViewById(R.id.weiquan_toolbar);
		mWebView = (WebView) findViewById(R.id.weiquan_webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// 页面内的链接仍在本页打开，不跳到浏览器
		mWebView.setWebViewClient(new WebViewClient());
	}

	@Override
	protected void onDestroy() {
		mWebView.destroy();
		super.onDestroy();
	}
}
