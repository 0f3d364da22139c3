/*
 * Base for every screen: on creation and again on each resume it passes itself to
 * UiCommon.INSTANCE.setCurrActivity, so the screen most recently brought forward is the one
 * recorded.
 */
package com.torvato.smarthome.activities;

import android.app.Activity;
import android.os.Bundle;

import com.torvato.smarthome.util.UiCommon;

/**
 * 所有界面的基类，告诉UiCommon当前界面
 */
public class ExActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UiCommon.INSTANCE.setCurrActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Repeated here so that returning to this screen records it again after another screen had
		// set itself.
		UiCommon.INSTANCE.setCurrActivity(this);
	}
}
