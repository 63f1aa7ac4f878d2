/*
 * Shows the QQ and WeChat contact ids from the app's global data, each formatted with its string
 * resource. A view keeps its layout text when the global data is null or its id is empty.
 */
package com.briviza.mobile.weiquan;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.briviza.mobile.dog.R;
import com.briviza.mobile.weiquan.app.AppContext;
import com.briviza.mobile.weiquan.base.BaseActivity;
import com.briviza.mobile.weiquan.bean.GlobalModel;
import com.briviza.mobile.weiquan.widget.UIToolBar;

public class RelationActivity extends BaseActivity {
	
	private TextView mQQTextView;
	private TextView mWXTextView;

	private UIToolBar mToolBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weiquan_relation_layout);
		
	    mQQTextView = (TextView) findViewById(R.id.apply_qqcode);
		mWXTextView = (TextView) findViewById(R.id.apply_weixin);
		mToolBar = (UIToolBar) findViewById(R.id.weiquan_toolbar);
		mToolBar.setTitle(getTitle());
		
		GlobalModel model = AppContext.getInstance().getGlobalData();
		// Global data may still be null here, so both views are filled only when it is present.
		if (model != null) {
			if (!TextUtils.isEmpty(model.getQQId())) {
				mQQTextView.setText(getString(R.string.weiquan_relation_qqcode, model.getQQId()));
			}
			if (!TextUtils.isEmpty(model.getWeiXinId())) {
				mWXTextView.setText(getString(R.string.weiquan_relation_weixin, model.getWeiXinId()));
			}
		}
	}
}
