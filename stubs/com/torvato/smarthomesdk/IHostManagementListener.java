// Stand-in for the maker's home controller SDK: host management events.
package com.torvato.smarthomesdk;

public interface IHostManagementListener {
	void onConnectState(SHHostManagement h, int state);
	void onHostDiscovered(SHHostManagement h, String json);
	void onDownloadFirmwareProgress(SHHostManagement h, int progress);
}
