/*
 * Platform client. Each method builds a small JSON body, sends it with post to Globals.SERVER_URL
 * plus an endpoint name, and turns the answer into a PCM_ErrorCode_e with code. post returns null
 * on any IOException, which code maps to PCM_ERR_NET_OVERTIME. A result of 0 maps to PCM_OK;
 * anything else, including a missing field, maps to PCM_FAILUR. PCM_GetDeviceInfo also replaces
 * Globals.DEVICELIST on success.
 */
package com.torvato.smarthome.net;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torvato.smarthome.bean.Device;
import com.torvato.smarthome.enums.PCM_ErrorCode_e;
import com.torvato.smarthome.util.Globals;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 平台接口：向 Globals.SERVER_URL + 接口名 POST json，应答 json 中 result 为 0 表示成功
 */
public class WebServiceApiImpl implements WebServiceAPI {

	@Override
	public PCM_ErrorCode_e PCM_UserLogin(String user, String password) throws JSONException {
		return code(post("login", new JSONObject().put("user", user).put("password", password)));
	}

	@Override
	public PCM_ErrorCode_e PCM_Logout() throws JSONException {
		// This call and the later ones send Globals.USERNAME, which LoginActivity sets after a
		// successful login.
		return code(post("logout", new JSONObject().put("user", Globals.USERNAME)));
	}

	@Override
	public PCM_ErrorCode_e PCM_GetDeviceInfo(String identify) throws JSONException {
		JSONObject answer = post("devices", new JSONObject().put("user", Globals.USERNAME));
		PCM_ErrorCode_e code = code(answer);
		if (code == PCM_ErrorCode_e.PCM_OK) {
			// A new list object replaces the old one, so anything still holding the previous list
			// keeps the old entries. A missing devices array throws JSONException to the caller
			// even after result 0.
			Globals.DEVICELIST = new Gson().fromJson(answer.getJSONArray("devices").toString(),
					new TypeToken<ArrayList<Device>>() {
					}.getType());
		}
		return code;
	}

	@Override
	public PCM_ErrorCode_e PCM_SetPushId(String pushId) throws JSONException {
		return code(post("pushid", new JSONObject().put("user", Globals.USERNAME).put("pushid", pushId)));
	}

	/** null（超时、无法连接）为网络错误，result 0 为成功，其余为失败 */
	private static PCM_ErrorCode_e code(JSONObject answer) {
		if (answer == null)
			return PCM_ErrorCode_e.PCM_ERR_NET_OVERTIME;
		// Example: {"result":0} gives PCM_OK. {"result":2} gives PCM_FAILUR, and so does {},
		// because the default -1 is used.
		return answer.optInt("result", -1) == 0 ? PCM_ErrorCode_e.PCM_OK : PCM_ErrorCode_e.PCM_FAILUR;
	}

	/**
	 * POST 请求，返回应答的 json，网络出错时返回 null
	 */
	private JSONObject post(String path, JSONObject body) throws JSONException {
		HttpURLConnection conn = null;
		try {
			// The path is appended directly, so SERVER_URL must end with a slash.
			conn = (HttpURLConnection) new URL(Globals.SERVER_URL + path).openConnection();
			// Both timeouts are 10 seconds. A timeout raises an IOException subclass, so it ends
			// as null.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = conn.getOutputStream();
			// Written as UTF-8 to match the charset named in the Content-Type header.
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			// HttpURLConnection.getInputStream throws for HTTP status 400 and above, so an error
			// status is treated as a network error, not a platform failure.
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			StringBuilder text = new StringBuilder();
			String line;
			// readLine drops the line breaks, which JSON does not need between tokens.
			while ((line = reader.readLine()) != null)
				text.append(line);
			reader.close();
			Log.i("WebServiceApiImpl", path + ": " + text);
			// A reply that is not valid JSON throws JSONException out of post, unlike network
			// errors, which return null.
			return new JSONObject(text.toString());
		} catch (IOException e) {
			Log.i("WebServiceApiImpl", path + ": " + e);
			return null;
		} finally {
			// Runs on every path, whether the request succeeded or failed.
			if (conn != null)
				conn.disconnect();
		}
	}
}
