// Stand-in for the maker's home controller SDK: connect result listener.
package com.torvato.smarthomesdk;

public interface IHomeConntectListener {
	void onConnectState(int state);
}
