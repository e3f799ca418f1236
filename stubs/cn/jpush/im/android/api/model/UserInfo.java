// Part of the in-memory replacement for the JMessage client: a user, as a chat's target or sender.
package cn.jpush.im.android.api.model;

public class UserInfo {
	private final String userName;

	public UserInfo(String userName) {
		this.userName = userName;
	}

	public String getUserName() {
		return userName;
	}
}
