// Part of the in-memory replacement for the JMessage client: a voice message's content. It keeps
// its file, whose path is the local path; sending and downloading read that file through.
package cn.jpush.im.android.api.content;

import android.os.Handler;
import android.os.Looper;

import cn.jpush.im.android.api.callback.DownloadCompletionCallback;
import cn.jpush.im.android.api.callback.ProgressUpdateCallback;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.model.Message;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class VoiceContent extends MessageContent {
	private final File file;
	private final int duration;

	/**
	 * Doesn't check the file; the library's constructor throws FileNotFoundException for a missing
	 * one.
	 */
	public VoiceContent(File file, int duration) {
		this.file = file;
		this.duration = duration;
	}

	public String getLocalPath() {
		return file.getPath();
	}

	public int getDuration() {
		return duration;
	}

	public ContentType getContentType() {
		return ContentType.voice;
	}

	/** Reads the file through, telling the progress after each part; false when it can't be read. */
	public boolean transfer(ProgressUpdateCallback progress) {
		long done = 0;
		byte[] part = new byte[4096];
		try (InputStream in = new FileInputStream(file)) {
			for (int n; (n = in.read(part)) > 0;) {
				done += n;
				if (progress != null) {
					progress.onProgressUpdate((double) done / file.length());
				}
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Reads the local file on the main looper rather than downloading it like the library.
	 */
	public void downloadVoiceFile(final Message message, final DownloadCompletionCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (transfer(message.getOnContentDownloadProgressCallback())) {
					callback.onComplete(0, "Success", file);
				} else {
					callback.onComplete(871302, "voice file not found", file);
				}
			}
		});
	}
}
