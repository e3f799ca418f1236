/*
 * Checks UnityPlayerNativeActivity. The activity shows the Unity player, passes lifecycle calls on
 * to the SDK's OutFace, asks before quitting, buys and consumes products through IabHelper, picks
 * and scales photos, and asks for the microphone. Each test builds the activity through create,
 * start and resume, keeping the controller for later lifecycle steps, then drains the main looper
 * and clears Unity messages. IabHelper's paid products sit in a static set, so it is emptied after
 * each test to keep purchases from reaching the next.
 */
package com.torbenix.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.atLeastOnce;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.verify;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;
import com.util.IabHelper;

import fly.fish.aidl.OutFace;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerNativeActivityTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private ActivityController<UnityPlayerNativeActivity> controller;
	private UnityPlayerNativeActivity activity;

	@Before
	public void launch() {
		controller = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup();
		activity = controller.get();
		shadowOf(Looper.getMainLooper()).idle();
		UnityPlayer.sentMessages.clear();
	}

	@After
	public void unpay() {
		IabHelper.paidSkus.clear();
	}

	@Test
	public void launchShowsUnityPlayerAndPassesLifecycleAndInputOn() {
		// The static mUnityPlayer is expected to be the content view's first child.
		assertSame(UnityPlayerNativeActivity.mUnityPlayer,
				((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
		assertSame(activity, UnityPlayer.currentActivity);
		OutFace out = spy(ASDKBrige.getInstance().out);
		ASDKBrige.getInstance().out = out;
		// The spy is installed first so that the forwarded calls are recorded. atLeastOnce is used
		// because the chain pauses and stops twice.
		controller.newIntent(new Intent()).pause().stop().restart().start().resume().pause().stop().destroy();
		verify(out, atLeastOnce()).outNewIntent(eq(activity), any(Intent.class));
		verify(out, atLeastOnce()).outOnPause(activity);
		verify(out, atLeastOnce()).outOnStop(activity);
		verify(out, atLeastOnce()).outRestart(activity);
		verify(out, atLeastOnce()).outOnStart(activity);
		verify(out, atLeastOnce()).outOnResume(activity);
		verify(out, atLeastOnce()).outDestroy(activity);
		// Both input handlers report the event as handled.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
		assertTrue(activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0)));
	}

	@Test
	public void backAsksToQuitUnlessTheSdkHasItsExitBox() {
		activity.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Without an SDK exit box, back shows the activity's own quit question.
		assertEquals("您确定退出游戏吗？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());

		ASDKBrige.getInstance()._isHasExitBox = true;
		OutFace out = spy(ASDKBrige.getInstance().out);
		ASDKBrige.getInstance().out = out;
		activity.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		verify(out).outQuit(activity);
		// With _isHasExitBox set, back goes to the SDK's outQuit and no new dialog appears, since
		// the latest dialog is still the first one.
		assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
	}

	/**
	 * Init builds the billing helper only once a package named com.android.vending is installed;
	 * before that, mHelper stays null.
	 */
	private void installPlayStore() {
		PackageInfo store = new PackageInfo();
		store.packageName = "com.android.vending";
		shadowOf(activity.getPackageManager()).installPackage(store);
	}

	@Test
	public void ownedPurchaseIsRestoredByInitAndConsumed() {
		activity.Init("key");
		assertNull(activity.mHelper);
		installPlayStore();
		IabHelper.paidSkus.add("diamond");
		// Init finds a SKU that is already owned and keeps it in mPurchase. Consuming it removes
		// it from the paid set without any alert.
		activity.Init("key");
		assertEquals("diamond", activity.mPurchase.getSku());
		activity.ConsumeProduct();
		assertTrue(IabHelper.paidSkus.isEmpty());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void unpaidPayBuysNothingAndConsumingComplains() {
		installPlayStore();
		activity.Init("key");
		// Paying for an unpaid SKU records no purchase, and ConsumeProduct then shows an error
		// alert.
		activity.Pay("diamond", "payload");
		assertNull(activity.mPurchase);
		activity.ConsumeProduct();
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
				.startsWith("Error: Error whileconsuming: "));

		IabHelper.paidSkus.add("diamond");
		// Once the SKU counts as paid, Pay records it.
		activity.Pay("diamond", "payload");
		assertEquals("diamond", activity.mPurchase.getSku());
	}

	private Intent pickPhoto(String path) {
		// TakePhoto starts the picker under request code 100. The 400 is the width the saved
		// picture is scaled to, as the 800 px test picture shows.
		activity.TakePhoto(path, 3, 400);
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(100, started.requestCode);
		return started.intent;
	}

	private void answer(Intent picker, File picked) {
		// Acts as the picker, returning the file's URI with RESULT_OK.
		shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
	}

	private File picture() throws Exception {
		File picked = folder.newFile();
		try (FileOutputStream out = new FileOutputStream(picked)) {
			Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return picked;
	}

	@Test
	public void pickedPhotoIsScaledAndSavedAsPng() throws Exception {
		File picked = picture();
		// The photos folder does not exist yet, so saving must create it. Result 0 reports
		// success, and the 800 x 600 picture comes back 400 wide.
		File saved = new File(folder.getRoot(), "photos/saved.png");
		Intent picker = pickPhoto(saved.getPath());
		assertEquals(Intent.ACTION_PICK, picker.getAction());
		answer(picker, picked);
		assertEquals("[SingletonGameObject.TakePhotoResult:0]", UnityPlayer.sentMessages.toString());
		assertEquals(400, BitmapFactory.decodeFile(saved.getPath()).getWidth());
	}

	@Test
	public void takePhotoReportsBadArgumentsFoldersAndImages() throws Exception {
		// Otherwise Robolectric decodes any bytes as an image, and the garbage file would not
		// fail.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		// An empty path and a width of 0 each report 1.
		activity.TakePhoto("", 3, 400);
		activity.TakePhoto("/tmp/a.png", 3, 0);
		File garbage = folder.newFile("garbage.png");
		Files.write(garbage.toPath(), new byte[] { 1, 2, 3 });
		// A save path beneath a regular file cannot get its folder, which reports 2.
		answer(pickPhoto(new File(garbage, "sub/saved.png").getPath()), picture());
		// A picked file that does not exist reports 2 and an undecodable one reports 3. A canceled
		// pick reports 2 whether or not an intent comes back.
		answer(pickPhoto(new File(folder.getRoot(), "saved.png").getPath()), new File(folder.getRoot(), "missing.png"));
		answer(pickPhoto(new File(folder.getRoot(), "saved.png").getPath()), garbage);
		shadowOf(activity).receiveResult(pickPhoto(new File(folder.getRoot(), "saved.png").getPath()),
				Activity.RESULT_CANCELED, null);
		shadowOf(activity).receiveResult(pickPhoto(new File(folder.getRoot(), "saved.png").getPath()),
				Activity.RESULT_CANCELED, new Intent());
		assertEquals("[SingletonGameObject.TakePhotoResult:1, SingletonGameObject.TakePhotoResult:1, "
				+ "SingletonGameObject.TakePhotoResult:2, SingletonGameObject.TakePhotoResult:2, "
				+ "SingletonGameObject.TakePhotoResult:3, SingletonGameObject.TakePhotoResult:2, "
				+ "SingletonGameObject.TakePhotoResult:2]", UnityPlayer.sentMessages.toString());
	}

	@Test
	public void microphonePermissionIsAskedAndAGrantStartsRecording() throws Exception {
		// 1 means the microphone permission is missing; it becomes 0 after the grant below.
		assertEquals(1, activity.hasVoicePermission());
		// RequestPermission is private, so it is reached by reflection.
		java.lang.reflect.Method request = UnityPlayerNativeActivity.class.getDeclaredMethod("RequestPermission");
		request.setAccessible(true);
		request.invoke(activity);
		ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
		assertEquals(3, asked.requestCode);
		assertEquals(Manifest.permission.RECORD_AUDIO, asked.requestedPermissions[0]);

		// A denial and an empty answer both send nothing, and the empty arrays must not throw.
		activity.onRequestPermissionsResult(3, asked.requestedPermissions, new int[] { PackageManager.PERMISSION_DENIED });
		activity.onRequestPermissionsResult(3, new String[0], new int[0]);
		assertTrue(UnityPlayer.sentMessages.isEmpty());
		// hasVoicePermission follows the app's real permission state, so the grant is made there
		// as well as in the answer.
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		activity.onRequestPermissionsResult(3, asked.requestedPermissions, new int[] { PackageManager.PERMISSION_GRANTED });
		assertEquals("[SingletonGameObject.StartRecord:]", UnityPlayer.sentMessages.toString());
		assertEquals(0, activity.hasVoicePermission());
	}
}
