/*
 * A title bar that inflates its own layout with a title, a back button and three optional action
 * buttons. Its setters show those buttons, change their icons and attach click listeners. All
 * constructors lead to initialize, which finds the views once. The back button finishes the
 * hosting Activity unless another listener replaces it.
 */
package com.briviza.mobile.weiquan.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briviza.mobile.dog.R;

public class UIToolBar extends RelativeLayout {
	private TextView mTitleView;
	private ImageView mBackView;
	private ImageView mPostBtn;
	private ImageView mMoreBtn;
	private Button mOtherBtn;

	public UIToolBar(Context context) {
		this(context, null);
	}

	public UIToolBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public UIToolBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}

	private void initialize() {
		// In the layout editor nothing is inflated, so the view fields stay null there and the
		// other methods should not be called.
		if (!isInEditMode()) {
			inflate(getContext(), R.layout.weiquan_main_titlebar, this);
			mTitleView = (TextView) findViewById(R.id.weiquan_titlebar_text);
			mBackView = (ImageView) findViewById(R.id.weiquan_titlebar_leftbtn);
			mPostBtn = (ImageView) findViewById(R.id.weiquan_titlebar_rightbtn);
			mMoreBtn = (ImageView) findViewById(R.id.weiquan_titlebar_morebtn);
			mOtherBtn = (Button) findViewById(R.id.weiquan_titlebar_otherbtn);
			// The context is cast to Activity, so this default back action only works when the
			// toolbar is hosted directly by an Activity.
			mBackView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					((Activity) getContext()).finish();
				}
			});
		}
	}

	public void hideBackButton() {
		// INVISIBLE, unlike GONE, keeps the button's space, so views placed relative to it do not
		// shift.
		mBackView.setVisibility(View.INVISIBLE);
	}

    public void showPostButton(int resId) {
        mPostBtn.setVisibility(View.VISIBLE);
        // A resId of 0 keeps whatever icon the layout gave the button.
        if (0 != resId) {
            mPostBtn.setImageResource(resId);
        }
    }

	public void showOtherButton() {
		mOtherBtn.setVisibility(View.VISIBLE);
	}

	public void showMoreButton(int resId) {
		mMoreBtn.setVisibility(View.VISIBLE);
		if (0 != resId) {
			mMoreBtn.setImageResource(resId);
		}
	}

	public void setTitle(CharSequence title) {
		mTitleView.setText(title);
	}

	public void setTitle(int textId) {
		setTitle(getResources().getText(textId));
	}

	public void setOnBackClickListener(OnClickListener mBackClickListener) {
		mBackView.setOnClickListener(mBackClickListener);
	}

	public void setOtherClickListener(OnClickListener mOtherClickListener) {
		mOtherBtn.setOnClickListener(mOtherClickListener);
	}

    public void setOnPostClickListener(OnClickListener mPostClickListener) {
        mPostBtn.setOnClickListener(mPostClickListener);
    }

	public void setOnMoreClickListener(OnClickListener mMoreClickListener) {
		mMoreBtn.setOnClickListener(mMoreClickListener);
	}
}
