/* Stand-in for the extended Volley's StringRequest (not served on Maven Central): the reply as text. */
package com.android.volley.request;

import com.android.volley.Listener;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;

import java.io.UnsupportedEncodingException;

public class StringRequest extends Request<String> {

	public StringRequest(String url, Listener<String> listener) {
		this(Method.GET, url, listener);
	}

	public StringRequest(int method, String url, Listener<String> listener) {
		super(method, url, listener);
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		String parsed;
		try {
			parsed = new String(response.data, response.charset);
		} catch (UnsupportedEncodingException e) {
			parsed = new String(response.data);
		}
		return Response.success(parsed, response);
	}
}
