/*
 * Process-wide helper reached through the single INSTANCE, which screens update with
 * setCurrActivity so the other methods can act on the current screen. A fixed table turns screen
 * numbers into Activity classes, which are started from the current screen, and getCurrActiIdx
 * maps the current screen back to its number. The current screen also supplies the application
 * context used for toasts and notifications. doPush moves a cached push into the alarm database
 * and then notifies, and connectChannel sets up a local port forward and connects the current home
 * controller through it.
 */
package com.torvato.smarthome.util;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseArray;
import android.widget.Toast;

import com.torvato.smarthome.activities.HomeActivity;
import com.torvato.smarthome.activities.HostListActivity;
import com.torvato.smarthome.activities.LoginActivity;
import com.torvato.smarthome.activities.ShiPingJKActivity;
import com.torvato.smarthome.activities.SystemActivity;
import com.torvato.smarthome.activities.ZZKZActivity;
import com.torvato.smarthome.bean.CustomContent;
import com.torvato.smarthome.db.DatabaseImpl;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * 界面跳转、提示和通知
 */
public enum UiCommon {
	/**
	 * The only instance; the enum constructor below runs once, when INSTANCE is first used.
	 */
	INSTANCE;

	/** 缓存的推送 */
	public static ArrayList<CustomContent> customContents = new ArrayList<CustomContent>();
	public static int widthPixels;
	/**
	 * Computed once, when INSTANCE is built, from the external storage path at that moment, ending
	 * in smarthome/image.
	 */
	public final String DEFAULT_DATA_IMAGEPATH = Environment.getExternalStorageDirectory().getPath()
			+ File.separator + "smarthome" + File.separator + "image";

	/** 界面序号 -> 界面，其余序号的界面不在本程序中 */
	private final SparseArray<Class<? extends Activity>> screens = new SparseArray<Class<? extends Activity>>();
	/**
	 * Held as a plain reference to the screen itself and changed only by setCurrActivity; while it
	 * is null, getCurrActiIdx returns 0 and showActivityForResult does nothing.
	 */
	private Activity currActivity;
	/**
	 * Pre-incremented before each notify, so the first notification gets id 1 and later ones never
	 * replace earlier ones while the process lives.
	 */
	private int notifyId = 0;

	/**
	 * Only these six numbers can be opened; for example showActivity(7, null) opens HomeActivity,
	 * while showActivity(2, null) is silently ignored.
	 */
	UiCommon() {
		screens.put(1, LoginActivity.class);
		screens.put(7, HomeActivity.class);
		screens.put(9, ZZKZActivity.class);
		screens.put(11, ShiPingJKActivity.class);
		screens.put(12, SystemActivity.class);
		screens.put(14, HostListActivity.class);
	}

	/** 设置当前界面 */
	public void setCurrActivity(Activity activity) {
		currActivity = activity;
	}

	public Context getContext() {
		// The application context is returned rather than the screen, so it is not tied to one
		// screen's lifetime.
		return currActivity == null ? null : currActivity.getApplicationContext();
	}

	/** 当前界面序号，不在界面表中为0 */
	public int getCurrActiIdx() {
		// Matches the exact runtime class against the table: a HomeActivity gives position of
		// HomeActivity, whose key is 7; a screen not in the table gives -1, and 0 is returned.
		int i = currActivity == null ? -1 : screens.indexOfValue(currActivity.getClass());
		return i < 0 ? 0 : screens.keyAt(i);
	}

	public void showActivity(int index, Bundle bundle) {
		// A request code of -1 starts the screen without asking for a result back through
		// onActivityResult.
		showActivityForResult(index, bundle, -1);
	}

	public void showActivityForResult(int index, Bundle bundle, int requestCode) {
		// An unknown number or no current screen ends the call without starting anything or
		// reporting it.
		Class<? extends Activity> cls = screens.get(index);
		if (cls == null || currActivity == null)
			return;
		Intent intent = new Intent(currActivity, cls);
		if (bundle != null)
			intent.putExtras(bundle);
		// Started from the current screen, so any result for a non-negative requestCode returns to
		// that screen.
		currActivity.startActivityForResult(intent, requestCode);
	}

	public void showTip(String tip) {
		Toast.makeText(getContext(), tip, Toast.LENGTH_SHORT).show();
	}

	/** 显示通知 */
	public void showPush(String title, String description) {
		Context context = getContext();
		// Auto-cancel removes the notification when it is tapped; the small icon is the platform's
		// alert drawable.
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(android.R.drawable.ic_dialog_alert)
				.setContentTitle(title).setContentText(description)
				.setAutoCancel(true).build();
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
				.notify(++notifyId, notification);
	}

	/** 保存为未读告警并通知 */
	public void doPush(int index) {
		// Any index outside the list, including every index when the list is empty, is ignored.
		if (index < 0 || index >= customContents.size())
			return;
		CustomContent content = customContents.get(index);
		// The alarm is stored before the notification is shown, so a notification always has its
		// stored entry.
		new DatabaseImpl().insertAlarm(content);
		showPush(content.getTitle(), content.getDescription());
	}

	/** 端口转发并连接当前主机的控制器 */
	public boolean connectChannel() {
		// A connect state of 1 returns true at once, without touching the data channel or
		// forwarding again.
		if (Globals.mCurrentHomeController.getConnectState() == 1)
			return true;
		// With no data channel, or a non-zero result from startPortForward, the method gives up
		// and the controller is not started.
		if (Globals.mCurrentDataChannel == null
				|| Globals.mCurrentDataChannel.startPortForward("127.0.0.1", 12341, Globals.LOCALPORT) != 0)
			return false;
		// The controller connects to the loopback address on LOCALPORT[0], read only after
		// startPortForward returned 0; success is a result of 0.
		return Globals.mCurrentHomeController.start("127.0.0.1", Globals.LOCALPORT[0]) == 0;
	}

	public String Date2Str(Date date) {
		// A new formatter per call, so callers on different threads share no formatter state;
		// output is year-month-day then a 24-hour time.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(date);
	}

	public boolean isFileExists(String path) {
		// True for directories as well as files.
		return new File(path).exists();
	}
}
