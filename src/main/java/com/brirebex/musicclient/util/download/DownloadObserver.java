package com.brirebex.musicclient.util.download;

/**
 * Told whenever a download starts, ends, fails, pauses or is deleted.
 */
public interface DownloadObserver {
	public void onDownloadChanged(DownloadManager manager);
}
