// Stand-in for the maker's home controller SDK: serves the host of the file named by the system
// property smarthome.hosts that SHDataChannel forwarded to the local port 20000 + index; the
// hosts are read here for both.
package com.torvato.smarthomesdk;

import java.io.FileReader;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class SHHomeController {
	private static String file;
	private static JsonArray hosts;
	// uploaded camera lists by host identify
	private static final Map<String, String> cameras = new HashMap<>();
	private JsonObject host;
	private int timeout;
	private IHomeControllerListener listener;

	public void setTimeout(int ms) {
		timeout = ms;
	}

	public void setListener(IHomeControllerListener l) {
		listener = l;
	}

	public int getConnectState() {
		return host == null ? 0 : 1;
	}

	public int start(String h, int port) {
		JsonArray list = hosts();
		if (!"127.0.0.1".equals(h) || port < 20000 || port >= 20000 + list.size())
			return -1;
		host = list.get(port - 20000).getAsJsonObject();
		return 0;
	}

	public int getGuardState() {
		final IHomeControllerListener l = listener;
		if (host == null)
			return -1;
		final int guard = host.get("guard").getAsInt();
		if (l != null)
			new Thread(() -> l.onGuardState(this, guard)).start();
		return 0;
	}

	public int getProfileVersion(int[] out) {
		if (host == null)
			return -1;
		out[0] = host.get("version").getAsInt();
		return 0;
	}

	public int getRegionsList(String[] out) {
		return get("regions", out);
	}

	public int getObjectsList(String[] out) {
		return get("objects", out);
	}

	public int getCamerasList(String[] out) {
		return get("cameras", out);
	}

	public int getScenesList(String[] out) {
		return get("scenes", out);
	}

	public int setCamerasList(String json) {
		if (host == null)
			return -1;
		synchronized (cameras) {
			cameras.put(host.get("identify").getAsString(), json);
		}
		return 0;
	}

	private int get(String key, String[] out) {
		if (host == null)
			return -1;
		synchronized (cameras) {
			String up = key.equals("cameras") ? cameras.get(host.get("identify").getAsString()) : null;
			out[0] = up != null ? up : host.get(key).toString();
		}
		return 0;
	}

	// read again when the property names another file, which also drops the uploaded lists
	public static synchronized JsonArray hosts() {
		String f = System.getProperty("smarthome.hosts");
		if (f != null && !f.equals(file)) {
			try (Reader r = new FileReader(f)) {
				hosts = JsonParser.parseReader(r).getAsJsonArray();
				file = f;
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			synchronized (cameras) {
				cameras.clear();
			}
		}
		return hosts == null ? new JsonArray() : hosts;
	}
}
