/*
 * Shows market categories in a grid, first from the disk cache and then from the server. onCreate
 * fills the grid from the cache and calls sendRequest. HandleMarketTask parses the reply in the
 * background and, on success, replaces the adapter contents and rewrites the cache. Tapping a cell
 * or the toolbar button opens MarketListActivity, and tapping the error or empty view sends the
 * request again.
 */
package com.briviza.mobile.weiquan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.android.volley.core.RequestCallback;
import com.android.volley.core.RequestManager;
import com.android.volley.error.VolleyError;
import com.briviza.mobile.dog.R;
import com.briviza.mobile.weiquan.adapter.MarketTypeAdapter;
import com.briviza.mobile.weiquan.app.AppContext;
import com.briviza.mobile.weiquan.base.BaseActivity;
import com.briviza.mobile.weiquan.bean.MarketType;
import com.briviza.mobile.weiquan.bean.Result;
import com.briviza.mobile.weiquan.request.WeiQuanRequest;
import com.briviza.mobile.weiquan.utils.JsonUtils;
import com.briviza.mobile.weiquan.utils.UIUtils;
import com.briviza.mobile.weiquan.widget.EmptyView;
import com.briviza.mobile.weiquan.widget.UIToolBar;

import java.util.List;

public class MarketTypeActivity extends BaseActivity
    implements View.OnClickListener, AdapterView.OnItemClickListener {
  private static final String CACHE_TAG_KEY = "market_type.data";
  private UIToolBar mToolBar;
  private GridView mGridView;
  private EmptyView mEmptyView;
  private MarketTypeAdapter mListAdapter;

  private RequestManager.RequestController mRequest;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.weiquan_market_type_layout);
    ensureUi();

    mRequest = RequestManager.queue().useBackgroundQueue();

    // 首次加载从缓存中获取数据，并无缝隙向服务器请求最新数据。
    List<MarketType> valueList = (List<MarketType>) UIUtils.deserialization(CACHE_TAG_KEY);
    // A missing or empty cache shows the empty view until the server replies.
    updateList(valueList);

    // The request is sent after the cache is shown, so cached categories appear without waiting
    // for the network.
    sendRequest();
  }

  @SuppressWarnings("deprecation")
  private void ensureUi() {
    mToolBar = (UIToolBar) findViewById(R.id.weiquan_toolbar);
    mToolBar.setTitle(R.string.weiquan_sale_category);
    mToolBar.showPostButton(R.drawable.ic_type);
    mToolBar.setOnPostClickListener(this);

    mGridView = (GridView) findViewById(R.id.weiquan_gridview);
    mGridView.setOnItemClickListener(this);

    mEmptyView = (EmptyView) findViewById(R.id.weiquan_empty_view);
    mEmptyView.setOnErrorClickListener(this);
    mEmptyView.setOnEmptyClickListener(this);

    mListAdapter = new MarketTypeAdapter(this);
    mGridView.setAdapter(mListAdapter);
    mEmptyView.setAdapter(mListAdapter);
  }

  private void sendRequest() {
    String user_id = AppContext.getInstance().getLoginUserId();
    mRequest.addRequest(new WeiQuanRequest.GetMarketTypeRequest(user_id), new HandleMarketTask());
  }

  private void updateList(List<MarketType> dataList) {
    if (dataList != null && dataList.size() > 0) {
      // setItems replaces the whole list, so each successful reply stands on its own and nothing
      // is appended.
      mListAdapter.setItems(dataList);
      mListAdapter.notifyDataSetChanged();
      mEmptyView.showContent();
    } else {
      mEmptyView.onShowEmpty();
    }
  }

  @Override
  public void onClick(View v) {
    // The toolbar post button reports this id. Every other registered click comes from the empty
    // view's error or empty state and retries the request.
    if (v.getId() == R.id.weiquan_titlebar_rightbtn) {
      startActivity(new Intent(this, MarketListActivity.class));
    } else { // 点击错误按钮或无数据按钮
      sendRequest();
    }
  }

  // 处理商品分类数据
  private class HandleMarketTask extends RequestCallback<String, Result> {
    @Override
    public Result doInBackground(String content) {
      return JsonUtils.parse(content, JsonUtils.RESULT_TYPE_MARKET_CATEGORY);
    }

    @Override
    public void onPostExecute(Result result) {
      // A reply that parses but reports failure changes nothing: no error view is shown, and the
      // grid keeps what it has.
      if (result.isSuccess()) { // 成功处理
        // 更新列表数据
        List<MarketType> dataList = (List<MarketType>) result.getData();
        updateList(dataList);
        // 更新缓存数据，仅在更新成功的情况下更新数据。
        UIUtils.serialization(CACHE_TAG_KEY, dataList);
      }
    }

    @Override
    public void onError(VolleyError error) {
      mEmptyView.onShowError();
    }
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // Every cell opens the same market list screen, and nothing from the tapped item is put on the
    // intent.
    startActivity(new Intent(this, MarketListActivity.class));
  }

}
