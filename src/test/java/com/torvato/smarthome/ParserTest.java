/*
 * Checks the JSON parsers of ObjBuildUtil and the region sort of HomeControllerService on fixed
 * strings, with no screen involved. Camera servers come out in two shapes: flattened to one Camera
 * per channel, carrying its server's name and address, or one Camera2 per server with its channels
 * nested.
 */
package com.torvato.smarthome;

import static com.torvato.smarthome.util.ObjBuildUtil.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.torvato.smarthome.bean.Camera;
import com.torvato.smarthome.bean.Camera2;
import com.torvato.smarthome.service.HomeControllerService;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ParserTest {
	private final Context c = RuntimeEnvironment.getApplication();

	@Test
	public void cameraServersFlattenToRowsAndEmptyListsStayLists() {
		String s = "{\"cameralist\":[{\"name\":\"NVR\",\"subtype\":\"s\",\"ipaddr\":\"1.1.1.1\",\"channels\":"
				+ "[{\"uuid\":\"a\",\"name\":\"Door\"},{\"uuid\":\"b\"}]},{\"name\":\"DVR\",\"ipaddr\":\"2.2.2.2\",\"channels\":[{\"uuid\":\"d\"}]}]}";
		// Two servers with two and one channels give three rows, in input order: channels a, b,
		// then d.
		ArrayList<Camera> rows = str2CameraList(c, s);
		assertEquals(3, rows.size());
		// A channel's name becomes the row's description, while the row's name is its server's
		// name.
		assertEquals("Door", rows.get(0).getDescription());
		assertEquals("b", rows.get(1).getUuid());
		assertEquals("NVR", rows.get(1).getName());
		assertEquals("1.1.1.1", rows.get(1).getIpaddr());
		assertEquals("DVR", rows.get(2).getName());
		assertEquals("2.2.2.2", rows.get(2).getIpaddr());
		Camera2 nvr = str2CameraList2(c, s).get(0);
		assertEquals("s", nvr.getSubType());
		assertEquals("Door", nvr.getChannels().get(0).getDescription());
		// A bare empty array, without the cameralist wrapper, still yields an empty list rather
		// than null or an exception.
		assertTrue(str2CameraList(c, "[]").isEmpty());
		assertTrue(str2CameraList2(c, "[]").isEmpty());
	}

	@Test
	public void hostsAlarmsAndRegionOrder() {
		// A host object with no identify field leaves getIdentify null.
		assertNull(str2LanDev("{\"no\":\"1002\",\"label\":\"Cottage host\"}").getIdentify());
		// The alarm's title is the host label passed in, not the alarm's desc.
		assertEquals("Living room host", str2CustomContent(c, "{\"desc\":\"Smoke\"}", "Living room host").getTitle());
		// dedupe, then case-blind, Latin before Han, Han by pinyin (chu, ke, wo)
		assertEquals(asList("hall", "Kitchen", "厨房", "客厅", "卧室"), new HomeControllerService()
				.removeDuplicate(new ArrayList<>(asList("Kitchen", "卧室", "hall", "客厅", "厨房", "客厅", "hall"))));
	}
}
