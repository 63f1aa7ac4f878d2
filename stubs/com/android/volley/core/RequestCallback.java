/* Stand-in for the extended Volley's RequestCallback (not served on Maven Central): background parse, UI result. */
package com.android.volley.core;

import com.android.volley.error.VolleyError;

public abstract class RequestCallback<T, R> {

	/** 工作线程：把回复变成结果 */
	public abstract R doInBackground(T response);

	/** 主线程：拿到 doInBackground 的结果 */
	public abstract void onPostExecute(R result);

	/** 主线程：请求失败 */
	public void onError(VolleyError error) {
	}
}
