/*
 * Shows the signed-in user's profile header and the unread message and reminder counts, and routes
 * taps on the settings rows to other screens. Views are looked up in onViewCreated.
 * updateUserInfo, first called from onActivityCreated, fills them from AppContext and, when logged
 * in, queues a count request. HandleMessageTask parses that reply off the main thread and shows
 * the counts. The settings and invite rows open their screens directly; every other row needs a
 * login and otherwise leads to LoginActivity.
 */
package com.briviza.mobile.weiquan;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.core.RequestCallback;
import com.android.volley.core.RequestManager;
import com.briviza.mobile.dog.R;
import com.briviza.mobile.weiquan.app.AppContext;
import com.briviza.mobile.weiquan.base.BaseFragment;
import com.briviza.mobile.weiquan.bean.Result;
import com.briviza.mobile.weiquan.bean.User;
import com.briviza.mobile.weiquan.chat.PublicGroupsActivity;
import com.briviza.mobile.weiquan.constants.Config;
import com.briviza.mobile.weiquan.request.WeiQuanRequest;
import com.briviza.mobile.weiquan.utils.JsonUtils;
import com.briviza.mobile.weiquan.utils.UIUtils;
import com.briviza.mobile.weiquan.widget.UIToolBar;
import com.squareup.picasso.Picasso;

public class MineFragment extends BaseFragment implements View.OnClickListener {
  private ImageView mPhotoView;
  private TextView mNameView;
  private TextView mSignureView; // 签名
  private TextView mMsgCount; // 消息条数
  private TextView mReCount; // 提醒数量
  private TextView mUserLabel; // 用户登录提示
  
  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.weiquan_mine_layout, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    mNameView = (TextView) view.findViewById(R.id.userName);
    mPhotoView = (ImageView) view.findViewById(R.id.userPhoto);
    mSignureView = (TextView) view.findViewById(R.id.userSignure);
    mMsgCount = (TextView) view.findViewById(R.id.textMsgCount);
    mReCount = (TextView) view.findViewById(R.id.textReCount);
    mUserLabel = (TextView) view.findViewById(R.id.userLabel);
    
    UIToolBar mToolBar = (UIToolBar) view.findViewById(R.id.weiquan_toolbar);
    mToolBar.setTitle(R.string.weiquan_tab_mine_text);
    mToolBar.hideBackButton();

    view.findViewById(R.id.fl_setting_detail).setOnClickListener(this);
    view.findViewById(R.id.fl_setting_qzone).setOnClickListener(this);
    view.findViewById(R.id.fl_setting_like).setOnClickListener(this);
    view.findViewById(R.id.fl_setting_message).setOnClickListener(this);
    view.findViewById(R.id.fl_setting_remind).setOnClickListener(this);
    view.findViewById(R.id.fl_setting_quan).setOnClickListener(this);
    view.findViewById(R.id.fl_setting_invite).setOnClickListener(this);
    view.findViewById(R.id.fl_setting_other).setOnClickListener(this);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    updateUserInfo();
  }

  /**
   * Must run after onViewCreated has set the view fields. It can be called again to redraw the
   * header after the login state changes.
   */
  public void updateUserInfo() {
    if (AppContext.getInstance().isLogin()){
      User user = AppContext.getInstance().getLoginUser();
      mNameView.setText(user.getNick_name());
      mSignureView.setText(user.getSignature());
      mUserLabel.setVisibility(View.GONE);

      // The default avatar is shown until the face image has loaded.
      Picasso.with(mActivity).load(user.getUser_face()).placeholder(R.drawable.ic_default_avatar)
      .into(mPhotoView);

      // 获取未读消息和提醒
      RequestManager.queue().useBackgroundQueue().addRequest(
          new WeiQuanRequest.GetMsgCountRequest(user.getUser_id()), new HandleMessageTask());
    } else {
      mNameView.setText("");
      mSignureView.setText("");
      mPhotoView.setImageResource(R.drawable.ic_default_avatar);
      mUserLabel.setVisibility(View.VISIBLE);
      // Logging out hides both badges, since views keep their last text and visibility and would
      // otherwise still show the previous counts.
      mMsgCount.setVisibility(View.GONE);
      mReCount.setVisibility(View.GONE);
    }
  }

  /**
   * data[0] is the unread message count and data[1] the reminder count; the array needs at least
   * two entries.
   */
  private void updateMsgCount(String[] data) {
    showMsgCount(mMsgCount, data[0]);
    showMsgCount(mReCount, data[1]);
  }
  
  private void showMsgCount(TextView textView, String data) {
    // The value must be a decimal integer string: "3" shows the badge with 3, while an empty
    // string, "0" or a negative number hides it. Non-numeric text makes parseInt throw
    // NumberFormatException.
    if (!TextUtils.isEmpty(data) && Integer.parseInt(data) > 0) {
      textView.setText(data);
      textView.setVisibility(View.VISIBLE);
    } else {
      textView.setVisibility(View.GONE);
    }
  }
  
  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.fl_setting_other) {
      startActivity(new Intent(mActivity, SettingActivity.class));
    } else if (v.getId() == R.id.fl_setting_invite) {
      startActivity(new Intent(mActivity, RelationActivity.class));
    } else if (!AppContext.getInstance().isLogin()) {
      startActivity(new Intent(mActivity, LoginActivity.class));
    } else {
      Class<?> clazz = null;
      switch (v.getId()) {
        case R.id.fl_setting_detail: // 完善资料
          clazz = UserDetailActivity.class;
          break;
        case R.id.fl_setting_qzone: // 个人空间
          User user = AppContext.getInstance().getLoginUser();
          // Opens the personal space through UIUtils with the logged-in user, then returns so the
          // startActivity below is skipped.
          UIUtils.startPersonView(mActivity, user);
          return;
        case R.id.fl_setting_like: // 喜欢的
          clazz = UserLikeActivity.class;
          break;
        case R.id.fl_setting_message: // 消息
          // Config.isOpenEasemob() picks PublicGroupsActivity; otherwise the paged MessageActivity
          // list opens.
          if (Config.isOpenEasemob()) {
            clazz = PublicGroupsActivity.class;
          } else {
            clazz = MessageActivity.class;
          }
          break;
        case R.id.fl_setting_remind: // 提醒
          clazz = RemindActivity.class;
          break;
        case R.id.fl_setting_quan: // 我的微圈
          clazz = UserQuanActivity.class;
          break;
      }
      startActivity(new Intent(mActivity, clazz));
    }
  }

  // 处理未读消息和提醒
  private class HandleMessageTask extends RequestCallback<String, Result> {
    @Override
    public Result doInBackground(String content) {
      return JsonUtils.parse(content, JsonUtils.RESULT_TYPE_NOTICE_COUNT);
    }

    @Override
    public void onPostExecute(Result result) {
      // A failed reply leaves both badges as they were.
      if (result.isSuccess()) { // 成功处理
        String[] data = (String[]) result.getData();
        updateMsgCount(data);
      }
    }
  }
}
