/*
 * Runs one connection attempt on its own thread: unless the shared controller already reports
 * state 1, it forwards port 12341 through the shared data channel, starts the controller on the
 * returned local port and reports the result code to the listener.
 */
package com.torvato.smarthome.util.task;

import com.torvato.smarthome.util.Globals;
import com.torvato.smarthomesdk.IHomeConntectListener;

public class ConnectThread extends Thread {

	private IHomeConntectListener mHomeConntectListener;
	
	public ConnectThread(IHomeConntectListener mHomeConntectListener) {
		this.mHomeConntectListener = mHomeConntectListener;
	}

	@Override
	public void run() {
		
		// Locking on the class object serializes attempts across all instances.
		synchronized (ConnectThread.class) {
			int ret = -1;
			int[] localPort = new int[1];
			// state 1 means the controller is already connected
			if(Globals.mCurrentHomeController.getConnectState() != 1)
			{
				if (Globals.mCurrentDataChannel != null)
				{
					ret = Globals.mCurrentDataChannel.startPortForward("127.0.0.1", 12341, localPort)
							;
				}
				if(ret == 0)
				{
					// If the state reads 1 after forwarding, the attempt counts as success.
					if(Globals.mCurrentHomeController.getConnectState() != 1)
					{
						ret = Globals.mCurrentHomeController.start("127.0.0.1", localPort[0]);
					}else{
						ret = 0;
					}
				}
			}else{
				ret = 0;
			}
			
			// ret stays -1 when no data channel exists; otherwise it carries the forward or start
			// result, with 0 meaning success.
			mHomeConntectListener.onConnectState(ret);
		}
	}

}
