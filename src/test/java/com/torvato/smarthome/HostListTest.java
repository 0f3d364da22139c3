/*
 * Checks the host list screen opened from a LAN-mode home. It shows both hosts with the current
 * one marked and follows a host's connection state as its channel disconnects and reconnects. A
 * tap stores that host's number in the Global preferences under the key held in Globals.USERNAME
 * and finishes the screen, after which home names the new host.
 */
package com.torvato.smarthome;

import static android.R.id.text1;
import static android.R.id.text2;
import static org.junit.Assert.*;

import android.widget.ListView;
import android.widget.TextView;

import com.hundredon.smarthome.R;
import com.torvato.foundation.shdt.SHDataChannel;
import com.torvato.smarthome.activities.HomeActivity;
import com.torvato.smarthome.activities.HostListActivity;
import com.torvato.smarthome.util.Globals;
import com.torvato.smarthome.util.UiCommon;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class HostListTest extends AppTestBase {
	private ListView list;

	/**
	 * Reads the text view with the given id from the i-th child row; child indexes only cover rows
	 * already laid out, so callers first wait until both rows exist.
	 */
	private String row(int i, int id) {
		return ((TextView) list.getChildAt(i).findViewById(id)).getText().toString();
	}

	@Test
	public void listsHostsFollowsTheirStatesAndTheTappedOneBecomesCurrent() throws Exception {
		ActivityController<HomeActivity> home = lanHome();
		UiCommon.INSTANCE.showActivity(14, null);
		HostListActivity hosts = next(home.get(), HostListActivity.class).get();
		list = hosts.findViewById(R.id.base_listview);
		// Rows fill in as channel states arrive on other threads, so the test waits until the
		// second host also reads Connected before checking any row.
		waitFor(() -> list.getChildCount() == 2 && row(1, text2).equals("Connected"));
		assertEquals("Living room host (current)", row(0, text1));
		assertEquals("Cottage host", row(1, text1));
		assertEquals("Connected", row(0, text2));
		// Index 1 of DEVICELIST is the second row; its state change must reach the list without a
		// tap or refresh.
		SHDataChannel cottage = Globals.DEVICELIST.get(1).getDataChannel();
		cottage.disconnect();
		waitFor(() -> row(1, text2).equals("Not connected"));
		cottage.connect(10000);
		waitFor(() -> row(1, text2).equals("Connected"));
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals("HD0002", app.getSharedPreferences("Global", 0).getString(Globals.USERNAME, null));
		assertTrue(hosts.isFinishing());
		// Home was in the background while the host list was shown, so it is cycled through stop
		// and resume before its label is read.
		home.pause().stop().restart().resume();
		assertEquals("Connected to Cottage host", text(home.get(), R.id.home_conneted));
	}
}
