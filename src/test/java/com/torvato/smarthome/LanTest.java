package com.torvato.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hundredon.smarthome.R;
import com.torvato.smarthome.activities.HomeActivity;
import com.torvato.smarthome.util.Globals;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class LanTest extends AppTestBase {

	@Test
	public void tappedHostIsConnectedByItsNumberWithoutAccount() throws Exception {
		ActivityController<HomeActivity> home = lanHome();
		assertTrue(Globals.ISLANHOSTSTATE);
		assertEquals("Connected to Living room host", text(home.get(), R.id.home_conneted));
		assertEquals("HD0001", app.getSharedPreferences("Global", 0).getString("", null));
		assertEquals(2, Globals.DEVICELIST.size());
	}
}
