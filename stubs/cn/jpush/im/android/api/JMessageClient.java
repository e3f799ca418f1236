// In-memory replacement for the JMessage client and its server: registered users and passwords,
// groups and their members, each user's conversations, and the event receivers of the user logged
// in here. Results come later on the main looper, as the server's answers do.
package cn.jpush.im.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.content.VoiceContent;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.enums.MessageStatus;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.GroupInfo;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class JMessageClient {
	private static final Map<String, String> passwords = new HashMap<String, String>();
	private static final Map<Long, Set<String>> groups = new HashMap<Long, Set<String>>();
	/** Each user's conversations, keyed by the other user's name or by the group id. */
	private static final Map<String, Map<Object, Conversation>> conversations = new HashMap<String, Map<Object, Conversation>>();
	private static final List<Object> receivers = new ArrayList<Object>();
	private static String me;
	/** The notification mode last set. */
	public static int notificationMode;

	private static void later(Runnable answer) {
		new Handler(Looper.getMainLooper()).post(answer);
	}

	private static void answer(final BasicCallback callback, final int code, final String message) {
		later(new Runnable() {
			public void run() {
				callback.gotResult(code, message);
			}
		});
	}

	/**
	 * Empty here, whereas JMessage's own init starts the SDK, which its other calls need first.
	 */
	public static void init(Context context) {
	}

	public static void register(String username, String password, BasicCallback callback) {
		if (passwords.containsKey(username)) {
			answer(callback, 898001, "user exist");
		} else {
			passwords.put(username, password);
			answer(callback, 0, "Success");
		}
	}

	public static void login(String username, String password, BasicCallback callback) {
		if (!passwords.containsKey(username)) {
			answer(callback, 801003, "user not exist");
		} else if (!passwords.get(username).equals(password)) {
			answer(callback, 801004, "invalid password");
		} else {
			me = username;
			answer(callback, 0, "Success");
		}
	}

	public static void logout() {
		me = null;
	}

	public static void addGroupMembers(long groupID, String appkey, List<String> users, BasicCallback callback) {
		if (!passwords.keySet().containsAll(users)) {
			answer(callback, 898002, "user not exist");
			return;
		}
		if (!groups.containsKey(groupID)) {
			groups.put(groupID, new LinkedHashSet<String>());
		}
		groups.get(groupID).addAll(users);
		answer(callback, 0, "Success");
	}

	public static Message createSingleTextMessage(String username, String appkey, String text) {
		return new Message(ConversationType.single, new UserInfo(username), new UserInfo(me), new TextContent(text));
	}

	private static VoiceContent voice(File voiceFile, int duration) throws FileNotFoundException {
		if (!voiceFile.exists()) {
			throw new FileNotFoundException(voiceFile.getPath());
		}
		return new VoiceContent(voiceFile, duration);
	}

	public static Message createSingleVoiceMessage(String username, String appkey, File voiceFile, int duration)
			throws FileNotFoundException {
		return new Message(ConversationType.single, new UserInfo(username), new UserInfo(me), voice(voiceFile, duration));
	}

	public static Message createGroupTextMessage(long groupID, String text) {
		return new Message(ConversationType.group, new GroupInfo(groupID), new UserInfo(me), new TextContent(text));
	}

	public static Message createGroupVoiceMessage(long groupID, File voiceFile, int duration)
			throws FileNotFoundException {
		return new Message(ConversationType.group, new GroupInfo(groupID), new UserInfo(me), voice(voiceFile, duration));
	}

	private static Map<Object, Conversation> conversationsOf(String username) {
		if (!conversations.containsKey(username)) {
			conversations.put(username, new LinkedHashMap<Object, Conversation>());
		}
		return conversations.get(username);
	}

	/** Keeps the message in the user's conversation with key, made on first use. */
	private static void keep(String username, Object key, Object targetInfo, Message message) {
		Map<Object, Conversation> own = conversationsOf(username);
		if (!own.containsKey(key)) {
			own.put(key, new Conversation(targetInfo));
		}
		own.get(key).add(message);
	}

	/**
	 * Sends the message from the user logged in to its target user, or to every member of its
	 * group, keeping it in the conversations of sender and recipients; a message that can't be
	 * sent stays in the sender's conversation as send_fail.
	 */
	public static void sendMessage(final Message message) {
		final String from = message.getFromUser().getUserName();
		final boolean group = message.getTargetType() == ConversationType.group;
		Set<String> recipients = Collections.emptySet();
		Object key;
		if (!group) {
			key = ((UserInfo) message.getTargetInfo()).getUserName();
			if (passwords.containsKey(key)) {
				recipients = Collections.singleton((String) key);
			}
		} else {
			key = ((GroupInfo) message.getTargetInfo()).getGroupID();
			if (groups.containsKey(key) && groups.get(key).contains(from)) {
				recipients = groups.get(key);
			}
		}
		if (from != null) {
			keep(from, key, message.getTargetInfo(), message);
		}
		if (from == null || recipients.isEmpty()) {
			message.setStatus(MessageStatus.send_fail);
			answer(message.getOnSendCompleteCallback(), 898002, from == null ? "not logged in" : "target not found");
			return;
		}
		for (String recipient : recipients) {
			keep(recipient, group ? key : from, group ? message.getTargetInfo() : message.getFromUser(), message);
		}
		message.setStatus(MessageStatus.send_success);
		final boolean toMe = recipients.contains(me);
		later(new Runnable() {
			public void run() {
				if (message.getContent() instanceof VoiceContent) {
					((VoiceContent) message.getContent()).transfer(message.getOnContentUploadProgressCallback());
				}
				message.getOnSendCompleteCallback().gotResult(0, "Success");
				if (toMe) {
					for (Object receiver : new ArrayList<Object>(receivers)) {
						try {
							receiver.getClass().getMethod("onEvent", MessageEvent.class).invoke(receiver,
									new MessageEvent(message));
						} catch (ReflectiveOperationException e) {
							throw new IllegalStateException(e);
						}
					}
				}
			}
		});
	}

	public static List<Conversation> getConversationList() {
		return new ArrayList<Conversation>(conversationsOf(me).values());
	}

	public static Conversation getSingleConversation(String username) {
		return conversationsOf(me).get(username);
	}

	public static Conversation getSingleConversation(String username, String appkey) {
		return getSingleConversation(username);
	}

	public static Conversation getGroupConversation(long groupID) {
		return conversationsOf(me).get(groupID);
	}

	/** Entering a conversation only silences its notifications, which this replacement has none of. */
	public static void enterSingleConversation(String username) {
	}

	public static void enterGroupConversation(long groupID) {
	}

	public static void exitConversation() {
	}

	/**
	 * Events reach only a public onEvent(MessageEvent), called by reflection on the main looper
	 * and only for messages to the logged-in user. JMessage also delivers other event types and
	 * methods such as onEventMainThread.
	 */
	public static void registerEventReceiver(Object receiver) {
		if (!receivers.contains(receiver)) {
			receivers.add(receiver);
		}
	}

	public static void unRegisterEventReceiver(Object receiver) {
		receivers.remove(receiver);
	}

	/**
	 * Only stored for tests to read, whereas JMessage's own call changes how incoming messages are
	 * notified.
	 */
	public static void setNotificationMode(int mode) {
		notificationMode = mode;
	}
}
