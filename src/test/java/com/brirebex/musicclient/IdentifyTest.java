/*
 * Tests song recognition. Each test starts the app with Host and waits for the tabs; record feeds
 * Host.microphone with sine tones and taps record twice. Results are judged by which activity
 * lands on top, its intent extras, the history database and the sizes of recordings that the
 * replacement server reports. One test points Doreso.IP_NAME at an address where nothing listens,
 * then restores it so the next recording is identified. The last test stops a recording with the
 * cancel button and with Back.
 */
package com.brirebex.musicclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;
import android.widget.ListView;

import com.brirebex.musicclient.api.MusicTrack;
import com.brirebex.musicclient.db.SQLiteDatebase;
import com.brirebex.musicclient.fkcg.Doreso;
import com.brirebex.musicclient.fkcg.MainFragment;
import com.brirebex.musicclient.fkcg.MultiResultActivity;
import com.brirebex.musicclient.fkcg.NoResultActivity;
import com.brirebex.musicclient.fkcg.R;
import com.brirebex.musicclient.fkcg.SingleResultActivity;
import com.brirebex.musicclient.wxapi.WXEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import replacement.ReplacementServer;

/**
 * J2: the microphone's recording is streamed through the native client to the recognition server;
 * one match opens the track screen, two the multi-result screen, silence the no-result screen; the
 * cancel button stops recording.
 */
@RunWith(RobolectricTestRunner.class)
public class IdentifyTest {
	private Host host;
	private Activity tabs;

	@Before
	public void start() {
		host = Host.start(false);
		assertTrue(host.waitFor(8000, () -> host.top() instanceof WXEntryActivity));
		tabs = host.top();
	}

	/** Taps record, lets the microphone hear the tones for a while, taps again to search. */
	static void record(Host host, Activity tabs, double... tones) {
		// With amplitude 8000, a single tone stays within a 16-bit sample, and two tones sum to at
		// most 16000.
		Host.microphone(8000, tones);
		tabs.findViewById(R.id.btn_record).performClick();
		// MainFragment.isRecord is a static flag; recording may start after a delay, so it is
		// polled.
		assertTrue(host.waitFor(3000, () -> MainFragment.isRecord));
		// The microphone source sleeps len/16 ms per read, matching 16000 bytes a second of 8 kHz
		// 16-bit audio: 1600 bytes take 100 ms, so this pump lets about 1.5 s of sound through.
		host.pump(1500);
		// The second tap ends recording and starts the search.
		tabs.findViewById(R.id.btn_record).performClick();
	}

	@Test
	public void oneSongOpensTheTrackScreenAndIsKeptInHistory() {
		// Earlier tests may have added recognitions, so this test's recording is the one at this
		// index.
		int before = ReplacementServer.start().recognitions.size();
		record(host, tabs, 523.25);
		assertTrue(host.waitFor(8000, () -> host.top() instanceof SingleResultActivity));
		MusicTrack track = (MusicTrack) host.top().getIntent().getSerializableExtra("track");
		assertEquals("Harbour Wind", track.getTitle());
		assertEquals(1, host.top().getIntent().getIntExtra("from", 0));
		// The recording reached the server: more than a second of 8 kHz 16-bit audio.
		assertTrue(ReplacementServer.start().recognitions.get(before) > 16000);
		assertEquals(1, new SQLiteDatebase(tabs).getHistoryCursor().getCount());
		Vibrator vibrator = (Vibrator) tabs.getSystemService(Context.VIBRATOR_SERVICE);
		// A non-null vibration pattern shows the app vibrated on the match.
		assertNotNull(shadowOf(vibrator).getPattern());
	}

	@Test
	public void twoSongsAtOnceOpenTheMultiResultScreen() {
		record(host, tabs, 440, 783.99);
		assertTrue(host.waitFor(8000, () -> host.top() instanceof MultiResultActivity));
		ListView list = (ListView) host.top().findViewById(R.id.multi_list);
		assertEquals(2, list.getAdapter().getCount());
		String titles = ((MusicTrack) list.getAdapter().getItem(0)).getTitle() + ","
				+ ((MusicTrack) list.getAdapter().getItem(1)).getTitle();
		// The order of the two matches is not fixed, so both titles are checked with contains.
		assertTrue(titles, titles.contains("Morning Light") && titles.contains("Night Train"));
	}

	@Test
	public void silenceOpensTheNoResultScreen() {
		record(host, tabs);
		assertTrue(host.waitFor(8000, () -> host.top() instanceof NoResultActivity));
		assertEquals("1", host.top().getIntent().getStringExtra("noresult"));
		// Silence adds no history row.
		assertEquals(0, new SQLiteDatebase(tabs).getHistoryCursor().getCount());
	}

	@Test
	public void aRecordingThatCantReachTheServerIsKeptAndTheNextOneIsIdentified() {
		// Nothing listens at this address of this machine.
		Doreso.IP_NAME = "127.0.0.2";
		record(host, tabs, 523.25);
		assertTrue(host.waitFor(8000, () -> host.top() instanceof NoResultActivity));
		// The unreachable server gives noresult "2", where silence gave "1".
		assertEquals("2", host.top().getIntent().getStringExtra("noresult"));
		// The failed recording is kept as one unidentified entry.
		assertEquals(1, new SQLiteDatebase(tabs).getCountUnidentity());
		host.top().onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
		assertTrue(host.waitFor(3000, () -> host.top() == tabs));
		// Restored before the second recording so that it reaches the server.
		Doreso.IP_NAME = "127.0.0.1";
		record(host, tabs, 523.25);
		assertTrue(host.waitFor(8000, () -> host.top() instanceof SingleResultActivity));
		assertEquals("Harbour Wind", ((MusicTrack) host.top().getIntent().getSerializableExtra("track")).getTitle());
	}

	@Test
	public void cancelOrBackStopsTheRecordingWithoutAResult() {
		Host.microphone(8000, 440);
		tabs.findViewById(R.id.btn_record).performClick();
		assertTrue(host.waitFor(3000, () -> MainFragment.isRecord));
		assertTrue(tabs.findViewById(R.id.main_img_record_cancle).isShown());
		tabs.findViewById(R.id.main_img_record_cancle).performClick();
		// Cancel clears the flag at once, without a pump.
		assertFalse(MainFragment.isRecord);
		// Two seconds of pumping confirm that no result screen opens later.
		host.pump(2000);
		assertTrue(host.top() instanceof WXEntryActivity);
		assertTrue(tabs.findViewById(R.id.main_radiogroup).isShown());

		tabs.findViewById(R.id.btn_record).performClick();
		assertTrue(host.waitFor(3000, () -> MainFragment.isRecord));
		// Back during recording stops it, and the checks below show the tabs stay shown and
		// unfinished.
		tabs.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
		host.pump(100);
		assertFalse(MainFragment.isRecord);
		assertTrue(tabs.findViewById(R.id.main_radiogroup).isShown());
		assertFalse(tabs.isFinishing());
	}
}
