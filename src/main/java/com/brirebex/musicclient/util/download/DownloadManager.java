package com.brirebex.musicclient.util.download;

import com.brirebex.musicclient.api.PlaylistEntry;

import java.util.ArrayList;

/**
 * The download queue and the finished downloads. The lists returned are the live ones.
 */
public interface DownloadManager {

	/**
	 * Queues the entry in the app's download format.
	 */
	public void download(PlaylistEntry entry);

	public ArrayList<DownloadJob> getCompletedDownloads();

	public ArrayList<DownloadJob> getQueuedDownloads();

	/**
	 * Deletes a finished download with its file, or stops and drops a queued one.
	 */
	public void deleteDownload(DownloadJob job);

	/**
	 * The downloaded file of the entry, or "" when it has none.
	 */
	public String getTrackPath(PlaylistEntry entry);

	public void registerDownloadObserver(DownloadObserver observer);

	public void deregisterDownloadObserver(DownloadObserver observer);
}
