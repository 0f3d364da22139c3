/*
 * Gson model of one camera server entry in the cameralist array. It holds connection details,
 * credentials, protocol and status, all as strings, plus the server's channels.
 * ObjBuildUtil.str2CameraList2 produces these objects, and str2CameraList copies only ipaddr and
 * name onto each channel row.
 */
package com.torvato.smarthome.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * 摄像头服务器（cameralist 中的一项）
 */
public class Camera2 {
	private String name;
	private String type;
	/**
	 * The json key is lowercase subtype, mapped onto the camel-case field. Changing the annotation
	 * value would leave subType null after parsing.
	 */
	@SerializedName("subtype")
	private String subType;
	private String ipaddr;
	/**
	 * The port is kept as the string the json gives; it is not parsed to a number here.
	 */
	private String port;
	private String user;
	private String pwd;
	private String protocol;
	private String status;
	/**
	 * Null when the json omits channels; str2CameraList skips such servers.
	 */
	private ArrayList<Channels> channels;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSubType() {
		return subType;
	}

	public void setSubType(String subType) {
		this.subType = subType;
	}

	public String getIpaddr() {
		return ipaddr;
	}

	public void setIpaddr(String ipaddr) {
		this.ipaddr = ipaddr;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getProtocol() {
		return protocol;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public ArrayList<Channels> getChannels() {
		return channels;
	}

	public void setChannels(ArrayList<Channels> channels) {
		this.channels = channels;
	}
}
