/*
 * Collects feedback text and posts it with the logged-in user's id. A successful reply shows a
 * toast and closes the screen. Any other reply shows the server's message and keeps the text for
 * another try.
 */
package com.briviza.mobile.weiquan;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.android.volley.core.RequestCallback;
import com.android.volley.core.RequestManager;
import com.briviza.mobile.dog.R;
import com.briviza.mobile.weiquan.app.AppContext;
import com.briviza.mobile.weiquan.base.BaseActivity;
import com.briviza.mobile.weiquan.bean.Result;
import com.briviza.mobile.weiquan.request.WeiQuanRequest;
import com.briviza.mobile.weiquan.utils.JsonUtils;
import com.briviza.mobile.weiquan.utils.Toaster;
import com.briviza.mobile.weiquan.utils.UIUtils;
import com.briviza.mobile.weiquan.widget.UIToolBar;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener {

    private UIToolBar mToolBar;
    private EditText mPostEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weiquan_feedback_layout);
        mToolBar = (UIToolBar) findViewById(R.id.weiquan_toolbar);
        mToolBar.setTitle(getTitle());
        mPostEdit = (EditText) findViewById(R.id.changSignature_editText);
        findViewById(R.id.changSignature_btn).setOnClickListener(this);
    }
    
    @Override
    public void onClick(View v) {
        // Only the submit button is wired to this listener.
        if(v.getId() == R.id.changSignature_btn) {
            sendRequest();
        }
    }
    
    private void sendRequest() {
        String feedBack = mPostEdit.getText().toString();
        // Empty text only shows the hint toast; TextUtils.isEmpty counts spaces as content, so "
        // " is sent.
        if(TextUtils.isEmpty(feedBack)) {
            Toaster.show(this, R.string.weiquan_feedback_hint);
        } else {
            // The keyboard is hidden before the request is queued.
            UIUtils.toggleInputFromWindow(mPostEdit, false);
            String user_id = AppContext.getInstance().getLoginUserId();
            RequestManager.queue().useBackgroundQueue().addRequest(new WeiQuanRequest.SendFeedBackRequest(user_id , feedBack), new HandleFeedBackTask());
        }
    }
    
    private class HandleFeedBackTask extends RequestCallback<String, Result> {
        
        @Override
        public Result doInBackground(String content) {
            // Parsed with an empty type, since only the success flag and message are read.
            return JsonUtils.parse(content, "");
        }
        
        @Override
        public void onPostExecute(Result result) {
            if (result.isSuccess()) {
                Toaster.show(FeedBackActivity.this , "反馈成功");
                // Finishing returns to the previous screen once the server accepts the feedback.
                finish();
            }else {
                Toaster.show(FeedBackActivity.this , result.getMessage());
            }
        }
    }

}
