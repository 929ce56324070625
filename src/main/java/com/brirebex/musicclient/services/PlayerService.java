/*
 * Owns one Engine for the life of the service: onCreate registers it with DoresoApp, and onDestroy
 * stops it and unregisters it. Each start command first takes the app's current listener and, if
 * no playlist is open, the app's playlist, then runs the action. Playing goes from play to load,
 * which resolves the source on a worker thread and posts open back to the handler's thread, where
 * the MediaPlayer prepares asynchronously. onPrepared then starts it along with the one-second
 * progress ticks. Completion, error, stop and each new load all go through release, which clears
 * player, prepared and loaded together.
 */
package com.brirebex.musicclient.services;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import com.brirebex.musicclient.api.Playlist;
import com.brirebex.musicclient.api.PlaylistEntry;
import com.brirebex.musicclient.api.WSError;
import com.brirebex.musicclient.api.impl.MusicHunterGet2ApiImpl;
import com.brirebex.musicclient.fkcg.DoresoApp;
import com.brirebex.musicclient.media.PlayerEngine;
import com.brirebex.musicclient.media.PlayerEngineListener;

import java.io.IOException;

/**
 * Runs the player engine. It hands the engine to DoresoApp, which then drives it directly, and
 * takes the intents DoresoApp sends while no engine is attached: "play", "stop", "next", "prev"
 * and "bind_listener".
 */
public class PlayerService extends Service {
	private DoresoApp app;
	private Engine engine;

	@Override
	public void onCreate() {
		super.onCreate();
		app = DoresoApp.getInstance();
		engine = new Engine();
		app.setConcretePlayerEngine(engine);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A sticky restart can deliver a null intent; the action is then null, and only the
		// listener and playlist are refreshed.
		String action = intent == null ? null : intent.getAction();
		engine.setListener(app.fetchPlayerEngineListener());
		if (engine.getPlaylist() == null) {
			engine.openPlaylist(app.fetchPlaylist());
		}
		if ("play".equals(action)) {
			engine.play();
		} else if ("stop".equals(action)) {
			engine.stop();
		} else if ("next".equals(action)) {
			engine.next(true);
		} else if ("prev".equals(action)) {
			engine.prev();
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		engine.stop();
		app.setConcretePlayerEngine(null);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients can't bind; they reach the engine through DoresoApp.
		return null;
	}

	/**
	 * Plays the playlist's selected entry with a MediaPlayer: its downloaded file, or else the
	 * server's mp3 link for its md5. Positions and durations are in milliseconds,
	 * getCurrentTime in seconds.
	 */
	private class Engine implements PlayerEngine, MediaPlayer.OnPreparedListener,
			MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener {
		/**
		 * Created in onCreate on the main thread, so its posts, open and the progress ticks
		 * included, run there.
		 */
		private final Handler handler = new Handler();
		private Playlist playlist;
		private PlayerEngineListener listener;
		private MediaPlayer player;
		/**
		 * The entry the current load is for; open compares against it by identity, dropping
		 * sources that arrive after a newer load or a release.
		 */
		private PlaylistEntry loaded;
		/**
		 * True only from onPrepared until the next release; position, duration, seek and isPlaying
		 * read the player only while it is set.
		 */
		private boolean prepared;
		private int repeatMode = REPEAT_NONE;

		private final Runnable progress = new Runnable() {
			@Override
			public void run() {
				if (isPlaying() && listener != null) {
					listener.onTrackProgress(position());
				}
				// Reposts itself every second whether or not playing; only release removes it.
				handler.postDelayed(this, 1000);
			}
		};

		@Override
		public void play() {
			if (playlist == null || playlist.getSelectedTrack() == null) {
				return;
			}
			PlaylistEntry entry = playlist.getSelectedTrack();
			// Resumes the same prepared entry in place; any other case, an entry still preparing
			// included, starts a fresh load.
			if (player != null && prepared && entry == loaded) {
				if (!player.isPlaying()) {
					player.start();
					if (listener != null) {
						listener.onTrackResume(entry);
					}
				}
				return;
			}
			load(entry);
		}

		private void load(final PlaylistEntry entry) {
			// Releasing first stops the old player and its ticks before the new entry is marked as
			// loaded.
			release();
			loaded = entry;
			if (listener != null) {
				listener.onPreparing(entry);
			}
			// Looked up on the calling thread; an empty path sends the worker to the server for
			// the mp3 link of the album's image value.
			final String path = app.getDownloadManager().getTrackPath(entry);
			new Thread() {
				@Override
				public void run() {
					String source = path;
					if (TextUtils.isEmpty(source)) {
						try {
							source = new MusicHunterGet2ApiImpl().getMp3Url(entry.getAlbum().getImage());
						} catch (WSError e) {
							// A failed lookup leaves null, which open reports as a stream error.
							source = null;
						}
					}
					final String dataSource = source == null ? null : source.trim();
					handler.post(new Runnable() {
						@Override
						public void run() {
							open(entry, dataSource);
						}
					});
				}
			}.start();
		}

		private void open(PlaylistEntry entry, String dataSource) {
			if (entry != loaded) {
				return;
			}
			if (TextUtils.isEmpty(dataSource)) {
				// With no source, this releases and notifies through the same path as a
				// MediaPlayer error.
				onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
				return;
			}
			player = new MediaPlayer();
			player.setOnPreparedListener(this);
			player.setOnCompletionListener(this);
			player.setOnErrorListener(this);
			player.setOnBufferingUpdateListener(this);
			try {
				player.setDataSource(dataSource);
				player.prepareAsync();
			} catch (IOException e) {
				onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			}
		}

		@Override
		public void onPrepared(MediaPlayer mp) {
			prepared = true;
			// The listener can veto playback by returning false; the player then stays prepared
			// but silent, and the progress ticks still start.
			if (listener == null || listener.onTrackStart()) {
				mp.start();
			}
			if (listener != null) {
				listener.onPrepared();
			}
			handler.removeCallbacks(progress);
			handler.post(progress);
		}

		@Override
		public void onCompletion(MediaPlayer mp) {
			if (repeatMode == REPEAT_CURRENT) {
				mp.seekTo(0);
				mp.start();
			} else if (repeatMode == REPEAT_ALL
					|| playlist.getSelectedIndex() < playlist.getEntryList().size() - 1) {
				next(true);
			} else {
				stop();
			}
		}

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			release();
			if (listener != null) {
				listener.onTrackStreamError();
			}
			// Returning true marks the error as handled, so MediaPlayer does not also call
			// onCompletion.
			return true;
		}

		@Override
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			if (listener != null) {
				listener.onTrackBuffering(percent);
			}
		}

