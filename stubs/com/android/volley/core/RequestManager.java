/* Stand-in for the extended Volley's RequestManager (not served on Maven Central): two thread-pool queues. */
package com.android.volley.core;

import android.content.Context;

import com.android.volley.Listener;
import com.android.volley.Request;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class RequestManager {

	private static RequestQueue sDefaultQueue;
	private static RequestQueue sBackgroundQueue;

	/** 建立队列；回复只缓存在内存，不需要 context 的目录 */
	public static synchronized void initializeWith(Context context) {
		if (sDefaultQueue == null) {
			sDefaultQueue = new RequestQueue("volley-default", 4);
			sBackgroundQueue = new RequestQueue("volley-background", 2);
		}
	}

	public static QueueBuilder queue() {
		return new QueueBuilder();
	}

	public static class QueueBuilder {

		public RequestController useDefaultQueue() {
			return new RequestController(sDefaultQueue);
		}

		public RequestController useBackgroundQueue() {
			return new RequestController(sBackgroundQueue);
		}
	}

	public static class RequestController {

		private final RequestQueue mQueue;

		RequestController(RequestQueue queue) {
			mQueue = queue;
		}

		/** doInBackground 在工作线程，onPostExecute/onError 在主线程 */
		public <T, R> void addRequest(RequestInterface<T, R> request, RequestCallback<T, R> callback) {
			mQueue.add(request.build(callback, null));
		}

		/** 结果交给 Listener（主线程） */
		public <T, R> void addRequest(RequestInterface<T, R> request, Listener<T> listener) {
			mQueue.add(request.build(null, listener));
		}

		public void addRequest(Request<?> request, Object tag) {
			request.setTag(tag);
			mQueue.add(request);
		}

		/** 取消该标签下未完成的请求，它们不再回调 */
		public void cancelAll(Object tag) {
			mQueue.cancelAll(tag);
		}
	}

	private static class RequestQueue {

		private final ExecutorService mExecutor;
		private final List<Request<?>> mRequests = new ArrayList<Request<?>>();

		RequestQueue(final String name, int threads) {
			mExecutor = Executors.newFixedThreadPool(threads, new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, name);
					t.setDaemon(true);
					return t;
				}
			});
		}

		synchronized void add(final Request<?> request) {
			purge(null);
			mRequests.add(request);
			mExecutor.execute(new Runnable() {
				@Override
				public void run() {
					request.execute();
				}
			});
		}

		synchronized void cancelAll(Object tag) {
			purge(tag);
		}

		// 去掉已完成的；tag 不为空时顺带取消同标签的
		private void purge(Object tag) {
			for (Iterator<Request<?>> it = mRequests.iterator(); it.hasNext();) {
				Request<?> r = it.next();
				if (tag != null && tag.equals(r.getTag())) {
					r.cancel();
				}
				if (r.isDone()) {
					it.remove();
				}
			}
		}
	}
}
