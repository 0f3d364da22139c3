// Stand-in for the maker's data transport SDK: process-wide init and SIP account.
package com.torvato.foundation.shdt;

public class SHDataTransporterNative {
	private static boolean inited;
	private static ISipServerListener listener;

	public static synchronized int init(ISipServerListener l) {
		if (inited)
			return 2;
		inited = true;
		listener = l;
		return 0;
	}

	public static int setServerAddress(String stun, String turn, String sip) {
		return 0;
	}

	// LAN mode (null, null) registers nothing; otherwise state 1 when user and password are given
	public static int setAccount(String user, String password) {
		final ISipServerListener l = listener;
		if ((user == null && password == null) || l == null)
			return 0;
		final int state = user != null && !user.isEmpty() && password != null && !password.isEmpty() ? 1 : 0;
		// the SIP server answers the registration after a round trip, not before setAccount returns
		new Thread(() -> {
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
			}
			l.onServerState(state);
		}).start();
		return 0;
	}

	public static synchronized int release() {
		inited = false;
		listener = null;
		return 0;
	}
}
