/*
 * Robolectric tests for lyrics and for the floating cover shown in a window manager view. Lyrics
 * tests open a track from the rank list or by recording a tone. They check the saved .lrc file
 * against the server's text, then find the highlighted line by its text colour while the engine
 * position moves. The float test plays a song, leaves the track screen and finds the cover among
 * the shadow window manager's views. A tap on the cover must reopen the same track and remove the
 * cover. A later Back from the tabs must leave no cover shown.
 */
package com.brirebex.musicclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.brirebex.musicclient.api.MusicTrack;
import com.brirebex.musicclient.fkcg.DoresoApp;
import com.brirebex.musicclient.fkcg.R;
import com.brirebex.musicclient.fkcg.SingleResultActivity;
import com.brirebex.musicclient.media.PlayerEngine;
import com.brirebex.musicclient.wxapi.WXEntryActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import replacement.ReplacementServer;

/**
 * J6 lyrics are fetched, saved as .lrc and highlighted with the playing position, or with the
 * recognised offset; J17 the floating cover shows while a song plays outside the track screen and
 * a tap returns to it.
 */
@RunWith(RobolectricTestRunner.class)
public class LyricsAndFloatTest {
	private Host host;
	private Activity tabs;

	@Before
	public void start() {
		host = Host.start(false);
		assertTrue(host.waitFor(8000, () -> host.top() instanceof WXEntryActivity));
		tabs = host.top();
	}

	/** The text of the highlighted lyric line, or null. */
	private static String highlighted(Activity single) {
		// The lyrics view's first child holds one TextView per lyric line; it may be null before
		// the lyrics are laid out.
		ViewGroup area = (ViewGroup) ((ViewGroup) single.findViewById(R.id.lyrics_view)).getChildAt(0);
		for (int i = 0; area != null && i < area.getChildCount(); i++) {
			TextView line = (TextView) area.getChildAt(i);
			// The current line is the one drawn in opaque white (ARGB 0xffffffff). Returns null
			// when no line has that colour or the area is missing.
			if (line.getCurrentTextColor() == 0xffffffff) {
				return line.getText().toString();
			}
		}
		return null;
	}

