/*
 * Shows the logged-in user's nickname, signature, mobile number and avatar, and lets the user
 * change each of them or the password through a ViewFlipper. Child 0 of the flipper is the
 * summary, and children 1, 2 and 3 are the nickname, signature and password panels. Each change is
 * checked locally, then queued on one background request controller with a HandleUserDetailTask
 * tagged by a task name. On success that callback writes the new value into mUser, stores it,
 * notifies observers and, for text fields, flips back to the summary. A new avatar comes from
 * ExtendMediaPicker, which needs onActivityResult forwarded to it.
 */
package com.briviza.mobile.weiquan;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.android.volley.core.RequestCallback;
import com.android.volley.core.RequestManager;
import com.briviza.mobile.dog.R;
import com.briviza.mobile.weiquan.app.AppContext;
import com.briviza.mobile.weiquan.base.BaseActivity;
import com.briviza.mobile.weiquan.bean.Result;
import com.briviza.mobile.weiquan.bean.User;
import com.briviza.mobile.weiquan.request.WeiQuanRequest;
import com.briviza.mobile.weiquan.utils.JsonUtils;
import com.briviza.mobile.weiquan.utils.SettingUtils;
import com.briviza.mobile.weiquan.utils.Toaster;
import com.briviza.mobile.weiquan.widget.ExtendMediaPicker;
import com.briviza.mobile.weiquan.widget.UIToolBar;
import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * 用户详情
 */
