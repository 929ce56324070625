/*
 * Robolectric tests for playback. The first drives the track screen: play, pause, seeking by
 * dragging the seekbar thumb, Next, and the playlist panel that Back closes before the screen. The
 * second builds a two-track Playlist by hand and opens it on the app's PlayerEngine interface,
 * with a listener set on the app. It then checks that PlayerService is running and that the
 * listener hears preparing, prepared, progress, track change and stop. openFromRank is static so
 * other tests reuse it to reach a track screen from the rank list.
 */
package com.brirebex.musicclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brirebex.musicclient.api.MusicTrack;
import com.brirebex.musicclient.api.Playlist;
import com.brirebex.musicclient.api.PlaylistEntry;
import com.brirebex.musicclient.fkcg.DoresoApp;
import com.brirebex.musicclient.fkcg.R;
import com.brirebex.musicclient.fkcg.SingleResultActivity;
import com.brirebex.musicclient.media.PlayerEngine;
import com.brirebex.musicclient.media.PlayerEngineListener;
import com.brirebex.musicclient.services.PlayerService;
import com.brirebex.musicclient.util.Utils;
import com.brirebex.musicclient.widget.MySeekbar;
import com.brirebex.musicclient.wxapi.WXEntryActivity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J5 the track screen plays, pauses, seeks and moves on; J18 the player engine interface reaches
 * PlayerService, whose engine reports each step to the listener.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
	private Host host;
	private Activity tabs;

	@Before
	public void start() {
		host = Host.start(false);
		assertTrue(host.waitFor(8000, () -> host.top() instanceof WXEntryActivity));
		tabs = host.top();
	}

	/** Opens the rank list's song at row (1 is the first) on the track screen. */
	static SingleResultActivity openFromRank(Host host, Activity tabs, int row) {
		// RadioButton1 is the rank tab; the pump lets the click's work run before the pager is
		// searched.
		tabs.findViewById(R.id.RadioButton1).performClick();
		host.pump(200);
		ListView rank = (ListView) tabs.findViewById(R.id.rank_viewpager).findViewById(R.id.listview);
		// Needs more than `row` items so position `row` exists; position 0 is the header.
		assertTrue(host.waitFor(5000, () -> rank.getAdapter() != null && rank.getAdapter().getCount() > row));
		// A null view is passed; the position and id both equal the row.
		rank.performItemClick(null, row, row);
		assertTrue(host.waitFor(5000, () -> host.top() instanceof SingleResultActivity));
		return (SingleResultActivity) host.top();
	}

	private static void touch(View v, int action, float x, float y) {
		// Down time and event time are the same instant; actions that must be spread in time rely
		// on the sleep between calls.
		long now = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	@Test
	public void trackScreenPlaysPausesSeeksAndPlaysTheNext() {
		SingleResultActivity single = openFromRank(host, tabs, 1);
		assertEquals("Morning Light", ((TextView) single.findViewById(R.id.single_title)).getText());
		assertEquals("Lin Yue", ((TextView) single.findViewById(R.id.single_artist)).getText());
		PlayerEngine engine = DoresoApp.getInstance().getPlayerEngineInterface();

		single.onThumbClick();
		// The loading window covers the screen until the engine reports playing.
		assertTrue(single.findViewById(R.id.loading_window).isShown());
		assertTrue(host.waitFor(5000, engine::isPlaying));
		assertFalse(single.findViewById(R.id.loading_window).isShown());
		// The test track is 24 seconds long.
		assertEquals(24000, engine.duration());
		host.pump(1000);
		assertTrue(engine.position() > 0);

		// Each thumb click toggles between pause and play.
		single.onThumbClick();
		assertFalse(engine.isPlaying());
		single.onThumbClick();
		assertTrue(engine.isPlaying());

		// Dragging the thumb to three quarters seeks there.
		MySeekbar bar = (MySeekbar) single.findViewById(R.id.seekbar);
		host.pump(1100);
		// Thumb bounds are read after a pump so the bar has laid out and moved with the played
		// time.
		android.graphics.Rect thumb = bar.getThumb().getBounds();
		float y = thumb.exactCenterY();
		touch(bar, MotionEvent.ACTION_DOWN, thumb.exactCenterX(), y);
		sleep(450); // the bar drags only moves from 400 ms after the press on
		// Three quarters of the bar is about 18000 ms of the 24000, above the 12000 the check asks
		// for.
		touch(bar, MotionEvent.ACTION_MOVE, bar.getWidth() * 0.75f, y);
		// Draws the bar once, so what it draws with the moved thumb is done before the finger
		// lifts.
		bar.draw(new Canvas(Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888)));
		touch(bar, MotionEvent.ACTION_UP, bar.getWidth() * 0.75f, y);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue("position " + engine.position(), engine.position() > 12000);

		// Next plays the playlist's next entry.
		int before = engine.getPlaylist().getSelectedIndex();
		single.findViewById(R.id.single_next).performClick();
		assertTrue(host.waitFor(5000, engine::isPlaying));
		// The selected index must change, unless the playlist has just one entry.
		assertTrue(engine.getPlaylist().getSelectedIndex() != before || engine.getPlaylist().getEntryList().size() == 1);

		// The playlist panel opens and Back closes it, then the screen.
		single.findViewById(R.id.single_playlist).performClick();
		assertFalse(single.findViewById(R.id.trackinfo).isShown());
		assertTrue(single.findViewById(R.id.single_list).isShown());
		host.back();
		assertTrue(single.findViewById(R.id.trackinfo).isShown());
		host.back();
		assertTrue(single.isFinishing());
	}

	@Test
	public void engineInterfaceReachesPlayerServiceAndTheListenerHearsEachStep() {
		// A copy-on-write list lets the listener add events while the test reads and waits on the
		// same list.
		final List<String> heard = new CopyOnWriteArrayList<String>();
		PlayerEngineListener listener = new PlayerEngineListener() {
			public void onPreparing(PlaylistEntry e) { heard.add("preparing " + e.getTrack().getName()); }
			public void onPrepared() { heard.add("prepared"); }
			public boolean onTrackStart() { heard.add("start"); return true; }
			public void onTrackChanged(PlaylistEntry e) { heard.add("changed " + e.getTrack().getName()); }
			public void onTrackProgress(long ms) { heard.add("progress"); }
			public void onTrackBuffering(int percent) { }
			public void onTrackPause() { heard.add("pause"); }
			public void onTrackResume(PlaylistEntry e) { heard.add("resume"); }
			public void onTrackStop() { heard.add("stop"); }
			public void onTrackStreamError() { heard.add("error"); }
		};
		Playlist playlist = new Playlist();
		for (String[] t : new String[][] { { "Night Train", "d5b8b7c9c0c4fc8d4e0a39f64be03e2b" }, { "Rain on Tin", "x" } }) {
			MusicTrack track = new MusicTrack();
			track.setTitle(t[0]);
			track.setUrl(t[1]);
			// Each track is wrapped as a playlist entry; the second url is only "x".
			playlist.addPlaylistEntry(Utils.wrapTrack(track));
		}
		// Each album image is set to the MD5 hex of its title.
		playlist.getEntryList().get(0).getAlbum().setImage(md5("Night Train"));
		playlist.getEntryList().get(1).getAlbum().setImage(md5("Rain on Tin"));
		DoresoApp app = DoresoApp.getInstance();
		PlayerEngine engine = app.getPlayerEngineInterface();
		app.setPlayerEngineListener(listener);
		// Opening the playlist on the engine interface must start PlayerService.
		engine.openPlaylist(playlist);
		host.pump(100);
		assertNotNull(host.service(PlayerService.class));

		engine.play();
		assertTrue(host.waitFor(5000, () -> heard.contains("prepared")));
		assertTrue(engine.isPlaying());
		// The first event heard must be the preparing call for the first track.
		assertEquals("preparing Night Train", heard.get(0));
		assertTrue(host.waitFor(3000, () -> heard.contains("progress")));
		// Next moves to the second track, which must be both prepared and reported as changed.
		engine.next(true);
		assertTrue(host.waitFor(5000, () -> heard.contains("preparing Rain on Tin")));
		assertTrue(heard.contains("changed Rain on Tin"));
		assertTrue(host.waitFor(5000, engine::isPlaying));
		// After stop, the listener has heard "stop" and the engine no longer plays.
		engine.stop();
		host.pump(100);
		assertTrue(heard.contains("stop"));
		assertFalse(engine.isPlaying());
	}

	private static void sleep(long ms) {
		// Real time passes, not looper time; an interrupt becomes an IllegalStateException.
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String md5(String title) {
		// Formats each digest byte as two lowercase hex digits: a negative byte such as -1 prints
		// as "ff", so the result is always 32 characters. Any failure is rethrown unchecked.
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : java.security.MessageDigest.getInstance("MD5").digest(title.getBytes("UTF-8"))) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
