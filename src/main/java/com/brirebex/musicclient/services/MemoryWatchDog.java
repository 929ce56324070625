/*
 * Polls this app's process memory every ten seconds. When total PSS passes a fixed limit, it sends
 * a handler message that calls the current MemoryListener. onCreate looks up the process pid once
 * and installs a default listener that requests garbage collection. onBind or onStartCommand posts
 * the MemoryWatch runnable, which re-posts itself until onDestroy removes it.
 */
package com.brirebex.musicclient.services;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Debug;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.brirebex.musicclient.util.Logger;

import java.util.List;

public class MemoryWatchDog extends Service {

    private MemoryListener listener;
    /**
     * Any message triggers the listener. The message's what value is ignored.
     */
    Handler MemoryHandler = new Handler() {
	@Override
	public void handleMessage(Message msg) {
	    super.handleMessage(msg);
	    if (listener != null) {
		listener.onLowMemory();
	    }

	}
    };

    /**
     * onCreate installs its own listener, so a listener set before onCreate is replaced.
     */
    public void setListener(MemoryListener l) {
	listener = l;
    }

    /**
     * Holds one pid, in the array form that getProcessMemoryInfo expects.
     */
    private int[] self_pids;

    @Override
    public void onCreate() {

	ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

	List<RunningAppProcessInfo> procInfo = am.getRunningAppProcesses();
	for (RunningAppProcessInfo runningAppProcessInfo : procInfo) {
	    // Matches any process whose name contains the package name; if several match, the last
	    // one's pid is kept.
	    if (runningAppProcessInfo.processName.indexOf(getPackageName()) != -1) {
		self_pids = new int[] { runningAppProcessInfo.pid };

	    }
	}
	memory = new MemoryWatch();
	listener = new MemoryListener() {
	    @Override
	    public void onLowMemory() {
		Logger.e("gc", "onLowMemory");
		System.gc();
		System.gc();
		System.gc();
	    }
	};
	setListener(listener);
    }

    @Override
    public IBinder onBind(Intent intent) {
	// postAtTime takes an uptime, so 10000 means ten seconds after boot. On a device that has been
	// up longer, the first check runs as soon as the handler is free.
	MemoryHandler.postAtTime(memory, 10000);
	return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
	MemoryHandler.postAtTime(memory, 10000);
	return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
	super.onDestroy();
	// Removing the runnable ends the self-reposting loop.
	MemoryHandler.removeCallbacks(memory);
    }

    /**
     * Logs total PSS and shared dirty memory for each process whose name contains the package
     * name. It only logs and changes no state.
     */
    public void getmem_SELF() {
	ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
	List<RunningAppProcessInfo> procInfo = am.getRunningAppProcesses();
	for (RunningAppProcessInfo runningAppProcessInfo : procInfo) {
	    if (runningAppProcessInfo.processName.indexOf(getPackageName()) != -1) {
		int[] pids = new int[] { runningAppProcessInfo.pid };
		Debug.MemoryInfo[] self_mi = am.getProcessMemoryInfo(pids);
		StringBuffer strbuf = new StringBuffer();
		strbuf.append(" proccess Name:")
		      .append(runningAppProcessInfo.processName)
		      .append("\n TotalPss:").append(self_mi[0].getTotalPss())
		      .append("\n TotalSharedDirty:")
		      .append(self_mi[0].getTotalSharedDirty());
		Logger.v("TEST", strbuf.toString());
	    }
	}
    }

    private class MemoryWatch implements Runnable {

	@Override
	public void run() {
	    // Reads the memory of the process found in onCreate as it is now.
	    Debug.MemoryInfo[] self_mi = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getProcessMemoryInfo(self_pids);
	    // getTotalPss is in kilobytes, so the limit is about 40 MB. For example, 45000 sends the
	    // message and 39000 does not. The check re-posts itself either way.
	    if (self_mi[0].getTotalPss() > 40000) {
		MemoryHandler.sendEmptyMessage(1);
	    }
	    MemoryHandler.postDelayed(this, 10000);
	}

    }

    /**
     * Created in onCreate, which Android runs before onBind or onStartCommand post it.
     */
    private MemoryWatch memory;
}
