// Part of the in-memory replacement for the JMessage client: the kinds of message content.
package cn.jpush.im.android.api.enums;

public enum ContentType {
	text, image, voice, eventNotification, custom
}
