/*
 * Downloads an application package in the background and reports progress and the result in one
 * status bar notification. onStartCommand reads the app_name and downloadurl extras, picks
 * doresoupdate/doreso.apk on external storage, posts the notification, then starts a worker
 * thread. The worker writes the download to that file while downloadUpdateFile updates the shared
 * contentView, and a finished file is kept only if its package name and signatures match this app.
 * A handler on the main thread then turns the notification into an install link or a failure
 * notice and stops the service.
 */
package com.brirebex.musicclient.fkcg;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import com.brirebex.musicclient.wxapi.WXEntryActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

public class UpdateService extends Service {
	private RemoteViews contentView;
	private String titleId = "";
	private String downloadurl = "";
	private File updateDir = null;
	private File updateFile = null;
	private NotificationManager notificationManager = null;
	private Notification notification = null;
	private Intent updateIntent = null;
	private PendingIntent pendingIntent = null;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent keeps the previous or empty URL; an empty one fails in new URL and ends as
		// a download failure.
		if (intent != null) {
			titleId = intent.getStringExtra("app_name");
			downloadurl = intent.getStringExtra("downloadurl");
		}
		// Without mounted storage updateDir keeps its earlier value, null on a first start, so the
		// worker's first exists call throws and the catch reports DOWNLOAD_FAIL.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			updateDir = new File(Environment.getExternalStorageDirectory(), "doresoupdate/");
			updateFile = new File(updateDir.getPath(), "doreso.apk");
		}
		createNotification();
		createThread();
		return super.onStartCommand(intent, flags, startId);
	}

	public void createNotification() {
		// 创建通知
		notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		notification = new Notification();
		notification.icon = R.drawable.ic_launcher;
		notification.tickerText = getResources().getString(R.string.start_download);
		// 设置下载过程中，点击通知栏，回到主界面
		contentView = new RemoteViews(getPackageName(), R.layout.notification_item);
		contentView.setTextViewText(R.id.notificationTitle, getResources().getString(R.string.downloading));
		contentView.setTextViewText(R.id.notificationPercent, "0%");
		// The 0 to 100 range matches the percentage written by downloadUpdateFile.
		contentView.setProgressBar(R.id.notificationProgress, 100, 0, false);
		// Every update, here and later, is posted under id 0, so the same entry is replaced rather
		// than a new one added.
		notification.contentView = contentView;

		updateIntent = new Intent(this, WXEntryActivity.class);
		updateIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Tapping during the download brings WXEntryActivity forward; SINGLE_TOP reuses it when it
		// is already on top.
		pendingIntent = PendingIntent.getActivity(this, 0, updateIntent, 0);
		notification.contentIntent = pendingIntent;
		// 把Notification传递给NotificationManager
		notificationManager.notify(0, notification);
	}

	public void createThread() {
		// createThread runs on the main thread from onStartCommand, so this handler processes the
		// worker's message there.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case Doreso.DOWNLOAD_COMPELETE:
					Uri uri = Uri.fromFile(updateFile);
					// 安装软件
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setDataAndType(uri, "application/vnd.android.package-archive");
					// Replaces the tap target so the finished notification opens the downloaded
					// file with the package archive type.
					pendingIntent = PendingIntent.getActivity(UpdateService.this, 0, i, 0);
					// 更新状态栏信息
					notification.defaults = Notification.DEFAULT_SOUND;
					notification.setLatestEventInfo(UpdateService.this, getResources()
							.getString(R.string.app_name), getResources().getString(R.string.download_success),
							pendingIntent);
					notificationManager.notify(0, notification);
					// 停止服务
					stopSelf();
					break;
				case Doreso.DOWNLOAD_FAIL:
					// The failure notice keeps the earlier tap target that opens WXEntryActivity.
					notification.setLatestEventInfo(UpdateService.this, getResources()
							.getString(R.string.app_name), getResources()
							.getString(R.string.download_faile), pendingIntent);
					notificationManager.notify(0, notification);
					stopSelf();
					break;
				default:
					stopSelf();
				}
			}
		};
		// Filled by the worker and sent at most once, on success, on a signature mismatch or on an
		// exception.
		final Message message = new Message();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					if (!updateDir.exists()) {
						updateDir.mkdirs();
					}
					if (!updateFile.exists()) {
						updateFile.createNewFile();
					}
					// 下载函数：开始下载
					long downloadSize = downloadUpdateFile(downloadurl, updateFile);
					if (downloadSize > 0) {
						// A file that does not match this app's package and signatures is deleted
						// and reported as a failure.
						if (isSignedLikeThisApp(updateFile)) {
							// 下载成功
							message.what = Doreso.DOWNLOAD_COMPELETE;
						} else {
							updateFile.delete();
							message.what = Doreso.DOWNLOAD_FAIL;
						}
						handler.sendMessage(message);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					message.what = Doreso.DOWNLOAD_FAIL;
					handler.sendMessage(message);
				}
			}
		}).start();
	}

	/**
	 * True only when the archive parses, has at least one signature, declares this app's package
	 * name, and its signature array equals the installed one element by element in order.
	 */
	private boolean isSignedLikeThisApp(File apk) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
			PackageInfo own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| !getPackageName().equals(archive.packageName)) {
				return false;
			}
			return Arrays.equals(own.signatures, archive.signatures);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public long downloadUpdateFile(String down_url, File file) throws Exception {
		int down_step = 1;// 提示step
		int totalSize = 0;// 总大小
		int downloadCount = 0;// 已经下载好的大小
		int updateCount = 0;// 已经提示的百分比
		InputStream inputStream = null;
		OutputStream outputStream = null;
		HttpURLConnection httpURLConnection = null;
		URL url = new URL(down_url);
		httpURLConnection = (HttpURLConnection) url.openConnection();
		// 10 s to connect and 20 s per read; exceeding either throws and the worker reports
		// failure.
		httpURLConnection.setConnectTimeout(10000);
		httpURLConnection.setReadTimeout(20000);
		// Can be -1 when the server sends no length; the percentage below is then negative and the
		// notification stays at 1%.
		totalSize = httpURLConnection.getContentLength();
		// A 404 throws here; other error codes throw from getInputStream below.
		if (httpURLConnection.getResponseCode() == 404) {
			throw new Exception("fail!");
		}
		inputStream = httpURLConnection.getInputStream();
		// 输出流
		outputStream = new FileOutputStream(file, false);
		byte buffer[] = new byte[10 * 1024];
		int readsize = 0;
		while ((readsize = inputStream.read(buffer)) != -1) {
			outputStream.write(buffer, 0, readsize);
			downloadCount += readsize;// 时时获取下载到的大小
			// The first chunk always shows 1%; after that the shown value rises by one step per
			// chunk while the real percentage minus one is at least the shown value. Example:
			// total 1,000,000 bytes and 30,720 downloaded gives 3, and 3 - 1 >= 1 moves the
			// display to 2%. The 100L keeps the product in long, since an int would overflow past
			// about 21 MB.
			if (updateCount == 0 || (downloadCount * 100L / totalSize - down_step) >= updateCount) {
				updateCount += down_step;
				// 修改通知栏视图
				contentView.setTextViewText(R.id.notificationPercent, updateCount + "%");
				contentView.setProgressBar(R.id.notificationProgress, 100, updateCount, false);
				notificationManager.notify(0, notification);
			}
		}
		if (httpURLConnection != null) {
			httpURLConnection.disconnect();
		}
		inputStream.close();
		outputStream.close();
		// Returns the byte count actually read, not the Content-Length.
		return downloadCount;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
