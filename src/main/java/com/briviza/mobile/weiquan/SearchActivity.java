/*
 * Search screen. Hot keywords from the global data and stored history words are shown as tappable
 * words, and each change to the typed text requests suggestions for the dropdown. A search can
 * start from the search button, from the runnable handed to EditTextUtils.onDone, from a dropdown
 * pick or from a tapped word. Each of these opens SearchResultActivity with the text in the "word"
 * extra and stores the text in the history. Suggestion requests carry a tag so onPause can cancel
 * them, and their replies are merged into hashSet, which feeds the dropdown adapter.
 */
package com.briviza.mobile.weiquan;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;

import com.android.volley.core.RequestCallback;
import com.android.volley.core.RequestManager;
import com.briviza.mobile.dog.R;
import com.briviza.mobile.weiquan.adapter.ArrayAdapterCompat;
import com.briviza.mobile.weiquan.app.AppContext;
import com.briviza.mobile.weiquan.base.BaseActivity;
import com.briviza.mobile.weiquan.bean.GlobalModel;
import com.briviza.mobile.weiquan.bean.Result;
import com.briviza.mobile.weiquan.bean.SearchBean;
import com.briviza.mobile.weiquan.request.WeiQuanRequest;
import com.briviza.mobile.weiquan.utils.EditTextUtils;
import com.briviza.mobile.weiquan.utils.JsonUtils;
import com.briviza.mobile.weiquan.utils.SettingUtils;
import com.briviza.mobile.weiquan.utils.Toaster;
import com.briviza.mobile.weiquan.widget.UIHistoryWords;
import com.briviza.mobile.weiquan.widget.UIKeyWordsView;

import java.util.HashSet;
import java.util.List;

/**
 * 搜索帖子Activity
 *
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Tag given to every suggestion request, so cancelAll in onPause reaches them.
     */
    private final static String REQUEST_TAG = "search";

    private ImageView mBackView;
    private ImageView mBtnSearch;

    private AutoCompleteTextView mPostEdit;

    private UIKeyWordsView mWordsView;
    private UIHistoryWords mHistoryView;

    private List<String> mHistoryWords;

    /**
     * Suggestions from every response are merged here and cleared only in onDestroy. The dropdown
     * shows only those that match the text typed now (ArrayAdapterCompat's filter). Duplicates are
     * dropped only as far as SearchBean's equality allows.
     */
    private HashSet<SearchBean> hashSet;

    private ArrayAdapterCompat<SearchBean> mListAdapter;

    private RequestManager.RequestController mRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.weiquan_search_layout);

        ensureUi();

        // Created after ensureUi; only the suggestion callback reads it, and that callback runs
        // only after a reply arrives.
        hashSet = new HashSet<SearchBean>();
        GlobalModel model = AppContext.getInstance().getGlobalData();
        // Global data may be absent, and then no hot words are set.
        if (model != null) {
            mWordsView.updateList(model.getHot_key());
        }
    }

    private void ensureUi() {
        mBackView = (ImageView) findViewById(R.id.weiquan_titlebar_leftbtn);

        mBtnSearch = (ImageView) findViewById(R.id.weiquan_titlebar_search);
        mPostEdit = (AutoCompleteTextView) findViewById(R.id.weiquan_titlebar_searchview);

        mWordsView = (UIKeyWordsView) findViewById(R.id.search_key_words);
        mHistoryView = (UIHistoryWords) findViewById(R.id.search_history_words);

        mBtnSearch.setOnClickListener(this);
        mBackView.setOnClickListener(this);
        mWordsView.setOnClickListener(this);
        mHistoryView.setOnClickListener(this);

        mPostEdit.setOnItemClickListener(this);
        mPostEdit.addTextChangedListener(new TextWatcherListener());

        // Runs the same check as the search button: empty text shows a hint instead of searching.
        EditTextUtils.onDone(mPostEdit, new Runnable() {
            @Override
            public void run() {
                searchQuanList();
            }
        });

        mRequest = RequestManager.queue().useBackgroundQueue();
        // Starts empty and is filled only by HandleSearchRequest.
        mListAdapter = new ArrayAdapterCompat<SearchBean>(this, R.layout.search_dropdown_list_item);
        mPostEdit.setAdapter(mListAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read on each resume, so a word stored by startSearchView shows up when the user comes
        // back.
        mHistoryWords = SettingUtils.getHistoryWords(this);
        mHistoryView.updateList(mHistoryWords);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels pending suggestion requests when the screen leaves the foreground.
        mRequest.cancelAll(REQUEST_TAG);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        hashSet.clear();
    }

    private class TextWatcherListener implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Each non-empty change sends its own request with no delay: typing "abc" sends three,
            // for "a", "ab" and "abc". Clearing the text sends none and leaves the old
            // suggestions.
            if (s.length() > 0) {
                mRequest.addRequest(new WeiQuanRequest.GetSuggestRequest(REQUEST_TAG, s.toString()),
                    new HandleSearchRequest());
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    private void searchQuanList() {
        if (TextUtils.isEmpty(mPostEdit.getText())) {
            Toaster.show(this, R.string.weiquan_search_hint);
        } else {
            mPostEdit.clearFocus();
            startSearchView(mPostEdit.getText().toString());
        }
    }

    private void startSearchView(String words) {
        Intent intent = new Intent(this, SearchResultActivity.class);
        intent.putExtra("word", words);

        startActivity(intent);
        // History is stored after the result screen is started; onResume reloads it on return.
        SettingUtils.storeHistoryWords(this, words);
    }

    // 按钮监听
    @Override
    public void onClick(View v) {
        // Any view other than the two title-bar buttons must carry a tag, whose text is searched;
        // a view without a tag would throw NullPointerException here.
        if (v.getId() == R.id.weiquan_titlebar_search) {
            // 搜索按钮
            searchQuanList();
        } else if (v.getId() == R.id.weiquan_titlebar_leftbtn) {
            // 返回按钮
            finish();
        } else {
            // 点击文字
            startSearchView(v.getTag().toString());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // AutoCompleteTextView puts the chosen suggestion's text into the field before calling
        // this, so the search uses that text.
        searchQuanList();
    }

    private class HandleSearchRequest extends RequestCallback<String, Result> {

        @Override
        public Result doInBackground(String content) {
            return JsonUtils.parse(content, JsonUtils.RESULT_TYPE_SEARCH_SUGGEST);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onPostExecute(Result result) {
            // Failed replies and empty lists leave the dropdown unchanged.
            if (result.isSuccess()) {
                List<SearchBean> dataList = (List<SearchBean>) result.getData();
                if (dataList != null && dataList.size() > 0) {
                    // The adapter is rebuilt from the whole set rather than from this reply, so
                    // its order follows HashSet iteration.
                    hashSet.addAll(dataList);

                    mListAdapter.clear();
                    mListAdapter.addAll(hashSet);
                    mListAdapter.notifyDataSetChanged();
                }
            }
        }
    }
}
