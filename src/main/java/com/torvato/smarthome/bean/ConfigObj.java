/*
 * Gson model of one controller object. Gson fills fields directly, so id, name, region and type
 * need no setters. ZZKZActivity groups objects by region. Setters exist only for value, LQI,
 * battery, enabled and online.
 */
package com.torvato.smarthome.bean;

/**
 * 控制器的操作对象，字段名与 json 的键相同
 */
public class ConfigObj {
	private String id;
	private String name;
	private String region;
	private String type;
	private String value;
	/**
	 * When the json omits these int fields they stay 0, so a zero cannot be told apart from a
	 * missing value.
	 */
	private int LQI;
	private int battery;
	private int enabled;
	private int online;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getRegion() {
		return region;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public int getLQI() {
		return LQI;
	}

	public void setLQI(int lQI) {
		LQI = lQI;
	}

	public int getBattery() {
		return battery;
	}

	public void setBattery(int battery) {
		this.battery = battery;
	}

	public int getEnabled() {
		return enabled;
	}

	public void setEnabled(int enabled) {
		this.enabled = enabled;
	}

	public int getOnline() {
		return online;
	}

	public void setOnline(int online) {
		this.online = online;
	}
}
