/*
 * Checks ASDKBrige, the singleton that forwards an SDK's results to a Unity game object named by
 * the game. Before each test the singleton is given "GameRoot" and the activity is launched. Each
 * launch is followed by idling the main looper, because the init answer is posted there, and the
 * messages are cleared afterwards.
 */
package com.torbenix.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.verify;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import fly.fish.aidl.OutFace;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ASDKBrigeTest {
	private UnityPlayerNativeActivity activity;

	private void launch() {
		activity = Robolectric.setupActivity(UnityPlayerNativeActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Before
	public void launchWithGameObject() {
		ASDKBrige.getInstance().initSdk("GameRoot");
		launch();
		UnityPlayer.sentMessages.clear();
	}

	@Test
	public void initReachesTheGameObjectOnlyWhenOneIsGiven() throws Exception {
		Field gameObject = ASDKBrige.class.getDeclaredField("u3dGameObject");
		gameObject.setAccessible(true);
		// u3dGameObject is a private static field, so it is set through a null receiver, and with
		// no object name a launch sends nothing.
		gameObject.set(null, null);
		launch();
		assertTrue(UnityPlayer.sentMessages.isEmpty());

		ASDKBrige.getInstance().initSdk("GameRoot");
		// The single expected message shows that an empty name does not replace "GameRoot".
		ASDKBrige.getInstance().initSdk("");
		launch();
		assertEquals("[GameRoot.AndroidZSInitSDKCallBack:]", UnityPlayer.sentMessages.toString());
	}

	@Test
	public void loginsAnswerWithTheAccountAndWeChatProfile() {
		ASDKBrige.getInstance().login();
		ASDKBrige.getInstance().VstLogin();
		ASDKBrige.getInstance().WeChatLogin();
		shadowOf(Looper.getMainLooper()).idle();
		// Each answer holds account, session, nickname and avatar URL, separated by "|". The
		// pattern turns the varying number that ends each session, as in "-1234|", into "-N|".
		assertEquals("[GameRoot.AndroidZSLoginCallBack:account-myself|session-myself-N||, "
				+ "GameRoot.AndroidZSLoginCallBack:account-vst|session-vst-N||, "
				+ "GameRoot.AndroidZSLoginCallBack:account-weixin|session-weixin-N|weixin-player|file:///weixin-player.png]",
				UnityPlayer.sentMessages.toString().replaceAll("-\\d+\\|", "-N|"));
	}

	@Test
	public void beforeInitLoginStartsInitAndLogoutDoesNothing() {
		// This new instance is not the singleton, but it shares the static object name, so its
		// answers still go to GameRoot. OnCreate and the login each bring one init answer, while
		// the early logout adds none.
		ASDKBrige early = new ASDKBrige();
		early.logout();
		early.OnCreate(activity);
		early.login();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[GameRoot.AndroidZSInitSDKCallBack:, GameRoot.AndroidZSInitSDKCallBack:]",
				UnityPlayer.sentMessages.toString());
	}

	@Test
	public void logoutAnswers() {
		ASDKBrige.getInstance().logout();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[GameRoot.AndroidZSLogoutCallBack:]", UnityPlayer.sentMessages.toString());
	}

	@Test
	public void payReachesTheSdkInItsOrderAndRoleInfoIsPassedOn() {
		// The spy passes each call through to the wrapped object and records it.
		OutFace out = spy(ASDKBrige.getInstance().out);
		ASDKBrige.getInstance().out = out;
		ASDKBrige.getInstance().pay("6", "point", "custom", "order", "desc", "phone");
		shadowOf(Looper.getMainLooper()).idle();
		// The bridge's money, point, custom, order, desc and phone are rearranged into the SDK's
		// order with the game key appended, and no Unity message follows.
		verify(out).pay(activity, "order", "phone", "6", "point", "desc", "custom", "YOUR_GAME_KEY");
		assertTrue(UnityPlayer.sentMessages.isEmpty());

		ASDKBrige.getInstance().outInGame("role");
		// An empty role leaves the earlier "role" in place.
		ASDKBrige.getInstance().outInGame("");
		assertEquals("role", out.roleInfo);
	}
}
