/*
 * Drives HomeControllerService's sync worker against a connected or unconnected data channel and
 * checks what it leaves in the Global preferences and in Globals. A fresh sync stores version,
 * regions, objects and cameras. A matching stored version reuses the stored objects, stored camera
 * details win, and a failed port forward blanks every cache. The smart-control screen is bound to
 * a service built here and lists objects under their regions. Each test ends by unbinding and
 * interrupting the worker thread so it does not outlive the test.
 */
package com.torvato.smarthome;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ListView;

import com.hundredon.smarthome.R;
import com.torvato.foundation.shdt.SHDataChannel;
import com.torvato.smarthome.activities.HomeActivity;
import com.torvato.smarthome.activities.ZZKZActivity;
import com.torvato.smarthome.service.HomeControllerService;
import com.torvato.smarthome.util.Globals;
import com.torvato.smarthomesdk.SHHomeController;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

public class ServiceTest extends AppTestBase {
	private ServiceController<HomeControllerService> sc;
	private ActivityController<ZZKZActivity> zz;

	private SharedPreferences sp() {
		return app.getSharedPreferences("Global", 0);
	}

	private void synced() throws InterruptedException {
		// The end of a sync is seen only as a recorded broadcast mentioning hostchange, so the
		// whole list of sent intents is searched as text.
		waitFor(() -> shadowOf(app).getBroadcastIntents().toString().contains("hostchange"));
	}

	/**
	 * Finds the service's loop thread by the anonymous Runnable's run frame on its stack; null
	 * before it starts or once it has ended.
	 */
	private static Thread worker() {
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (asList(t.getStackTrace()).toString().contains("HomeControllerService$1.run"))
				return t;
		return null;
	}

	/**
	 * Keeps the controller in sc so stopWorker can unbind this same instance.
	 */
	private HomeControllerService service() {
		return (sc = Robolectric.buildService(HomeControllerService.class).create()).get();
	}

