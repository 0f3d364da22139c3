// Stand-in for the maker's data transport SDK: data channel listener.
package com.torvato.foundation.shdt;

public interface IDataChannelListener {
	void onConnectState(SHDataChannel dataChannel, int state);
}
