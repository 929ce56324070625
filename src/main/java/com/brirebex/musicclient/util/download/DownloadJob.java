package com.brirebex.musicclient.util.download;

import com.brirebex.musicclient.api.PlaylistEntry;

import java.util.Locale;

/**
 * One download: the entry, where and in what format it is written, how far it got, and its state:
 * 0 paused, 1 waiting, 2 downloading.
 */
public class DownloadJob {
	private final PlaylistEntry playlistEntry;
	private final String destination;
	private final String format;
	private final DownloadManagerImpl manager;
	private int downloadedSize;
	private int totalSize;
	private int state = 1;
	private boolean pause;
	private DownloadThread thread;
	private DownloadTask task;

	DownloadJob(PlaylistEntry playlistEntry, String destination, String format, DownloadManagerImpl manager) {
		this.playlistEntry = playlistEntry;
		this.destination = destination;
		this.format = format;
		this.manager = manager;
	}

	public PlaylistEntry getPlaylistEntry() {
		return playlistEntry;
	}

	public String getDestination() {
		return destination;
	}

	public String getFormat() {
		return format;
	}

	public int getDownloadedSize() {
		return downloadedSize;
	}

	public void setDownloadedSize(int downloadedSize) {
		this.downloadedSize = downloadedSize;
	}

	public int getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(int totalSize) {
		this.totalSize = totalSize;
	}

	/**
	 * Percent downloaded, 0 to 100.
	 */
	public int getProgress() {
		return totalSize > 0 ? (int) (100L * downloadedSize / totalSize) : 0;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public boolean getPause() {
		return pause;
	}

	/**
	 * Stops the transfer; what was written stays for resume.
	 */
	public void pause() {
		pause = true;
		state = 0;
		if (thread != null) {
			thread.setPause(true);
		}
		if (task != null) {
			task.cancel(true);
		}
		manager.notifyObservers();
	}

	/**
	 * Carries on from the bytes already written.
	 */
	public void resume() {
		pause = false;
		start();
	}

	/**
	 * "downloaded/total" in megabytes, such as "1.2M/3.5M".
	 */
	public String getFormatDownloadSize() {
		return String.format(Locale.US, "%.1fM/%.1fM", downloadedSize / 1048576f, totalSize / 1048576f);
	}

	void start() {
		if (format.equals("ogg2")) {
			thread = null;
			task = new DownloadTask(this);
			task.execute();
		} else {
			task = null;
			thread = new DownloadThread(this);
			thread.start();
		}
	}

	public void notifyDownloadStarted() {
		state = 1;
		manager.notifyObservers();
	}

	public void notifyDownloadEnded() {
		manager.downloadEnded(this);
	}

	/**
	 * A failed transfer is paused, so it can be resumed.
	 */
	public void notifyDownloadException() {
		pause = true;
		state = 0;
		manager.downloadFailed(this);
	}
}
