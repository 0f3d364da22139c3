/*
 * Wraps every receiver registered through a ContextImpl so that onReceive gets the registering
 * context's outer context. Each wrapper is kept by its original receiver, so unregistering the
 * original removes the wrapper registered in its place.
 */
package org.robolectric.shadows;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * Android hands a receiver the context that registered it (the screen), and the screens' receivers
 * cast it; Robolectric hands the sender's ContextImpl. This makes it do as Android does.
 */
@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class ShadowOuterContext extends ShadowContextImpl {
	@RealObject
	private Context real;
	/**
	 * One entry per original receiver, so registering the same receiver twice keeps only the
	 * newest wrapper here.
	 */
	private final Map<BroadcastReceiver, BroadcastReceiver> wrappers = new HashMap<>();

	@Implementation
	@Override
	protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		// The outer context is captured at registration, so every delivery uses it whatever
		// context the wrapper itself is given.
		Context outer = ReflectionHelpers.callInstanceMethod(real, "getOuterContext");
		BroadcastReceiver wrapper = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				receiver.onReceive(outer, intent);
			}
		};
		wrappers.put(receiver, wrapper);
		return super.registerReceiver(wrapper, filter);
	}

	@Implementation
	@Override
	protected void unregisterReceiver(BroadcastReceiver receiver) {
		// A receiver that was never wrapped here is passed on unchanged; a wrapped one's entry is
		// removed so the map holds no unregistered receivers.
		super.unregisterReceiver(wrappers.containsKey(receiver) ? wrappers.remove(receiver) : receiver);
	}
}
