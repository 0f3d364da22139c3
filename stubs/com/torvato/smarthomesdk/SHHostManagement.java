// Stand-in for the maker's home controller SDK: LAN discovery of the hosts in the file named
// by the system property smarthome.hosts.
package com.torvato.smarthomesdk;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class SHHostManagement {
	private IHostManagementListener listener;

	public void setListener(IHostManagementListener l) {
		listener = l;
	}

	public int getConnectState() {
		return 0;
	}

	public int startLanHostDiscovery() {
		final IHostManagementListener l = listener;
		if (l != null)
			new Thread(() -> {
				for (JsonElement e : SHHomeController.hosts()) {
					JsonObject h = e.getAsJsonObject(), o = new JsonObject();
					for (String k : new String[] { "identify", "no", "label" })
						o.add(k, h.get(k));
					l.onHostDiscovered(this, o.toString());
				}
			}).start();
		return 0;
	}

	public int stopLanHostDiscovery() {
		return 0;
	}
}
