/* Stand-in for the Easemob chat SDK (not served on Maven Central): plain, in memory. */
package com.easemob;

public interface EMCallBack {
	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
