// Stand-in for the maker's data transport SDK: SIP server listener.
package com.torvato.foundation.shdt;

public interface ISipServerListener {
	void onServerState(int state);
	int onConnectionRequest(String peer, int requestType);
	void onReceiveData(String peer, byte[] data);
	void onReceiveMessage(String peer, String message);
}
