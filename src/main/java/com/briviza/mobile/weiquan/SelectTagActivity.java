/*
 * Shows a list of circle types passed in by the caller and lets the user check several. Confirming
 * returns the ids of the checked rows in the "tags" extra with RESULT_OK. Leaving any other way
 * returns no result.
 */
package com.briviza.mobile.weiquan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.briviza.mobile.dog.R;
import com.briviza.mobile.weiquan.adapter.SelectTagAdapter;
import com.briviza.mobile.weiquan.base.BaseActivity;
import com.briviza.mobile.weiquan.bean.QuanType;
import com.briviza.mobile.weiquan.constants.Constants;
import com.briviza.mobile.weiquan.widget.PullToRefreshListView;
import com.briviza.mobile.weiquan.widget.UIToolBar;

import java.util.List;

public class SelectTagActivity extends BaseActivity implements Constants, View.OnClickListener{

	private ListView mListView;
	private PullToRefreshListView mRefreshView;
	private Button mPostBtn;
	private UIToolBar mToolBar;
	private SelectTagAdapter mListAdapter;
	private List<QuanType> mTypeList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weiquan_message_layout);
		mToolBar = (UIToolBar) findViewById(R.id.weiquan_toolbar);
		mToolBar.setTitle(getTitle());
		
		mRefreshView = (PullToRefreshListView) findViewById(R.id.weiquan_listview);
		mListView = mRefreshView.getRefreshableView();
		// Multiple choice lets the list itself track the checked rows, which onClick reads back.
		mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		// The caller must put a serializable List<QuanType> under "modelType"; the cast is
		// unchecked.
		mTypeList = (List<QuanType>) getIntent().getSerializableExtra("modelType");
		mListAdapter = new SelectTagAdapter(this);
		mListAdapter.setItems(mTypeList);
		mListView.setAdapter(mListAdapter);

	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		mPostBtn = (Button) findViewById(R.id.weiquan_titlebar_otherbtn);
		mPostBtn.setText(android.R.string.ok);
		mPostBtn.setVisibility(View.VISIBLE);
		mPostBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.weiquan_titlebar_otherbtn:{
			Intent intent = new Intent();
			// getCheckItemIds returns the adapter's item ids for the checked rows, not their
			// positions.
			intent.putExtra("tags", mListView.getCheckItemIds());
			setResult(Activity.RESULT_OK, intent);
			finish();
			break;
		}
		}
	}
}
