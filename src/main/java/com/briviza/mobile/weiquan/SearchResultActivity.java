/*
 * Runs a keyword search over circles (quan) and articles (say items) and shows both result groups
 * as sections of one list, with a dropdown of suggestions under the search box. The starting
 * keyword arrives in the "word" extra and is searched at once. Later searches come from the done
 * key, the search icon or picking a suggestion. All network calls go through one background
 * request queue. One callback type, HandleSearchRequest, keyed by a task name, routes each
 * response to the result list, the suggestion dropdown or nowhere. Tapping a row opens the circle
 * or the article behind it.
 */
package com.briviza.mobile.weiquan;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.core.RequestCallback;
import com.android.volley.core.RequestManager;
import com.briviza.mobile.dog.R;
import com.briviza.mobile.weiquan.adapter.ArrayAdapterCompat;
import com.briviza.mobile.weiquan.adapter.QuanItemAdapter;
import com.briviza.mobile.weiquan.adapter.QuanTypeAdapter;
import com.briviza.mobile.weiquan.adapter.SectionedListAdapter;
import com.briviza.mobile.weiquan.app.AppContext;
import com.briviza.mobile.weiquan.base.BaseActivity;
import com.briviza.mobile.weiquan.bean.QuanItemModel;
import com.briviza.mobile.weiquan.bean.QuanModel;
import com.briviza.mobile.weiquan.bean.QuanResult;
import com.briviza.mobile.weiquan.bean.Result;
import com.briviza.mobile.weiquan.bean.SearchBean;
import com.briviza.mobile.weiquan.constants.Constants;
import com.briviza.mobile.weiquan.request.WeiQuanRequest;
import com.briviza.mobile.weiquan.utils.EditTextUtils;
import com.briviza.mobile.weiquan.utils.JsonUtils;
import com.briviza.mobile.weiquan.utils.SettingUtils;
import com.briviza.mobile.weiquan.utils.Toaster;
import com.briviza.mobile.weiquan.utils.UIUtils;

import java.util.HashSet;
import java.util.List;

