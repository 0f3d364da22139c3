/*
 * Robolectric base for app tests. Before each test it resets the public static fields of Globals,
 * SHDataTransporterNative and the UiCommon state, points the app at a fresh copy of
 * stubs/hosts.json, starts PlatformServer on a free port and routes AsyncTask work through the
 * main looper to one background thread. waitFor, text, next and lanHome then drive screens the way
 * a person would, and afterwards the server and the thread are stopped.
 */
package com.torvato.smarthome;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.torvato.foundation.shdt.SHDataTransporterNative;
import com.torvato.platform.PlatformServer;
import com.torvato.smarthome.activities.HomeActivity;
import com.torvato.smarthome.activities.LanActivity;
import com.torvato.smarthome.activities.LoginActivity;
import com.torvato.smarthome.util.Globals;
import com.torvato.smarthome.util.UiCommon;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowOuterContext;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The stand-ins for each test: a fresh copy of the sample hosts and the platform on a free port. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowOuterContext.class)
public abstract class AppTestBase {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	protected Application app;
	private HttpServer platform;
	/**
	 * One thread, so background parts of AsyncTasks run one at a time in the order they were
	 * posted; JUnit builds a new instance, and so a new executor, for each test.
	 */
	private final ExecutorService background = Executors.newSingleThreadExecutor();

	@Before
	public void startStandIns() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Each public field is reset by its type: String[] and int[] get a new one-element array,
		// as used for out values, booleans become false, ints 0, and anything else null.
		for (Field f : Globals.class.getFields()) {
			Class<?> t = f.getType();
			// SERVER_URL is left out here and set again once the platform port is known.
			if (!f.getName().equals("SERVER_URL"))
				f.set(null, t == String[].class ? new String[1] : t == int[].class ? new int[1]
						: t == boolean.class ? false : t == int.class ? 0 : null);
		}
		// Released before every test so each one begins from a released SHDataTransporterNative.
		SHDataTransporterNative.release();
		// UiCommon lives for the whole process, so its current screen and cached pushes would
		// otherwise carry over between tests.
		UiCommon.INSTANCE.setCurrActivity(null);
		UiCommon.customContents.clear();
		File hosts = tmp.newFile("hosts.json");
		// REPLACE_EXISTING is needed because newFile has already created the empty target; tests
		// work on this copy, not on stubs/hosts.json.
		Files.copy(new File("stubs/hosts.json").toPath(), hosts.toPath(), StandardCopyOption.REPLACE_EXISTING);
		System.setProperty("smarthome.hosts", hosts.getPath());
		// Port 0 lets the system choose a free port, which is read back from the server address
		// below.
		platform = PlatformServer.start(0, "stubs/accounts.json");
		// as on a device, background work gets going once the screen has finished its own start
		Handler main = new Handler(Looper.getMainLooper());
		// Each task is first posted to the main looper and only then handed to the background
		// thread, so background work starts when a test idles the looper, after the current
		// screen's start code has returned.
		ShadowPausedAsyncTask.overrideExecutor(r -> main.post(() -> background.execute(r)));
		Globals.SERVER_URL = "http://127.0.0.1:" + platform.getAddress().getPort() + "/";
	}

	@After
	public void stopPlatform() {
		// A delay of 0 stops the server at once.
		platform.stop(0);
		background.shutdown();
	}

	/** Runs the main looper until the condition holds, while the stand-ins answer from their threads. */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// The condition is checked before each round, so one that already holds returns without
		// idling; otherwise up to 500 rounds of 10 ms sleeps, about five seconds plus the idled
		// work.
		for (int i = 0; !condition.getAsBoolean(); i++) {
			if (i == 500)
				fail("timed out");
			// Idling runs posted main-thread work, including the hand-off of queued tasks and
			// their onPostExecute.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	protected static String text(Activity activity, int id) {
		// The view must be a TextView, or the cast throws.
		return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
	}

	/** The screen that the given one started last, built and shown. */
	protected static <T extends Activity> ActivityController<T> next(Activity from, Class<T> cls) {
		// getNextStartedActivity removes the intent it returns, so each started screen can be
		// taken only once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !intent.getComponent().getClassName().equals(cls.getName()))
			fail("did not open " + cls.getSimpleName() + ": " + intent);
		// setup takes the screen through create, start, resume and becoming visible, with the
		// original intent.
		return Robolectric.buildActivity(cls, intent).setup();
	}

	/** LAN sign-in as a person does it: discovery, a tap on the first host, then Home connects to it. */
	protected ActivityController<HomeActivity> lanHome() throws InterruptedException {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(com.hundredon.smarthome.R.id.login_lan).performClick();
		LanActivity lan = next(login, LanActivity.class).get();
		android.widget.ListView list = lan.findViewById(com.hundredon.smarthome.R.id.base_listview);
		// The copied sample holds two hosts, so a count of 2 means discovery has finished.
		waitFor(() -> list.getAdapter().getCount() == 2);
		// Position 0 is the first discovered host.
		list.performItemClick(null, 0, 0);
		ActivityController<HomeActivity> home = next(lan, HomeActivity.class);
		// Both lists must have arrived and the status text must report a connection before the
		// home screen counts as ready.
		waitFor(() -> Globals.OBJECTARRAYLIST != null && Globals.CAMERAOBJECTLIST != null
				&& text(home.get(), com.hundredon.smarthome.R.id.home_conneted).startsWith("Connected to"));
		return home;
	}
}
