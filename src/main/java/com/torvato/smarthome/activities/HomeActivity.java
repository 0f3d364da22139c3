/*
 * Runs the home screen, which shows the date, the chosen host's name, picture and connection text,
 * the arm state and the unread alarm badge, and opens other screens through UiCommon.showActivity
 * codes. On create it registers push, reads the stored login and chosen host, installs the shared
 * listeners into Globals and starts dataTransporterInitTask. That task sets up the native
 * transporter, and connectSIPServer then gives every device in Globals.DEVICELIST a data channel
 * and a home controller and connects each one. Listener callbacks post what-coded messages to
 * mHandler for UI work and send broadcasts for other screens. A SIP server state of 1 starts
 * getDeviceInfoTask, which picks a valid host before connecting. State is shared through static
 * Globals fields and the "Global" preferences file.
 */
package com.torvato.smarthome.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.hundredon.smarthome.R;
import com.torvato.foundation.shdt.IDataChannelListener;
import com.torvato.foundation.shdt.ISipServerListener;
import com.torvato.foundation.shdt.SHDataChannel;
import com.torvato.foundation.shdt.SHDataTransporterNative;
import com.torvato.smarthome.bean.ConfigObj;
import com.torvato.smarthome.bean.CustomContent;
import com.torvato.smarthome.bean.Device;
import com.torvato.smarthome.db.Database;
import com.torvato.smarthome.db.DatabaseImpl;
import com.torvato.smarthome.net.WebServiceAPI;
import com.torvato.smarthome.net.WebServiceApiImpl;
import com.torvato.smarthome.receiver.ConnectionChangeReceiver;
import com.torvato.smarthome.receiver.HomeReceiver;
import com.torvato.smarthome.util.Globals;
import com.torvato.smarthome.util.ObjBuildUtil;
import com.torvato.smarthome.util.UiCommon;
import com.torvato.smarthome.util.UiHelper;
import com.torvato.smarthome.util.Utils;
import com.torvato.smarthome.util.doThread;
import com.torvato.smarthome.util.task.ConnectThread;
import com.torvato.smarthome.util.task.getCameraListTask;
import com.torvato.smarthome.util.task.getObjectListTask;
import com.torvato.smarthome.util.task.getRegionListTask;
import com.torvato.smarthome.util.task.getSceneListTask;
import com.torvato.smarthome.widget.CircleImageView;
import com.torvato.smarthomesdk.IHomeConntectListener;
import com.torvato.smarthomesdk.IHomeControllerListener;
import com.torvato.smarthomesdk.SHHomeController;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;

/**
 * 主页
 */
public class HomeActivity extends ExActivity implements View.OnClickListener {

	private TextView alarmNum;// 未读通知
	private TextView dateText,hostConnectText;
	private CircleImageView hostImg;// 主机图片
	private ImageView zzcontrolImg, videoImg, alarminfoImg, sceneImg,
			armingImg, moreImg;
	private ProgressDialog progressDialog;
	private String BAIDU_PUSH_ID;// 百度推送ID
	/**
	 * Cleared by the first channel-state message (what 1), so the cached push replay in mHandler
	 * happens once per activity instance.
	 */
	private boolean isFrist = true;
	/**
	 * Host key read from preferences under a key equal to Globals.USERNAME; compared with
	 * Device.getIdentify to choose the current channel, controller, name and picture.
	 */
	private String identify;// 当前主机标识
	private String currentHostName;// 当前主机名称
	/** 定义WEBSERVER */
	private WebServiceAPI server;
	/**
	 * Set by the first back press and cleared 2000 ms later by mExitHandler; a second press while
	 * it is set leaves the app.
	 */
	private boolean isExit;// 退出全局变量
	private int localVersion;// 本地版本
	/**
	 * Set in initView; clearData, setIndentify and getDeviceInfoTask read it, so they depend on
	 * initView having run.
	 */
	private SharedPreferences SP;// 配置文件
	private SharedPreferences.Editor editor;// 编辑器
	/**
	 * Reused by onGuardState for both of its broadcasts.
	 */
	private Intent intent;
	

	private LinearLayout armLayout;
	private ImageView armImg;
	private TextView armState;
	private Database DB;
	public HomeReceiver receiver;
	public ConnectionChangeReceiver connectReceiver;
	private IHomeConntectListener mConntectListener;