	@Test
	public void lyricsAreSavedAndFollowThePlayingPosition() throws Exception {
		// Row 2 of the rank list is the second track.
		SingleResultActivity single = PlayerTest.openFromRank(host, tabs, 2);
		MusicTrack track = (MusicTrack) single.getIntent().getSerializableExtra("track");
		// Lyrics are saved under external storage at Doreso/lyric/, named by the track's url plus
		// .lrc.
		File lrc = new File(Environment.getExternalStorageDirectory(), "/Doreso/lyric/" + track.getUrl() + ".lrc");
		assertTrue(host.waitFor(5000, lrc::exists));
		// The file must hold the server's lyrics byte for byte, read back as UTF-8.
		assertEquals(ReplacementServer.start().content().song(track.getUrl()).getString("lyrics"),
				new String(Files.readAllBytes(lrc.toPath()), "UTF-8"));

		// A click on the cover area swaps it for the lyrics.
		single.findViewById(R.id.album_cover_layout).performClick();
		View lyrics = single.findViewById(R.id.lyrics_view);
		assertTrue(lyrics.isShown());
		single.onThumbClick();
		PlayerEngine engine = DoresoApp.getInstance().getPlayerEngineInterface();
		// Waits for playback to sit between 8 and 11 seconds, where the third line must be the
		// highlighted one.
		assertTrue(host.waitFor(5000, () -> engine.position() >= 8000 && engine.position() < 11000));
		assertTrue(host.waitFor(2000, () -> "Paper Boats, line 3".equals(highlighted(single))));

		// A sideways swipe and, at once, a press to scroll are no tap; a tap closes the lyrics.
		long now = SystemClock.uptimeMillis();
		// Down at x 10 and up at x 200 within 50 ms: a 190-pixel horizontal move, so it must not
		// count as a tap.
		lyrics.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 50, 0));
		lyrics.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 200, 50, 0));
		// This press is held for 600 ms and released 100 pixels lower, a scroll rather than a tap.
		lyrics.dispatchTouchEvent(MotionEvent.obtain(now + 100, now + 100, MotionEvent.ACTION_DOWN, 200, 50, 0));
		assertTrue(lyrics.isShown());
		host.pump(600);
		lyrics.dispatchTouchEvent(MotionEvent.obtain(now + 100, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 200, 150, 0));
		assertTrue(lyrics.isShown());
		// Down and up at the same point and time is a tap, and that hides the lyrics.
		lyrics.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 50, 0));
		lyrics.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 50, 0));
		assertFalse(lyrics.isShown());
	}

	@Test
	public void aRecognisedSongsLyricsFollowItsOffset() {
		// This tone is recognised as a song whose lyrics open on their own and start from the
		// match offset, not from 0.
		IdentifyTest.record(host, tabs, 783.99);
		assertTrue(host.waitFor(8000, () -> host.top() instanceof SingleResultActivity));
		Activity single = host.top();
		assertTrue(host.waitFor(5000, () -> single.findViewById(R.id.lyrics_view).isShown()));
		assertTrue(host.waitFor(8000, () -> "Night Train, line 2".equals(highlighted(single))));
		// Leaving by the return button ends the thread that moves the lyrics on.
		single.findViewById(R.id.single_return).performClick();
		// Scans every live thread's stack for a frame of AutoRefreshLrcTask; none may remain once
		// the tabs are back on top.
		assertTrue(host.waitFor(3000, () -> host.top() == tabs && Thread.getAllStackTraces().values().stream()
				.noneMatch(t -> java.util.Arrays.toString(t).contains("AutoRefreshLrcTask"))));
	}

	@Test
	public void floatingCoverShowsOutsideTheTrackScreenAndReturnsToIt() {
		// Row 1 is the first rank track.
		SingleResultActivity single = PlayerTest.openFromRank(host, tabs, 1);
		single.onThumbClick();
		assertTrue(host.waitFor(5000, DoresoApp.getInstance().getPlayerEngineInterface()::isPlaying));
		single.findViewById(R.id.single_return).performClick();
		host.pump(300);
		assertTrue(host.top() == tabs);
		// The floating cover is added through the window manager, so its views are read from the
		// Robolectric shadow of that service.
		ShadowWindowManagerImpl wm = Shadow.extract(tabs.getApplicationContext().getSystemService(Context.WINDOW_SERVICE));
		assertTrue(host.waitFor(3000, () -> floatView(wm.getViews()) != null));

		View cover = floatView(wm.getViews());
		long now = SystemClock.uptimeMillis();
		// Down then up 2 pixels lower after 50 ms, small enough to be a tap on the cover.
		cover.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		cover.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 12, 0));
		host.pump(300);
		assertTrue(host.top() instanceof SingleResultActivity);
		assertEquals("Morning Light", ((MusicTrack) host.top().getIntent().getSerializableExtra("track")).getTitle());
		// Back on the track screen the cover is removed, and the reopened screen is not finishing.
		assertTrue(host.waitFor(3000, () -> floatView(wm.getViews()) == null));
		assertFalse(host.top().isFinishing());

		// Leaving the paused track screen and at once the app: Back's hide comes after the show.
		SingleResultActivity again = (SingleResultActivity) host.top();
		// Pauses the track; the screen is then left while nothing plays.
		again.onThumbClick();
		assertFalse(DoresoApp.getInstance().getPlayerEngineInterface().isPlaying());
		again.findViewById(R.id.single_return).performClick();
		host.pump(0);
		assertTrue(host.top() == tabs);
		tabs.findViewById(R.id.RadioButton2).performClick();
		// Runs every queued main-thread task, so the tab switch is done before Back reaches the
		// tabs.
		shadowOf(Looper.getMainLooper()).idle();
		tabs.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		// Two seconds covers any delayed show or hide; only the order that ends hidden passes.
		host.pump(2000);
		assertTrue(floatView(wm.getViews()) == null);
	}

	/**
	 * Returns the first window root holding a float_cover view, or null when none is added.
	 */
	private static View floatView(List<View> views) {
		for (View v : views) {
			if (v.findViewById(R.id.float_cover) != null) {
				return v;
			}
		}
		return null;
	}
}