public class SearchResultActivity extends BaseActivity implements Constants,
		AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * Only suggestion requests are created with this tag, so onPause cancels those by it.
	 */
	private static final String REQUEST_TAG = "search";
	private static final String GET_SEARCH_RESULT_TASK = "GET_SEARCH_RESULT_TASK";
	private static final String GET_SEARCH_SUGGEST_TASK = "GET_SEARCH_SUGGEST_TASK";
	private static final String ADD_SEARCH_SUGGEST_TASK = "ADD_SEARCH_SUGGEST_TASK";
	/**
	 * Section titles shown in the list: "related circles" and "related articles".
	 */
	private static final String SEACHER_KEY_QUAN = "相关圈子";
	private static final String SEACHER_KEY_ARTICLE = "相关文章";
	
	private ListView mListView;
	private SectionedListAdapter<Adapter> mListAdapter;
	private ImageView mBtnSearch;
	private AutoCompleteTextView mPostEdit;
	private QuanTypeAdapter mTypeAdapter;
	private QuanItemAdapter mItemAdapter;
	private String mWords;
	/**
	 * Collects every suggestion received while this screen lives, so the dropdown grows as the
	 * user types. Duplicates are dropped according to SearchBean's equals/hashCode, and the
	 * dropdown follows the set's iteration order, not arrival order.
	 */
	private HashSet<SearchBean> mHashSet; 
	private RequestManager.RequestController mRequest;
	private ArrayAdapterCompat<SearchBean> mSearchAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weiquan_search_result_layout);
		// Can be null when the extra is absent; the box is then empty, yet the first search is
		// still sent.
		String searchKeys= getIntent().getStringExtra("word");
		mBtnSearch = (ImageView) findViewById(R.id.weiquan_titlebar_search);
		mBtnSearch.setOnClickListener(this);

		mListView = (ListView)findViewById(R.id.weiquan_listview);
		mListView.setOnItemClickListener(this);
		
		mPostEdit = (AutoCompleteTextView) findViewById(R.id.weiquan_titlebar_searchview);
		mPostEdit.setText(searchKeys);
		initViews();
		mListAdapter = new SectionedListAdapter<Adapter>(this);
		mTypeAdapter = new QuanTypeAdapter(this);
		mItemAdapter = new QuanItemAdapter(this);
		mHashSet = new HashSet<SearchBean>(); 
		mSearchAdapter = new ArrayAdapterCompat<SearchBean>(this, R.layout.search_dropdown_list_item);
		mPostEdit.setAdapter(mSearchAdapter);
		// Every request this screen makes, including result, suggestion and add-suggestion calls,
		// goes through this one controller.
		mRequest = RequestManager.queue()
				.useBackgroundQueue();
		sendRequest(); //发送搜索请求
	}
	
	@Override
	protected void onPause() {
		// Drops pending suggestion lookups so their callbacks do not touch the dropdown while the
		// screen is paused.
		mRequest.cancelAll(REQUEST_TAG);
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mHashSet.clear();
	}
	
	private void initViews() {
		findViewById(R.id.weiquan_titlebar_leftbtn).setOnClickListener(this);

		// Fires a suggestion lookup on every text change; each response is merged into the
		// dropdown.
		mPostEdit.addTextChangedListener(new TextWatcherListener());
		EditTextUtils.onDone(mPostEdit, new Runnable() {

			@Override
			public void run() {
				search();
			}
		});
		// Choosing a suggestion has already put its text in the box, so search() reads that text.
		mPostEdit.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				search();
			}
		});
	}

	private void updateList(QuanResult result) {
		// Each result replaces the earlier sections, so repeated searches never stack results.
		mListAdapter.clear();
		// The totals come as strings and are counted even when their list is null. They decide the
		// "more" flags and whether the word is reported back.
		int saySize = Integer.parseInt(result.getSayTotal());
		int quanSize = Integer.parseInt(result.getQuanTotal());
		if (result.getQuanList() != null) {
			mListAdapter.addSection(SEACHER_KEY_QUAN, mTypeAdapter);
			mTypeAdapter.setWords(mWords);
			mTypeAdapter.setItems(result.getQuanList());
			// The third flag tells the circle section whether article results also exist (saySize
			// > 0).
			mTypeAdapter.showMore(true, !result.isQuan_end(), saySize > 0);
		}
		if (result.getSayList() != null) {

			
			mListAdapter.addSection(SEACHER_KEY_ARTICLE, mItemAdapter);
			mItemAdapter.setWords(mWords);
			mItemAdapter.setItems(result.getSayList());
			// The second flag is true while the server has not marked the article list as ended,
			// so more can be loaded.
			mItemAdapter.showMore(true, !result.isSay_end());
		}
		// Setting the adapter again makes the ListView rebuild from the freshly filled sections.
		mListView.setAdapter(mListAdapter);
		// Only searches with hits are reported. With 3 articles and 2 circles, the word is sent
		// with the count "5".
		if(saySize> 0 || quanSize > 0){
			String word = mWords; // 这次结果所搜的词，不是输入框此刻的字
			mRequest.addRequest(new WeiQuanRequest.AddSuggestRequest(word,(saySize+quanSize)+""),
					new HandleSearchRequest(ADD_SEARCH_SUGGEST_TASK));
		}
	}

	private void search() {
		String text = mPostEdit.getText().toString();
		// An empty box sends nothing and only shows the hint toast.
		if (TextUtils.isEmpty(text)) {
			Toaster.show(this, R.string.weiquan_search_hint);
		} else {
			// Focus and keyboard are dropped before the request so the results list is visible
			// while it loads.
			mPostEdit.clearFocus();
			UIUtils.toggleInputFromWindow(mPostEdit, false);
			sendRequest();
			SettingUtils.storeHistoryWords(this, text);
		}
	}

	private class TextWatcherListener implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Clearing the box sends no request, and the dropdown keeps its earlier entries.
			if (s.length() > 0) {
				mRequest.addRequest(new WeiQuanRequest.GetSuggestRequest(REQUEST_TAG, s
						.toString()), new HandleSearchRequest(
								GET_SEARCH_SUGGEST_TASK));
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.weiquan_titlebar_leftbtn) {
			finish();
		} else if (v.getId() == R.id.weiquan_titlebar_search) {
			search();
		}
	}

	/**
	 * One callback class for all three request kinds; taskName picks the parser in the background
	 * and the handler on the main thread.
	 */
	private class HandleSearchRequest extends
	RequestCallback<String, Result> {

		private String taskName;

		public HandleSearchRequest(String taskName) {
			this.taskName = taskName;
		}

		@Override
		public Result doInBackground(String content) {
			// Only suggestion responses use the suggestion parser, which yields a
			// List<SearchBean>. Search results and add-suggestion replies share the default parse.
			if(taskName.equals(GET_SEARCH_SUGGEST_TASK)){
				return JsonUtils.parse(content, JsonUtils.RESULT_TYPE_SEARCH_SUGGEST);
			}
			return JsonUtils.parse(content, "");
		}

		@Override
		public void onPostExecute(Result result) {
			// Failed responses are ignored silently, and add-suggestion replies are never acted
			// on.
			if (result.isSuccess()) {
				if(taskName.equals(GET_SEARCH_RESULT_TASK)){
					updateList((QuanResult)result.getData());
				}else if(taskName.equals(GET_SEARCH_SUGGEST_TASK)){
					@SuppressWarnings("unchecked")
					List<SearchBean> dataList = (List<SearchBean>)result.getData();
					if(dataList !=null && dataList.size()>0){

						// Merges through the set rather than replacing, so earlier suggestions
						// stay offered. An empty list leaves the dropdown as it was.
						mHashSet.addAll(dataList);
						mSearchAdapter.clear();
						// The adapter is refilled from the whole set, so the dropdown shows the
						// deduplicated union.
						mSearchAdapter.addAll(mHashSet);
						mSearchAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	}

	private void sendRequest() {
		// mWords keeps the searched word so highlighting and the suggestion report in updateList
		// use it, even if the box changes before the response arrives.
		mWords = mPostEdit.getText().toString();
		String user_id = AppContext.getInstance().getLoginUserId();
		mRequest
		.addRequest(new WeiQuanRequest.GetSearchResultRequest(user_id, mWords, "0",
				"1"),
				new HandleSearchRequest(GET_SEARCH_RESULT_TASK));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The item comes through the sectioned adapter. Rows that are neither a circle nor an
		// article, such as other section rows, do nothing.
		Object data = parent.getItemAtPosition(position);
		if (data instanceof QuanModel) {
			UIUtils.startQuanListView(this, ((QuanModel) data).getQuan_id());
		} else if (data instanceof QuanItemModel) {
			QuanItemModel model = (QuanItemModel) data;
			UIUtils.startDetailView(this, model.getId(), false);
		}
	}
}
