/*
 * The text before the dot in each call picks a class from TARGETS. That class decides the
 * receiver: the launched activity, null for AndroidNotification's static methods, or whatever
 * getInstance returns. find picks a method by name and argument count, and convert turns each text
 * argument into the parameter's type. After the call, posted work runs before the result is
 * printed, and an alert counts only if it differs from the latest one before the call.
 */
package com.torbenix.baidu;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.daltevex.notification.AndroidNotification;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Plays Unity's part: launches the activity as Android does, then runs the lines of the file named
 * by -Dcalls, each "Target.method|arg|arg…", as the game's scripts call them by name. After each
 * line it runs the main looper's due work and prints the returned value and any alert's message.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
	private static final Map<String, Class<?>> TARGETS = Map.of("ASDKBrige", ASDKBrige.class, "JMessageBridge",
			JMessageBridge.class, "AndroidNotification", AndroidNotification.class, "activity",
			UnityPlayerNativeActivity.class);

	@Test
	public void run() throws Exception {
		UnityPlayerNativeActivity activity = Robolectric.setupActivity(UnityPlayerNativeActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
			if (line.isBlank()) {
				continue;
			}
			System.out.println("<- " + line);
			// The limit of -1 keeps trailing empty fields, so "ASDKBrige.outInGame|" passes one
			// empty argument instead of none.
			String[] parts = line.strip().split("\\|", -1);
			// A line without a dot, or with an unknown prefix, throws here and ends the run.
			Class<?> type = TARGETS.get(parts[0].substring(0, parts[0].indexOf('.')));
			Object receiver = type == UnityPlayerNativeActivity.class ? activity
					: type == AndroidNotification.class ? null : type.getMethod("getInstance").invoke(null);
			Method method = find(type, parts[0].substring(parts[0].indexOf('.') + 1), parts.length - 1);
			Object[] args = new Object[parts.length - 1];
			for (int i = 0; i < args.length; i++) {
				args[i] = convert(method.getParameterTypes()[i], parts[i + 1]);
			}
			AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
			Object value = method.invoke(receiver, args);
			shadowOf(Looper.getMainLooper()).idle();
			if (method.getReturnType() != void.class) {
				System.out.println("-> " + value);
			}
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			if (dialog != null && dialog != before) {
				System.out.println("alert: " + shadowOf(dialog).getMessage());
			}
		}
	}

	/**
	 * Only methods declared on the class itself are searched, private ones included. If several
	 * share the name and count, whichever getDeclaredMethods lists first is used.
	 */
	private static Method find(Class<?> type, String name, int count) {
		for (Method method : type.getDeclaredMethods()) {
			if (method.getName().equals(name) && method.getParameterCount() == count) {
				method.setAccessible(true);
				return method;
			}
		}
		throw new IllegalArgumentException("no " + type.getSimpleName() + "." + name + " with " + count + " arguments");
	}

	private static Object convert(Class<?> type, String value) {
		if (type == int.class) {
			return Integer.parseInt(value);
		} else if (type == long.class) {
			return Long.parseLong(value);
		} else if (type == boolean.class) {
			// parseBoolean gives false for anything other than "true" in any letter case, while
			// text that is not a number throws NumberFormatException above.
			return Boolean.parseBoolean(value);
		}
		// Every other parameter type gets the raw text.
		return value;
	}
}
