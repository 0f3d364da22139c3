/*
 * Drives ShiPingJKActivity, opened from the LAN home screen, through its camera rows. Helpers
 * change the controller's list and refresh, tap a row's popup action, and, for deletes, read back
 * what the controller then holds and what was saved. The tests cover opening a camera, refreshing,
 * a failed delete and refresh, and deleting every row one at a time.
 */
package com.torvato.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.hundredon.smarthome.R;
import com.torvato.foundation.shdt.SHDataChannel;
import com.torvato.smarthome.activities.HomeActivity;
import com.torvato.smarthome.activities.ShiPingJKActivity;
import com.torvato.smarthome.bean.Camera;
import com.torvato.smarthome.bean.Camera2;
import com.torvato.smarthome.bean.Channels;
import com.torvato.smarthome.util.Globals;
import com.torvato.smarthome.util.ObjBuildUtil;
import com.torvato.smarthome.widget.PullToRefreshListView;
import com.torvato.smarthomesdk.SHHomeController;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class CameraTest extends AppTestBase {
	private ActivityController<ShiPingJKActivity> c;
	private ShiPingJKActivity a;
	private PullToRefreshListView ptr;
	private ListView list;

	private void open() throws Exception {
		HomeActivity home = lanHome().get();
		home.findViewById(R.id.home_video).performClick();
		c = next(home, ShiPingJKActivity.class);
		a = c.get();
		ptr = a.findViewById(R.id.ptrSecurity);
		// The refreshable ListView's position 0 is the header, so camera rows start at 1.
		list = ptr.getRefreshableView();
	}

	private String rows() {
		String s = "";
		// Skips the header; two rows give for example "Door,Stove,", and no rows give an empty
		// string.
		for (int i = 1; i < list.getCount(); i++)
			s += ((Camera) list.getItemAtPosition(i)).getDescription() + ",";
		return s;
	}

	private String pref(String key) {
		// Mode 0 is MODE_PRIVATE; a missing key gives null.
		return app.getSharedPreferences("Global", 0).getString(key, null);
	}

	/** The device's list changes, then a pull to refresh. */
	private void refresh(String cams, String rows) throws Exception {
		// Single quotes keep the JSON readable in Java and are turned into double quotes before it
		// is handed to the controller.
		Globals.mCurrentHomeController.setCamerasList(cams.replace('\'', '"'));
		// Calls the base layout's callback directly, skipping the gesture; it forwards to the
		// screen's listener.
		ptr.onRefresh();
		waitFor(() -> rows().equals(rows));
	}

	/** Taps a row, then an action of its popup. */
	private void tap(int pos, int action) {
		list.performItemClick(null, pos, pos);
		// The popup must be showing before its action is clicked, or the test fails.
		PopupWindow pop = shadowOf(app).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		pop.getContentView().findViewById(action).performClick();
	}

	/** Deletes a row; up: uploaded servers as name:uuid,... */
	private void delete(int pos, String rows, String up) throws Exception {
		tap(pos, R.id.shipinjk_edit_camera_delete);
		waitFor(() -> rows().equals(rows));
		String[] out = new String[1];
		// The controller's list after the delete shows what the screen uploaded.
		Globals.mCurrentHomeController.getCamerasList(out);
		String s = "";
		// Each server prints as its name, a colon and its channel uuids each followed by a comma;
		// server A with channels a and b gives "A:a,b,".
		for (Camera2 c : ObjBuildUtil.str2CameraList2(a, out[0])) {
			s += c.getName() + ":";
			for (Channels ch : c.getChannels())
				s += ch.getUuid() + ",";
		}
		assertEquals(up, s);
		// Once no rows remain the stored raw string is "[]"; otherwise it must equal the
		// controller's list exactly.
		assertEquals(rows.isEmpty() ? "[]" : out[0], pref("CameraList22"));
	}

	@Test
	public void rowsRefreshAndOpen() throws Exception {
		open();
		// The sample starts with these two cameras, in this order.
		assertEquals("Door,Stove,", rows());
		tap(1, R.id.shipinjk_edit_camera_open);
		// Opening the first camera gives it an Sdate, which must also appear in the saved
		// CameraList2 JSON, while the second camera still has none.
		String d = Globals.CAMERAOBJECTLIST.get(0).getSdate();
		assertTrue(pref("CameraList2").contains("\"Sdate\":\"" + d + "\""));
		assertNull(Globals.CAMERAOBJECTLIST.get(1).getSdate());
		refresh("{'cameralist':[{'name':'A','ipaddr':'1','channels':[{'uuid':'a','name':'Gate'}]}]}", "Gate,");
		// Position 0 of the adapter is the header, whose label must read "Updated: " followed by
		// text containing a digit.
		assertTrue(((TextView) list.getAdapter().getView(0, null, list)).getText().toString().matches("Updated: .*\\d.*"));
	}

	@Test
	public void deleteRebuildsUploadsAndFails() throws Exception {
		open();
		// two servers at one address
		refresh("{'cameralist':[{'name':'A','ipaddr':'1','channels':[{'uuid':'a','name':'Gate'},{'uuid':'b','name':'Yard'}]},"
				+ "{'name':'B','ipaddr':'1','channels':[{'uuid':'c','name':'Hall'}]}]}", "Gate,Yard,Hall,");
		// Keeps the working controller and swaps in a fresh SHHomeController and an SHDataChannel
		// named "nobody", under which the delete is expected to fail.
		SHHomeController ok = Globals.mCurrentHomeController;
		Globals.mCurrentHomeController = new SHHomeController();
		Globals.mCurrentDataChannel = new SHDataChannel("nobody");
		tap(1, R.id.shipinjk_edit_camera_delete);
		waitFor(() -> "Delete failed".equals(ShadowToast.getTextOfLatestToast()));
		// A failed delete leaves every row in place.
		assertEquals("Gate,Yard,Hall,", rows());
		// Refreshing is switched on first, so the wait below sees it turned off when the failed
		// refresh ends.
		ptr.setRefreshing(true);
		ptr.onRefresh(); // the refresh fails too
		waitFor(() -> !ptr.isRefreshing());
		// The working controller is restored before the real deletes.
		Globals.mCurrentHomeController = ok;
		// Deleting Gate leaves server A with channel b and server B with channel c.
		delete(1, "Yard,Hall,", "A:b,B:c,");
		// Position 2 is now Hall, the only channel of B, so B is no longer uploaded at all.
		delete(2, "Yard,", "A:b,");
		// With the last row gone, the expected ":," is one server whose name and single channel
		// uuid both print as empty.
		delete(1, "", ":,");
		// The converted list is saved as an empty JSON array too.
		assertEquals("[]", pref("CameraList2"));
	}
}
