// Part of the in-memory replacement for the JMessage client: one user's chat with a user or a
// group, its messages oldest first.
package cn.jpush.im.android.api.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Conversation {
	private final Object targetInfo;
	private final List<Message> messages = new ArrayList<Message>();

	public Conversation(Object targetInfo) {
		this.targetInfo = targetInfo;
	}

	/** Keeps the message once, as the newest. */
	public void add(Message message) {
		if (!messages.contains(message)) {
			messages.add(message);
		}
	}

	public Object getTargetInfo() {
		return targetInfo;
	}

	public List<Message> getAllMessage() {
		return new ArrayList<Message>(messages);
	}

	/** At most limit messages, newest first, after skipping the offset newest. */
	public List<Message> getMessagesFromNewest(int offset, int limit) {
		List<Message> newest = getAllMessage();
		Collections.reverse(newest);
		return newest.subList(Math.min(offset, newest.size()), Math.min(offset + limit, newest.size()));
	}
}
