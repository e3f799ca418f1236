// Part of the in-memory replacement for the JMessage client: what a message carries.
package cn.jpush.im.android.api.content;

import cn.jpush.im.android.api.enums.ContentType;

public abstract class MessageContent {
	public abstract ContentType getContentType();
}
