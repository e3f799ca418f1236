// Part of the in-memory replacement for the JMessage client: where a message stands.
package cn.jpush.im.android.api.enums;

public enum MessageStatus {
	created, send_success, send_fail, receive_success, receive_fail
}
