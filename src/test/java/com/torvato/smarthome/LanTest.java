/*
 * Exercises LAN mode. A home reached without an account connects to a host and keeps both
 * discovered hosts. The LAN screen's swipe refresh rebuilds its list, and repeated discovery
 * reports do not duplicate rows. A second LAN screen still gets discoveries after the first is
 * destroyed and the shared list is dropped.
 */
package com.torvato.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.hundredon.smarthome.R;
import com.torvato.smarthome.activities.HomeActivity;
import com.torvato.smarthome.activities.LanActivity;
import com.torvato.smarthome.util.Globals;
import com.torvato.smarthome.widget.RefreshLoadLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class LanTest extends AppTestBase {

	@Test
	public void tappedHostIsConnectedByItsNumberWithoutAccount() throws Exception {
		ActivityController<HomeActivity> home = lanHome();
		assertTrue(Globals.ISLANHOSTSTATE);
		assertEquals("Connected to Living room host", text(home.get(), R.id.home_conneted));
		// The connected host's number is saved in the Global preferences even though no account
		// was signed in.
		assertEquals("HD0001", app.getSharedPreferences("Global", 0).getString("", null));
		assertEquals(2, Globals.DEVICELIST.size());
	}

	@Test
	public void swipeRefreshDiscoversAgain() throws Exception {
		LanActivity lan = Robolectric.buildActivity(LanActivity.class).setup().get();
		ListView list = lan.findViewById(R.id.base_listview);
		waitFor(() -> list.getAdapter().getCount() == 2);
		// Clearing the shared list first means the two rows seen afterwards can only come from the
		// new discovery.
		Globals.LANDEVICELIST.clear();
		RefreshLoadLayout swipe = lan.findViewById(R.id.base_swipelayout);
		// The spinner is set by hand, as a swipe would, so the wait below proves the refresh turns
		// it off once hosts come back.
		swipe.setRefreshing(true);
		lan.onRefresh();
		waitFor(() -> list.getAdapter().getCount() == 2 && !swipe.isRefreshing());
		Globals.LANDEVICELIST.clear();
		// Two back-to-back discoveries report every host again; the list must still end with two
		// rows, not four.
		Globals.mSHHostManagement.startLanHostDiscovery();
		Globals.mSHHostManagement.startLanHostDiscovery();
		Thread.sleep(100); // each host is reported twice before the list has it
		waitFor(() -> list.getAdapter().getCount() == 2);
	}

	@Test
	public void aScreenOpenedAgainGetsTheDiscoveries() throws Exception {
		ActivityController<LanActivity> first = Robolectric.buildActivity(LanActivity.class).setup();
		waitFor(() -> Globals.LANDEVICELIST.size() == 2);
		first.destroy();
		// Setting the shared list to null, not just clearing it, makes the new screen cope with a
		// missing list and still show both hosts.
		Globals.LANDEVICELIST = null;
		ListView list = Robolectric.buildActivity(LanActivity.class).setup().get().findViewById(R.id.base_listview);
		waitFor(() -> list.getChildCount() == 2);
	}
}
