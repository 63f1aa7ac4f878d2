/*
 * Builds a sale list screen on the message layout: a toolbar titled with the sale text, an empty
 * view, and a pull-to-refresh list bound to a MarketItemAdapter that the empty view shares. The
 * refresh, toolbar button and item-click listeners all point at this activity, and ensureUi must
 * run after setContentView so its views can be found.
 */
package com.briviza.mobile.weiquan;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.briviza.mobile.dog.R;
import com.briviza.mobile.weiquan.adapter.MarketItemAdapter;
import com.briviza.mobile.weiquan.base.BaseActivity;
import com.briviza.mobile.weiquan.widget.EmptyView;
import com.briviza.mobile.weiquan.widget.PullToRefreshBase;
import com.briviza.mobile.weiquan.widget.PullToRefreshListView;
import com.briviza.mobile.weiquan.widget.UIToolBar;

/**
 * 转让列表页面 MarketItemActivity
 */
public class MarketItemActivity extends BaseActivity implements View.OnClickListener, 
AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener {
	
	private UIToolBar mToolBar;
	private ListView mListView;
	private MarketItemAdapter mListAdapter;
	private PullToRefreshListView mRefreshView;
	private EmptyView mEmptyView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weiquan_message_layout);
		ensureUi();
	}
	
	private void ensureUi() {
		mToolBar = (UIToolBar) findViewById(R.id.weiquan_toolbar);
		mToolBar.setTitle(R.string.weiquan_tab_sale_text);
		// Passes 0 as the button's image resource.
		mToolBar.showPostButton(0);
		mToolBar.setOnPostClickListener(this);
		
		mEmptyView = (EmptyView) findViewById(R.id.weiquan_empty_view);
		mEmptyView.setOnErrorClickListener(this);
		mEmptyView.setOnEmptyClickListener(this);
		
		mRefreshView = (PullToRefreshListView) findViewById(R.id.weiquan_listview);
		// Pull-to-refresh starts disabled; MarketFragment enables it only once data has arrived.
		mRefreshView.setPullToRefreshEnabled(false);
		mListView = mRefreshView.getRefreshableView();
		mListView.setOnItemClickListener(this);
		
		mRefreshView.setOnRefreshListener(this);
		
		mListAdapter = new MarketItemAdapter(this);
		mListView.setAdapter(mListAdapter);
		
		// Gives the empty view the list's own adapter, as MarketFragment does.
		mEmptyView.setAdapter(mListAdapter);
	}

	@Override
	public void onRefresh() {
		
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.weiquan_titlebar_rightbtn) {
			
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
	}

}
