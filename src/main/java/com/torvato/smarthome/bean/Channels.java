/*
 * Gson model of one channel under a camera server, whose fields str2CameraList copies onto a
 * Camera row. The channel's json name is stored as description, so it becomes the top line in
 * CameraAdapter. Camera.name holds the server's name instead.
 */
package com.torvato.smarthome.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 服务器下的视频通道
 */
public class Channels {
	private String uuid;
	/** json 中的键为 name */
	@SerializedName("name")
	private String description;
	private String channel;
	private String region;
	private String active;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getActive() {
		return active;
	}

	public void setActive(String active) {
		this.active = active;
	}
}
