package com.dorbefen;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.time.Duration;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import com.dorbefen.api.research.helper.SsoLoginHelper;
import com.dorbefen.content.BookmarkHandler;
import com.dorbefen.content.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/**
 * The base of the app's tests: the stand-in servers run on a data directory of the test's own.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	protected File data;

	@Before
	public void startServers() throws Exception {
		freshStart();
		data = folder.newFolder("data");
		System.setProperty("stubs.data", data.getPath());
		StubServer.start();
	}

	/** The app's statics as at a fresh start: no SSO helper built yet, sync off, nothing listening, English. */
	private static void freshStart() throws Exception {
		Field singleton = SsoLoginHelper.class.getDeclaredField("singleton");
		singleton.setAccessible(true);
		singleton.set(null, null);
		BookmarkHandler.isSync = false;
		Settings.sLanguageChangeListener.clear();
		Settings.sCurrentLanguage = Settings.LANG_EN;
	}

	/** Lets replies still on their way land in the test that asked for them, not in the next one. */
	@After
	public void settle() throws Exception {
		for (int i = 0; i < 25; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
	}

	/** Writes a data file (NAME.json) for the servers. */
	protected void write(String name, String json) throws IOException {
		Files.write(new File(data, name + ".json").toPath(), json.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
	}

	/** A finger from fromX to toX across the view (a tap where they are equal). */
	public static void swipe(View view, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 20, 0));
		if (fromX != toX) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 20, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 20, 0));
	}

	/** Runs the main looper until the condition holds (network replies arrive on other threads). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out waiting");
	}
}
