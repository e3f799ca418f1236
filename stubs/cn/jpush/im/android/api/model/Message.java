// Part of the in-memory replacement for the JMessage client: a message, its sender, target,
// content and status, and the listeners its sending and its voice file's transfers report to.
package cn.jpush.im.android.api.model;

import cn.jpush.im.android.api.callback.ProgressUpdateCallback;
import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.enums.MessageStatus;
import cn.jpush.im.api.BasicCallback;

public class Message {
	private final ConversationType targetType;
	private final Object targetInfo;
	private final UserInfo fromUser;
	private final MessageContent content;
	private final long createTime = System.currentTimeMillis();
	private MessageStatus status = MessageStatus.created;
	private BasicCallback sendComplete;
	private ProgressUpdateCallback uploadProgress;
	private ProgressUpdateCallback downloadProgress;

	public Message(ConversationType targetType, Object targetInfo, UserInfo fromUser, MessageContent content) {
		this.targetType = targetType;
		this.targetInfo = targetInfo;
		this.fromUser = fromUser;
		this.content = content;
	}

	public ConversationType getTargetType() {
		return targetType;
	}

	public Object getTargetInfo() {
		return targetInfo;
	}

	public UserInfo getFromUser() {
		return fromUser;
	}

	public MessageContent getContent() {
		return content;
	}

	public ContentType getContentType() {
		return content.getContentType();
	}

	public long getCreateTime() {
		return createTime;
	}

	public MessageStatus getStatus() {
		return status;
	}

	public void setStatus(MessageStatus status) {
		this.status = status;
	}

	public BasicCallback getOnSendCompleteCallback() {
		return sendComplete;
	}

	public void setOnSendCompleteCallback(BasicCallback callback) {
		sendComplete = callback;
	}

	public ProgressUpdateCallback getOnContentUploadProgressCallback() {
		return uploadProgress;
	}

	public void setOnContentUploadProgressCallback(ProgressUpdateCallback callback) {
		uploadProgress = callback;
	}

	public ProgressUpdateCallback getOnContentDownloadProgressCallback() {
		return downloadProgress;
	}

	public void setOnContentDownloadProgressCallback(ProgressUpdateCallback callback) {
		downloadProgress = callback;
	}
}