	/** Home's tile to the smart-control screen, bound to a new service. */
	private void zzkz(HomeActivity home) {
		// Hands Robolectric this new service's binder, so the screen's bindService connects to it
		// instead of creating a service of its own.
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, HomeControllerService.class), service().onBind(null));
		home.findViewById(R.id.home_zzcontrol).performClick();
		zz = next(home, ZZKZActivity.class);
	}

	/**
	 * Sets a current channel and a new controller, then starts the sync directly with no screen;
	 * with connected false the channel is never connected, which is the failed-forward case.
	 */
	private void excute(boolean connected) {
		SHDataChannel c = new SHDataChannel("HD0001");
		if (connected)
			c.connect(0);
		Globals.mCurrentDataChannel = c;
		Globals.mCurrentHomeController = new SHHomeController();
		service().excute();
	}

	/** Unbinds and wakes the worker from its 60 s sleep until it leaves its loop. */
	@After
	public void stopWorker() throws Exception {
		if (zz != null)
			zz.destroy();
		Thread t = worker();
		// At most 500 joins of 20 ms each, about ten seconds, before the cleanup stops waiting for
		// the worker.
		for (int i = 0; t != null && t.isAlive() && i < 500; i++) {
			sc.get().onUnbind(null);
			t.interrupt();
			t.join(20);
		}
	}

	@Test
	public void screenListsObjectsByRegion() throws Exception {
		HomeActivity home = lanHome().get();
		Globals.REGIONOBJECT = null; // rows come from the refresh
		zzkz(home);
		ListView list = zz.get().findViewById(R.id.base_listview);
		waitFor(() -> list.getCount() > 0);
		ArrayList<Object> rows = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++)
			rows.add(list.getItemAtPosition(i));
		// Each region header is followed by its objects indented four spaces; Unclassified comes
		// last and has no objects under it.
		assertEquals(asList("Hall", "    Lamp", "    Door sensor", "Kitchen", "    Smoke detector", "Unclassified"), rows);
		// An Objectchange broadcast with state 1 must make the screen show the load failure toast.
		app.sendBroadcast(new Intent("com.torvato.smarthome.listener.Objectchange").putExtra("state", 1));
		waitFor(() -> zz.get().getString(R.string.load_fail).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void freshSyncStoresTheLists() throws Exception {
		HomeActivity home = lanHome().get();
		// Clearing the preferences drops any stored version, so the worker takes the full fetch
		// path.
		sp().edit().clear().commit();
		Globals.REGIONOBJECT = null;
		zzkz(home);
		synced();
		assertEquals(3, sp().getInt("Version", 0));
		assertEquals("[\"Hall\",\"Kitchen\"]", sp().getString("RegionList", ""));
		assertTrue(sp().getString("ObjectList", "").contains("Smoke detector"));
		assertTrue(sp().getString("CameraList22", "").contains("\"c2\""));
		// REGIONOBJECT is rebuilt from the fetched regions with Unclassified appended.
		assertEquals(asList("Hall", "Kitchen", "Unclassified"), Globals.REGIONOBJECT);
	}

	@Test
	public void savedCamerasWinInFreshSync() throws Exception {
		// Only a camera list is stored, with no Version, so the sync is still fresh; the stored
		// Sdate must win over what the host sends for the same uuid.
		sp().edit().putString("CameraList2", "[{\"uuid\":\"c1\",\"Sdate\":\"2024/01/02\"}]").commit();
		excute(true);
		synced();
		assertEquals("2024/01/02", Globals.CAMERAOBJECTLIST.get(0).getSdate());
	}

	@Test
	public void sameVersionUsesStoredObjects() throws Exception {
		// A stored Version equal to the 3 the fresh sync saves makes the worker skip fetching
		// objects, so the single stored Fan in region Zoo is what it loads.
		sp().edit().putInt("Version", 3).putString("ObjectList", "[{\"name\":\"Fan\",\"region\":\"Zoo\"}]")
				.putString("CameraList2", "[{\"uuid\":\"c1\",\"Sdate\":\"2024/01/02\"}]").commit();
		excute(true);
		synced();
		assertEquals("2024/01/02", Globals.CAMERAOBJECTLIST.get(0).getSdate());
		assertEquals(1, Globals.OBJECTARRAYLIST.size());
		assertEquals("Fan", Globals.OBJECTARRAYLIST.get(0).getName());
		// Regions then come from the stored objects, not from the host's region list: Zoo plus
		// Unclassified.
		assertEquals(asList("Zoo", "Unclassified"), Globals.REGIONOBJECT);
	}

	@Test
	public void failedForwardClearsCaches() throws Exception {
		// Every cache key and global starts non-empty so that each blanking can be seen.
		for (String k : asList("RegionList", "ObjectList", "CameraList2", "CameraList22"))
			sp().edit().putString(k, "x").commit();
		Globals.OR_REGIONLIST = new ArrayList<>();
		Globals.OBJECTARRAYLIST = new ArrayList<>();
		Globals.CAMERAOBJECTLIST = new ArrayList<>();
		excute(false);
		// The thread has to exist before it can be interrupted; an earlier interrupt would reach
		// no thread.
		waitFor(() -> worker() != null);
		worker().interrupt(); // skips the 60 s wait after the failed forward
		// The other three keys are asserted only after this one is blank, so they must be blanked
		// no later than it.
		waitFor(() -> "".equals(sp().getString("CameraList22", null)));
		for (String k : asList("RegionList", "ObjectList", "CameraList2"))
			assertEquals("", sp().getString(k, null));
		assertNull(Globals.OR_REGIONLIST);
		assertNull(Globals.OBJECTARRAYLIST);
		assertNull(Globals.CAMERAOBJECTLIST);
		sc.get().onUnbind(null); // an unbound worker ends, though forwards still fail
		worker().interrupt();
		waitFor(() -> worker() == null);
	}
}
