/*
 * Host entry parsed by Gson from the platform device list or from a LAN discovery string. It holds
 * the host's identify, number, label and connection state. The SDK data channel and home
 * controller for the host are attached at run time.
 */
package com.torvato.smarthome.bean;

import com.google.gson.annotations.SerializedName;
import com.torvato.foundation.shdt.SHDataChannel;
import com.torvato.smarthomesdk.SHHomeController;

/**
 * 主机
 */
public class Device {
	private String identify;
	private String no;
	/** json 中的键为 label */
	@SerializedName("label")
	private String lable;
	/** 是否已连接 */
	private boolean state;
	/** 数据通道的连接状态 */
	private int stateValue;
	/**
	 * transient keeps Gson from reading or writing these SDK objects, so they are always null
	 * right after parsing.
	 */
	private transient SHDataChannel dataChannel;
	private transient SHHomeController homeController;

	public String getIdentify() {
		return identify;
	}

	public String getNo() {
		return no;
	}

	public String getLable() {
		return lable;
	}

	public void setLable(String lable) {
		this.lable = lable;
	}

	public boolean isState() {
		return state;
	}

	public void setState(boolean state) {
		this.state = state;
	}

	public void setStateValue(int stateValue) {
		this.stateValue = stateValue;
	}

	public SHDataChannel getDataChannel() {
		return dataChannel;
	}

	public void setDataChannel(SHDataChannel dataChannel) {
		this.dataChannel = dataChannel;
	}

	public SHHomeController getHomeController() {
		return homeController;
	}

	public void setHomeController(SHHomeController homeController) {
		this.homeController = homeController;
	}
}
