/*
 * Signs in through the login screen against the platform. A correct password stores user name and
 * password in the Global preferences and in Globals and opens home, and the LAN button then opens
 * the LAN screen. A wrong one shows the failure toast, starts nothing and leaves Globals.PASSWORD
 * null.
 */
package com.torvato.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.hundredon.smarthome.R;
import com.torvato.smarthome.activities.HomeActivity;
import com.torvato.smarthome.activities.LanActivity;
import com.torvato.smarthome.activities.LoginActivity;
import com.torvato.smarthome.util.Globals;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestBase {

	/**
	 * Builds a fresh login screen, fills both fields and taps the button; the result arrives
	 * later, so callers wait on its effects instead of asserting at once.
	 */
	private LoginActivity signIn(String user, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_user)).setText(user);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		login.findViewById(R.id.login_button).performClick();
		return login;
	}

	@Test
	public void signInSavesTheAccountAndOpensHome() throws Exception {
		LoginActivity login = signIn("demo", "demo123");
		// PASSWORD is only set once sign-in succeeds, so it serves as the signal that the started
		// screen can be checked.
		waitFor(() -> Globals.PASSWORD != null);
		next(login, HomeActivity.class);
		assertEquals("demo", app.getSharedPreferences("Global", 0).getString("UserName", null));
		assertEquals("demo123", app.getSharedPreferences("Global", 0).getString("Password", null));
		assertEquals("demo", Globals.USERNAME);
		login.findViewById(R.id.login_lan).performClick();
		next(login, LanActivity.class);
	}

	@Test
	public void wrongPasswordShowsATipAndStays() throws Exception {
		LoginActivity login = signIn("demo", "nope");
		// The toast comes after the platform answers, so it is awaited before its text is
		// compared.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(login.getString(R.string.login_fail), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertNull(Globals.PASSWORD);
	}
}
