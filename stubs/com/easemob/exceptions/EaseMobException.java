/* Stand-in for the Easemob chat SDK (not served on Maven Central): plain, in memory. */
package com.easemob.exceptions;

public class EaseMobException extends Exception {
	public EaseMobException(String message) {
		super(message);
	}
}
