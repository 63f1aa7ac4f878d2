/* Stand-in for the Easemob chat SDK (not served on Maven Central): the groups known on this device, in memory. */
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EMGroupManager {
	private static final EMGroupManager instance = new EMGroupManager();

	private final Map<String, EMGroup> mGroups = new LinkedHashMap<String, EMGroup>();

	public static EMGroupManager getInstance() {
		return instance;
	}

	/**
	 * 建群 (替换同id的群); 群主也算成员. owner 为空表示无群主
	 */
	public synchronized EMGroup createGroup(String groupId, String groupName, String owner, String[] members) {
		EMGroup group = new EMGroup(groupId, groupName, owner);
		if (owner != null && owner.length() > 0) {
			group.addMember(owner);
		}
		for (String member : members) {
			group.addMember(member);
		}
		mGroups.put(groupId, group);
		return group;
	}

	/** 没有时返回 null */
	public synchronized EMGroup getGroup(String groupId) {
		return mGroups.get(groupId);
	}

	public synchronized List<EMGroup> getAllGroups() {
		return new ArrayList<EMGroup>(mGroups.values());
	}

	/** 当前用户加入群组, 已是成员时不变 */
	public synchronized void joinGroup(String groupId) throws EaseMobException {
		findGroup(groupId).addMember(currentUser());
	}

	/** 成员退群: 群组和它的会话从本地删除; 群主不能退群, 只能解散 */
	public synchronized void exitFromGroup(String groupId) throws EaseMobException {
		EMGroup group = findGroup(groupId);
		String user = currentUser();
		if (user.equals(group.getOwner())) {
			throw new EaseMobException("群主不能退出群组, 只能解散");
		}
		if (!group.getMembers().contains(user)) {
			throw new EaseMobException("不是群组成员: " + groupId);
		}
		group.removeMember(user);
		removeGroup(groupId);
	}

	/** 群主解散群组: 群组和它的会话一起删除 */
	public synchronized void exitAndDeleteGroup(String groupId) throws EaseMobException {
		EMGroup group = findGroup(groupId);
		if (!currentUser().equals(group.getOwner())) {
			throw new EaseMobException("只有群主才能解散群组");
		}
		removeGroup(groupId);
	}

	public synchronized void blockGroupMessage(String groupId) throws EaseMobException {
		findGroup(groupId).setMsgBlocked(true);
	}

	public synchronized void unblockGroupMessage(String groupId) throws EaseMobException {
		findGroup(groupId).setMsgBlocked(false);
	}

	private EMGroup findGroup(String groupId) throws EaseMobException {
		EMGroup group = mGroups.get(groupId);
		if (group == null) {
			throw new EaseMobException("群组不存在: " + groupId);
		}
		return group;
	}

	private String currentUser() throws EaseMobException {
		String user = EMChatManager.getInstance().getCurrentUser();
		if (user.length() == 0) {
			throw new EaseMobException("未登录");
		}
		return user;
	}

	private void removeGroup(String groupId) {
		mGroups.remove(groupId);
		EMChatManager.getInstance().deleteConversation(groupId);
	}
}
