/*
 * Base of the app's Robolectric tests, holding a fresh stub server per test and the helpers that
 * drive screens step by step. start builds an activity through setup, and next builds the one
 * another activity launched from its intent. waitFor idles the main looper until an answer has
 * landed. logIn writes a server login straight into the app's statics so tests can skip the login
 * screen, and leave finishes and destroys a screen to test answers that arrive afterwards.
 */
package com.example.accountquwanma;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.example.accountquwanma.defind.URLDefind;
import com.example.accountquwanma.entity.GloData;
import com.example.accountquwanma.entity.LoginInfo;
import com.example.accountquwanma.view.CustomProgressDialogs;
import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import stubserver.ShopServer;

/** Starts a fresh stub server for each test and resets the app's statics that live on between tests. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	/**
	 * The user and password that the stub server is expected to hold from the start; the account
	 * tests log in with them.
	 */
	protected static final String PHONE = "13800138000";
	protected static final String PASSWORD = "123456";
	protected ShopServer server;

	@Before
	public void startServer() throws Exception {
		// A new server per test means each test starts from the seeded data, whatever the previous
		// one changed.
		server = ShopServer.start();
		GloData.setLoginInfo(null);
		GloData.setCurrentCode(null);
		GloData.setDingweiCode(null);
		GloData.setLocationStr(null);
		GloData.setSelectAdr(null);
		GloData.setSearchInfos(null);
		GloData.setCarList(null);
		// Tests treat a null reference here as no loading dialog on screen, so one left from an
		// earlier test would break their waits.
		CustomProgressDialogs.customProgressDialogs = null;
		// Nulling EventBus's private defaultInstance by reflection makes the next getDefault build
		// a new bus, so subscribers left by earlier tests' activities get no events.
		Field bus = EventBus.class.getDeclaredField("defaultInstance");
		bus.setAccessible(true);
		bus.set(null, null);
		// These are the keys locateAt sets, cleared so a location from one test does not carry
		// into the next.
		for (String key : new String[] { "location.lat", "location.lng", "location.city", "location.addr" }) {
			System.clearProperty(key);
		}
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Idles the main looper until the condition holds, failing after ten seconds. */
	protected static void waitFor(BooleanSupplier condition) {
		// The ten-second deadline turns a condition that never holds into a test failure instead
		// of a hang.
		long deadline = System.currentTimeMillis() + 10000;
		while (true) {
			// Idling before the check lets posted callbacks run first, and the check comes before
			// the deadline test, so a condition met on the last pass still passes.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > deadline) {
				fail("timed out waiting");
			}
			try {
				// The short sleep gives answers coming from other threads time to post to the main
				// looper.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	protected static void waitForToast(String text) {
		// Only the latest toast is compared: if the same text is already the latest, the wait ends
		// at once, and a toast replaced by another before the check is missed.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Logs the seeded user in the way LoginFragment stores a login. */
	protected void logIn() {
		logIn(PHONE, PASSWORD);
	}

	protected void logIn(String phone, String password) {
		// The server's raw login answer is parsed into LoginInfo with Gson, so the statics hold
		// what a real login would.
		LoginInfo info = new Gson().fromJson(server.login(phone, password), LoginInfo.class);
		GloData.setLoginInfo(info);
		// The token is stored too, so later requests from the screens are made as this user.
		URLDefind.setToken(info.getToken());
	}

	/** Locates the app at the given point, as the device would. */
	protected static void locateAt(String lat, String lng, String city) {
		System.setProperty("location.lat", lat);
		System.setProperty("location.lng", lng);
		System.setProperty("location.city", city);
		System.setProperty("location.addr", city + "人民广场");
	}

	/** The user leaves that screen for good: it finishes and is destroyed. */
	protected static void leave(Activity a) {
		// finish comes first so that isFinishing is already true while the pause, stop and destroy
		// callbacks run.
		a.finish();
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(a);
		ShadowInstrumentation.getInstrumentation().callActivityOnStop(a);
		ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(a);
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent);
		// setup drives the activity through create, start, resume and visible, so its views exist
		// on return.
		return controller.setup().get();
	}

	/** The activity that the given one started last, started for real. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from, Class<T> type) {
		// This removes the intent from the shadow's queue, so a second call does not see the same
		// launch.
		Intent intent = shadowOf(from).getNextStartedActivity();
		// A null intent also fails, with the message showing null.
		if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
			fail("expected " + type.getSimpleName() + " to start, got " + intent);
		}
		return start(type, intent);
	}
}
