// Part of the in-memory replacement for the JMessage client: upload or download progress, 0 to 1.
package cn.jpush.im.android.api.callback;

public abstract class ProgressUpdateCallback {
	public abstract void onProgressUpdate(double progress);
}
