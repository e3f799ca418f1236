// Part of the in-memory replacement for the JMessage client: the answer to a call, 0 for success.
package cn.jpush.im.api;

public abstract class BasicCallback {
	public abstract void gotResult(int responseCode, String responseMessage);
}
