// Stand-in for the vendor platform web service: POST login, logout, devices, pushid with a
// JSON body, JSON answer {"result":0|1,...}; accounts from a JSON file.
package com.torvato.platform;

import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class PlatformServer {
	private static final Map<String, JsonObject> accounts = new HashMap<>();
	private static final Set<String> signedIn = new HashSet<>();
	private static final Map<String, String> pushIds = new HashMap<>();

	public static synchronized HttpServer start(int port, String accountsFile) throws Exception {
		accounts.clear();
		signedIn.clear();
		pushIds.clear();
		try (Reader r = new FileReader(accountsFile)) {
			for (JsonElement e : JsonParser.parseReader(r).getAsJsonArray())
				accounts.put(e.getAsJsonObject().get("user").getAsString(), e.getAsJsonObject());
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", PlatformServer::handle);
		server.start();
		return server;
	}

	public static synchronized String pushId(String user) {
		return pushIds.get(user);
	}

	private static void handle(HttpExchange ex) {
		try (ex) {
			JsonObject req = JsonParser.parseReader(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
			JsonObject res = answer(ex.getRequestURI().getPath().substring(1), req);
			byte[] body = (res == null ? "{}" : res.toString()).getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			ex.sendResponseHeaders(res == null ? 404 : 200, body.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(body);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static synchronized JsonObject answer(String path, JsonObject req) {
		String user = req.has("user") ? req.get("user").getAsString() : "";
		JsonObject account = accounts.get(user), res = new JsonObject();
		JsonElement devices = null;
		boolean ok = signedIn.contains(user);
		switch (path) {
		case "login":
			ok = account != null && req.has("password") && account.get("password").getAsString().equals(req.get("password").getAsString());
			if (ok)
				signedIn.add(user);
			break;
		case "logout":
			signedIn.remove(user);
			break;
		case "devices":
			if (ok)
				devices = account.get("devices");
			break;
		case "pushid":
			ok = ok && req.has("pushid");
			if (ok)
				pushIds.put(user, req.get("pushid").getAsString());
			break;
		default:
			return null;
		}
		res.addProperty("result", ok ? 0 : 1);
		if (devices != null)
			res.add("devices", devices);
		return res;
	}

	public static void main(String[] args) throws Exception {
		System.out.println(start(Integer.parseInt(args[0]), args[1]).getAddress().getPort());
	}
}
