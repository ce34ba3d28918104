// Stand-in for Umeng's update listener (com.umeng.update.UmengUpdateListener): told the result of an update check.
package com.umeng.update;

public interface UmengUpdateListener
{
	/** status 0: an update exists, 1: no update, 3: timed out. */
	public void onUpdateReturned(int status, UpdateResponse response);
}
