// Stand-in for the maker's data transport SDK: a channel to one host of the file named by
// the system property smarthome.hosts (peer = its identify or no).
package com.torvato.foundation.shdt;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.torvato.smarthomesdk.SHHomeController;

public class SHDataChannel {
	private final String peer;
	private IDataChannelListener listener;
	private int state, host = -1;

	public SHDataChannel(String peer) {
		this.peer = peer;
	}

	public void setListener(IDataChannelListener l) {
		listener = l;
	}

	public int connect(int timeoutMs) {
		host = -1;
		JsonArray list = SHHomeController.hosts();
		for (int i = 0; i < list.size(); i++) {
			JsonObject h = list.get(i).getAsJsonObject();
			if (h.get("identify").getAsString().equals(peer) || h.get("no").getAsString().equals(peer))
				host = i;
		}
		report(host < 0 ? 3 : 2);
		return 0;
	}

	public int disconnect() {
		report(0);
		return 0;
	}

	// the local port of a host is 20000 + its place in the hosts file
	public int startPortForward(String host, int port, int[] localPort) {
		if (state != 2)
			return -1;
		localPort[0] = 20000 + this.host;
		return 0;
	}

	private void report(final int s) {
		state = s;
		final IDataChannelListener l = listener;
		if (l != null)
			new Thread(() -> l.onConnectState(this, s)).start();
	}
}
