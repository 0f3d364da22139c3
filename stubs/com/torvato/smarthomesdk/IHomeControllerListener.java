// Stand-in for the maker's home controller SDK: controller events.
package com.torvato.smarthomesdk;

public interface IHomeControllerListener {
	void onObjectValueChange(SHHomeController c, String value);
	void onGuardState(SHHomeController c, int state);
	void onConnectState(SHHomeController c, int state);
	void onAlarm(SHHomeController c, String alarm);
}
