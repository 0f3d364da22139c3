/*
 * Alarm record built by ObjBuildUtil.str2CustomContent. The title is the host name; description,
 * host_id and cam_uuid come from the alarm json. DatabaseImpl.insertAlarm stores all four in
 * columns of the same names.
 */
package com.torvato.smarthome.bean;

/**
 * 告警推送内容
 */
public class CustomContent {
	private String title;
	private String description;
	private String host_id;
	private String cam_uuid;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getHost_id() {
		return host_id;
	}

	public void setHost_id(String host_id) {
		this.host_id = host_id;
	}

	public String getCam_uuid() {
		return cam_uuid;
	}

	public void setCam_uuid(String cam_uuid) {
		this.cam_uuid = cam_uuid;
	}
}
