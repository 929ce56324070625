package com.brirebex.musicclient;

import android.app.Activity;
import android.app.ActivityManager;
import android.os.Debug;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

/**
 * What Android's activity manager tells and Robolectric leaves out: one Debug.MemoryInfo per
 * process asked for (MemoryWatchDog, DoresoApp), and the running task with the host's top
 * activity (FloatWindowService).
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

	@Implementation
	protected List<ActivityManager.RunningTaskInfo> getRunningTasks(int maxNum) {
		List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<ActivityManager.RunningTaskInfo>();
		Activity top = Host.running == null ? null : Host.running.top();
		if (top != null) {
			ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
			task.topActivity = top.getComponentName();
			tasks.add(task);
		}
		return tasks;
	}
}
