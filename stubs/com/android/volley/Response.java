/* Stand-in for the extended Volley's Response (not served on Maven Central): a parsed reply. */
package com.android.volley;

public class Response<T> {

	public final T result;
	public final NetworkResponse response;

	private Response(T result, NetworkResponse response) {
		this.result = result;
		this.response = response;
	}

	public static <T> Response<T> success(T result, NetworkResponse response) {
		return new Response<T>(result, response);
	}
}