public class UserDetailActivity extends BaseActivity implements
		View.OnClickListener, ExtendMediaPicker.OnMediaPickerListener {

	/**
	 * Tags handed to each HandleUserDetailTask; onPostExecute compares them with equals to decide
	 * which local fields a successful reply updates.
	 */
	private static final String UPDATE_NICKNAME_TASK = "UPDATE_NICKNAME_TASK";
	private static final String UPDATE_SIGNATURE_TASK = "UPDATE_SIGNATURE_TASK";
	private static final String UPDATE_PASSWORD_TASK = "UPDATE_PASSWORD_TASK";
	private static final String UPDATE_USER_PHOTO_TASK = "UPDATE_USER_PHOTO_TASK";

	/**
	 * The logged-in user, edited in place after each successful update and written back with
	 * SettingUtils.storeUser.
	 */
	private User mUser;

	private ImageView mAvatarImg;
	private UIToolBar mToolBar;
	/**
	 * Child 0 is the summary; onClick shows 1 for the nickname, 2 for the signature and 3 for the
	 * password.
	 */
	private ViewFlipper mViewFlipper;
	private TextView mNameView, mSignView, mMobileView;
	private EditText mNickNameEdit, mSignatureEdit, mOldPassWord, mNewPassWord,
			mRetryPassWord;
	private ExtendMediaPicker mPickerImage;
	private RequestManager.RequestController mRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weiquan_person_layout);
		ensureUi();
		// The fields below are read straight away, so getLoginUser must return a user when this
		// screen opens.
		mUser = AppContext.getInstance().getLoginUser();
		mNameView.setText(mUser.getNick_name());
		mSignView.setText(mUser.getSignature());
		mMobileView.setText(mUser.getUser_name());
		updateUserPhoto(mUser.getUser_face());
		// The picker reports a chosen image through onSelectedMediaChanged, and it only gets
		// results that onActivityResult passes on.
		mPickerImage = new ExtendMediaPicker(this);
		mPickerImage.setOnMediaPickerListener(this);
		mRequest = RequestManager.queue().useBackgroundQueue();
	}

	private void ensureUi() {
		mToolBar = (UIToolBar) findViewById(R.id.weiquan_toolbar);
		mToolBar.setTitle(getTitle());
		mToolBar.setOnBackClickListener(this);

		mViewFlipper = (ViewFlipper) findViewById(R.id.viewflipper);

		mAvatarImg = (ImageView) findViewById(R.id.person_avatar);
		mNameView = (TextView) findViewById(R.id.person_nickname);
		mSignView = (TextView) findViewById(R.id.person_sign);
		mMobileView = (TextView) findViewById(R.id.person_mobile);

		mNickNameEdit = (EditText) findViewById(R.id.changName_editText);
		mSignatureEdit = (EditText) findViewById(R.id.changSignature_editText);
		mOldPassWord = (EditText) findViewById(R.id.changPassword_old_editText);
		mNewPassWord = (EditText) findViewById(R.id.changPassword_new_editText);
		mRetryPassWord = (EditText) findViewById(R.id.changPassword_confirm_editText);

		mAvatarImg.setOnClickListener(this);
		findViewById(R.id.person_logout).setOnClickListener(this);
		findViewById(R.id.person_nickname_arrow).setOnClickListener(this);
		findViewById(R.id.person_signature_arrow).setOnClickListener(this);
		findViewById(R.id.person_reset_password).setOnClickListener(this);
		findViewById(R.id.changName_btn).setOnClickListener(this);
		findViewById(R.id.changSignature_btn).setOnClickListener(this);
		findViewById(R.id.changPassword_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// From the summary panel this closes the screen; from an edit panel it only returns to the
		// summary, leaving the typed text in the fields.
		case R.id.weiquan_titlebar_leftbtn:
			if (mViewFlipper.getDisplayedChild() == 0) {
				finish();
			} else {
				mViewFlipper.setDisplayedChild(0);
			}
			break;
		case R.id.changName_btn:
			updateNickName();
			break;
		case R.id.changPassword_btn:
			updatePassword();
			break;
		case R.id.changSignature_btn:
			updateSignature();
			break;
		case R.id.person_nickname_arrow:
			mViewFlipper.setDisplayedChild(1);
			mNickNameEdit.setText(mUser.getNick_name());
			break;
		case R.id.person_avatar:
			mPickerImage.showPickerView(true);
			break;
		case R.id.person_signature_arrow:
			mViewFlipper.setDisplayedChild(2);
			mSignatureEdit.setText(mUser.getSignature());
			break;
		case R.id.person_reset_password:
			mViewFlipper.setDisplayedChild(3);
			break;
		case R.id.person_logout:
			// Clears the session first, then tells observers with "logout", then closes this
			// screen.
			AppContext.getInstance().logout();
			AppContext.getInstance().notifyObservers("logout");
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onBackEndTask() {
		// Same rule as the toolbar back button in onClick, so the back key also leaves an edit
		// panel before it closes the screen.
		if (mViewFlipper.getDisplayedChild() == 0) {
			super.onBackEndTask();
		} else {
			mViewFlipper.setDisplayedChild(0);
		}
	}

	private void updateUserPhoto(String imagePath) {
		// An empty path leaves the avatar as it is; for a non-empty one Picasso shows the default
		// avatar while it loads, then the image cropped to the dimen size.
		if (!TextUtils.isEmpty(imagePath)) {
			Picasso.with(this)
					.load(imagePath)
					.placeholder(R.drawable.ic_default_avatar)
					.centerCrop()
					.resizeDimen(R.dimen.weiquan_user_detail_photo_width,
							R.dimen.weiquan_user_detail_photo_height)
					.into(mAvatarImg);
		}
	}

	/**
	 * 更新昵称
	 */
	private void updateNickName() {
		String nickName = mNickNameEdit.getText().toString();
		// TextUtils.isEmpty only checks length, so a nickname made of spaces passes and is sent.
		if (TextUtils.isEmpty(nickName)) {
			Toaster.show(this, R.string.user_detail_nickname_hint);
		} else {
			mRequest.addRequest(new WeiQuanRequest.UpdateNameRequest(
					mUser.getUser_id(), nickName), new HandleUserDetailTask(
					UPDATE_NICKNAME_TASK));
		}
	}

	/**
	 * 更新签名
	 */
	private void updateSignature() {
		String signature = mSignatureEdit.getText().toString();
		if (TextUtils.isEmpty(signature)) {
			Toaster.show(this, R.string.user_detail_signature_hint);
		} else {
			mRequest.addRequest(new WeiQuanRequest.UpdateSignRequest(
					mUser.getUser_id(), signature), new HandleUserDetailTask(
					UPDATE_SIGNATURE_TASK));
		}
	}

	/**
	 * 更新密码
	 */
	private void updatePassword() {
		String oldPassword = mOldPassWord.getText().toString();
		String newPassword = mNewPassWord.getText().toString();
		String confirmPassword = mRetryPassWord.getText().toString();
		// validate shows its own toast on failure, so nothing else is needed when it returns
		// false.
		if (validate(oldPassword, newPassword, confirmPassword)) {
			mRequest.addRequest(new WeiQuanRequest.UpdatePasswordRequest(
					mUser.getUser_id(), oldPassword, newPassword),
					new HandleUserDetailTask(UPDATE_PASSWORD_TASK));
		}
	}

	private boolean validate(String oldPassword, String newPassword,
			String confirmPassword) {
		// Emptiness is checked before equality: with old "a", new "b" and confirm "" the user sees
		// the not-null toast, and with confirm "c" the not-equal toast.
		if (!TextUtils.isEmpty(oldPassword) && !TextUtils.isEmpty(newPassword)
				&& !TextUtils.isEmpty(confirmPassword)) {
			if (newPassword.equals(confirmPassword)) {
				return true;
			} else {
				Toaster.show(this, R.string.user_detail_password_not_equal);
			}
		} else {
			Toaster.show(this, R.string.user_detail_password_not_null);
		}
		return false;
	}

	@Override
	public void onSelectedMediaChanged(String imagePath) {
		// A path that is empty or names no existing file is dropped without a message.
		if (!TextUtils.isEmpty(imagePath) && new File(imagePath).exists()) {
			mRequest.addRequest(new WeiQuanRequest.UpdatePhotoRequest(mUser
					.getUser_id(), imagePath), new HandleUserDetailTask(
					UPDATE_USER_PHOTO_TASK));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every activity result, whatever its request code, is passed to the picker.
		mPickerImage.onActivityResult(requestCode, resultCode, data);
	}

	private class HandleUserDetailTask extends
			RequestCallback<String, Result> {

		/**
		 * One of the *_TASK names; it selects the branch in onPostExecute.
		 */
		private String taskName;

		public HandleUserDetailTask(String taskName) {
			this.taskName = taskName;
		}

		@Override
		public Result doInBackground(String content) {
			// Turns the raw reply into a Result before onPostExecute sees it.
			return JsonUtils.parse(content, JsonUtils.RESULT_TYPE_UPDATE_PHOTO);
		}

		@Override
		public void onPostExecute(Result result) {
			if (result.isSuccess()) {
				if (taskName.equals(UPDATE_NICKNAME_TASK)) {
					// Reads the field when the reply arrives rather than the value that was sent,
					// so the field must not change while the request is pending.
					String nick_name = mNickNameEdit.getText().toString();
					mUser.setNick_name(nick_name);
					mNameView.setText(nick_name);
					SettingUtils.storeUser(UserDetailActivity.this, mUser);
					// Nickname, signature and photo changes send "update" to observers.
					AppContext.getInstance().notifyObservers("update");
					mViewFlipper.setDisplayedChild(0);
				} else if (taskName.equals(UPDATE_SIGNATURE_TASK)) {
					String signature = mSignatureEdit.getText().toString();
					mUser.setSignature(signature);
					mSignView.setText(signature);
					SettingUtils.storeUser(UserDetailActivity.this, mUser);
					AppContext.getInstance().notifyObservers("update");
					mViewFlipper.setDisplayedChild(0);
				} else if (taskName.equals(UPDATE_USER_PHOTO_TASK)) {
					// The reply's data holds the new avatar location, which is loaded into the
					// view and also saved into the user.
					String face = result.getData().toString();
					updateUserPhoto(face);
					mUser.setUser_face(face);
					SettingUtils.storeUser(UserDetailActivity.this, mUser);
					AppContext.getInstance().notifyObservers("update");
				}
				// Shown for every successful task; a password change has no branch above, so it
				// only shows this toast and stays on its panel.
				Toaster.show(UserDetailActivity.this, "更新成功");
			} else {
				// On failure the server message is shown and the panel stays open, so the user can
				// edit and submit again.
				Toaster.show(UserDetailActivity.this, result.getMessage());
			}
		}
	}
}
