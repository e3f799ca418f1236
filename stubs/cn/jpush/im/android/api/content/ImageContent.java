// Part of the in-memory replacement for the JMessage client: an image message's content (the
// replacement sends no images; the bridge only reads these paths).
package cn.jpush.im.android.api.content;

import cn.jpush.im.android.api.enums.ContentType;

public class ImageContent extends MessageContent {
	/**
	 * Never set here, so both getters give null.
	 */
	private String localPath;
	private String localThumbnailPath;

	public String getLocalPath() {
		return localPath;
	}

	public String getLocalThumbnailPath() {
		return localThumbnailPath;
	}

	public ContentType getContentType() {
		return ContentType.image;
	}
}
