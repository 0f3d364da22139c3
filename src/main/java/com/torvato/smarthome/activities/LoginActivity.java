/*
 * Login screen. The user field is prefilled from Globals.USERNAME, which falls back to the
 * "UserName" preference while that global is still null. The login button runs loginTask, a
 * LoadingDialog subclass: its doInBackground calls WebServiceApiImpl.PCM_UserLogin, and its
 * doStuffWithResult acts on the returned code. The LAN button opens LanActivity instead.
 */
package com.torvato.smarthome.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.hundredon.smarthome.R;
import com.torvato.smarthome.enums.PCM_ErrorCode_e;
import com.torvato.smarthome.net.WebServiceApiImpl;
import com.torvato.smarthome.util.Globals;
import com.torvato.smarthome.util.UiCommon;
import com.torvato.smarthome.widget.LoadingDialog;

import org.json.JSONException;

/**
 * 登录：平台账号登录，或进入局域网主机列表
 */
public class LoginActivity extends ExActivity implements View.OnClickListener {
	private EditText userText, passwordText;
	private SharedPreferences SP;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		SP = getSharedPreferences("Global", Context.MODE_PRIVATE);
		// 局域网主机也以用户名为键保存
		if (Globals.USERNAME == null)
			Globals.USERNAME = SP.getString("UserName", "");
		userText = (EditText) findViewById(R.id.login_user);
		passwordText = (EditText) findViewById(R.id.login_password);
		// The fallback above runs first, so a fresh start still shows the saved name. The password
		// field always starts empty.
		userText.setText(Globals.USERNAME);
		findViewById(R.id.login_button).setOnClickListener(this);
		findViewById(R.id.login_lan).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_button:
			// The user name is trimmed, but the password is passed exactly as typed, so spaces in
			// a password are kept.
			new loginTask(userText.getText().toString().trim(), passwordText.getText().toString()).execute();
			break;
		case R.id.login_lan:
			startActivity(new Intent(this, LanActivity.class));
			break;
		}
	}

	private class loginTask extends LoadingDialog<Void, PCM_ErrorCode_e> {
		/**
		 * Captured when the button is pressed, so editing the fields during the request does not
		 * change what is sent or saved.
		 */
		private final String user, password;

		public loginTask(String user, String password) {
			super(LoginActivity.this, R.string.loading, R.string.login_fail);
			this.user = user;
			this.password = password;
		}

		@Override
		public PCM_ErrorCode_e doInBackground(Void... params) {
			try {
				return new WebServiceApiImpl().PCM_UserLogin(user, password);
			} catch (JSONException e) {
				// A JSONException while building the request body is reported as PCM_FAILUR, so
				// the user sees the generic failure tip rather than the timeout one.
				return PCM_ErrorCode_e.PCM_FAILUR;
			}
		}

		@Override
		public void doStuffWithResult(PCM_ErrorCode_e result) {
			if (result == PCM_ErrorCode_e.PCM_OK) {
				// Only on PCM_OK are the credentials persisted and copied into Globals.
				// ISLANHOSTSTATE is cleared to leave LAN mode before UiCommon.showActivity(7,
				// null) moves on.
				SP.edit().putString("UserName", user).putString("Password", password).commit();
				Globals.USERNAME = user;
				Globals.PASSWORD = password;
				Globals.ISLANHOSTSTATE = false;
				UiCommon.INSTANCE.showActivity(7, null);
			} else if (result == PCM_ErrorCode_e.PCM_ERR_NET_OVERTIME) {
				// WebServiceApiImpl returns this code when post gets no answer because of a
				// network error or timeout.
				UiCommon.INSTANCE.showTip(getString(R.string.login_timeout));
			} else {
				UiCommon.INSTANCE.showTip(getString(R.string.login_fail));
			}
		}
	}
}
