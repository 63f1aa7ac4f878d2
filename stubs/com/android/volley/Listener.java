/* Stand-in for the extended Volley's Listener (not served on Maven Central): callbacks on the main looper. */
package com.android.volley;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.error.VolleyError;

public abstract class Listener<T> {

	/** 主线程：请求成功 */
	public abstract void onSuccess(T response);

	/** 主线程：网络错误或非 2xx 状态 */
	public void onError(VolleyError error) {
	}

	/** 主线程：下载进度（总大小已知时） */
	public void onProgressUpdate(long totalSize, long transferred) {
	}

	/** 工作线程上得到结果后调用，默认把 onSuccess 交给主线程 */
	protected void handleResponse(Request<T> request, final T response) {
		post(request, new Runnable() {
			@Override
			public void run() {
				onSuccess(response);
			}
		});
	}

	/** 交给主线程执行；请求已取消则丢弃，执行后请求即结束 */
	protected static void post(final Request<?> request, final Runnable task) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!request.isCanceled()) {
					task.run();
				}
				request.mDone = true;
			}
		});
	}
}
