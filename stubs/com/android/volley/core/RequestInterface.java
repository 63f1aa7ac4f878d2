/* Stand-in for the extended Volley's RequestInterface (not served on Maven Central): builds one request. */
package com.android.volley.core;

import com.android.volley.Listener;
import com.android.volley.Request;
import com.android.volley.error.VolleyError;

public abstract class RequestInterface<T, R> {

	private RequestCallback<T, R> mCallback;
	private Listener<T> mListener;

	// 转给 RequestManager 交来的回调或 Listener
	private final Listener<T> mInterfaceListener = new Listener<T>() {
		@Override
		protected void handleResponse(Request<T> request, T response) {
			if (mCallback == null) {
				super.handleResponse(request, response);
				return;
			}
			final R result = mCallback.doInBackground(response);
			post(request, new Runnable() {
				@Override
				public void run() {
					mCallback.onPostExecute(result);
				}
			});
		}

		@Override
		public void onSuccess(T response) {
			mListener.onSuccess(response);
		}

		@Override
		public void onError(VolleyError error) {
			if (mCallback != null) {
				mCallback.onError(error);
			} else {
				mListener.onError(error);
			}
		}

		@Override
		public void onProgressUpdate(long totalSize, long transferred) {
			if (mListener != null) {
				mListener.onProgressUpdate(totalSize, transferred);
			}
		}
	};

	/** 子类在此建出请求，监听者用 useInterfaceListener() */
	public abstract Request<T> create();

	public Listener<T> useInterfaceListener() {
		return mInterfaceListener;
	}

	Request<T> build(RequestCallback<T, R> callback, Listener<T> listener) {
		mCallback = callback;
		mListener = listener;
		return create();
	}
}
