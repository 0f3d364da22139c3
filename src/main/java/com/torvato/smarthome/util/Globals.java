/*
 * Process-wide mutable state shared by screens, services and helpers with no locking. It holds the
 * platform address and credentials, mode flags, the current host's SDK objects, host lists, raw
 * controller strings and the lists parsed from them. WebServiceApiImpl writes DEVICELIST and
 * LoginActivity writes the credentials. BaseCommon.cleanData resets the host and configuration
 * fields but leaves the credentials, listeners and raw strings in place.
 */
package com.torvato.smarthome.util;

import com.torvato.foundation.shdt.IDataChannelListener;
import com.torvato.foundation.shdt.ISipServerListener;
import com.torvato.foundation.shdt.SHDataChannel;
import com.torvato.smarthome.bean.Camera;
import com.torvato.smarthome.bean.ConfigObj;
import com.torvato.smarthome.bean.Device;
import com.torvato.smarthome.bean.Scene;
import com.torvato.smarthomesdk.IHomeControllerListener;
import com.torvato.smarthomesdk.SHHomeController;
import com.torvato.smarthomesdk.SHHostManagement;

import java.util.ArrayList;

/**
 * 全局变量
 */
public class Globals {
	/** 平台地址，默认本机 */
	public static String SERVER_URL = "http://127.0.0.1:8090/";
	public static String versionName;
	/**
	 * Starts null until LoginActivity fills it from preferences. HostListActivity uses its value
	 * as a preference key.
	 */
	public static String USERNAME;
	public static String PASSWORD;
	/** 正在注销 */
	public static boolean ISREADLOGOUT = false;
	/** 局域网模式 */
	public static boolean ISLANHOSTSTATE = false;
	/** 演示模式 */
	public static boolean ISYANSHISTATE = false;
	/** 当前主机是否已连接 */
	public static boolean CONNECTSTATE = false;
	/** 布撤防状态 */
	public static int GUIDESTATE = -1;
	/** 配置版本 */
	public static int VERSION = 0;
	public static int TIMEOUTFORCAMERA = 10000;

	public static ISipServerListener SIPSERVERLISTENER;
	public static IDataChannelListener DATACHANNELLISTENER;
	public static IHomeControllerListener HOMECONTROLLERLISTENER;
	/**
	 * cleanData sets both current SDK objects to null along with the host lists.
	 */
	public static SHDataChannel mCurrentDataChannel;
	public static SHHomeController mCurrentHomeController;
	public static SHHostManagement mSHHostManagement;

	/** 平台主机列表 */
	public static ArrayList<Device> DEVICELIST;
	/** 局域网主机列表 */
	public static ArrayList<Device> LANDEVICELIST;

	// 控制器返回的原始字符串
	public static String[] REGIONLIST = new String[1];
	/**
	 * Each array has exactly one slot, index 0. Writing the slot keeps the array shared;
	 * reassigning the array would leave holders of the old one reading stale text.
	 */
	public static String[] OBJECTLIST = new String[1];
	public static String[] CAMERALIST2 = new String[1];
	public static String[] SCENESLIST = new String[1];
	/**
	 * The same one-slot pattern, holding an int.
	 */
	public static int[] LOCALPORT = new int[1];

	/**
	 * OR_REGIONLIST and REGIONOBJECT are separate lists; ZZKZActivity reads only REGIONOBJECT.
	 */
	public static ArrayList<String> OR_REGIONLIST;
	/** 对象所在的区域列表 */
	public static ArrayList<String> REGIONOBJECT;
	/**
	 * ZZKZActivity lists OBJECTARRAYLIST grouped by REGIONOBJECT. All these lists start null and
	 * return to null in cleanData.
	 */
	public static ArrayList<ConfigObj> OBJECTARRAYLIST;
	public static ArrayList<ConfigObj> ZIGBEEOBJECTLIST;
	public static ArrayList<Camera> CAMERAOBJECTLIST;
	public static ArrayList<Scene> SCENEOBJECTLIST;
}
