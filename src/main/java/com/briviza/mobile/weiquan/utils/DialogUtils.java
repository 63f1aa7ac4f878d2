/*
 * Builds and shows an alert dialog asking the user to rate the app, with the app name read from
 * resources and placed at the start of the message.
 */
package com.briviza.mobile.weiquan.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.briviza.mobile.dog.R;

public class DialogUtils {

	public static void showRateDialog(final Context context) {
		String appName = context.getString(R.string.app_name);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("评分");
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setMessage(appName + "程序猿耍赖了！想听听工友们的意见，去应用市场评论一下吧，他说不评不给看此贴！");
		// Both buttons run the same action: they open the rating view through UIUtils and then
		// dismiss the dialog, so the choice made does not change the outcome.
		builder.setPositiveButton("去调戏下程序猿", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				UIUtils.startWebRateView(context);
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("给程序猿点个赞", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				UIUtils.startWebRateView(context);
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

}
