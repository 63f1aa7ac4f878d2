/* Stand-in for the Easemob chat SDK (not served on Maven Central): plain, in memory. */
package com.easemob.chat;

import android.content.Intent;

public interface OnNotificationClickListener {
	Intent onNotificationClick(EMMessage message);
}
