/* Stand-in for the extended Volley's NetworkResponse (not served on Maven Central): raw HTTP reply. */
package com.android.volley;

public class NetworkResponse {

	public final int statusCode;
	public final byte[] data;
	/** 取自 Content-Type，没有时为 UTF-8 */
	public final String charset;

	public NetworkResponse(int statusCode, byte[] data, String charset) {
		this.statusCode = statusCode;
		this.data = data;
		this.charset = charset;
	}
}
