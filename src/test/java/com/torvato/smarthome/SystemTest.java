/*
 * Tests the system screen's rows and its sign-out button in cloud and LAN mode. A cloud sign-out
 * logs out of the platform, unbinds, blanks the push id and region list, removes the password and
 * drops DEVICELIST. A refused or unreachable logout shows a tip and keeps everything. In LAN mode
 * the button goes straight to login.
 */
package com.torvato.smarthome;

import static com.torvato.smarthome.enums.PCM_ErrorCode_e.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ListView;

import com.hundredon.smarthome.R;
import com.torvato.smarthome.activities.HostListActivity;
import com.torvato.smarthome.activities.LoginActivity;
import com.torvato.smarthome.activities.SystemActivity;
import com.torvato.smarthome.net.WebServiceApiImpl;
import com.torvato.smarthome.util.Globals;
import com.torvato.smarthome.util.Utils;

import java.net.ServerSocket;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SystemTest extends AppTestBase {
	private static final String HOSTS = HostListActivity.class.getName(), LOGIN = LoginActivity.class.getName();
	private SystemActivity sys;

	private void open(boolean lan, String password) {
		Globals.ISLANHOSTSTATE = lan;
		Globals.USERNAME = "demo";
		Globals.PASSWORD = password;
		// DEVICELIST starts as an empty list, so a kept list can be told apart from a dropped one,
		// which is null.
		Globals.DEVICELIST = new ArrayList<>();
		sys = Robolectric.buildActivity(SystemActivity.class).setup().get();
	}

	private String started() {
		// getNextStartedActivity removes the intent it returns, so each launch is seen once; null
		// when nothing was started.
		Intent i = shadowOf(sys).getNextStartedActivity();
		return i == null ? null : i.getComponent().getClassName();
	}

	private void tap(int position) {
		((ListView) sys.findViewById(R.id.system_list)).performItemClick(null, position, position);
	}

	/** Clicks sign-out and waits for a tip or a started screen. */
	private String signOut() throws Exception {
		// Reset first so a tip left by an earlier sign-out is not taken for this one's.
		ShadowToast.reset();
		sys.findViewById(R.id.system_button).performClick();
		// A tip or a launch ends the wait; a successful sign-out returns null because no tip was
		// shown.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null || shadowOf(sys).peekNextStartedActivity() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void rowsOpenScreensAndSignOutUnbindsAndCleans() throws Exception {
		// Signing in on the platform first gives the later logout a signed-in user to end.
		assertEquals(PCM_OK, new WebServiceApiImpl().PCM_UserLogin("demo", "demo123"));
		SharedPreferences sp = app.getSharedPreferences("Global", 0);
		Utils.setBind(app, true);
		// Bind flag, push id, password and region list are all set so each can be seen cleared.
		sp.edit().putString("PUSH_ID", "reg1").putString("Password", "demo123").putString("RegionList", "[\"Hall\"]").commit();
		open(false, "demo123");
		tap(8);
		assertEquals(HOSTS, started());
		tap(7);
		// In cloud mode this row starts nothing.
		assertNull(started());
		assertNull(signOut());
		assertEquals(LOGIN, started());
		// A second logout is refused, which shows that the screen's sign-out already ended the
		// platform session.
		assertEquals(PCM_FAILUR, new WebServiceApiImpl().PCM_Logout());
		assertFalse(Utils.hasBind(app));
		assertEquals("", sp.getString("PUSH_ID", null));
		assertFalse(sp.contains("Password"));
		assertNull(Globals.DEVICELIST);
		assertEquals("", sp.getString("RegionList", null));
	}

	@Test
	public void signOutSignsInAgainOnceWhenThePlatformForgotTheUser() throws Exception {
		// No platform sign-in comes first here, so the first logout is refused and the screen has
		// to sign in again with the stored password before it reaches login.
		open(false, "demo123");
		assertNull(signOut());
		assertEquals(LOGIN, started());
	}

	@Test
	public void failedOrUnreachableSignOutShowsItsTipAndStays() throws Exception {
		// With a wrong password both the logout and the repeat sign-in are refused, which gives
		// the server tip.
		open(false, "wrong");
		assertEquals(sys.getString(R.string.server_tip), signOut());
		// Binds a port and closes it at once, so the URL points at a port with nothing listening
		// and the request cannot connect.
		try (ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
			Globals.SERVER_URL = "http://127.0.0.1:" + s.getLocalPort() + "/";
		}
		assertEquals(sys.getString(R.string.logout_timeout), signOut());
		assertNull(started());
		assertNotNull(Globals.DEVICELIST);
	}

	@Test
	public void lanModeExitsWithoutNetwork() throws Exception {
		// In LAN mode with no password the button shows the exit text.
		open(true, null);
		assertEquals(sys.getString(R.string.exit), text(sys, R.id.system_button));
		tap(7);
		assertEquals(HOSTS, started());
		// The exit needs no network, so login is started at once, with no wait.
		sys.findViewById(R.id.system_button).performClick();
		assertEquals(LOGIN, started());
		assertNull(Globals.DEVICELIST);
	}
}
