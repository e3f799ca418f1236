/*
 * Checks JMessageBridge against the in-memory JMessageClient, reading what the bridge sends to the
 * Unity object "Chat" under the method names given to initJMessage. That client keeps users,
 * groups and conversations in static fields that no test resets, so each test uses its own user
 * names and group ids, such as ann11 or 1201. Its answers are posted to the main looper, so sent
 * idles the looper before reading.
 */
package com.torbenix.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import cn.jpush.im.android.api.JMessageClient;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class JMessageBridgeTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final JMessageBridge bridge = JMessageBridge.getInstance();
	private String voice;

	@Before
	public void init() throws Exception {
		Robolectric.setupActivity(UnityPlayerNativeActivity.class);
		UnityPlayer.sentMessages.clear();
		bridge.initJMessage("Chat", "Log", "Upload", "Send", "Download", "DownloadResult", "Info", "Login");
		File file = folder.newFile("voice.amr");
		// Voice messages are refused for files that don't exist, so each test writes a real one.
		Files.write(file.toPath(), new byte[10000]);
		voice = file.getPath();
	}

	/** The records with each time (milliseconds, 13 digits) as T. */
	private static String timeless(String records) {
		// For example, "hi[,]1234567890123" becomes "hi[,]T"; the word boundaries leave longer
		// digit runs untouched.
		return records.replaceAll("\\b\\d{13}\\b", "T");
	}

	/** What reached Unity's method of that name since the last call, times as T; then clears all. */
	private List<String> sent(String method) {
		shadowOf(Looper.getMainLooper()).idle();
		List<String> found = new ArrayList<String>();
		for (String message : UnityPlayer.sentMessages) {
			if (message.startsWith("Chat." + method + ":")) {
				// "Chat." is 5 characters and the colon is 1, so for "Log" this cuts "Chat.Log:",
				// which is 3 + 6 = 9 characters.
				found.add(timeless(message.substring(method.length() + 6)));
			}
		}
		// Messages to other methods are dropped as well, so the next call sees only later ones.
		UnityPlayer.sentMessages.clear();
		return found;
	}

	/**
	 * Each login replaces the user logged in, so after login("ben13", "ann13") ann13 is the sender
	 * and ben13 only exists to receive.
	 */
	private void login(String... users) {
		for (String user : users) {
			bridge.jLogin("Chat", "Log", user, "pw");
			shadowOf(Looper.getMainLooper()).idle();
		}
		UnityPlayer.sentMessages.clear();
	}

	@Test
	public void initKeepsTheNamesAndReadsTheAppKey() throws Exception {
		// Setup logs the object and the log method joined by "---".
		assertEquals("[initJmessage:Chat---Log]", sent("Log").toString());
		Field appKey = JMessageBridge.class.getDeclaredField("_appKey");
		appKey.setAccessible(true);
		assertEquals("jpush-app-key-placeholder", appKey.get(null));
	}

	@Test
	public void unknownUserIsRegisteredAndLoggedInThenLoggedOut() {
		// The client answers 801003 for an unknown name, and the bridge is expected to register
		// the user, then report 0 and the app key to Login.
		bridge.jLogin("Chat", "Log", "ann11", "pw");
		assertEquals("[0[end]jpush-app-key-placeholder]", sent("Login").toString());
		bridge.jLogout("Chat", "Log");
		assertEquals("[1]", sent("Login").toString());
	}

	@Test
	public void wrongPasswordAndTakenNameAreLogged() {
		login("bob11");
		bridge.jLogin("Chat", "Log", "bob11", "bad");
		bridge.jRegister("Chat", "Log", "bob11", "pw");
		List<String> log = sent("Log");
		// Both failures are logged with the "Register:" prefix, followed by the client's code and
		// text and then a failure note.
		assertTrue(log.contains("Register:801004--invalid password登录失败！"));
		assertTrue(log.contains("Register:898001--user exist注册失败！"));
		bridge.jLogin("Chat", "Log", "bob11", "bad");
		// A failed login sends nothing to Login.
		assertTrue(sent("Login").isEmpty());
	}

	@Test
	public void loggedInUserJoinsAGroup() {
		login("ann12");
		// Only a group id is given, so the member added is the user logged in.
		bridge.addGroupMembers(1201, "key");
		assertEquals("[0[end]Success]", sent("AddGroupMemberResult").toString());
	}

	@Test
	public void textsGoToUsersAndGroups() {
		login("ben13", "ann13");
		bridge.addGroupMembers(1301, "key");
		bridge.sendMessageToUser("Chat", "Log", "ben13", "key", "hi");
		bridge.sendMessageToGroup("Chat", "Log", 1301, "all");
		bridge.sendMessageToUser("Chat", "Log", "nobody13", "key", "hi");
		// The group send succeeds because the sender is a member, and its result carries an extra
		// "---" label. The unregistered target gives 898002.
		assertEquals("[0[end]Success, 0[end]Success---公会消息, 898002[end]target not found]", sent("Send").toString());
	}

	@Test
	public void voicesGoToUsersAndGroupsWithUploadProgress() {
		login("ben14", "ann14");
		bridge.addGroupMembers(1401, "key");
		bridge.sendVoiceToUser("Chat", "Log", "ben14", "key", voice, 3);
		assertEquals("[40, 81, 100]", sent("Upload").toString());
		bridge.sendVoiceToGroup("Chat", "Log", 1401, voice, 3);
		assertEquals("[0[end]Success---公会语音]", sent("Send").toString());
		bridge.sendVoiceToUser("Chat", "Log", "ben14", "key", voice + ".missing", 3);
		bridge.sendVoiceToGroup("Chat", "Log", 1401, voice + ".missing", 3);
		// For a missing file, creating the message throws, each send reports 1 and nothing is
		// kept, so ben14's conversation still holds only the earlier voice.
		assertEquals("[1, 1]", sent("Send").toString());
		assertEquals(1, bridge.getSingleConversation("ben14").split("\\[end]").length);
	}

	@Test
	public void historyListsConversationsAndRecordsAndDownloadsVoices() {
		login("ben15", "ann15");
		bridge.addGroupMembers(1501, "key");
		bridge.sendMessageToUser("Chat", "Log", "ben15", "key", "hi");
		bridge.sendVoiceToUser("Chat", "Log", "ben15", "key", voice, 3);
		bridge.sendMessageToUser("Chat", "Log", "nobody15", "key", "lost");
		bridge.sendMessageToGroup("Chat", "Log", 1501, "all");
		sent("Send");
		// Conversations are listed in order of first use. This includes nobody15, whose failed
		// text stays in the sender's list.
		assertEquals("[ben15, nobody15, 1501]", bridge.getConversationList("Chat", "Log").toString());
		// Only text comes back here; the voice sent to ben15 is left out.
		assertEquals("[hi]", bridge.getIndexMessages("ben15").toString());
		assertEquals("[all]", bridge.getIndexMessages("1501").toString());

		// A record is a kind digit (0 for text, 1 for voice), the sender, then "[,]"-separated
		// text or file path, time and, for a voice, its duration. Records are joined with "[end]".
		// Reading a conversation that holds a voice also downloads the voice and reports the
		// result.
		assertEquals("0ann15[,]hi[,]T[end]1ann15[,]" + voice + "[,]T[,]3",
				timeless(bridge.getSingleConversation("ben15")));
		assertEquals("[0[end]" + voice + "[end]Success]", sent("DownloadResult").toString());
		// A limit of 1 keeps only the newest record, the voice, and its download progress is then
		// reported.
		assertEquals("1ann15[,]" + voice + "[,]T[,]3",
				timeless(bridge.getSingleConversationLimit("ben15", "key", 1)));
		assertEquals("[40, 81, 100]", sent("Download").toString());
		// This conversation exists but holds only a failed message, so it gives an empty string
		// rather than null.
		assertEquals("", bridge.getSingleConversation("nobody15"));
		assertEquals("0ann15[,]all[,]T", timeless(bridge.getGroupConversation(1501)));
		assertEquals("", bridge.getGroupConversationLimit(1501, 0));
	}

	@Test
	public void unknownConversationsGiveNullAndAreLogged() {
		login("ann15b");
		assertNull(bridge.getSingleConversation("never"));
		assertNull(bridge.getSingleConversationLimit("never", "key", 5));
		assertNull(bridge.getGroupConversationLimit(1599, 5));
		assertNull(bridge.getGroupConversation(1599));
		// Each missing conversation returns null and logs once.
		assertEquals("[会话为空, 会话为空, 会话为空, 会话为空]", sent("Log").toString());
	}

	@Test
	public void liveMessagesCarryTheirScopeAndKind() {
		login("cat16");
		bridge.addGroupMembers(1601, "key");
		// Messages to the logged-in user reach Info only while the receiver is registered; sending
		// to oneself makes cat16 both sender and recipient.
		bridge.registerEventReceiver();
		bridge.enterSingleConversation("cat16");
		bridge.sendMessageToUser("Chat", "Log", "cat16", "key", "a");
		List<String> live = sent("Info");
		bridge.exitConversation();
		bridge.sendMessageToUser("Chat", "Log", "cat16", "key", "b");
		live.addAll(sent("Info"));
		bridge.enterGroupConversation(1601);
		bridge.sendMessageToGroup("Chat", "Log", 1601, "c");
		bridge.sendVoiceToGroup("Chat", "Log", 1601, voice, 3);
		live.addAll(sent("Info"));
		bridge.exitConversation();
		bridge.sendVoiceToUser("Chat", "Log", "cat16", "key", voice, 3);
		live.addAll(sent("Info"));
		bridge.unRegisterEventReceiver();
		bridge.sendMessageToUser("Chat", "Log", "cat16", "key", "d");
		// The first digit is the scope: 0 for the single conversation entered, 1 for a single one
		// not entered, 2 for a group. The second digit is the kind: 0 for text, 1 for voice.
		assertEquals("[00cat16[end]a[end]T, 10cat16[end]b[end]T, 20cat16[end]c[end]T, 21cat16[end]" + voice + "[end]T[end]3, 11cat16[end]"
				+ voice + "[end]T[end]3]", live.toString());
		assertTrue(sent("Info").isEmpty());
	}

	@Test
	public void notificationModeIsMappedAndDebugOffSilencesLogs() {
		int[] modes = new int[6];
		for (int mode = 0; mode < 6; mode++) {
			bridge.setNotificationMode(mode);
			modes[mode] = JMessageClient.notificationMode;
		}
		// Modes 0 to 4 map to 1, 2, 3, 4, 0, and mode 5 gives 1.
		assertEquals("[1, 2, 3, 4, 0, 1]", java.util.Arrays.toString(modes));
		sent("Log");
		bridge.setDebug(false);
		// With debug off, the log that exitConversation would write is not sent.
		bridge.exitConversation();
		bridge.setDebug(true);
		assertTrue(sent("Log").isEmpty());
	}

	@Test
	public void voicePlaysAndStops() {
		DataSource source = DataSource.toDataSource(UnityPlayer.currentActivity, Uri.parse(voice));
		// Registers a 3000 ms clip for this source so the shadow player can prepare and start it.
		ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(3000, 0));
		bridge.Play(voice);
		assertEquals(1, bridge.IsPlaying());
		bridge.StopPlay();
		assertEquals(0, bridge.IsPlaying());

		// The exception registered for the source makes setting it fail, and Play then leaves
		// nothing playing.
		ShadowMediaPlayer.addException(source, new IOException("unreadable"));
		bridge.Play(voice);
		assertEquals(0, bridge.IsPlaying());
	}
}