	/**
	 * Tracks the last SIP server state from what 0 messages; getDeviceInfoTask connects channels
	 * only while it is true.
	 */
	private boolean SIPisOK = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Screen width goes into UiCommon.widthPixels and the version name into Globals before
		// push and views are set up; if the package info lookup fails, versionName keeps its
		// previous value.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		// 获取屏幕宽度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		UiCommon.widthPixels = dm.widthPixels;
		// 获取版本号
		try {
			PackageManager pm = HomeActivity.this.getPackageManager();
			PackageInfo pinfo = pm.getPackageInfo(
					HomeActivity.this.getPackageName(),
					PackageManager.GET_CONFIGURATIONS);
			Globals.versionName = pinfo.versionName;

		} catch (PackageManager.NameNotFoundException e) {

		}
		// 初始化推送
		initPush();
		// 初始化界面
		initView();

	}
	
	
	

	@Override
	protected void onResume() {
		super.onResume();
		// The badge is refreshed on every resume, so alarms read on another screen are reflected
		// on return.
		getUnReadAlarmList();
		
		// 注册广播
		if (receiver == null) {
			this.receiver = new HomeReceiver();
			IntentFilter filter = new IntentFilter ();  
			filter.addAction("com.torvato.smarthome.listener.onConnectState");
			filter.addAction("com.torvato.smarthome.listener.hostchange");
			registerReceiver(this.receiver, filter);
		}
		
		if (connectReceiver == null) {
			connectReceiver = new ConnectionChangeReceiver();
		      IntentFilter filter = new IntentFilter();
		      filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		      registerReceiver(connectReceiver, filter);
		      }		
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Reloads the chosen host from preferences and updates the connection text and picture to
		// match.
		setIndentify();
	}

	/**
	 * 初始化推送
	 */
	private void initPush() {
		String regId = JPushInterface.getRegistrationID(getApplicationContext()); 
		// With a registration id, binding is flagged in Utils, the id is committed under PUSH_ID
		// in the "Global" preferences, and a doThread is started at minimum priority.
		if(regId != null){
			Utils.setBind(getApplicationContext(), true);
			SharedPreferences SP = getApplicationContext().getSharedPreferences(
					"Global", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = SP.edit();
			editor.putString("PUSH_ID", regId);
			editor.commit();
			
			doThread thrd = new doThread();
			thrd.setPriority(Thread.MIN_PRIORITY);
			thrd.start();
			
		}
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		// 获取标识
		SP = getSharedPreferences("Global", Context.MODE_PRIVATE);
		localVersion = SP.getInt("Version", 0);
		int boot_broadcast = SP.getInt("boot_broadcast", 0);
		boolean first_start_app = SP.getBoolean("first_start_app", true);
		// Only on the first launch: the flag is cleared, then a boot_broadcast of 0 shows the long
		// warning toast and a value of 1 is reset to 0 with no toast.
		if(first_start_app){
			SharedPreferences.Editor editor = SP.edit();
			editor.putBoolean("first_start_app", false);
			editor.commit();
			if (boot_broadcast == 0) {
				Toast.makeText(HomeActivity.this, "推送服务被禁止开机自启动，请在系统设置中设置，否则会影响推送消息的接收。如果已经设置，请忽略此消息。", Toast.LENGTH_LONG).show();
			}else if(boot_broadcast == 1){
				SharedPreferences.Editor editor2 = SP.edit();
				editor2.putInt("boot_broadcast", 0);
				editor2.commit();
			}
		}
		Globals.ISREADLOGOUT = false;
		// Stored credentials fill Globals only when they are null, so values already in memory
		// take precedence; missing entries become empty strings.
		if (Globals.USERNAME == null)
			Globals.USERNAME = SP.getString("UserName", "");
		if (Globals.PASSWORD == null)
			Globals.PASSWORD = SP.getString("Password", "");
		// The key is the user name itself, so each account keeps its own chosen host; identify is
		// empty when none is saved.
		identify = SP.getString(Globals.USERNAME, "");

		hostImg = (CircleImageView) findViewById(R.id.hostImg);
		zzcontrolImg = (ImageView) findViewById(R.id.home_zzcontrol);
		videoImg = (ImageView) findViewById(R.id.home_video);
		alarminfoImg = (ImageView) findViewById(R.id.home_alarminfo);
		sceneImg = (ImageView) findViewById(R.id.home_scene);
		armingImg = (ImageView) findViewById(R.id.home_arming);
		moreImg = (ImageView) findViewById(R.id.home_more);
		armImg = (ImageView) findViewById(R.id.home_arm_img);
		armState = (TextView) findViewById(R.id.home_arm_state);
		armLayout = (LinearLayout) findViewById(R.id.home_arm_layout);
		dateText = (TextView) findViewById(R.id.home_date);
		hostConnectText = (TextView) findViewById(R.id.home_conneted);
		alarmNum = (TextView) findViewById(R.id.home_alarmnum);

		((LinearLayout) zzcontrolImg.getParent()).getBackground().setAlpha(40);
		((LinearLayout) videoImg.getParent()).getBackground().setAlpha(40);
		((LinearLayout) alarminfoImg.getParent().getParent()).getBackground()
				.setAlpha(40);
		((LinearLayout) sceneImg.getParent()).getBackground().setAlpha(40);
		((LinearLayout) armingImg.getParent()).getBackground().setAlpha(40);
		((LinearLayout) moreImg.getParent()).getBackground().setAlpha(40);

		// The date is formatted once at creation and is not updated while the screen stays open.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd",
				Locale.getDefault());
		dateText.setText(sdf.format(Calendar.getInstance().getTime()));

		// 主机信息
		hostImg.setOnClickListener(this);
		// 主界面
		zzcontrolImg.setOnClickListener(this);
		videoImg.setOnClickListener(this);
		alarminfoImg.setOnClickListener(this);
		sceneImg.setOnClickListener(this);
		armingImg.setOnClickListener(this);
		moreImg.setOnClickListener(this);
		armLayout.setOnClickListener(this);

		// Each tile's layout and its icon both route to onClick, where the two ids share a case.
		findViewById(R.id.home_zzcontrol_layout).setOnClickListener(this);
		findViewById(R.id.home_video_layout).setOnClickListener(this);
		findViewById(R.id.home_alarminfo_layout).setOnClickListener(this);
		findViewById(R.id.home_scene_layout).setOnClickListener(this);
		findViewById(R.id.home_arming_layout).setOnClickListener(this);
		findViewById(R.id.home_more_layout).setOnClickListener(this);

		// Must run before the task below, because init receives Globals.SIPSERVERLISTENER and
		// connectSIPServer attaches the data channel and controller listeners.
		initListener();
		// 初始化DataTransporter
		new dataTransporterInitTask(true).execute();

	}

	/**
	 * 连接状态监听接口
	 */
	public void initListener() {
		// Handed to ConnectThread by updateData. State 0 clears isRun, requests the guard state,
		// starts the four list-loading tasks and posts what 8 to show the host name.
		mConntectListener = new IHomeConntectListener() {
			@Override
			public void onConnectState(final int state) {
				Log.i("IHomeConntectListener", "state=" + state);
				if (state == 0) {// 全部完成
					isRun = false;
					// 获取主机状态
					Globals.mCurrentHomeController.getGuardState();
					// 加载数据
					localVersion = SP.getInt("Version", 0);
					SP.getString("RegionList", "");
					SP.getString("ObjectList", "");

					// 加载场景数据
					new getSceneListTask(HomeActivity.this).execute();
					// 加载区域数据
					new getRegionListTask(HomeActivity.this).execute();
					// 加载操作对象数据
					new getObjectListTask(HomeActivity.this, true).execute();
					// 加载摄像头数据
					new getCameraListTask(HomeActivity.this).execute();
				
					mHandler.sendEmptyMessage(8);
				}
				
			}
		};

		// SIP 服务器监听器
		Globals.SIPSERVERLISTENER = new ISipServerListener() {

			@Override
			public void onServerState(int state) {
				Log.i("Test", "SIPSERVERLISTENER：" + state);
					
				Message msg = mHandler.obtainMessage();
				msg.arg1 = state;
				msg.what = 0;
				mHandler.sendMessage(msg);

			}

			@Override
			public int onConnectionRequest(String peer, int requestType) {
				return 0;
			}

			@SuppressWarnings("unused")
			@Override
			public void onReceiveData(String peer, byte[] data) {// 未处理,备用
			}

			@SuppressWarnings("unused")
			@Override
			public void onReceiveMessage(String peer, String message) {// 未处理,备用
			}
		};

		// SIP 数据通道监听器
		Globals.DATACHANNELLISTENER = new IDataChannelListener() {
			@Override
			public void onConnectState(SHDataChannel dataChannel, final int state) {
				// Ignored until both the device list and a current channel exist.
				if (Globals.DEVICELIST == null || Globals.mCurrentDataChannel == null)
					return;
				// Only the current host's channel drives the home text (what 1) and the
				// onConnectState broadcast.
				if (Globals.mCurrentDataChannel == dataChannel) {
					Log.i("CurrentDataChannel", "onConnectState state=" + state);
					Message currentMessage = mHandler.obtainMessage();
					currentMessage.arg1 = state;
					currentMessage.what = 1;
					mHandler.sendMessage(currentMessage);
					Intent intent = new Intent ("com.torvato.smarthome.listener.onConnectState");
					intent.putExtra("state", state);
					sendBroadcast(intent);
				}

				// Runs for every channel, including the current one, so the current device gets
				// both broadcasts. Only the first device owning the channel is updated; state 2
				// counts as connected, any other as disconnected.
				for (int i = 0; i < Globals.DEVICELIST.size(); i++) {
					Device device = Globals.DEVICELIST.get(i);
					if (dataChannel == device.getDataChannel()) {
						Log.i("onConnectState", device.getLable() + ":" + state);
						device.setStateValue(state);
						if (state == 2) {
							device.setState(true);
						} else {
							device.setState(false);
						}
						Intent intent = new Intent ("com.torvato.smarthome.listener.onConnectStateChange");
						intent.putExtra("state", state);
						sendBroadcast(intent);
						return;
					}
				}
			}
		};

		// 家居控制器监听
		Globals.HOMECONTROLLERLISTENER = new IHomeControllerListener() {

			@Override
			public void onObjectValueChange(SHHomeController controller, String value) {
				Log.i("HomeControllerListener", "onObjectValueChange value=" + value);
				// Values from controllers other than the current one are logged and dropped.
				if (Globals.DEVICELIST == null || Globals.mCurrentHomeController == null)
					return;
				if (Globals.mCurrentHomeController == controller) {
					Log.i("HomeControllerListener", "onObjectValueChange value=" + value);
					// The parsed value's LQI, battery, value, enabled and online fields are copied
					// onto the cached object so list screens see live values.
					ConfigObj cObj = ObjBuildUtil.str2Object(value);
					// Only the first cached object with the same id is updated. The broadcast is
					// sent whether or not a match was found, or a list is cached.
					if (Globals.OBJECTARRAYLIST != null) {
						for (ConfigObj obj : Globals.OBJECTARRAYLIST) {
							if(cObj.getId().equals(obj.getId())){
								obj.setLQI(cObj.getLQI());
								obj.setBattery(cObj.getBattery());
								obj.setValue(cObj.getValue());
								obj.setEnabled(cObj.getEnabled());
								obj.setOnline(cObj.getOnline());
								break;
							}
						}
					}
					Intent intent = new Intent ("com.torvato.smarthome.listener.ObjectValueChange");
					intent.putExtra("value", value);
					sendBroadcast(intent);
				}
			}

			@Override
			public void onGuardState(SHHomeController controller, int state) {
				// Posts what 2 to update the arm bar, broadcasts the guard state and stores it in
				// Globals.GUIDESTATE.
				if (Globals.mCurrentHomeController == controller) {
					Log.i("HomeControllerListener", "onGuardState value=" + state);
					Message msg = mHandler.obtainMessage();
					msg.arg1 = state;
					msg.what = 2;
					mHandler.sendMessage(msg);
					intent = new Intent ("com.torvato.smarthome.listener.guardStateChange");
					intent.putExtra("guardState", state);
					sendBroadcast(intent);
					Globals.GUIDESTATE = state;
					// The first guard state received while CONNECTSTATE is false also marks the
					// host connected and broadcasts onConnectState, carrying the guard state as
					// its extra.
					if(!Globals.CONNECTSTATE){
						Globals.CONNECTSTATE = true;
						intent = new Intent ("com.torvato.smarthome.listener.onConnectState");
						intent.putExtra("state", state);
						sendBroadcast(intent);
					}
					
				}
			}

			@Override
			public void onConnectState(SHHomeController controller, int state) {// 未处理,备用
				Log.i("HomeControllerListener", "onConnectState state=" + state);
			}

			@Override
			public void onAlarm(SHHomeController controller, final String alarm) {
				if (Globals.DEVICELIST == null || Globals.mCurrentHomeController == null)
					return;
				if (Globals.mCurrentHomeController == controller) {
					Log.i("HomeControllerListener", "onAlarm value=" + alarm);
					// Alarms reach mHandler only in LAN host state and when non-null; in any other
					// case nothing is done with them here.
					if (Globals.ISLANHOSTSTATE && alarm != null) {// 局域网状态下交给主线程处理告警
						Message msg = new Message();
						msg.what = 6;
						msg.obj = alarm;
						mHandler.sendMessage(msg);
					}
				}
			}
		};
		
	}
	
	
	/**
	 * DB is created on first use. A count of 0 hides the badge with INVISIBLE, which keeps its
	 * layout space; a count of 3 shows the text "3".
	 */
	public void getUnReadAlarmList(){
		if(DB==null){
			DB = new DatabaseImpl();
		}
		int num = DB.getUnreadAlarmNums();
		if(num==0){
			alarmNum.setVisibility(View.INVISIBLE);
		}else{
			alarmNum.setVisibility(View.VISIBLE);
			alarmNum.setText(num+"");
		}
		
	}
	

	/**
	 * Set once connectSIPServer has gone through the device list. From then on what 0 messages are
	 * ignored, and disconnectAll and connectAll are allowed to run.
	 */
	private boolean isInitSIP = false;

	public void connectSIPServer() {

		Log.i("Identify:", identify);
		SHDataChannel dataChannel = null;
		// An empty or missing list returns early without setting isInitSIP, so a later call can
		// still initialise.
		if (Globals.DEVICELIST == null || Globals.DEVICELIST.size() == 0) {
			return;
		}
		for (int i = 0; i < Globals.DEVICELIST.size(); i++) {

			// 初始化定义DataChannel
			if (Globals.DEVICELIST.get(i).getDataChannel() == null) {
				if (Globals.ISLANHOSTSTATE)
					dataChannel = new SHDataChannel(Globals.DEVICELIST.get(i).getNo());
				else
					dataChannel = new SHDataChannel(Globals.DEVICELIST.get(i).getIdentify());
				dataChannel.setListener(Globals.DATACHANNELLISTENER);
				Globals.DEVICELIST.get(i).setDataChannel(dataChannel);
			}
			// 初始化控制器
			if (Globals.DEVICELIST.get(i).getHomeController() == null) {
				SHHomeController homeController = new SHHomeController();
				// 设置连接超时时间
				homeController.setTimeout(Globals.TIMEOUTFORCAMERA);
				// 注册监听
				homeController.setListener(Globals.HOMECONTROLLERLISTENER);
				Globals.DEVICELIST.get(i).setHomeController(homeController);
			}

			// If no device matches identify, the current channel and controller keep their
			// previous values.
			if (identify.equals(Globals.DEVICELIST.get(i).getIdentify())) {
				// 设置当前标识
				Globals.mCurrentDataChannel = Globals.DEVICELIST.get(i).getDataChannel();
				Globals.mCurrentHomeController = Globals.DEVICELIST.get(i).getHomeController();
			}
			// 连接SIP服务器
			Globals.DEVICELIST.get(i).getDataChannel().connect(10000);

		}
		isInitSIP = true;
	}

	/**
	 * 清空数据
	 */
	private void clearData() {
		// The editor is created on first use. Each blanked preference is committed at once, and
		// the matching Globals caches are set to null so later loads start empty.
		if (editor == null)
			editor = SP.edit();

		Globals.OR_REGIONLIST = null;
		editor.putString("RegionList", "").commit();

		Globals.OBJECTARRAYLIST = null;
		editor.putString("ObjectList", "").commit();
		Globals.CAMERAOBJECTLIST = null;
		editor.putString("CameraList2", "").commit();
		editor.putString("CameraList22", "").commit();

		Globals.SCENEOBJECTLIST = null;

		Globals.ZIGBEEOBJECTLIST = null;
	}

	/**
	 * 设置当前标识
	 */
	private void setIndentify() {
		// Only the first device matching identify is used. A connected device sets CONNECTSTATE
		// and shows "connect to" plus its label; a disconnected one first clears the cached data.
		// With no match the text and picture are left as they were.
		identify = SP.getString(Globals.USERNAME, "");
		if (Globals.DEVICELIST == null) {
			return;
		}
		for (int i = 0; i < Globals.DEVICELIST.size(); i++) {
			Log.i(Globals.DEVICELIST.get(i).getLable(), "" + Globals.DEVICELIST.get(i).isState());
			if (identify.equals(Globals.DEVICELIST.get(i).getIdentify())) {
				if (Globals.DEVICELIST.get(i).isState()) {
					Globals.CONNECTSTATE = true;
					hostConnectText.setText(getString(R.string.connect_to)
							+ Globals.DEVICELIST.get(i).getLable());
				} else {
					clearData();
					Globals.CONNECTSTATE = false;
					hostConnectText.setText(getString(R.string.ZNJJ_HOME_HOSTCONNECT_FAILD));
				}

				// 获取图片
				getPicFromSD();
				break;
			}
		}

	}

	/**
	 * 本地取图片
	 */
	public void getPicFromSD() {

		// The picture path is the image directory, a separator, identify and "_jpg"; for example,
		// identify "abc" gives the file name abc_jpg. The file is decoded at full size with
		// default options, and a missing file falls back to the default logo.
		String path = UiCommon.INSTANCE.DEFAULT_DATA_IMAGEPATH + File.separator
				+ identify + "_jpg";
		if (UiCommon.INSTANCE.isFileExists(path)) {
			// 取本地图片 大图
			BitmapFactory.Options btmapOptions = new BitmapFactory.Options();

			Bitmap bm = BitmapFactory.decodeFile(path, btmapOptions);
			hostImg.setImageBitmap(bm);
		} else {
			// 如果本地不存在就加载默认图片
			hostImg.setImageResource(R.drawable.home_logo);
		}

	}

	/**
	 * Built in a field initializer with no looper argument, so it binds to the thread that creates
	 * the activity. Every listener callback routes UI changes through it.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int state = msg.arg1;
			switch (msg.what) {
			case 0:// SIP服务器状态
				// Later server re-registrations do not start getDeviceInfoTask again once channels
				// are set up, and none do after a logout.
				if (Globals.ISREADLOGOUT || isInitSIP)// 处理退出同步登录问题
					return;
				if (state == 1) {// 注册登录成功 还需要确定账户是否是正确的
					SIPisOK = true;
					// 远程获取设备信息；
					new getDeviceInfoTask().execute();
				} else {// 注册登录失败
					SIPisOK = false;
					hostConnectText.setText(getString(R.string.ZNJJ_HOME_HOSTLOGIN_FAILD_CHA));
				}				
				break;
			case 1:// 连接状态改变 2=已连接
				if (2 == state) {
					Globals.CONNECTSTATE = true;
					hostConnectText.setText(getString(R.string.finding));	
				} else {
					Globals.CONNECTSTATE = false;
					hostConnectText.setText(getString(R.string.ZNJJ_HOME_HOSTCONNECT_FAILD_CHA));
				}
				// On the first channel state only, the newest cached push content is replayed;
				// with three cached items, doPush gets index 2.
				if (isFrist) {
					isFrist = false;
					Log.i("Aursher", "缓存的推送个数：" + UiCommon.customContents.size());
					UiCommon.INSTANCE.doPush(UiCommon.customContents.size() - 1);
				}
				break;
			case 2:// 布撤防状态改变
				// The bar appears even for a state outside 0 to 2, which leaves the image and text
				// unchanged.
				armLayout.setVisibility(View.VISIBLE);
				switch (state) {
				case 0:
					armImg.setImageResource(R.drawable.btn_home_chefang);
					armState.setText(getString(R.string.ZNJJ_HOME_CEFANG_CHA));
					break;
				case 1:
					armImg.setImageResource(R.drawable.btn_home_bufang);
					armState.setText(getString(R.string.ZNJJ_HOME_BUFANG_CHA));
					break;
				case 2:
					armImg.setImageResource(R.drawable.btn_home_bianjie);
					armState.setText(getString(R.string.ZNJJ_HOME_BIANJIE_CHA));
					break;

				default:
					break;
				}
				break;
			case 8:// 选择主机改变
			
				// Shows the matching device's label and stores it in currentHostName, which later
				// alarm parsing (what 6) uses.
				if (Globals.DEVICELIST != null) {
					for (Device device : Globals.DEVICELIST) {
						if (identify.equals(device.getIdentify())) {
							hostConnectText.setText(getString(R.string.connect_to)
									+ device.getLable());
							currentHostName = device.getLable();
							getPicFromSD();
							Log.i("shHomeControllerTask", "currentHostName:" + currentHostName);
							break;
						}
					}
				}

				break;
			case 6:// 接收到告警信息
				// An alarm that does not parse is dropped. A parsed one is cached, then sent to
				// doPush when the current screen index is 10 and the host id or camera uuid is
				// empty; otherwise only a title and description notification is shown.
				CustomContent obj = ObjBuildUtil.str2CustomContent(
						HomeActivity.this, msg.obj.toString(),
						currentHostName);
				if (obj != null) {
					UiCommon.customContents.add(obj);
		
					if (UiCommon.INSTANCE.getCurrActiIdx() == 10) {
						if (TextUtils.isEmpty(obj.getHost_id())
								|| TextUtils.isEmpty(obj.getCam_uuid())) {
							// 推送通知
							UiCommon.INSTANCE.doPush(UiCommon.customContents
									.size() - 1);
						} else {
							// 显示通知
							UiCommon.INSTANCE.showPush(obj.getTitle(),
									obj.getDescription());
						}
					} else{
						// 显示通知
						UiCommon.INSTANCE.showPush(obj.getTitle(),
								obj.getDescription());
					}
					
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Set when updateData starts a ConnectThread and cleared when its listener reports state 0, or
	 * by any non-connected state.
	 */
	private boolean isRun = false;

	/**
	 * 连接状态改变
	 * 
	 * @param state
	 */
	public void updateData(final int state, boolean b) {
		// Example: state 2 with isRun false starts a ConnectThread and sets isRun; another state 2
		// arriving before that thread reports 0 starts nothing and clears the flags, so the next
		// state 2 starts a new thread.
		if (state == 2) {// 已连接
			// A connected state starts a ConnectThread unless isRun is set, and sets it. Any other
			// state just resets both flags.
			if (isRun) {
				isSleep = false;
				isRun = false;
			} else {
				isRun = true;
				new ConnectThread(mConntectListener).start();
			}
		} else {
			isSleep = false;
			isRun = false;
		}
	}

	private boolean isSleep = true;// 是否执行休眠的标识
	private final ExecutorService channelQueue = Executors.newSingleThreadExecutor();// disconnects and connects run in turn

	/**
	 * 网络状态改变 重连
	 */
	public void networkChangeData() {
		// Only platform connections reconnect. The disconnect batch is queued before the connect
		// batch on the single-thread executor, so every channel disconnects before any reconnects.
		if (!Globals.ISLANHOSTSTATE) {// 平台参数才重连
			disconnectAll();
			connectAll();
		}
	}

	/**
	 * 将所有DataChannel断开
	 */
	private void disconnectAll() {
		// Skipped until connectSIPServer has run. The loop reads Globals.DEVICELIST when the task
		// runs on the executor thread, and it relies on each listed device having a channel.
		if (Globals.DEVICELIST == null || !isInitSIP)
			return;
		channelQueue.execute(new Runnable() {
			@Override
			public void run() {
				for (Device device : Globals.DEVICELIST) {
					device.getDataChannel().disconnect();
				}
			}
		});
	}

	/**
	 * 将所有DataChannel连接
	 */
	private void connectAll() {
		// Same guard as disconnectAll; each channel gets connect(10000) on the executor thread,
		// after any disconnect already queued.
		if (Globals.DEVICELIST == null || !isInitSIP)
			return;
		channelQueue.execute(new Runnable() {
			@Override
			public void run() {
				for (Device device : Globals.DEVICELIST) {
					device.getDataChannel().connect(10000);
				}
			}
		});
	}

	// ------------------------初始化DataTransport AsyncTask----------------------//
	protected class dataTransporterInitTask extends
			AsyncTask<Void, Void, Integer> {

		/**
		 * True only for the instance started by initView; the retry instance gets false.
		 */
		boolean mayRetry = false;

		public dataTransporterInitTask(Boolean mayRetry) {
			this.mayRetry = mayRetry;
		}

		/**
		 * The three native steps run in order, and each runs only if the previous one returned 0,
		 * so the first non-zero code is returned. If init throws, -1 is returned. connectSIPServer
		 * runs here on the background thread.
		 */
		protected Integer doInBackground(Void... paramss) {
			int iResult = -1;

			Log.i("SIP初始化", "NAME:" + Globals.USERNAME + "@homelink.example");
			try {

				// 初始化DataTransporter
				iResult = SHDataTransporterNative
						.init(Globals.SIPSERVERLISTENER);
				if (iResult == 0) {

					// 设置STUN，TURN和SIP服务器
					iResult = SHDataTransporterNative.setServerAddress(
							"stun.homelink.example:4478", "turn.homelink.example:4478",
							"sip:sgw.homelink.example:51234");
					if (iResult == 0) {
						// In LAN state the account is registered as null and null; otherwise the
						// user name plus domain and the stored password are used.
						if (Globals.ISLANHOSTSTATE)
							// 局域网注册本机SIP账号
							iResult = SHDataTransporterNative.setAccount(null,
									null);
						else
							// 平台注册本机SIP账号
							iResult = SHDataTransporterNative.setAccount(
									Globals.USERNAME + "@homelink.example",
									Globals.PASSWORD);

						if (iResult == 0) {

							connectSIPServer();
						}
						Log.i("setAccount", "" + iResult);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return iResult;
		}

		protected void onPostExecute(Integer iResult) {
			super.onPostExecute(iResult);
			// Only the first instance, built with mayRetry true, may retry. On result 2 it releases
			// the native transporter and starts one more instance with mayRetry false, so there is
			// at most one retry. Any other non-zero code goes straight to the login-failure text.
			if (iResult == 2 && mayRetry) {
				// SIP未准备好，释放后重试一次
				SHDataTransporterNative.release();
				new dataTransporterInitTask(false).execute();
			} else {
				if (iResult == 0)//局域网 平台登录成功
					hostConnectText.setText(getString(R.string.finding));
				else {//局域网 平台登录失败
					hostConnectText.setText(getString(R.string.ZNJJ_HOME_HOSTLOGIN_FAILD_CHA));
				}

			}
		}
	}


	/**
	 * 获取设备信息
	 * */
	protected class getDeviceInfoTask extends AsyncTask<Void, Void, Boolean> {

		public getDeviceInfoTask() {

		}

		protected Boolean doInBackground(Void... paramss) {
			// 如果没有获取过主机列表，先做获取
			if (Globals.DEVICELIST == null || Globals.DEVICELIST.size() == 0) {
				if (server == null)
					server = new WebServiceApiImpl();
				// 获取设备信息
				try {
					server.PCM_GetDeviceInfo("");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// onPostExecute receives false and decides for itself whether identify matches a
			// device.
			return false;
		}

		protected void onPostExecute(Boolean found) {
			super.onPostExecute(found);
			Log.i("Test", "第一次：" + identify);
			if (Globals.DEVICELIST == null || Globals.DEVICELIST.size() <= 0)
				return;
			for (int j = 0; j < Globals.DEVICELIST.size(); j++) {
				if (identify.equals(Globals.DEVICELIST.get(j).getIdentify())) {
					found = true;
					break;
				}
			}
			// If the stored host matches no device, the first device becomes the chosen host and
			// is saved under the user name key; for example, with identify "" and devices A and B,
			// A is chosen.
			if (!found) {
				Device device = Globals.DEVICELIST.get(0);
				identify = device.getIdentify();
				editor = SP.edit();
				editor.putString(Globals.USERNAME, identify);
				editor.commit();
			}
			// 连接SIP
			if (SIPisOK)
				connectSIPServer();
		}
	}
	
	@Override
	public void onClick(View view) {
		// Any id not listed falls through with no action.
		switch (view.getId()) {
		case R.id.hostImg:
			UiCommon.INSTANCE.showActivity(17, null);
			break;
		
		case R.id.home_arm_layout:
		case R.id.home_arming_layout:
		case R.id.home_arming:
			UiCommon.INSTANCE.showActivity(25, null);
			break;
		case R.id.home_zzcontrol_layout:
		case R.id.home_zzcontrol:
			UiCommon.INSTANCE.showActivity(9, null);
			break;
		case R.id.home_video_layout:
		case R.id.home_video:
			UiCommon.INSTANCE.showActivity(11, null);
			break;
		case R.id.home_alarminfo_layout:
		case R.id.home_alarminfo:
			UiCommon.INSTANCE.showActivity(10, null);
			break;
		case R.id.home_scene_layout:
		case R.id.home_scene:
			UiCommon.INSTANCE.showActivity(24, null);
			break;
		case R.id.home_more_layout:
		case R.id.home_more:
			UiCommon.INSTANCE.showActivity(12, null);
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The first press shows the exit toast and arms isExit for 2000 ms. A second press
			// within that window sends the home intent and ends the process with System.exit.
			// Returning false stops the default back handling.
			if (!isExit) {
				isExit = true;
				Toast.makeText(getApplicationContext(), getString(R.string.exit_app),
						Toast.LENGTH_SHORT).show();
				mExitHandler.sendEmptyMessageDelayed(0, 2000);
			} else {
				 Intent i = new Intent(Intent.ACTION_MAIN);
			        i.addCategory(Intent.CATEGORY_HOME);
			        startActivity(i);
			        System.exit(0);
			}
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both receivers are unregistered here because onResume registers them at most once.
		UiHelper.UnRegistBroadCast(this, receiver);
		UiHelper.UnRegistBroadCast(this, connectReceiver);
		// Already-queued channel tasks still run after shutdown, but the executor accepts no new
		// ones, so networkChangeData must not run after this point.
		channelQueue.shutdown();
		Utils.setLogText(getApplicationContext(), Utils.logStringCache);
	}
	
	/**
	 * Handles the delayed message from onKeyDown and clears isExit, so a back press more than 2000
	 * ms after the first one only shows the toast again.
	 */
	Handler mExitHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}
	};
}
