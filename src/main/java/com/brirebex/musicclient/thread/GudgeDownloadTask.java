/*
 * Handles a download request off the main thread. doInBackground checks the manager's finished and
 * queued lists through contains, then the network, and queues the track only when all three checks
 * pass. It returns a string resource id that onPostExecute shows as a toast.
 */
package com.brirebex.musicclient.thread;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.brirebex.musicclient.api.MusicTrack;
import com.brirebex.musicclient.api.PlaylistEntry;
import com.brirebex.musicclient.fkcg.DoresoApp;
import com.brirebex.musicclient.fkcg.R;
import com.brirebex.musicclient.util.Utils;
import com.brirebex.musicclient.util.download.DownloadJob;
import com.brirebex.musicclient.util.download.DownloadManager;

/**
 * Judges a download request: a track already downloaded or queued is not queued again; otherwise
 * it joins the download queue. A toast says which.
 */
public class GudgeDownloadTask extends AsyncTask<Void, Void, Integer> {
	private final Context context;
	private final MusicTrack track;

	public GudgeDownloadTask(Context context, MusicTrack track) {
		this.context = context;
		this.track = track;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		DownloadManager manager = DoresoApp.getInstance().getDownloadManager();
		// Finished downloads are checked first, so a track found in both lists is reported as
		// downloaded.
		if (contains(manager.getCompletedDownloads())) {
			return R.string.downloaded;
		}
		if (contains(manager.getQueuedDownloads())) {
			return R.string.downloading;
		}
		if (!Utils.isNetworkEnable(context)) {
			return R.string.connect_error;
		}
		PlaylistEntry entry = Utils.wrapTrack(track);
		manager.download(entry);
		return R.string.joindownloading;
	}

	/**
	 * A job matches when its entry's album image string equals the track's url; a null image never
	 * matches.
	 */
	private boolean contains(java.util.List<DownloadJob> jobs) {
		for (DownloadJob job : jobs) {
			String md5 = job.getPlaylistEntry().getAlbum().getImage();
			if (md5 != null && md5.equals(track.getUrl())) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onPostExecute(Integer message) {
		// message is a resource id and never null, since every path in doInBackground returns one.
		Toast.makeText(context, context.getResources().getString(message), Toast.LENGTH_SHORT).show();
	}
}
