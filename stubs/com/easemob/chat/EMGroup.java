/* Stand-in for the Easemob chat SDK (not served on Maven Central): a group kept in memory. */
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMGroup {
	private final String mGroupId;
	private final String mGroupName;
	private final String mOwner;
	private final List<String> mMembers = new ArrayList<String>();
	private boolean mMsgBlocked;

	EMGroup(String groupId, String groupName, String owner) {
		mGroupId = groupId;
		mGroupName = groupName;
		mOwner = owner;
	}

	public String getGroupId() {
		return mGroupId;
	}

	public String getGroupName() {
		return mGroupName;
	}

	public String getOwner() {
		return mOwner;
	}

	/** 含群主 */
	public synchronized List<String> getMembers() {
		return new ArrayList<String>(mMembers);
	}

	public synchronized boolean isMsgBlocked() {
		return mMsgBlocked;
	}

	synchronized void addMember(String username) {
		if (!mMembers.contains(username)) {
			mMembers.add(username);
		}
	}

	synchronized void removeMember(String username) {
		mMembers.remove(username);
	}

	synchronized void setMsgBlocked(boolean blocked) {
		mMsgBlocked = blocked;
	}
}
