// Part of the in-memory replacement for the JMessage client: a custom message's named values (the
// replacement sends none; the bridge only reads them).
package cn.jpush.im.android.api.content;

import cn.jpush.im.android.api.enums.ContentType;

import java.util.HashMap;
import java.util.Map;

public class CustomContent extends MessageContent {
	/**
	 * Nothing fills this map, so every getter gives null.
	 */
	private final Map<String, Object> values = new HashMap<String, Object>();

	public Number getNumberValue(String name) {
		return (Number) values.get(name);
	}

	public Boolean getBooleanValue(String name) {
		return (Boolean) values.get(name);
	}

	public String getStringValue(String name) {
		return (String) values.get(name);
	}

	public ContentType getContentType() {
		return ContentType.custom;
	}
}