		private void release() {
			handler.removeCallbacks(progress);
			if (player != null) {
				player.release();
				player = null;
			}
			prepared = false;
			loaded = null;
		}

		@Override
		public void stop() {
			release();
			if (listener != null) {
				listener.onTrackStop();
			}
		}

		@Override
		public void pause() {
			if (isPlaying()) {
				player.pause();
				if (listener != null) {
					listener.onTrackPause();
				}
			}
		}

		/**
		 * The next entry; past the last one it wraps to the first when forced or repeating all.
		 */
		@Override
		public void next(boolean bForce) {
			if (playlist == null || playlist.getEntryList().isEmpty()) {
				return;
			}
			int next = playlist.getSelectedIndex() + 1;
			// With three entries, index 2 gives 3; an unforced call without REPEAT_ALL stops
			// there, and otherwise it wraps to 0.
			if (next >= playlist.getEntryList().size()) {
				if (!bForce && repeatMode != REPEAT_ALL) {
					return;
				}
				next = 0;
			}
			skipTo(next);
		}

		@Override
		public void prev() {
			if (playlist == null || playlist.getEntryList().isEmpty()) {
				return;
			}
			int prev = playlist.getSelectedIndex() - 1;
			// prev always wraps: from index 0 it goes to the last entry.
			skipTo(prev < 0 ? playlist.getEntryList().size() - 1 : prev);
		}

		@Override
		public void skipTo(int trackIndex) {
			playlist.select(trackIndex);
			if (listener != null) {
				listener.onTrackChanged(playlist.getSelectedTrack());
			}
			load(playlist.getSelectedTrack());
		}

		@Override
		public void seek(long pos) {
			if (player != null && prepared) {
				// Ignored while preparing; the long is narrowed to int milliseconds.
				player.seekTo((int) pos);
			}
		}

		@Override
		public long position() {
			return player != null && prepared ? player.getCurrentPosition() : 0;
		}

		@Override
		public long duration() {
			return player != null && prepared ? player.getDuration() : 0;
		}

		@Override
		public long getAudioId() {
			// Set from the start of a load, before preparation ends; -1 after release.
			return loaded != null ? loaded.getTrack().getAudioId() : -1;
		}

		@Override
		public long getAlbumId() {
			return loaded != null ? loaded.getAlbum().getId() : -1;
		}

		/**
		 * Entries carry no artist id.
		 */
		@Override
		public long getArtistId() {
			return -1;
		}

		@Override
		public int getCurrentTime() {
			// Truncates: 62500 ms gives 62.
			return (int) (position() / 1000);
		}

		@Override
		public Playlist getPlaylist() {
			return playlist;
		}

		@Override
		public void setListener(PlayerEngineListener listener) {
			this.listener = listener;
		}

		@Override
		public boolean isPlaying() {
			return player != null && prepared && player.isPlaying();
		}

		@Override
		public void setRepeatMode(int mode) {
			repeatMode = mode;
		}

		@Override
		public int getRepeatMode() {
			return repeatMode;
		}

		@Override
		public void openPlaylist(Playlist list) {
			playlist = list;
		}
	}
}
