/*
 * Shows the system settings list, sends each row position to a screen code through
 * UiCommon.showActivity, and handles ending the session. Outside LAN host and ISYANSHISTATE modes,
 * the button logs out through the web service in logoutTask, which retries once after logging in
 * again. In those two modes it only clears local data and passes 1 to showActivity. A successful
 * server logout also unbinds push, releases the native transporter and removes the saved password.
 */
package com.torvato.smarthome.activities;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.hundredon.smarthome.R;
import com.torvato.foundation.shdt.SHDataTransporterNative;
import com.torvato.smarthome.adapter.SystemAdapter;
import com.torvato.smarthome.enums.PCM_ErrorCode_e;
import com.torvato.smarthome.net.WebServiceAPI;
import com.torvato.smarthome.net.WebServiceApiImpl;
import com.torvato.smarthome.util.BaseCommon;
import com.torvato.smarthome.util.Globals;
import com.torvato.smarthome.util.UiCommon;
import com.torvato.smarthome.util.Utils;

import org.json.JSONException;

public class SystemActivity extends ExActivity implements View.OnClickListener {
	private TextView tvMaintitle;
	private ListView listView; // 系统设置listview
	private WebServiceAPI server;
	private ProgressDialog progressDialog;
	private SystemAdapter adapter;
	private Button button; // 注销与退出按钮
	private SharedPreferences SP;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.system);
		initView();
	}

	private void initView() {
		SP = this.getSharedPreferences("Global", MODE_PRIVATE);
		tvMaintitle = (TextView) findViewById(R.id.base_title_text);
		tvMaintitle.setText(getString(R.string.system_set));
		button = (Button) findViewById(R.id.system_button);
		listView = (ListView) findViewById(R.id.system_list);
		adapter = new SystemAdapter(this);
		listView.setAdapter(adapter);
		BaseCommon.getInstance(this).setListViewHeightBasedOnChildren(listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long arg3) {
				// Positions 1 and 7 do nothing in ISYANSHISTATE mode; position 7 opens 14 in LAN
				// host mode and 15 otherwise, while position 8 always opens 14.
				switch (position) {
				case 0:
					// 用户基本信息
					UiCommon.INSTANCE.showActivity(17,
							null);
					break;
				case 1:
					// 语言切换
                    if (!Globals.ISYANSHISTATE) {
						Bundle bundle = new Bundle();
						bundle.putInt("flag", 1);
						UiCommon.INSTANCE.showActivity(
								21, bundle);
					}
					break;
				case 2:
					// 推送消息
					UiCommon.INSTANCE.showActivity(
							50, null);
					break;
				case 3:
					// 短信通知
					UiCommon.INSTANCE.showActivity(
							18, null);
					break;
				case 4:
					// 自定义主页
					UiCommon.INSTANCE.showActivity(
							40, null);
					break;
				case 5:
					// 防区管理
					UiCommon.INSTANCE.showActivity(
							45, null);
					break;
				case 6:
					// 当前版本
					UiCommon.INSTANCE.showActivity(
							16, null);
					break;
				case 7:
					// 服务器选择
                    if (!Globals.ISYANSHISTATE) {
						if (Globals.ISLANHOSTSTATE) {
							UiCommon.INSTANCE.showActivity(
									14, null);
						} else {
							UiCommon.INSTANCE.showActivity(
									15, null);
						}
					}

					break;
				case 8:
					// 当前网关
					UiCommon.INSTANCE.showActivity(
							14, null);
					break;
				}
			}

		});
		// In LAN host mode the button reads as exit, matching the local-only path taken in
		// onClick.
		if (Globals.ISLANHOSTSTATE) {
			button.setText(getString(R.string.exit));
		}
		button.setOnClickListener(this);
		findViewById(R.id.base_img_back).setOnClickListener(this);
		findViewById(R.id.base_img_layout).setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.base_img_back:
			finish();
			break;
		case R.id.base_img_layout:
			finish();
			break;
		case R.id.system_button:
			// Only a normal, non-LAN session is logged out on the server; the other modes skip the
			// network call entirely.
			if (!Globals.ISLANHOSTSTATE && !Globals.ISYANSHISTATE) {
				new logoutTask().execute();
			} else {
				BaseCommon.getInstance(SystemActivity.this).cleanData();
				UiCommon.INSTANCE.showActivity(1, null);
			}
			break;
		}
	}

	/**
	 * 后台线程，注销
	 */
	protected class logoutTask extends
			AsyncTask<Void, Void, PCM_ErrorCode_e> {
		/**
		 * The dialog is created in the constructor, on the thread that builds the task, and only
		 * if none exists yet; onPostExecute cancels it and sets it back to null.
		 */
		public logoutTask() {
			if (progressDialog == null) {
				progressDialog = ProgressDialog.show(
						SystemActivity.this,
						getString(R.string.logout),
						getString(R.string.logout), true, false);
			}
		}

		@Override
		protected PCM_ErrorCode_e doInBackground(Void... params) {
			PCM_ErrorCode_e PCM_Res = null;
			try {
				if (server == null) {
					server = new WebServiceApiImpl();
				}
				PCM_Res = server.PCM_Logout(); // 注销
				// If the first logout does not return PCM_OK, the task logs in again with the
				// stored credentials and retries once; the retry's result replaces the first.
				if (PCM_Res != PCM_ErrorCode_e.PCM_OK) {
					PCM_ErrorCode_e loginResult = server
							.PCM_UserLogin(Globals.USERNAME, Globals.PASSWORD);
					if (loginResult.equals(PCM_ErrorCode_e.PCM_OK)) {
						PCM_Res = server.PCM_Logout();
					}
				}
			} catch (JSONException e) {
				Log.i("Test",
						"Exception:********"
								+ e.getMessage().trim());
			}
			return PCM_Res;
		}

		@Override
		protected void onPostExecute(PCM_ErrorCode_e result) {
			super.onPostExecute(result);
			if (progressDialog != null) {
				progressDialog.cancel();
				progressDialog = null;
			}
			if (result == PCM_ErrorCode_e.PCM_OK) {
				// Push binding and the saved PUSH_ID are cleared only when the app was bound.
				if (Utils.hasBind(getApplicationContext())) {
					Log.i("logoutTask", "*********stopWork");
					Utils.setBind(SystemActivity.this, false);
					SharedPreferences.Editor editor = SP.edit();
					editor.putString("PUSH_ID", "");
					editor.commit();
				}
				Globals.ISREADLOGOUT = true;
				SHDataTransporterNative.release();
				// Unlike the local path in onClick, this path also removes the saved password and
				// clears UiCommon.customContents before passing 1 to showActivity.
				SP.edit().remove("Password").commit();
				BaseCommon.getInstance(SystemActivity.this).cleanData();
				UiCommon.customContents.clear();
				UiCommon.INSTANCE.showActivity(1, null);
			} else if (result == PCM_ErrorCode_e.PCM_ERR_NET_OVERTIME) {
				UiCommon.INSTANCE
						.showTip(getString(R.string.logout_timeout));
			} else if (result == PCM_ErrorCode_e.PCM_FAILUR) {
				UiCommon.INSTANCE.showTip(getString(R.string.server_tip));
			} else {
				UiCommon.INSTANCE
						.showTip(getString(R.string.logout_timeout));
			}

		}
	}

}
