/*
 * Form for publishing to the quan given in the intent: a title, content, optional tags and picked
 * images. Images come through ExtendMediaPicker, are stored in mUploadList and shown by
 * UIPhotoView; tags come back from SelectTagActivity under request code 1000. The toolbar's other
 * button checks the form and sends PostUserSayRequest with all of this; success closes the screen.
 */
package com.briviza.mobile.weiquan;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.core.RequestCallback;
import com.android.volley.core.RequestManager;
import com.briviza.mobile.dog.R;
import com.briviza.mobile.weiquan.app.AppContext;
import com.briviza.mobile.weiquan.base.BaseActivity;
import com.briviza.mobile.weiquan.bean.QuanType;
import com.briviza.mobile.weiquan.bean.Result;
import com.briviza.mobile.weiquan.constants.Constants;
import com.briviza.mobile.weiquan.request.WeiQuanRequest;
import com.briviza.mobile.weiquan.utils.JsonUtils;
import com.briviza.mobile.weiquan.utils.Toaster;
import com.briviza.mobile.weiquan.widget.ExtendMediaPicker;
import com.briviza.mobile.weiquan.widget.UIPhotoView;
import com.briviza.mobile.weiquan.widget.UIToolBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PostActivity extends BaseActivity implements Constants,
		View.OnClickListener, UIPhotoView.OnImagePickerListener,
		ExtendMediaPicker.OnMediaPickerListener {

	private UIToolBar mToolBar;

	private UIPhotoView mPhotoView;
	private TextView mTagView;
	private EditText mEdtTitle;
	private EditText mEdtContent;

	private ExtendMediaPicker mPickerImage;

	private List<String> mUploadList;

	private String mUserId;
	private String mQuanId;
	private List<QuanType> mTypeList;

	/**
	 * Stays empty when no tags are chosen; otherwise holds the chosen tag texts joined by "-".
	 */
	private String mTags = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weiquan_post_layout);

		Intent intent = getIntent();
		mUserId = AppContext.getInstance().getLoginUserId();
		mQuanId = intent.getStringExtra("quanId");
		// The type list is optional; when it is absent or empty, ensureUi hides the tag row and
		// onClick ignores tag taps.
		mTypeList = (List<QuanType>) intent.getSerializableExtra("modelType");

		mUploadList = new ArrayList<String>();
		mPickerImage = new ExtendMediaPicker(this);
		mPickerImage.setOnMediaPickerListener(this);

		ensureUi();
	}

	private void ensureUi() {
		mToolBar = (UIToolBar) findViewById(R.id.weiquan_toolbar);
		mToolBar.showOtherButton();
		mToolBar.setTitle(getTitle());
		mToolBar.setOtherClickListener(this);

		mPhotoView = (UIPhotoView) findViewById(R.id.post_photo_add);
		mPhotoView.setOnImagePickerListener(this);
		mPhotoView.updateViews(null);

		mTagView = (TextView) findViewById(R.id.post_text_tag);
		mTagView.setOnClickListener(this);

		mEdtTitle = (EditText) findViewById(R.id.post_edt_title);
		mEdtContent = (EditText) findViewById(R.id.post_edt_content);

		if (mTypeList == null || mTypeList.size() == 0) {
			findViewById(R.id.post_tag_view).setVisibility(View.GONE);
			findViewById(R.id.post_tag_divide).setVisibility(View.GONE);
		}
	}

	/**
	 * The title is checked before the content; the first empty one shows its hint and stops the
	 * check.
	 */
	private boolean isValidate() {
		if (TextUtils.isEmpty(mEdtTitle.getText())) {
			Toaster.show(this, R.string.post_title_hint);
			return false;
		} else if (TextUtils.isEmpty(mEdtContent.getText())) {
			Toaster.show(this, R.string.post_content_hint);
			return false;
		} else {
			return true;
		}
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.weiquan_titlebar_otherbtn) {
			if (isValidate()) {
				String title = mEdtTitle.getText().toString();
				String text = mEdtContent.getText().toString();

				// The upload list holds the paths of the images picked so far.
				RequestManager
						.queue()
						.useBackgroundQueue()
						.addRequest(
								new WeiQuanRequest.PostUserSayRequest("", mUserId,
										mQuanId,
										title, mTags, text, mUploadList),
								new HandlePostTask());
			}

		} else if (v.getId() == R.id.post_text_tag && mTypeList != null
				&& mTypeList.size() > 0) {
			Intent intent = new Intent(this, SelectTagActivity.class);
			intent.putExtra("modelType", (ArrayList<QuanType>) mTypeList);
			// Code 1000 is the one onActivityResult treats as a tag result.
			startActivityForResult(intent, 1000);
		}
	}

	@Override
	public void onSelectedMediaChanged(String imagePath) {
		// Only non-empty paths to existing files are added; they are appended in the order picked.
		if (!TextUtils.isEmpty(imagePath) && new File(imagePath).exists()) {
			mUploadList.add(imagePath);
			mPhotoView.updateViews(mUploadList);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result without data, even for code 1000, is passed on to the picker like any other
		// result.
		if (requestCode == 1000 && data != null) {
			long[] ids = data.getLongArrayExtra("tags");
			StringBuilder sb = new StringBuilder();
			// Example: ids whose texts are "A" and "B" build "A、B、", the trailing separator is
			// removed, the view shows "A、B" and mTags becomes "A-B".
			for (int i = 0; i < ids.length; i++) {
				sb.append(getTag(ids[i]) + "、");
			}
			if (sb.length() > 0) {
				sb.deleteCharAt(sb.length() - 1);
			}
			mTagView.setText(sb.toString());
			mTags = sb.toString().replace("、", "-");
		} else {
			mPickerImage.onActivityResult(requestCode, resultCode, data);
		}
	}

	private String getTag(long id) {
		for (QuanType qt : mTypeList) {
			// Type ids are kept as strings and parsed for the comparison; the first match wins,
			// and an id with no match gives "".
			if (Long.parseLong(qt.getId()) == id) {
				return qt.getText();
			}
		}
		return "";
	}

	private class HandlePostTask extends RequestCallback<String, Result> {

		@Override
		public Result doInBackground(String content) {
			return JsonUtils.parse(content, "");
		}

		@Override
		public void onPostExecute(Result result) {
			if (result.isSuccess()) {
				// The screen closes only on success; on failure it stays open with its text and
				// images.
				finish();
				Toaster.show(PostActivity.this, "发布成功");
			} else {
				// The reply's own message is shown to the user.
				Toaster.show(PostActivity.this, result.getMessage());
			}
		}
	}

	@Override
	public void onChanged() {
		mPickerImage.showPickerView(false);
	}
}
