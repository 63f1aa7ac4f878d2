/*
 * Settings screen with entries for feedback, an update check and rating. The update check asks the
 * server through the background queue. If a newer version exists and a download link is given, the
 * APK is downloaded into a cache folder while a progress dialog shows the percentage. Dismissing
 * the dialog cancels the download. A finished download starts the installer. The dialog is shared
 * by the download listener and the dismiss handler, so it must exist before the download starts.
 */
package com.briviza.mobile.weiquan;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.android.volley.Listener;
import com.android.volley.core.RequestCallback;
import com.android.volley.core.RequestManager;
import com.android.volley.request.DownloadRequest;
import com.briviza.mobile.dog.R;
import com.briviza.mobile.weiquan.base.BaseActivity;
import com.briviza.mobile.weiquan.bean.Result;
import com.briviza.mobile.weiquan.bean.UpdateBean;
import com.briviza.mobile.weiquan.request.WeiQuanRequest;
import com.briviza.mobile.weiquan.utils.JsonUtils;
import com.briviza.mobile.weiquan.utils.Toaster;
import com.briviza.mobile.weiquan.utils.UIUtils;
import com.briviza.mobile.weiquan.widget.UIToolBar;

import java.io.File;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

	private static final String DOWNLOAD_REQUEST_TAG = "update";
	private RequestManager.RequestController mRequest;
	private UIToolBar mToolBar;
	private ProgressDialog updateDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weiquan_setting_layout);
		mToolBar = (UIToolBar) findViewById(R.id.weiquan_toolbar);
		mToolBar.setTitle(getTitle());

		findViewById(R.id.setting_feedback).setOnClickListener(this);
		findViewById(R.id.setting_update).setOnClickListener(this);
		findViewById(R.id.setting_rate).setOnClickListener(this);
		findViewById(R.id.setting_protocal).setOnClickListener(this);
		// The default queue carries only the APK download, tagged so the dialog can cancel it.
		mRequest = RequestManager.queue().useDefaultQueue();
	}
	
	private void sendRequest(){
		// The check runs on the background queue, apart from the download controller, and carries
		// no tag, so the dialog cannot cancel it.
		RequestManager.queue().useBackgroundQueue()
				.addRequest(new WeiQuanRequest.CheckUpdateRequest(), new HandleCheckUpdateTask());
	}
	
	private class HandleCheckUpdateTask extends RequestCallback<String, Result> {

		@Override
		public Result doInBackground(String content) {
			return JsonUtils.parse(content, JsonUtils.RESULT_TYPE_UPDATE);
		}

		@Override
		public void onPostExecute(Result result) {
			if (result.isSuccess()) {
				updateAppInfo((UpdateBean)result.getData());
			} 
		}
	}
	
	private void updateAppInfo(UpdateBean updateBean){
		String need_update = updateBean.getNeed_update();
		// "2" is the only value taken as up to date. Any other value, including null, is treated
		// as needing an update.
		if("2".equals(need_update)){
			Toaster.show(SettingActivity.this, R.string.already_update_version);
		}else{
			Toaster.show(SettingActivity.this, "新版本需要更新");
			String url = updateBean.getDown();
			// Without a download link, the user sees only the toast and nothing is downloaded.
			if(!TextUtils.isEmpty(url)){
				showUpdateDialog();
				File file = new File(UIUtils.getBestCacheDir(SettingActivity.this, "apk"),
						"yuetan.apk");
				// Any earlier copy is removed first, so the download always writes a fresh file at
				// the same path.
				if (file.exists()) {
					file.delete();
				}
				// The tag lets the dialog's dismiss handler cancel exactly this download.
				mRequest.addRequest(new DownloadRequest(url, file
						.getAbsolutePath(), new UpdateTask()),
						DOWNLOAD_REQUEST_TAG);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_feedback:
			startActivity(new Intent(this, FeedBackActivity.class));
			break;
		case R.id.setting_update:
			sendRequest();
			break;
		case R.id.setting_rate:
			UIUtils.startWebRateView(this);
			break;
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@SuppressWarnings("deprecation")
	private void showUpdateDialog() {
		// The dialog is built once and reused; later checks only show it again with its last
		// progress.
		if (updateDialog == null) {
			updateDialog = new ProgressDialog(this);
			updateDialog
					.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			updateDialog.setMessage("下载中请等待");
			updateDialog.setProgress(0);
			updateDialog.setMax(100);
			// Any dismissal, whether by the user or by onSuccess, cancels requests tagged
			// "update".
			updateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					mRequest.cancelAll(DOWNLOAD_REQUEST_TAG);
				}
			});
		}
		updateDialog.show();
	}

	private class UpdateTask extends Listener<String> {

		@Override
		public void onProgressUpdate(long totalSize, long transferred) {
			// Multiplying in long before dividing keeps the fraction. For 500000 of 2000000 bytes,
			// 100*500000/2000000 = 25, whereas dividing first would give 0 until the end.
			updateDialog.setProgress((int) (100 * transferred / totalSize));
		}

		@Override
		public void onSuccess(String filePath) {
			// The dialog closes before the installer starts; its dismiss handler also runs
			// cancelAll on the download tag.
			updateDialog.dismiss();
			startActivity(UIUtils.newInstallApkIntent(new File(filePath)));
		}
	}
}
