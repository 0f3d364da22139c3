/*
 * Converts JSON text from the controller and platform into beans with Gson and org.json. The list
 * and single-object parsers let exceptions reach the caller and return null for null or empty
 * input. The camera, alarm and LAN-host parsers catch bad input, log it, and return an empty list,
 * null or a blank Device. str2CameraList builds on str2CameraList2, flattening servers into one
 * Camera per channel for CameraAdapter.
 */
package com.torvato.smarthome.util;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torvato.smarthome.bean.Camera;
import com.torvato.smarthome.bean.Camera2;
import com.torvato.smarthome.bean.Channels;
import com.torvato.smarthome.bean.ConfigObj;
import com.torvato.smarthome.bean.CustomContent;
import com.torvato.smarthome.bean.Device;
import com.torvato.smarthome.bean.Scene;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 控制器与平台返回的 json 转成对象
 */
public class ObjBuildUtil {

	/** 区域列表 ["Hall","Kitchen"] */
	public static ArrayList<String> str2RegionList(String str) {
		// Example: the text ["Hall","Kitchen"] yields a two-element list in that order. Text that
		// is not a JSON array of strings throws JsonSyntaxException.
		return new Gson().fromJson(str, new TypeToken<ArrayList<String>>() {
		}.getType());
	}

	/** 对象列表 */
	public static ArrayList<ConfigObj> str2ObjectsList(String str) {
		return new Gson().fromJson(str, new TypeToken<ArrayList<ConfigObj>>() {
		}.getType());
	}

	/** 单个对象（值改变时） */
	public static ConfigObj str2Object(String str) {
		// Fields absent from the json stay null or 0. The result is a new object, not merged into
		// any existing list entry.
		return new Gson().fromJson(str, ConfigObj.class);
	}

	/** 场景列表 */
	public static ArrayList<Scene> str2SceneList(String str) {
		return new Gson().fromJson(str, new TypeToken<ArrayList<Scene>>() {
		}.getType());
	}

	/**
	 * 摄像头服务器列表 {"cameralist":[...]}，格式不对（如 "[]"、""）时为空列表
	 */
	public static ArrayList<Camera2> str2CameraList2(Context context, String str) {
		// JSONException and Gson errors are both caught, so a missing cameralist key ends the same
		// way as malformed text.
		ArrayList<Camera2> list = null;
		try {
			list = new Gson().fromJson(new JSONObject(str).getJSONArray("cameralist").toString(),
					new TypeToken<ArrayList<Camera2>>() {
					}.getType());
		} catch (Exception e) {
			Log.i("ObjBuildUtil", "str2CameraList2: " + e.getMessage());
		}
		// Never returns null, so callers can loop over the result directly.
		return list == null ? new ArrayList<Camera2>() : list;
	}

	/**
	 * 把每个服务器下的视频通道展开成一行 Camera，服务器的 ipaddr 和 name 写入每一行
	 */
	public static ArrayList<Camera> str2CameraList(Context context, String str) {
		ArrayList<Camera> list = new ArrayList<Camera>();
		// Example: a server with two channels plus one with none yields two Camera rows, both
		// carrying the first server's ipaddr and name.
		for (Camera2 server : str2CameraList2(context, str)) {
			if (server.getChannels() == null)
				continue;
			for (Channels channel : server.getChannels()) {
				Camera camera = new Camera();
				camera.setUuid(channel.getUuid());
				camera.setDescription(channel.getDescription());
				camera.setChannel(channel.getChannel());
				camera.setRegion(channel.getRegion());
				camera.setActive(channel.getActive());
				camera.setIpaddr(server.getIpaddr());
				camera.setName(server.getName());
				list.add(camera);
			}
		}
		return list;
	}

	/**
	 * 告警 {"desc","host_id","cam_uuid"}，标题为主机名称；json 不对时为 null
	 */
	public static CustomContent str2CustomContent(Context context, String alarmJson, String hostName) {
		try {
			JSONObject obj = new JSONObject(alarmJson);
			CustomContent content = new CustomContent();
			// The title is the hostName argument, not a json field.
			content.setTitle(hostName);
			// optString returns an empty string for a missing key, so absent fields become ""
			// rather than null.
			content.setDescription(obj.optString("desc"));
			content.setHost_id(obj.optString("host_id"));
			content.setCam_uuid(obj.optString("cam_uuid"));
			return content;
		} catch (JSONException e) {
			Log.i("ObjBuildUtil", "str2CustomContent: " + e.getMessage());
			// Reached only when the text is not a JSON object; the caller gets null.
			return null;
		}
	}

	/** 局域网发现的主机 {"identify","no","label"}，没有 identify 时 identify 为 null */
	public static Device str2LanDev(String str) {
		Device device = null;
		try {
			device = new Gson().fromJson(str, Device.class);
		} catch (Exception e) {
			Log.i("ObjBuildUtil", "str2LanDev: " + e.getMessage());
		}
		// Unlike the other catching parsers, this one never returns null. Bad or empty input
		// yields a new Device with every field null, false or 0.
		return device == null ? new Device() : device;
	}
}
