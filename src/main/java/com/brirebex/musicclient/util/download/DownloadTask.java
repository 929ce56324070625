/*
 * Downloads one job's track into a file under the download path as an AsyncTask, resuming from the
 * job's saved byte count. For the ogg2 format it first swaps in a track fetched again by id.
 * fileinit then sizes the target file from the server's content length, and downloadFile streams
 * the body into that file from the resume offset. A handler loop publishes the job's progress once
 * a second while bytes arrive, and a true result stops that loop and reports the end to the job.
 */
package com.brirebex.musicclient.util.download;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.brirebex.musicclient.api.MusicHunterGet2Api;
import com.brirebex.musicclient.api.PlaylistEntry;
import com.brirebex.musicclient.api.Track;
import com.brirebex.musicclient.api.WSError;
import com.brirebex.musicclient.api.impl.MusicHunterGet2ApiImpl;
import com.brirebex.musicclient.core.AsyncTask;
import com.brirebex.musicclient.util.Logger;
import com.brirebex.musicclient.util.Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;

public class DownloadTask extends AsyncTask<Void, Integer, Boolean> {
	private DownloadJob mJob;
	/**
	 * Seeded from the job in the constructor, so a resumed download keeps counting from its
	 * earlier offset rather than from zero.
	 */
	private int compeleteSize;// 完成下载大小
	/**
	 * Content length read by fileinit; used both as the file length and as the end of the Range
	 * header.
	 */
	private int fileSize;

	public DownloadTask(DownloadJob job) {
		mJob = job;
		compeleteSize = mJob.getDownloadedSize();
	}

	@Override
	public void onPreExecute() {
		mJob.notifyDownloadStarted();
		super.onPreExecute();
	}

	@Override
	public Boolean doInBackground(Void... params) {
		// Only ogg2 reloads the track, and the fetched track's stream is used for the rest of the
		// run; anything but exactly one result ends the task with false and no exception notice.
		if (mJob.getFormat().equals("ogg2")) {
			int id = mJob.getPlaylistEntry().getTrack().getId();
			MusicHunterGet2Api mh = new MusicHunterGet2ApiImpl();
			try {
				Track[] tracks = mh.getTracksByTracksId(new int[] { id },
						mJob.getFormat());
				if (tracks == null || tracks.length != 1) {
					return false;
				}
				mJob.getPlaylistEntry().setTrack(tracks[0]);
			} catch (JSONException e) {
				return false;
			} catch (WSError e) {
				return false;
			}
		}
		// fileinit sizes the file from the stream that is fetched below, and sets fileSize, which
		// the Range header in downloadFile reads.
		fileinit();
		// Stays false if downloadFile throws or is never reached, so onPostExecute skips the end
		// notice.
		Boolean result = false;
		try {
			if (mJob != null) {
				result = downloadFile(mJob);
			} else {
				Logger.i("MYDOWNLOAD", "kkkkkkk");
			}
		} catch (IOException e) {
			Logger.i("MYJOB", "dddddd");
		}
		return result;
	}

	@Override
	public void onPostExecute(Boolean result) {
		// Only a true result removes the queued progress message and reports the end; a false
		// result leaves both as they are.
		if (result) {
			mHandler.removeMessages(0);
			mJob.notifyDownloadEnded();
		}
		super.onPostExecute(result);
	}

	public Boolean downloadFile(final DownloadJob job) throws IOException {
		PlaylistEntry mPlaylistEntry = job.getPlaylistEntry();
		InputStream is = null;
		RandomAccessFile output = null;
		URL url = null;
		HttpURLConnection conn = null;
		// A null stream, or one not starting with http, gives false with no notification.
		if (mPlaylistEntry.getTrack().getStream() != null
				&& mPlaylistEntry.getTrack().getStream().startsWith("http")) {
			String fileUrl = mPlaylistEntry.getTrack().getStream();
			String path = DownloadHelper.getDownloadPath();
			String filename = DownloadHelper.getFileName(mPlaylistEntry,
					job.getFormat());
			// Cancellation is checked only here, before connecting; the read loop below does not
			// check it.
			if (isCancelled()) {
				return false;
			}
			int len = -1;
			try {
				url = new URL(fileUrl);
				conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(5 * 1000);
				conn.setRequestMethod("GET");
				// 设置范围，格式为Range：bytes x-y;
				conn.setRequestProperty("Range", "bytes=" + job.getDownloadedSize() + "-" + fileSize);
				// 将要下载的文件写到保存在保存路径下的文件中
				output = new RandomAccessFile(new File(path, filename), "rwd");
				// Resume example: with 4096 bytes saved and a fileSize of 10000, the request asks
				// for bytes=4096-10000 and writing starts at offset 4096 of the pre-sized file, so
				// the earlier bytes are kept.
				output.seek(job.getDownloadedSize());
				is = conn.getInputStream();
				byte[] buffer = new byte[1024 * 2];
				// Starts the once-a-second progress loop in mHandler just before reading begins.
				mHandler.sendEmptyMessage(0);
				while ((len = is.read(buffer)) != -1) {
					output.write(buffer, 0, len);
					// Both counters advance per chunk, so the job's size matches what has been
					// written and a later task can resume from it.
					compeleteSize += len;
					job.setDownloadedSize(compeleteSize);
					Log.e("compeleteSize", compeleteSize + "");
				}
			} catch (Exception e) {
				e.printStackTrace();
				mJob.notifyDownloadException();
				return false;
			} finally {
				// The finally block also runs after the early return in the catch above.
				try {
					if (is != null) is.close();
					if (output != null) output.close();
					if (conn != null) conn.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			// True means the stream reached its end without an exception; the byte count is not
			// compared with fileSize here.
			return true;
		}
		return false;
	}

	/* 文件初始化 */
	private void fileinit() {

		try {
			String path = DownloadHelper.getDownloadPath();
			String filename = DownloadHelper.getFileName(
					mJob.getPlaylistEntry(), mJob.getFormat());

			// Only the response's content length is read from this connection; the stream address
			// passes through Utils.rulerString first.
			URL url = new URL(Utils.rulerString(mJob.getPlaylistEntry()
					.getTrack().getStream()));
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5 * 1000);
			conn.setRequestMethod("GET");
			fileSize = conn.getContentLength();
			Log.e("fileSize", fileSize + "");
			// 文件路径没有就创建
			if (!new File(path).exists()) {
				new File(path).mkdirs();
			}
			// 文件不存在就创建
			File file = new File(path, filename);
			if (!file.exists()) {
				file.createNewFile();
			}
			RandomAccessFile tempf = new RandomAccessFile(file, "rwd");
			try {
				// The full reported length is set up front so the seek and writes in downloadFile
				// land inside an existing file; the job's total is set only after setLength
				// succeeds.
				tempf.setLength(fileSize);
				mJob.setTotalSize(fileSize);
			} finally {
				tempf.close();
			}
			conn.disconnect();
		} catch (Exception e) {
			// The failure is reported to the job but not returned, so doInBackground still goes on
			// to downloadFile.
			e.printStackTrace();
			mJob.notifyDownloadException();
		}
	}

	/**
	 * Built during construction, so this Handler binds to the looper of the thread that created
	 * the task; each message 0 publishes the job's progress and reschedules itself a second later
	 * until progress reaches 100.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			publishProgress(mJob.getProgress());
			if (mJob.getProgress() < 100) {
				mHandler.sendEmptyMessageDelayed(0, 1000);
			}
		}
	};
}
