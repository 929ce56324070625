/*
 * Downloads one job's track on its own thread, with a pause flag that another thread can set. run
 * first asks a remote service for the stream address and stores the reply as the track's stream.
 * It then sizes the target file from that address's content length and copies the body into the
 * file from the job's saved offset. The job's downloaded size is updated after every chunk, so a
 * paused or failed run leaves an offset that a new thread can resume from.
 */
package com.brirebex.musicclient.util.download;

import com.brirebex.musicclient.api.PlaylistEntry;
import com.brirebex.musicclient.api.WSError;
import com.brirebex.musicclient.api.util.Caller;
import com.brirebex.musicclient.util.Logger;
import com.brirebex.musicclient.util.Utils;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadThread extends Thread {
	private DownloadJob mJob;
	private int fileSize;
	/**
	 * Seeded from the job in the constructor.
	 */
	private int compeleteSize;
	/**
	 * Volatile so that a setPause call from another thread is seen by the read loop in run.
	 */
	private volatile boolean pause;

	public DownloadThread(DownloadJob job) {
		mJob = job;
		compeleteSize = job.getDownloadedSize();
		// The start notice fires on the constructing thread, before run is scheduled.
		job.notifyDownloadStarted();
	}

	@Override
	public void run() {
		super.run();
		getDownloadUrl();
		// Order matters: fileinit and the copy below both read the stream set by getDownloadUrl.
		fileinit();
		PlaylistEntry mPlaylistEntry = mJob.getPlaylistEntry();
		mJob.setState(2);
		InputStream is = null;
		RandomAccessFile output = null;
		URL url = null;
		HttpURLConnection conn = null;
		if (mPlaylistEntry.getTrack().getStream() != null
				&& mPlaylistEntry.getTrack().getStream().startsWith("http")) {
			String fileUrl = mPlaylistEntry.getTrack().getStream();
			String path = DownloadHelper.getDownloadPath();
			String filename = DownloadHelper.getFileName(mPlaylistEntry,
					mJob.getFormat());
			int len = -1;
			try {
				url = new URL(Utils.rulerString(fileUrl));
				conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(5 * 1000);
				conn.setRequestMethod("GET");
				// 设置范围，格式为Range：bytes x-y;
				conn.setRequestProperty("Range", "bytes="
						+ mJob.getDownloadedSize() + "-" + fileSize);
				// 将要下载的文件写到保存在保存路径下的文件中
				output = new RandomAccessFile(new File(path, filename), "rwd");
				// Resume example: with 2048 bytes saved and fileSize 8192, the request asks for
				// bytes=2048-8192 and writes begin at offset 2048.
				output.seek(mJob.getDownloadedSize());
				is = conn.getInputStream();
				byte[] buffer = new byte[1024 * 2];
				while ((len = is.read(buffer)) != -1) {
					// A pause drops the chunk just read and returns with no job notice; the
					// finally still closes everything, and because the saved size excludes the
					// dropped chunk, a resume reads it again.
					if (pause) {
						return;
					} else {
						output.write(buffer, 0, len);
						compeleteSize += len;
						mJob.setDownloadedSize(compeleteSize);
					}
				}
				// The end is reported only when the written count equals the total from fileinit;
				// a shorter stream ends without any notice.
				if (mJob.getDownloadedSize() == mJob.getTotalSize()) {
					mJob.notifyDownloadEnded();
				}
			} catch (Exception e) {
				e.printStackTrace();
				mJob.notifyDownloadException();
			} finally {
				try {
					if (is != null) is.close();
					if (output != null) output.close();
					if (conn != null) conn.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	public void setPause(boolean paused) {
		this.pause = paused;
	}

	/* 获取下载地址 */
	private void getDownloadUrl() {
		// Stays empty if the request fails, and an empty stream fails the http check in run, so
		// the copy is skipped.
		String str = "";
		try {
			StringBuffer bf = new StringBuffer(
					"http://music.service.example/data/getmp3Link.php?md5=");
			// The album image value goes in as the md5 query parameter, and the raw response body
			// from Caller.doGet becomes the track's stream address.
			bf.append(mJob.getPlaylistEntry().getAlbum().getImage());
			try {
				str = Caller.doGet(bf.toString());
			} catch (WSError e) {

			}
		} catch (Exception e) {
			str = "";
		}
		mJob.getPlaylistEntry().getTrack().setStream(str);
	}

	/* 文件初始化 */
	private void fileinit() {
		try {
			String path = DownloadHelper.getDownloadPath();
			String filename = DownloadHelper.getFileName(
					mJob.getPlaylistEntry(), mJob.getFormat());

			URL url = new URL(Utils.rulerString(mJob.getPlaylistEntry()
					.getTrack().getStream()));
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5 * 1000);
			conn.setRequestMethod("GET");
			fileSize = conn.getContentLength();
			Logger.e("fileSize",  fileSize+ "");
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
				// Pre-sizes the file and records the same length as the job's total, which run
				// compares against the downloaded size.
				tempf.setLength(fileSize);
				mJob.setTotalSize(fileSize);
			} finally {
				tempf.close();
			}
			conn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
			// The failure is reported, but run still goes on to the copy step.
			mJob.notifyDownloadException();
		}
	}

}
