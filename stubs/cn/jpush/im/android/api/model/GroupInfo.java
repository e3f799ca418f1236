// Part of the in-memory replacement for the JMessage client: a group, as a chat's target.
package cn.jpush.im.android.api.model;

public class GroupInfo {
	private final long groupID;

	public GroupInfo(long groupID) {
		this.groupID = groupID;
	}

	public long getGroupID() {
		return groupID;
	}
}
