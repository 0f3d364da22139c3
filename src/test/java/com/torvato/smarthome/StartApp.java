/*
 * Starts the platform web service on a free port with the sample accounts, points the app at it
 * and at the sample hosts file, then opens the login screen and prints its texts. Empty fields are
 * printed as their hints in brackets.
 */
package com.torvato.smarthome;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvato.platform.PlatformServer;
import com.torvato.smarthome.activities.LoginActivity;
import com.torvato.smarthome.util.Globals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The README's start: the app on Robolectric with the stand-ins and the sample files of stubs/. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		System.setProperty("smarthome.hosts", "stubs/hosts.json");
		// Port 0 lets the system choose a free port, which is read back from the server's address.
		int port = PlatformServer.start(0, "stubs/accounts.json").getAddress().getPort();
		Globals.SERVER_URL = "http://127.0.0.1:" + port + "/";
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		print(login.getWindow().getDecorView());
	}

	/**
	 * Walks the view tree depth first; a view with neither text nor hint prints nothing, but its
	 * children are still visited.
	 */
	private static void print(View view) {
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			if (text.length() > 0 || text.getHint() != null)
				System.out.println(text.length() > 0 ? text.getText() : "[" + text.getHint() + "]");
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
