/*
 * Tests the download path against the replacement server, through Host. loggedIn signs in from My
 * music first, because both tests start from a logged-in app; download opens the track screen's
 * "more" popup and taps its download button. The first test follows one job through the queue, a
 * pause, a resume and completion, then checks that the file matches the server's song byte for
 * byte, plays without fetching audio, can be set as the ringtone and is deleted. The second test
 * takes the server down and checks that the failed job stays queued and paused.
 */
package com.brirebex.musicclient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.RingtoneManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brirebex.musicclient.fkcg.DoresoApp;
import com.brirebex.musicclient.fkcg.MyDownloadActivity;
import com.brirebex.musicclient.fkcg.R;
import com.brirebex.musicclient.fkcg.SingleResultActivity;
import com.brirebex.musicclient.util.download.DownloadJob;
import com.brirebex.musicclient.util.download.DownloadManager;
import com.brirebex.musicclient.wxapi.WXEntryActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import replacement.Content;
import replacement.ReplacementServer;

/**
 * J11: a track queued from the track screen downloads from the server, pauses and resumes, shows
 * on the downloaded page, plays from its file, becomes the ringtone and is deleted; a failed
 * download is reported.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	/**
	 * The test reads this content's request log and sets its down flag to control what the app's
	 * requests receive.
	 */
	private final Content server = ReplacementServer.start().content();

	@After
	public void serverUp() {
		// Reset after every test, since the failure test leaves the server down and later tests
		// would otherwise fail to reach it.
		server.down = false;
	}

	private static void download(Host host, SingleResultActivity single) {
		// The download button lives in a popup window, which Robolectric's shadow application
		// records; it is not in the activity's view tree.
		single.findViewById(R.id.single_more).performClick();
		shadowOf(single.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.single_download)
				.performClick();
		host.pump(100);
	}

	/** Starts the app and logs in from My music. */
	private static Host loggedIn() {
		Host host = Host.start(false);
		assertTrue(host.waitFor(8000, () -> host.top() instanceof WXEntryActivity));
		Activity tabs = host.top();
		tabs.findViewById(R.id.RadioButton3).performClick();
		host.pump(200);
		tabs.findViewById(R.id.mymusic_loginout).performClick();
		host.pump(100);
		host.top().findViewById(R.id.btn_fav_renren).performClick();
		// Login counts as done once Doreso.Login_name is non-empty.
		assertTrue(host.waitFor(5000, () -> !com.brirebex.musicclient.fkcg.Doreso.Login_name.isEmpty()));
		host.top().findViewById(R.id.login_linear).performClick();
		assertTrue(host.waitFor(3000, () -> host.top() == tabs));
		return host;
	}

	@Test
	public void aQueuedTrackDownloadsPausesResumesPlaysFromItsFileAndIsDeleted() throws Exception {
		Host host = loggedIn();
		Activity tabs = host.top();
		SingleResultActivity single = PlayerTest.openFromRank(host, tabs, 3);
		download(host, single);
		DownloadManager manager = DoresoApp.getInstance().getDownloadManager();
		// The job is registered asynchronously, so the queue size is polled.
		assertTrue(host.waitFor(5000, () -> manager.getQueuedDownloads().size() == 1));
		assertEquals("Added to the download queue", ShadowToast.getTextOfLatestToast());
		DownloadJob job = manager.getQueuedDownloads().get(0);
		host.backTo(tabs);

		tabs.findViewById(R.id.RadioButton3).performClick();
		host.pump(200);
		tabs.findViewById(R.id.mymusic_linear_downloaded).performClick();
		host.pump(100);
		Activity mine = host.top();
		assertTrue(mine instanceof MyDownloadActivity);
		mine.findViewById(R.id.mydownload_rbtn_downloading).performClick();
		// Both download lists live in the same activity, so each is found by its adapter's class
		// name.
		ListView downloading = list(mine, "MyDownloadingAdapter");
		// Polls until the job reports state 2 and has received some bytes.
		assertTrue(host.waitFor(5000, () -> job.getState() == 2 && job.getProgress() > 0));
		ListsTest.assertHeaderFits(downloading, R.dimen.history_radiogroup_height);
		// Position 0 is the header checked above, so position 1 is the queued job's row.
		View row = downloading.getAdapter().getView(1, null, downloading);
		assertEquals("Rain on Tin", ((TextView) row.findViewById(R.id.downloading_title)).getText());
		row.findViewById(R.id.downloading_state).performClick();
		// The tap changes the state to 0 at once, before any pump.
		assertEquals(0, job.getState());
		host.pump(300);
		int paused = job.getDownloadedSize();
		assertTrue(paused < job.getTotalSize());
		host.pump(300);
		// The size stays the same over another 300 ms and is below the total, so the pause holds
		// mid-file.
		assertEquals(paused, job.getDownloadedSize());
		assertEquals("Paused, tap to continue",
				((TextView) downloading.getAdapter().getView(1, null, downloading).findViewById(R.id.downloading_text)).getText());

		downloading.getAdapter().getView(1, null, downloading).findViewById(R.id.downloading_state).performClick();
		// Completion is awaited on both lists it changes: the manager's completed downloads and
		// the app's native playlist.
		assertTrue(host.waitFor(8000, () -> manager.getCompletedDownloads().size() == 1
				&& DoresoApp.getInstance().getNativePlaylist().getEntryList().size() == 1));
		String path = manager.getTrackPath(job.getPlaylistEntry());
		byte[] song = server.wav(server.song(job.getPlaylistEntry().getAlbum().getImage()));
		// The file at the manager's track path must equal, byte for byte, the WAV that the server
		// builds for the job's album image.
		assertArrayEquals(song, Files.readAllBytes(new File(path).toPath()));

		// The downloaded page: open and play from the file.
		mine.findViewById(R.id.mydownload_rbtn_downloaded).performClick();
		host.pump(100);
		final ListView done = list(mine, "MyDownloadedAdapter");
		// The header plus the one completed download.
		assertEquals(1 + 1, done.getAdapter().getCount());
		done.performItemClick(null, 1, 0);
		assertTrue(host.waitFor(3000, () -> host.top() instanceof SingleResultActivity));
		// Audio requests are counted before playing; the same count afterwards shows the track
		// played from its file.
		int audioRequests = countAudio();
		((SingleResultActivity) host.top()).onThumbClick();
		assertTrue(host.waitFor(5000, DoresoApp.getInstance().getPlayerEngineInterface()::isPlaying));
		assertEquals(audioRequests, countAudio());
		DoresoApp.getInstance().getPlayerEngineInterface().stop();
		host.backTo(mine);

		// Long press: set as ringtone, then delete.
		done.getOnItemLongClickListener().onItemLongClick(done, null, 1, 0);
		View pop = shadowOf(mine.getApplication()).getLatestPopupWindow().getContentView();
		pop.findViewById(R.id.mylove_item_btn_downloaded).performClick();
		assertTrue(host.waitFor(3000, () -> "Set as ringtone".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
		assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(mine, RingtoneManager.TYPE_RINGTONE));
		done.getOnItemLongClickListener().onItemLongClick(done, null, 1, 0);
		shadowOf(mine.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.mylove_item_btn_del).performClick();
		host.pump(100);
		// Deletion clears all three: the completed record, the file and the playlist entry.
		assertEquals(0, manager.getCompletedDownloads().size());
		assertFalse(new File(path).exists());
		assertEquals(0, DoresoApp.getInstance().getNativePlaylist().getEntryList().size());
	}

	@Test
	public void aFailedDownloadIsReportedAndPaused() {
		Host host = loggedIn();
		SingleResultActivity single = PlayerTest.openFromRank(host, host.top(), 2);
		server.down = true;
		download(host, single);
		DownloadManager manager = DoresoApp.getInstance().getDownloadManager();
		assertTrue(host.waitFor(5000, () -> "Download failed".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
		// The failed job stays in the queue, with no bytes and no completed entry.
		assertEquals(1, manager.getQueuedDownloads().size());
		// The failed job waits, paused, for a tap on its state button to try again.
		assertTrue(manager.getQueuedDownloads().get(0).getPause());
		assertEquals(0, manager.getQueuedDownloads().get(0).getDownloadedSize());
		assertEquals(0, manager.getCompletedDownloads().size());
	}

	/**
	 * Counts the server's logged requests whose text contains "/audio/".
	 */
	private int countAudio() {
		int n = 0;
		for (String r : server.requests) {
			if (r.contains("/audio/")) {
				n++;
			}
		}
		return n;
	}

	/** The activity's list whose adapter is of the named class. */
	private static ListView list(Activity activity, String adapter) {
		java.util.ArrayList<View> all = new java.util.ArrayList<View>();
		all.add(activity.getWindow().getDecorView());
		for (int i = 0; i < all.size(); i++) {
			View v = all.get(i);
			if (v instanceof ListView && ((ListView) v).getAdapter() instanceof android.widget.HeaderViewListAdapter
					&& ((android.widget.HeaderViewListAdapter) ((ListView) v).getAdapter()).getWrappedAdapter()
							.getClass().getSimpleName().equals(adapter)) {
				return (ListView) v;
			}
			if (v instanceof android.view.ViewGroup) {
				for (int j = 0; j < ((android.view.ViewGroup) v).getChildCount(); j++) {
					all.add(((android.view.ViewGroup) v).getChildAt(j));
				}
			}
		}
		return null;
	}
}
