// Part of the in-memory replacement for the JMessage client: a chat with one user or a group.
package cn.jpush.im.android.api.enums;

public enum ConversationType {
	single, group
}
