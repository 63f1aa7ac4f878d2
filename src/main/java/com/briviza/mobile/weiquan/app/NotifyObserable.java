/*
 * java.util.Observable skips notifyObservers unless setChanged ran first, so this override sets
 * the flag before every broadcast.
 */
package com.briviza.mobile.weiquan.app;

import java.util.Observable;

/**
 * 应用内通知(登录、退出、资料更新): 每次通知都标记为已改变, 观察者才会收到
 */
public class NotifyObserable extends Observable {

	@Override
	public void notifyObservers(Object data) {
		setChanged();
		super.notifyObservers(data);
	}
}
