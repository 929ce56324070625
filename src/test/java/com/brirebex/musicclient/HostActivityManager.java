package com.brirebex.musicclient;

import android.app.ActivityManager;
import android.os.Debug;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

/**
 * The host's memory figures, which Robolectric leaves out: one Debug.MemoryInfo per process asked
 * for, as Android hands them to MemoryWatchDog and DoresoApp.
 */
@Implements(ActivityManager.class)
public class HostActivityManager extends ShadowActivityManager {

	@Implementation
	protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
		Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
		for (int i = 0; i < pids.length; i++) {
			infos[i] = new Debug.MemoryInfo();
			Debug.getMemoryInfo(infos[i]);
		}
		return infos;
	}
}
