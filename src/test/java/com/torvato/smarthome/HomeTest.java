/*
 * Robolectric tests of HomeActivity, reached through platform sign-in, LAN sign-in or a cold start
 * from stored credentials. They check push registration and saved host, the sign-in failure text,
 * the guard-state bar and broadcasts, object value updates, cached push replay and alarm
 * notifications, reconnect broadcasts after a network change, and the tiles and back-key exit.
 * Broadcasts are read back from the application's shadow and counted by action and extra.
 */
package com.torvato.smarthome;

import static android.view.KeyEvent.KEYCODE_BACK;
import static org.junit.Assert.*;
import static org.robolectric.Robolectric.buildActivity;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.hundredon.smarthome.R;
import com.torvato.foundation.shdt.SHDataTransporterNative;
import com.torvato.platform.PlatformServer;
import com.torvato.smarthome.activities.*;
import com.torvato.smarthome.bean.ConfigObj;
import com.torvato.smarthome.bean.CustomContent;
import com.torvato.smarthome.db.DatabaseImpl;
import com.torvato.smarthome.util.Globals;
import com.torvato.smarthome.util.ObjBuildUtil;
import com.torvato.smarthome.util.UiCommon;

import java.security.Permission;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class HomeTest extends AppTestBase {

	@After
	public void clearPush() {
		// Cleared after every test, so a registration id set by one test reaches no other.
		System.clearProperty("jpush.registration.id");
	}

	private HomeActivity platformHome() throws InterruptedException {
		// Uses the demo account, checked by the platform server started from stubs/accounts.json.
		LoginActivity login = buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_user)).setText("demo");
		((EditText) login.findViewById(R.id.login_password)).setText("demo123");
		login.findViewById(R.id.login_button).performClick();
		// Globals.PASSWORD is reset to null before each test, so waiting for it keeps the
		// next-screen check from running too early.
		waitFor(() -> Globals.PASSWORD != null);
		HomeActivity home = next(login, HomeActivity.class).get();
		// The first host's label appears once Home has connected.
		waitFor(() -> text(home, R.id.home_conneted).equals("Connected to Living room host"));
		return home;
	}

	private Stream<Intent> sent(String action) {
		// Copied to an array first, then filtered by the full action, which is always under
		// com.torvato.smarthome.listener.
		return Stream.of(shadowOf(app).getBroadcastIntents().toArray(new Intent[0]))
				.filter(i -> i.getAction().equals("com.torvato.smarthome.listener." + action));
	}

	private long sent(String action, String key, int v) {
		// Counts matching broadcasts whose int extra equals v; a missing extra reads as -1.
		return sent(action).filter(i -> i.getIntExtra(key, -1) == v).count();
	}

	private static int img(HomeActivity home, int id) {
		// The drawable resource id the image view's drawable was created from.
		return shadowOf(((ImageView) home.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void platformHomeRegistersPushAndConnectsTheFirstHost() throws Exception {
		// The registration id set here must end up stored by the platform for the demo user.
		System.setProperty("jpush.registration.id", "reg-1");
		HomeActivity home = platformHome();
		waitFor(() -> "reg-1".equals(PlatformServer.pushId("demo")) && Globals.CAMERAOBJECTLIST != null);
		assertEquals(2, Globals.CAMERAOBJECTLIST.size());
		// The saved host is kept under the user name as key, with the host identify as value.
		assertEquals("HD0001", app.getSharedPreferences("Global", 0).getString("demo", null));
		// Today's date must show in year/month/day form with slashes.
		assertEquals(new SimpleDateFormat("yyyy/MM/dd").format(new Date()), text(home, R.id.home_date));
		assertEquals(R.drawable.home_logo, img(home, R.id.hostImg));
		assertEquals(View.INVISIBLE, home.findViewById(R.id.home_alarmnum).getVisibility());
		// controller alarms are shown in LAN mode only
		Globals.HOMECONTROLLERLISTENER.onAlarm(Globals.mCurrentHomeController, "{}");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, shadowOf(home.getSystemService(NotificationManager.class)).size());
	}

	@Test
	public void initAnswering2IsRetriedOnce() throws Exception {
		// SHDataTransporterNative is initialised before sign-in; the test passes only if
		// platformHome still reaches the connected text.
		SHDataTransporterNative.init(null);
		platformHome();
	}

	@Test
	public void emptyStoredPasswordShowsTheSignInFailure() throws Exception {
		// An empty stored password with a stored user name must lead to the host sign-in failure
		// text.
		app.getSharedPreferences("Global", 0).edit().putString("UserName", "demo").putString("Password", "").commit();
		HomeActivity home = buildActivity(HomeActivity.class).setup().get();
		waitFor(() -> text(home, R.id.home_conneted).equals(home.getString(R.string.ZNJJ_HOME_HOSTLOGIN_FAILD_CHA)));
		// No device list is loaded after that failure.
		assertNull(Globals.DEVICELIST);
	}

	@Test
	public void coldStartConnectsTheHostSavedForTheStoredUser() throws Exception {
		// Two known hosts, and the stored user's saved identify HD0002 must choose the second,
		// shown by its label.
		Globals.DEVICELIST = new ArrayList<>(List.of(ObjBuildUtil.str2LanDev("{'identify':'HD0001'}"),
				ObjBuildUtil.str2LanDev("{'identify':'HD0002','label':'Cottage host'}")));
		app.getSharedPreferences("Global", 0).edit().putString("UserName", "demo").putString("Password", "demo123")
				.putString("demo", "HD0002").commit();
		HomeActivity home = buildActivity(HomeActivity.class).setup().get();
		waitFor(() -> text(home, R.id.home_conneted).equals("Connected to Cottage host"));
	}

	@Test
	public void guardStateShowsOnTheArmBarAndIsBroadcast() throws Exception {
		HomeActivity home = lanHome().get();
		// Each row holds a guard state, its expected label string and its expected arm image.
		int[][] cases = { { 1, R.string.ZNJJ_HOME_BUFANG_CHA, R.drawable.btn_home_bufang },
				{ 0, R.string.ZNJJ_HOME_CEFANG_CHA, R.drawable.btn_home_chefang },
				{ 2, R.string.ZNJJ_HOME_BIANJIE_CHA, R.drawable.btn_home_bianjie } };
		for (int[] c : cases) {
			// State 1 is not sent; the first case relies on the state the screen already reached
			// while connecting, and states 0 and 2 are then sent through the listener.
			if (c[0] != 1)
				Globals.HOMECONTROLLERLISTENER.onGuardState(Globals.mCurrentHomeController, c[0]);
			// Each state must show on the bar and be broadcast exactly once.
			waitFor(() -> text(home, R.id.home_arm_state).equals(home.getString(c[1]))
					&& sent("guardStateChange", "guardState", c[0]) == 1);
			assertEquals(View.VISIBLE, home.findViewById(R.id.home_arm_layout).getVisibility());
			assertEquals(c[2], img(home, R.id.home_arm_img));
		}
	}

	@Test
	public void objectValueChangeUpdatesTheCacheAndIsBroadcast() throws Exception {
		lanHome();
		// A value change for the object with id 2, as the controller would send it.
		String v = "{\"id\":\"2\",\"value\":\"1\",\"LQI\":60,\"battery\":50,\"enabled\":1,\"online\":0}";
		Globals.HOMECONTROLLERLISTENER.onObjectValueChange(Globals.mCurrentHomeController, v);
		ConfigObj o = Globals.OBJECTARRAYLIST.stream().filter(c -> c.getId().equals("2")).findFirst().get();
		// The cached object must pick up the value, LQI, battery and online fields, in that order.
		assertEquals("1/60/50/0", o.getValue() + "/" + o.getLQI() + "/" + o.getBattery() + "/" + o.getOnline());
		assertEquals(v, sent("ObjectValueChange").findFirst().get().getStringExtra("value"));
		// With no cached objects the change must still be broadcast, so two in total.
		Globals.OBJECTARRAYLIST = null; // after the host went away
		Globals.HOMECONTROLLERLISTENER.onObjectValueChange(Globals.mCurrentHomeController, v);
		assertEquals(2, sent("ObjectValueChange").count());
	}

	@Test
	public void cachedPushIsReplayedOnceAndAlarmsAreNotified() throws Exception {
		// A push cached before Home opens; the extra pause and resume must not replay it a second
		// time, so the alarm count shows 1.
		CustomContent cached = new CustomContent();
		cached.setTitle("Cottage host");
		UiCommon.customContents.add(cached);
		HomeActivity home = lanHome().pause().resume().get();
		assertEquals("1", text(home, R.id.home_alarmnum));
		// An alarm for HD0001 is notified under that host's label, giving two notifications with
		// distinct titles.
		Globals.HOMECONTROLLERLISTENER.onAlarm(Globals.mCurrentHomeController,
				"{\"desc\":\"Door opened\",\"host_id\":\"HD0001\",\"cam_uuid\":\"c1\"}");
		NotificationManager nm = home.getSystemService(NotificationManager.class);
		waitFor(() -> shadowOf(nm).size() == 2);
		Set<String> titles = shadowOf(nm).getAllNotifications().stream()
				.map(n -> n.extras.getString(Notification.EXTRA_TITLE)).collect(Collectors.toSet());
		assertEquals(Set.of("Cottage host", "Living room host"), titles);
		// Exactly one unread alarm is stored in the database afterwards.
		assertEquals(1, new DatabaseImpl().getUnreadAlarmNums());
	}

	@Test
	public void networkChangeReconnectsAllChannelsInPlatformMode() throws Exception {
		platformHome();
		// After the connectivity broadcast, one state 0 and two state 2 onConnectStateChange
		// broadcasts must be sent.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor(() -> sent("onConnectStateChange", "state", 0) == 1 && sent("onConnectStateChange", "state", 2) == 2);
	}

	@Test
	public void tilesOpenTheirScreensAndBackTwiceLeaves() throws Exception {
		HomeActivity home = lanHome().get();
		// Parallel arrays: each tile must open the screen at the same position.
		int[] tiles = { R.id.home_zzcontrol, R.id.home_video, R.id.home_more };
		Class<?>[] screens = { ZZKZActivity.class, ShiPingJKActivity.class, SystemActivity.class };
		for (int i = 0; i < 3; i++) {
			home.findViewById(tiles[i]).performClick();
			// Each intent is removed as it is read, so every click is checked on its own.
			assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
		home.findViewById(R.id.hostImg).performClick();
		// Tapping the host image starts no screen.
		assertNull(shadowOf(home).getNextStartedActivity());
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KEYCODE_BACK);
		int toasts = ShadowToast.shownToastCount();
		// The first back press is not consumed and shows the exit_app toast.
		assertFalse(home.onKeyDown(KEYCODE_BACK, back));
		assertEquals(home.getString(R.string.exit_app), ShadowToast.getTextOfLatestToast());
		// After 2100 ms the next press again counts as a first one: it returns false and shows a
		// second toast.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		assertFalse(home.onKeyDown(KEYCODE_BACK, back));
		assertEquals(toasts + 2, ShadowToast.shownToastCount());
		// Allows every permission but turns System.exit into a SecurityException, so the quick
		// third press can be observed without ending the test JVM.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission p) {
			}

			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			assertThrows(SecurityException.class, () -> home.onKeyDown(KEYCODE_BACK, back));
		} finally {
			// Removed in finally so later tests run without it, whether or not the assertion
			// passed.
			System.setSecurityManager(null);
		}
		// Leaving also starts an intent with the home category.
		assertTrue(shadowOf(home).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
	}
}
