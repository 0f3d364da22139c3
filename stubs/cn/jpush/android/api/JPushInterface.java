// Stand-in for the push SDK: the registration id is the system property jpush.registration.id.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
	public static String getRegistrationID(Context c) {
		return System.getProperty("jpush.registration.id");
	}
}
