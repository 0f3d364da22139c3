/*
 * One video channel as a flat row, filled by ObjBuildUtil.str2CameraList from a channel plus the
 * server it belongs to. The server's ipaddr and name therefore repeat on every channel of that
 * server. CameraAdapter reads only the description, name and Sdate.
 */
package com.torvato.smarthome.bean;

/**
 * 视频通道（所属服务器的 ipaddr 和 name 一并保存）
 */
public class Camera {
	private String uuid;
	private String ipaddr;
	/** 最近一次打开的时间 */
	private String Sdate;
	private String description;
	private String channel;
	private String region;
	private String active;
	/** 服务器名称 */
	private String name;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getIpaddr() {
		return ipaddr;
	}

	public void setIpaddr(String ipaddr) {
		this.ipaddr = ipaddr;
	}

	public String getSdate() {
		return Sdate;
	}

	public void setSdate(String sdate) {
		Sdate = sdate;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public void setActive(String active) {
		this.active = active;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
