/*
 * Sets up process-wide state when the application starts and exposes it through a static instance:
 * image and SD caches, a single-thread executor, a small bounded producer pool, the history and
 * favourites database, the playlist database, a bitmap loader and a download manager. At startup
 * it installs itself as the default uncaught-exception handler and binds the recognize and
 * memory-watch services. It then resends each favourite row that getCountIsUploading returns and
 * handles the server replies through a shared static handler, and finally loads the recent and
 * native playlists. The record helpers wrap their arguments into History objects for the history,
 * unidentified and favourite tables. An inner PlayerEngine facade forwards calls to the engine
 * registered through setConcretePlayerEngine; when none is registered, it starts PlayerService
 * with an action string instead.
 */
package com.brirebex.musicclient.fkcg;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.umeng.common.Log;
import com.brirebex.musicclient.api.History;
import com.brirebex.musicclient.api.MusicTrack;
import com.brirebex.musicclient.api.Playlist;
import com.brirebex.musicclient.db.PlaylistDatabase;
import com.brirebex.musicclient.db.SQLiteDatebase;
import com.brirebex.musicclient.image.FinalBitmap;
import com.brirebex.musicclient.media.PlayerEngine;
import com.brirebex.musicclient.media.PlayerEngineListener;
import com.brirebex.musicclient.services.FloatWindowService;
import com.brirebex.musicclient.services.PlayerService;
import com.brirebex.musicclient.util.ImageCache;
import com.brirebex.musicclient.util.SDCache;
import com.brirebex.musicclient.util.ShareUtil;
import com.brirebex.musicclient.util.Utils;
import com.brirebex.musicclient.util.download.DownloadJob;
import com.brirebex.musicclient.util.download.DownloadManager;
import com.brirebex.musicclient.util.download.DownloadManagerImpl;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DoresoApp extends Application implements
		Thread.UncaughtExceptionHandler {

	/**
	 * Assigned in onCreate. It receives replies from Utils.oauthSendToServer: the server text is
	 * under "result" and the favourite's key under "md5" in the message data, and msg.what selects
	 * how the reply is handled.
	 */
	public static Handler handler_getFavouriteResult;
	public static boolean EXPAND_COMPLETE_LIST = false;
	public static boolean EXPAND_INCOMPLETE_LIST = false;
	public static boolean TRACK_PROMPT_CLOSE = false;
	public static String TAG = "DoresoApp";

	/**
	 * Assigned only in onCreate, so getInstance returns null until the application object has been
	 * created.
	 */
	private static DoresoApp instance;
	private PlayerEngineListener mPlayerEngineListener;
	private Intent regIntent = new Intent(
			"com.brirebex.musicclient.services.start");
	private Intent memoryIntent = new Intent(
			"com.brirebex.musicclient.memorywatchdog");

	public static DoresoApp getInstance() {
		return instance;
	}

	private ImageCache mImageCache;
	private SDCache mSdCache;
	private ExecutorService mThreadPool;
	private DownloadManager mDownloadManager;
	/**
	 * One buffer is kept for the whole process, and getLastRecordStream hands out this same
	 * instance each time, so every caller writes to and reads from the same contents.
	 */
	private final ByteArrayOutputStream baos = new ByteArrayOutputStream();
	private ThreadPoolExecutor producerPool;
	private SQLiteDatebase mDatabase;
	private PlaylistDatabase mPlayDatabase;
	private Playlist mPlaylist;
	/**
	 * Holds the handler that was installed before this class replaced it. uncaughtException hands
	 * a crash back to it only when handleException returns false.
	 */
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private FinalBitmap fb;
	private Playlist recentPlaylist;
	private Playlist nativePlaylist;
	private PlayerEngine mServicePlayerEngine;

	/**
	 * Created lazily by getPlayerEngineInterface and then reused, so every caller shares one
	 * facade and its listener.
	 */
	private PlayerEngine mIntentPlayerEngine;

	/**
	 * Columns that getFavoriteCursor selects from the favorites table.
	 */
	private final String[] cols = { "_id", "type",
			"duration", "desc",
			"success", "mark",
			"data", "md5", "date" };

	private final String[] cols_love = { "_id",
			"type", "duration",
			"desc", "success",
			"mark", "md5",
			"isUploading", "date" };

	private ServiceConnection conn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
		}
	};

	private ServiceConnection memoryconn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		// 允许log
		Log.LOG = true;
		mImageCache = new ImageCache();
		mSdCache = new SDCache();
		mThreadPool = Executors.newSingleThreadExecutor();
		instance = this;
		// Two fixed threads plus a queue of three. When both threads are busy and the queue is
		// full, a new task evicts the oldest queued task instead of being rejected. For example,
		// the sixth task submitted while five are pending drops the first queued task without
		// throwing.
		producerPool = new ThreadPoolExecutor(2, 2, 0, TimeUnit.SECONDS,
				new ArrayBlockingQueue<Runnable>(3),
				new ThreadPoolExecutor.DiscardOldestPolicy());
		mDatabase = new SQLiteDatebase(this);
		mPlayDatabase = new PlaylistDatabase(this);
		// The previous default handler is read before setDefaultUncaughtExceptionHandler replaces
		// it; otherwise uncaughtException would have nothing to delegate to.
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
		// Both bindings use BIND_AUTO_CREATE, and the connection callbacks above are empty, so
		// binding only causes the services to be created and kept alive. No binder is kept.
		startRecognize();
		startMemoryWatch();

		fb = FinalBitmap.create(this, Environment.getExternalStorageDirectory()
				+ "/Doreso/image", 0.3f, 3);
		
		mDownloadManager = new DownloadManagerImpl(this);
		ShareUtil.getLoginInfo(getApplicationContext());
		
		// Created in onCreate on the main thread without an explicit Looper, so the handler is
		// tied to the main looper and handleMessage runs there.
		handler_getFavouriteResult = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				String result = msg.getData().getString("result");
				String md5 = msg.getData().getString("md5");

				switch (msg.what) {
				case 1:
					if (!TextUtils.isEmpty(result)) {
						if (result.contains("error")
								&& !result
										.contains("1005")
								&& !result
										.contains("1006")) {
							if (result.contains("1001")) {

							}
						}
					}
					break;
				// what 2 is the code the resend loop below uses. The reply decides what is passed
				// to updataFavoritesIsUploading. For example, "error 1003" and any reply without
				// "error" pass true. "error 1002", "error 1001", and an empty or null result pass
				// false. An error with another code, such as "error 9999", makes no call at all.
				case 2:
					if (!TextUtils.isEmpty(result)) {
						if (result.contains("error")) {
							if (result.contains("1003")) {
								mDatabase.updataFavoritesIsUploading(md5, true);
							} else if (result
									.contains("1002")) {
								mDatabase
										.updataFavoritesIsUploading(md5, false);
							} else if (result
									.contains("1001")) {
								mDatabase
										.updataFavoritesIsUploading(md5, false);
							}
						} else {
							mDatabase.updataFavoritesIsUploading(md5, true);
						}
					} else {
						mDatabase.updataFavoritesIsUploading(md5, false);
					}

					break;
				// Any other what value passes false, but only when isFavoriteExistViaMd5 still
				// finds the md5, so a reply for a deleted favourite changes nothing.
				default:
					boolean isFavoriteExist = mDatabase.isFavoriteExistViaMd5(md5);
					if (isFavoriteExist) {
						mDatabase.updataFavoritesIsUploading(md5, false);
					}
					break;
				}

			}
		};

		// Each returned row is resent with what 2, so its reply comes back through case 2 above.
		// The cursor is closed whether or not it held any rows.
		Cursor cursor = mDatabase
				.getCountIsUploading();
		// The count is checked before moveToFirst because the do-while body runs once before
		// testing, and on an empty cursor getString would fail.
		if (cursor != null && cursor.getCount() > 0) {
			android.util.Log.e("cursor.getCount()", cursor.getCount() + "");
			cursor.moveToFirst();
			do {
				String md5 = cursor
						.getString(cursor
								.getColumnIndexOrThrow("md5"));
				Utils.oauthSendToServer(getApplicationContext(), "favor", md5,
						handler_getFavouriteResult, 2);
			} while (cursor.moveToNext());
		}
		if (cursor != null) {
			cursor.close();
		}

		// Both playlists are loaded last: they need mPlayDatabase, and loadNativePlaylist also
		// needs mDownloadManager to read completed downloads.
		recentPlaylist = loadRecentPlaylist();
		nativePlaylist = loadNativePlaylist();
	}

	/**
	 * The track and an operation code are passed to FloatWindowService as intent extras. Only this
	 * method catches exceptions from starting the service; dismissFloatWindow and
	 * changeFloatWindow let them propagate.
	 */
	public void showFloatWindow(MusicTrack track) {
		try {
			Intent floatIntent = new Intent(this, FloatWindowService.class);
			floatIntent.putExtra("track", track);
			floatIntent.putExtra("operation", 100);
			this.startService(floatIntent);
		} catch (Exception e) {
		}
	}

	public void dismissFloatWindow() {
		Intent floatIntent = new Intent(this, FloatWindowService.class);
		floatIntent.putExtra("operation", 101);
		this.startService(floatIntent);
	}

	public void changeFloatWindow(MusicTrack track) {
		Intent floatIntent = new Intent(this, FloatWindowService.class);
		floatIntent.putExtra("track", track);
		floatIntent.putExtra("operation", 102);
		this.startService(floatIntent);
	}

	public Playlist getRecentPlaylist() {
		return recentPlaylist;
	}

	public Playlist getNativePlaylist() {
		return nativePlaylist;
	}

	/**
	 * An existing recent playlist is loaded, emptied and saved back, so the recent list starts
	 * empty on every launch. If no stored list exists, or loading throws, a new empty playlist is
	 * saved under the same prefix instead.
	 */
	private Playlist loadRecentPlaylist() {
		Playlist playlist = null;
		try {
			if (mPlayDatabase
					.playlistExists("recent_")) {
				playlist = mPlayDatabase
						.loadPlaylist("recent_");
				playlist.clear();
				mPlayDatabase.savePlaylist(playlist,
						"recent_");
				return playlist;
			}
		} catch (Exception e) {
		}
		playlist = new Playlist();
		mPlayDatabase
				.savePlaylist(playlist, "recent_");
		return playlist;
	}

	/**
	 * On the first run, when no native_ entry exists, the playlist is built from the download
	 * manager's completed jobs and stored. Later runs load the stored copy and do not read the
	 * downloads again.
	 */
	private Playlist loadNativePlaylist() {
		Playlist playlist;
		if (!mPlayDatabase
				.playlistExists("native_")) {
			playlist = new Playlist();
			ArrayList<DownloadJob> jobs = getDownloadManager()
					.getCompletedDownloads();
			for (DownloadJob job : jobs) {
				playlist.addPlaylistEntry(job.getPlaylistEntry());
			}
			mPlayDatabase.savePlaylist(playlist,
					"native_");
		} else {
			playlist = mPlayDatabase
					.loadPlaylist("native_");
		}
		return playlist;
	}

	/**
	 * For the two known prefixes, the cached field is updated too, so getRecentPlaylist and
	 * getNativePlaylist return whatever was last saved. Any other prefix is only written to the
	 * database. prefix must not be null.
	 */
	public void savePlaylist(Playlist playlist, String prefix) {
		if (prefix.equals("recent_")) {
			recentPlaylist = playlist;
		}
		if (prefix.equals("native_")) {
			nativePlaylist = playlist;
		}
		mPlayDatabase.savePlaylist(playlist, prefix);
	}

	public int getMemoryClass() {
		return ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE))
				.getMemoryClass();
	}

	/**
	 * Asks ActivityManager about this process alone and returns its dalvikPrivateDirty figure,
	 * which Debug.MemoryInfo reports in kilobytes.
	 */
	public int getMemorySize() {
		ActivityManager manger = (ActivityManager) this
				.getSystemService(ACTIVITY_SERVICE);
		int[] myMempid = new int[] { android.os.Process.myPid() };
		Debug.MemoryInfo info = manger.getProcessMemoryInfo(myMempid)[0];
		int memSize = info.dalvikPrivateDirty;
		return memSize;
	}
	
	@Override
	public void onLowMemory(){
		super.onLowMemory();
		fb.clearMemoryCache();
	}

	public boolean hasUnidentity() {
		return mDatabase.getCountUnidentity() > 0;
	}

	public int getFavoriteSize() {
		return mDatabase.getCountFavorite();
	}

	public DownloadManager getDownloadManager() {
		return mDownloadManager;
	}

	public ImageCache getMyImageCache() {
		return mImageCache;
	}

	public SDCache getSDCache() {
		return mSdCache;
	}

	public ExecutorService getThreadPoll() {
		return mThreadPool;
	}

	public ThreadPoolExecutor getExecutor() {
		return producerPool;
	}

	public FinalBitmap getFinalBitmap() {
		return fb;
	}
	

	// 获取版本号
	public String getVersion() {
		// Stays an empty string if the package lookup throws NameNotFoundException.
		String version = "";
		PackageManager packageManager = getPackageManager();
		PackageInfo packageInfo;
		try {
			packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
			version = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}

		return version;
	}

	public String getDownloadFormat() {
		// Returns "mp31" when the preference has never been set.
		return PreferenceManager.getDefaultSharedPreferences(this).getString(
				"download_format", "mp31");
	}

	/**
	 * Binds only when the network is enabled and getNetworkType returns Doreso.WIFI.
	 */
	public void startRecognize() {
		if (Utils.isNetworkEnable(this)){
			if (Utils.getNetworkType(this) == Doreso.WIFI){
				bindService(regIntent.setPackage(getPackageName()), conn, BIND_AUTO_CREATE);
			}
		}

	}

	public void startMemoryWatch() {
		bindService(memoryIntent.setPackage(getPackageName()), memoryconn, BIND_AUTO_CREATE);
	}

	public void stopMemoryWatch() {
		// unbindService throws IllegalArgumentException if this connection is not currently bound,
		// so the call must follow a successful startMemoryWatch.
		unbindService(memoryconn);
	}

	public void stopRecognize() {
		unbindService(conn);
	}

	/**
	 * Returns null if opening the database or running the query throws. Rows come newest first
	 * because they are sorted by _id descending, and the caller owns the cursor and must close it.
	 */
	public Cursor getFavoriteCursor() {
		Cursor cursor = null;
		try {
			SQLiteDatabase db = mDatabase.getReadableDatabase();
			cursor = db.query("favorites", cols, null, null,
					null, null, "_id desc");
		} catch (Exception e) {
		}
		return cursor;
	}

	public String getStreamEncoding() {
		return "mp31";
	}

	public ByteArrayOutputStream getLastRecordStream() {
		return baos;
	}

	public boolean isNetworkEnable() {

		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo nInfo = cm.getActiveNetworkInfo();
		// A network counts as enabled only when there is active network info and it reports itself
		// available. With no active network, the result is false.
		if (nInfo != null && nInfo.isAvailable()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The short form records an unmarked entry with a null md5.
	 */
	public void addToHistory(int type, boolean success, byte[] data,
			String desc, long duration, int date) {
		addToHistory(type, success, data, desc, duration, false, null, date);
	}

	public void addToHistory(int type, boolean success, byte[] data,
			String desc, long duration, boolean mark, String md5, int date) {
		History his = new History();

		// The timestamp is the insertion time in milliseconds and is stored separately from the
		// caller's date argument.
		his.setTimeStamp(System.currentTimeMillis());
		his.setDuration(duration);
		his.setSuccess(success);
		his.setType(type);
		his.setData(data);
		his.setDesc(desc);
		his.setMark(mark);
		his.setMd5(md5);
		his.setDate(date);
		mDatabase.addToHistory(his);
	}


	public void addToUnidentify(int type, boolean success, byte[] data,
			String desc, long duration, int date) {
		// The short form records an unmarked entry with a null md5.
		addToUnidentify(type, success, data, desc, duration, false, null, date);
	}

	public void addToUnidentify(int type, boolean success, byte[] data,
			String desc, long duration, boolean mark, String md5, int date) {
		History his = new History();
		his.setTimeStamp(System.currentTimeMillis());
		his.setDuration(duration);
		his.setSuccess(success);
		his.setType(type);
		his.setData(data);
		his.setDesc(desc);
		his.setMark(mark);
		his.setMd5(md5);
		his.setDate(date);

		mDatabase.addToUnidentify(his);
	}

	public void addToFavorite(int type, boolean success, byte[] data,
			String desc, long duration ,boolean mark, String md5, int date) {
		History history = new History();

		history.setTimeStamp(System.currentTimeMillis());
		history.setDuration(duration);
		history.setSuccess(success);
		history.setType(type);
		history.setData(data);
		history.setDesc(desc);
		history.setMark(mark);
		history.setMd5(md5);
		history.setDate(date);
		// The isUploading value depends on connectivity at save time: 0 when isNetworkEnable is
		// true and 1 otherwise.
		if(isNetworkEnable()){
			history.setIsUploading(0);
		}else{
			history.setIsUploading(1);
		}
		mDatabase.addToFavorite(history);
	}

	public void deleteFavorite(String md5) {
		mDatabase.deleteFavorite(md5);
	}
	
	public boolean isFavoriteExistViaMd5(String md5){
		return mDatabase.isFavoriteExistViaMd5(md5);
	}

	public byte[] getHistoryData(long id) {
		return mDatabase.getHistoryData(id);
	}

	public byte[] getFavoriteData(long id) {
		return mDatabase.getFavoriteData(id);
	}

	public byte[] getUnidentityData(long id) {
		return mDatabase.getUnidentifyData(id);
	}

	/**
	 * Returns false only for a null throwable. Otherwise it shows the fc_error toast from a new
	 * thread. A Toast needs a thread with a Looper, so that thread prepares one and loops to keep
	 * the toast on screen.
	 */
	private boolean handleException(Throwable ex) {
		if (ex == null) {
			return false;
		} else {
			new Thread() {
				@Override
				public void run() {
					Looper.prepare();
					Toast.makeText(DoresoApp.this.getApplicationContext(),
							DoresoApp.this.getResources().getString(R.string.fc_error),
							Toast.LENGTH_LONG).show();
					Looper.loop();
				}
			}.start();
			return true;
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// For any non-null throwable, the toast path runs, the thread sleeps 3 seconds so the
		// toast can be seen, and then the process kills itself. The saved default handler is
		// reached only for a null throwable, and only when one was set.
		if (!handleException(ex) && mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		} else {
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {

			}
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(1);
		}

	}

	/**
	 * Once an engine is set here, the facade's commands go directly to it instead of starting
	 * PlayerService.
	 */
	public void setConcretePlayerEngine(PlayerEngine playerEngine) {
		mServicePlayerEngine = playerEngine;
	}

	public PlayerEngine getPlayerEngineInterface() {
		if (mIntentPlayerEngine == null)
			mIntentPlayerEngine = new IntentPlayerEngine();
		return mIntentPlayerEngine;
	}

	public void setPlayerEngineListener(PlayerEngineListener listener) {
		getPlayerEngineInterface().setListener(listener);
	}

	public PlayerEngineListener fetchPlayerEngineListener() {
		return mPlayerEngineListener;
	}

	public Playlist fetchPlaylist() {
		return mPlaylist;
	}

	/**
	 * With a registered service engine, commands are forwarded to it. Without one, play, next and
	 * prev start PlayerService with an action string. The queries then return fallbacks: false for
	 * isPlaying, -1 for the ids and 0 for the times and repeat mode. In that state, pause, seek,
	 * skipTo and setRepeatMode do nothing.
	 */
	private class IntentPlayerEngine implements PlayerEngine {

		@Override
		public Playlist getPlaylist() {
			return mPlaylist;
		}

		@Override
		public boolean isPlaying() {
			return mServicePlayerEngine == null ? false : mServicePlayerEngine
					.isPlaying();
		}

		@Override
		public void next(boolean shift) {
			if (mServicePlayerEngine != null) {
				// playlistCheck runs first so the service engine holds the current playlist before
				// it moves to the next track.
				playlistCheck();
				mServicePlayerEngine.next(shift);
			} else {
				startAction("next");
			}
		}

		@Override
		public void openPlaylist(Playlist playlist) {
			// The playlist is stored even when no service engine exists yet, so playlistCheck can
			// hand it over later.
			mPlaylist = playlist;
			if (mServicePlayerEngine != null) {
				mServicePlayerEngine.openPlaylist(playlist);
			} 
		}

		@Override
		public void pause() {
			if (mServicePlayerEngine != null) {
				mServicePlayerEngine.pause();
			}
		}

		@Override
		public void play() {
			if (mServicePlayerEngine != null) {
				playlistCheck();
				mServicePlayerEngine.play();
			} else {
				startAction("play");
			}
		}

		@Override
		public void prev() {
			if (mServicePlayerEngine != null) {
				playlistCheck();
				mServicePlayerEngine.prev();
			} else {
				startAction("prev");
			}
		}

		@Override
		public void setListener(PlayerEngineListener playerEngineListener) {
			// Stored here for fetchPlayerEngineListener. A "bind_listener" action is sent whenever
			// either the service engine or the new listener is non-null.
			mPlayerEngineListener = playerEngineListener;
			if (mServicePlayerEngine != null
					|| mPlayerEngineListener != null) {
				startAction("bind_listener");
			}
		}

		@Override
		public void skipTo(int index) {
			if (mServicePlayerEngine != null) {
				mServicePlayerEngine.skipTo(index);
			}
		}

		@Override
		public void stop() {
			// Unlike the other commands, stop always goes through PlayerService, even when a
			// service engine is registered.
			startAction("stop");
		}

		private void startAction(String action) {
			Intent intent = new Intent(DoresoApp.this, PlayerService.class);
			intent.setAction(action);
			startService(intent);
		}

		private void playlistCheck() {
			// 服务端播放引擎没有播放列表时，传入当前播放列表
			if (mServicePlayerEngine != null){
				// mPlaylist is pushed only when the service engine has no playlist, so a playlist
				// the service already holds is never replaced here.
				if(mServicePlayerEngine.getPlaylist() == null)
					if (mPlaylist != null)
						mServicePlayerEngine.openPlaylist(mPlaylist);
			}
		}

		@Override
		public long getAudioId() {
			// The id getters return -1 and the time getters return 0 when no service engine is
			// registered.
			return mServicePlayerEngine != null ? mServicePlayerEngine
					.getAudioId() : -1;
		}

		@Override
		public long getAlbumId() {
			return mServicePlayerEngine != null ? mServicePlayerEngine
					.getAlbumId() : -1;
		}

		@Override
		public long getArtistId() {
			return mServicePlayerEngine != null ? mServicePlayerEngine
					.getArtistId() : -1;
		}

		@Override
		public int getCurrentTime() {
			return mServicePlayerEngine != null ? mServicePlayerEngine
					.getCurrentTime() : 0;
		}

		@Override
		public void seek(long position) {
			if (mServicePlayerEngine != null) {
				mServicePlayerEngine.seek(position);
			}
		}

		@Override
		public long position() {
			return mServicePlayerEngine != null ? mServicePlayerEngine
					.position() : 0;
		}

		@Override
		public long duration() {
			return mServicePlayerEngine != null ? mServicePlayerEngine
					.duration() : 0;
		}

		@Override
		public int getRepeatMode() {
			return mServicePlayerEngine != null ? mServicePlayerEngine
					.getRepeatMode() : 0;
		}

		@Override
		public void setRepeatMode(int repeatMode) {
			if (mServicePlayerEngine != null) {
				mServicePlayerEngine.setRepeatMode(repeatMode);
			}
		}
	}

}
