/* Stand-in for the extended Volley's VolleyError (not served on Maven Central): a failed request. */
package com.android.volley.error;

public class VolleyError extends Exception {

	public VolleyError(String message) {
		super(message);
	}

	public VolleyError(Throwable cause) {
		super(cause.toString(), cause);
	}
}
