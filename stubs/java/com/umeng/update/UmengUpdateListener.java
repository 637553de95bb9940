// Stand-in for the outside Umeng app-update service client, written for this app; not the real library.
package com.umeng.update;

public interface UmengUpdateListener {
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
