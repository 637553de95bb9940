// Stand-in for the outside Umeng app-update service client, written for this app; not the real library.
package com.umeng.update;

public class UpdateResponse {
	public String version;
	public String updateLog;

	public UpdateResponse(String version, String updateLog) {
		this.version = version;
		this.updateLog = updateLog;
	}
}
