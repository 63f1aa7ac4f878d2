/* Stand-in for the extended Volley's MultiPartRequest (not served on Maven Central): multipart/form-data upload. */
package com.android.volley.request;

import com.android.volley.Listener;
import com.android.volley.Request;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public abstract class MultiPartRequest<T> extends Request<T> {

	private static final String CRLF = "\r\n";

	// 名称 -> {内容类型, 值}
	private final Map<String, String[]> mMultipartParams = new LinkedHashMap<String, String[]>();
	// {名称, 文件路径}
	private final List<String[]> mFiles = new ArrayList<String[]>();

	public MultiPartRequest(int method, String url, Listener<T> listener) {
		super(method, url, listener);
	}

	/** 内容类型为空时按 text/plain; charset=UTF-8 */
	public void addMultipartParam(String name, String contentType, String value) {
		mMultipartParams.put(name, new String[] { contentType, value });
	}

	public void addFile(String name, String filePath) {
		mFiles.add(new String[] { name, filePath });
	}

	@Override
	protected void writeBody(HttpURLConnection conn) throws IOException {
		String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		conn.setChunkedStreamingMode(0);
		OutputStream out = conn.getOutputStream();
		for (Map.Entry<String, String[]> e : mMultipartParams.entrySet()) {
			String type = e.getValue()[0];
			String value = e.getValue()[1];
			write(out, "--" + boundary + CRLF
					+ "Content-Disposition: form-data; name=\"" + e.getKey() + "\"" + CRLF
					+ "Content-Type: " + (type == null || type.length() == 0 ? "text/plain; charset=UTF-8" : type)
					+ CRLF + CRLF + (value == null ? "" : value) + CRLF);
		}
		for (String[] f : mFiles) {
			File file = new File(f[1]);
			String type = URLConnection.guessContentTypeFromName(file.getName());
			write(out, "--" + boundary + CRLF
					+ "Content-Disposition: form-data; name=\"" + f[0] + "\"; filename=\"" + file.getName() + "\""
					+ CRLF + "Content-Type: " + (type == null ? "application/octet-stream" : type) + CRLF + CRLF);
			InputStream in = new FileInputStream(file);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
			write(out, CRLF);
		}
		write(out, "--" + boundary + "--" + CRLF);
		out.close();
	}

	private static void write(OutputStream out, String s) throws IOException {
		out.write(s.getBytes("UTF-8"));
	}
}
