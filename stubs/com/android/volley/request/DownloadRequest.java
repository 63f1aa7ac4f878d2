/* Stand-in for the extended Volley's DownloadRequest (not served on Maven Central): saves a GET reply to a file. */
package com.android.volley.request;

import com.android.volley.Listener;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

public class DownloadRequest extends Request<String> {

	private final String mFilePath;

	/** 成功时 onSuccess 收到文件路径，下载中报 onProgressUpdate */
	public DownloadRequest(String url, String filePath, Listener<String> listener) {
		super(Method.GET, url, listener);
		mFilePath = filePath;
	}

	@Override
	protected String perform() throws IOException, VolleyError {
		HttpURLConnection conn = openConnection();
		File file = new File(mFilePath);
		long total = conn.getContentLength();
		long done = 0;
		try {
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buf = new byte[8192];
				int n;
				while (!isCanceled() && (n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
					done += n;
					if (total > 0) {
						postProgress(total, done);
					}
				}
			} finally {
				out.close();
				in.close();
			}
		} finally {
			conn.disconnect();
		}
		// 取消后不留下半个文件
		if (isCanceled()) {
			file.delete();
		}
		return mFilePath;
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		return Response.success(mFilePath, response);
	}
}
