// Part of the in-memory replacement for the JMessage client: the end of a file download.
package cn.jpush.im.android.api.callback;

import java.io.File;

public abstract class DownloadCompletionCallback {
	public abstract void onComplete(int responseCode, String responseMessage, File file);
}
