/* Stand-in for the Easemob chat SDK (not served on Maven Central): plain, in memory. */
package com.easemob;

public interface EMConnectionListener {
	void onConnected();

	void onDisconnected(int error);
}
