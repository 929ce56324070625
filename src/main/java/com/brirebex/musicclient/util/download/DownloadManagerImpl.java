/*
 * Keeps the download queue and the finished list. download queues and starts a job on the main
 * thread, and the job's worker reports back through downloadEnded or downloadFailed. A finished
 * job moves between lists and is written to the saved list and the native playlist. The observer
 * list is guarded by the instance lock.
 */
package com.brirebex.musicclient.util.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.brirebex.musicclient.api.Playlist;
import com.brirebex.musicclient.api.PlaylistEntry;
import com.brirebex.musicclient.db.PlaylistDatabase;
import com.brirebex.musicclient.fkcg.DoresoApp;
import com.brirebex.musicclient.fkcg.Doreso;
import com.brirebex.musicclient.fkcg.R;
import com.brirebex.musicclient.util.Utils;

import java.io.File;
import java.util.ArrayList;

/**
 * Runs each queued download on its own worker and keeps the finished ones, saved as the playlist
 * "download_". The app's native playlist follows the finished downloads.
 */
public class DownloadManagerImpl implements DownloadManager {
	private static final String COMPLETED = "download_";
	private final Context context;
	private final PlaylistDatabase database;
	private final Handler main = new Handler(Looper.getMainLooper());
	private final ArrayList<DownloadJob> completed = new ArrayList<DownloadJob>();
	private final ArrayList<DownloadJob> queued = new ArrayList<DownloadJob>();
	private final ArrayList<DownloadObserver> observers = new ArrayList<DownloadObserver>();

	public DownloadManagerImpl(Context context) {
		this.context = context;
		database = new PlaylistDatabase(context);
		// Rebuilt jobs take the current download path and format, which getTrackPath and
		// deleteDownload then use to name the file.
		if (database.playlistExists(COMPLETED)) {
			for (PlaylistEntry entry : database.loadPlaylist(COMPLETED).getEntryList()) {
				completed.add(newJob(entry));
			}
		}
	}

	/**
	 * The format is the app setting when the job is made; DownloadJob.start runs a DownloadTask
	 * for "ogg2" and a DownloadThread otherwise.
	 */
	private DownloadJob newJob(PlaylistEntry entry) {
		return new DownloadJob(entry, DownloadHelper.getDownloadPath(), DoresoApp.getInstance().getDownloadFormat(),
				this);
	}

	/**
	 * The lists change on the main thread only, where the screens read them.
	 */
	@Override
	public void download(PlaylistEntry entry) {
		final DownloadJob job = newJob(entry);
		main.post(new Runnable() {
			@Override
			public void run() {
				// The job is queued before it starts, so its worker's callbacks find it in the
				// queue.
				queued.add(job);
				job.start();
			}
		});
	}

	@Override
	public ArrayList<DownloadJob> getCompletedDownloads() {
		return completed;
	}

	@Override
	public ArrayList<DownloadJob> getQueuedDownloads() {
		return queued;
	}

	@Override
	public void deleteDownload(DownloadJob job) {
		// A queued job is paused, which stops its worker and notifies; a finished one leaves the
		// saved list and also the native playlist when wrapEntry finds it there.
		if (queued.remove(job)) {
			job.pause();
		} else if (completed.remove(job)) {
			saveCompleted();
			DoresoApp app = DoresoApp.getInstance();
			Playlist nativePlaylist = app.getNativePlaylist();
			int index = nativePlaylist.getIndex(Utils.wrapEntry(job.getPlaylistEntry()));
			if (index >= 0) {
				nativePlaylist.getEntryList().remove(index);
				app.savePlaylist(nativePlaylist, Doreso.NATIVE);
			}
		}
		// Both cases delete the file named by DownloadHelper.getFileName: artist "A", title "B"
		// and format "mp31" give "A - B.mp3" in the destination folder.
		new File(job.getDestination(), DownloadHelper.getFileName(job.getPlaylistEntry(), job.getFormat())).delete();
		notifyObservers();
	}

	@Override
	public String getTrackPath(PlaylistEntry entry) {
		// Finished jobs are matched on their album image strings; the first match decides, and a
		// match whose file is gone gives "".
		for (DownloadJob job : completed) {
			String md5 = job.getPlaylistEntry().getAlbum().getImage();
			if (md5 != null && md5.equals(entry.getAlbum().getImage())) {
				File file = new File(DownloadHelper.getAbsolutePath(entry, job.getDestination()),
						DownloadHelper.getFileName(job.getPlaylistEntry(), job.getFormat()));
				return file.exists() ? file.getPath() : "";
			}
		}
		return "";
	}

	@Override
	public synchronized void registerDownloadObserver(DownloadObserver observer) {
		if (!observers.contains(observer)) {
			observers.add(observer);
		}
	}

	@Override
	public synchronized void deregisterDownloadObserver(DownloadObserver observer) {
		observers.remove(observer);
	}

	void notifyObservers() {
		// Observers are copied under the lock and called outside it, so a callback may register or
		// deregister without changing the list being walked.
		ArrayList<DownloadObserver> copy;
		synchronized (this) {
			copy = new ArrayList<DownloadObserver>(observers);
		}
		for (DownloadObserver observer : copy) {
			observer.onDownloadChanged(this);
		}
	}

	/**
	 * The job moves to the finished list, the saved list and the native playlist.
	 */
	void downloadEnded(final DownloadJob job) {
		main.post(new Runnable() {
			@Override
			public void run() {
				queued.remove(job);
				completed.add(job);
				saveCompleted();
				DoresoApp app = DoresoApp.getInstance();
				Playlist nativePlaylist = app.getNativePlaylist();
				nativePlaylist.addPlaylistEntry(job.getPlaylistEntry());
				app.savePlaylist(nativePlaylist, Doreso.NATIVE);
				Toast.makeText(context, context.getString(R.string.download_success), Toast.LENGTH_SHORT).show();
				notifyObservers();
			}
		});
	}

	void downloadFailed(DownloadJob job) {
		// Only the toast is posted to the main thread; observers are notified at once on the
		// calling thread, and the paused job stays in the queue.
		main.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, context.getString(R.string.download_faile), Toast.LENGTH_SHORT).show();
			}
		});
		notifyObservers();
	}

	private void saveCompleted() {
		Playlist playlist = new Playlist();
		for (DownloadJob done : completed) {
			playlist.addPlaylistEntry(done.getPlaylistEntry());
		}
		database.savePlaylist(playlist, COMPLETED);
	}
}
