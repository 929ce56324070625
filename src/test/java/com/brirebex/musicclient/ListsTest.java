/*
 * Robolectric tests for the list screens, driven against the replacement server's fixed catalogue.
 * Each test launches the app, waits for the tabs screen, then switches tabs with radio-button
 * clicks. It waits on the host for asynchronous loads and checks rows through the list adapters'
 * views. The daily pick, rank and history tests open tracks and read the MusicTrack extra. The
 * last two tests bring the server down or make one rank path fail. The @After step turns both back
 * off on the shared server content, so later tests see a working server again.
 */
package com.brirebex.musicclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brirebex.musicclient.api.MusicTrack;
import com.brirebex.musicclient.db.SQLiteDatebase;
import com.brirebex.musicclient.fkcg.MultiResultActivity;
import com.brirebex.musicclient.fkcg.R;
import com.brirebex.musicclient.fkcg.SingleResultActivity;
import com.brirebex.musicclient.widget.PullUpRefreshListview;
import com.brirebex.musicclient.wxapi.WXEntryActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import replacement.ReplacementServer;

/**
 * J4 daily pick, J12 rank tab, J13 history tab, each showing the replacement server's catalogue;
 * and the code's own failure text when the server is down.
 */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {
	/**
	 * Shared by every test: the started app and the tabs screen it must reach before any test body
	 * runs.
	 */
	private Host host;
	private Activity tabs;

	@Before
	public void start() {
		host = Host.start(false);
		assertTrue(host.waitFor(8000, () -> host.top() instanceof WXEntryActivity));
		tabs = host.top();
	}

	@After
	public void serverUp() {
		// ReplacementServer.start() hands back the same content the tests changed, so clearing
		// `down` and `failing` here undoes what the failure tests set.
		ReplacementServer.start().content().down = false;
		ReplacementServer.start().content().failing.clear();
	}

	/**
	 * Waits for the track screen and returns the track it was opened with; fails the test if no
	 * SingleResultActivity comes up in time.
	 */
	private MusicTrack opened() {
		assertTrue(host.waitFor(8000, () -> host.top() instanceof SingleResultActivity));
		return (MusicTrack) host.top().getIntent().getSerializableExtra("track");
	}

	/**
	 * Reads one TextView inside a row or window; throws if the id is missing there.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The list's header is as tall as the dimen it makes room for, and the first row is below it. */
	static void assertHeaderFits(ListView list, int dimen) {
		// Child 0 is the list header. Its pixel height must equal the dimen exactly, and child 1
		// must start at or below its bottom so no row is drawn under it.
		View header = list.getChildAt(0);
		assertEquals(list.getResources().getDimensionPixelSize(dimen), header.getHeight());
		assertTrue(list.getChildAt(1).getTop() >= header.getBottom());
	}

	@Test
	public void dailyPickShowsTodaysSongAndOpensIt() throws Exception {
		JSONObject pick = ReplacementServer.start().content().dailyPick();
		// The song text starts empty and fills in once the daily pick loads, so the wait is for
		// any non-empty text before comparing titles.
		assertTrue(host.waitFor(3000, () -> text(tabs.getWindow().getDecorView(), R.id.main_text_song).length() > 0));
		assertEquals(pick.getString("title"), text(tabs.getWindow().getDecorView(), R.id.main_text_song));
		tabs.findViewById(R.id.main_recommand_linear).performClick();
		// The opened track's url carries the pick's md5 field, not a web address.
		assertEquals(pick.getString("md5"), opened().getUrl());
	}

	@Test
	public void rankTabNamesItsListsPagesAndOpensATrack() throws Exception {
		// RadioButton1 opens the rank tab; the pump lets the click's work run before the tab's
		// views are searched.
		tabs.findViewById(R.id.RadioButton1).performClick();
		host.pump(200);
		assertTrue(host.waitFor(5000, () -> ((RadioButton) tabs.findViewById(R.id.rank_rbtn_search1)).getText().equals("Weekly Top")));
		assertEquals("Fresh Picks", ((RadioButton) tabs.findViewById(R.id.rank_rbtn_unidentfy1)).getText());
		PullUpRefreshListview list = (PullUpRefreshListview) tabs.findViewById(R.id.rank_viewpager).findViewById(R.id.listview);
		// Expected count is the header, four tracks of the first page and one trailing row: 1 + 4
		// + 1 = 6.
		assertTrue(host.waitFor(5000, () -> list.getAdapter() != null && list.getAdapter().getCount() == 1 + 4 + 1));
		host.pump(100);
		assertHeaderFits(list, R.dimen.rank_banner_height);
		// Position 1 is the first track, because position 0 is the header.
		View first = list.getAdapter().getView(1, null, list);
		assertEquals("Morning Light", text(first, R.id.rank_item_song));
		assertEquals("Lin Yue", text(first, R.id.rank_item_singer));
		// The bottom of the list asks for the next page, after the last track's id.
		list.onScroll(list, 0, list.getAdapter().getCount(), list.getAdapter().getCount());
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// Two more tracks arrive: 1 + 6 + 1 = 8, with the sixth track at position 6.
		assertTrue(host.waitFor(5000, () -> list.getAdapter().getCount() == 1 + 6 + 1));
		assertEquals("Last Summer", text(list.getAdapter().getView(6, null, list), R.id.rank_item_song));
		assertTrue(ReplacementServer.start().content().requests.contains("http://music.example/app/ranking/list/0?start=2"));
		// The banner turns into a TransitionDrawable once its image has loaded.
		assertTrue(host.waitFor(3000, () -> tabs.findViewById(R.id.rank_img_banner).getBackground() instanceof TransitionDrawable));
		// Position 3 is the third track, counting the header as position 0.
		list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);
		assertEquals("Rain on Tin", opened().getTitle());
	}

	@Test
	public void historyTabListsSearchedSongsReopensAndDeletes() {
		// One recorded frequency gives a single result screen; the two frequencies on the next
		// record give a multi-result screen.
		IdentifyTest.record(host, tabs, 293.66);
		opened();
		host.backTo(tabs);
		IdentifyTest.record(host, tabs, 440, 659.25);
		assertTrue(host.waitFor(8000, () -> host.top() instanceof MultiResultActivity));
		host.backTo(tabs);
		tabs.findViewById(R.id.RadioButton0).performClick();
		host.pump(200);
		ListView list = (ListView) tabs.findViewById(R.id.history_viewpager).findViewById(R.id.listview);
		// Header plus the two searches. The later, multi-result search is at position 1 and the
		// single one at position 2.
		assertEquals(1 + 2, list.getAdapter().getCount());
		assertHeaderFits(list, R.dimen.history_banner_height);
		View multi = list.getAdapter().getView(1, null, list);
		// Both songs were as loud, so either may come first: the row shows the first title and,
		// below it, the second one.
		String both = text(multi, R.id.search_item_songname) + "," + text(multi, R.id.search_item_singername);
		assertTrue(both, both.equals("Morning Light,Paper Boats") || both.equals("Paper Boats,Morning Light"));
		View single = list.getAdapter().getView(2, null, list);
		assertEquals("Last Summer", text(single, R.id.search_item_songname));
		assertEquals("Zhou Qing", text(single, R.id.search_item_singername));
		assertTrue(host.waitFor(3000, () -> tabs.findViewById(R.id.history_top).getBackground() instanceof TransitionDrawable));

		// A multi-result row reopens the multi-result screen, while a single row reopens the track
		// screen for its song.
		list.performItemClick(multi, 1, list.getAdapter().getItemId(1));
		assertTrue(host.waitFor(3000, () -> host.top() instanceof MultiResultActivity));
		host.backTo(tabs);
		list.performItemClick(single, 2, list.getAdapter().getItemId(2));
		assertEquals("Last Summer", opened().getTitle());
		host.backTo(tabs);

		// A long press asks to delete and opens nothing; Cancel keeps the row, OK deletes it.
		host.longPress(list.getChildAt(2));
		assertEquals(tabs, host.top());
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Delete this record?", shadowOf(ask).getMessage());
		// After the positive button the history still holds both records.
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.pump(100);
		assertEquals(2, new SQLiteDatebase(tabs).getHistoryCursor().getCount());
		host.longPress(list.getChildAt(2));
		assertEquals(tabs, host.top());
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		host.pump(100);
		assertEquals(1, new SQLiteDatebase(tabs).getHistoryCursor().getCount());
		assertEquals(1 + 1, list.getAdapter().getCount());
	}

	@Test
	public void aServerThatIsDownShowsTheLoadingFailure() {
		// With the server down the rank tab cannot load, and the code's toast text is what the
		// test expects.
		ReplacementServer.start().content().down = true;
		tabs.findViewById(R.id.RadioButton1).performClick();
		// String.valueOf turns a missing toast into "null", so the compare fails instead of
		// throwing while no toast has shown yet.
		assertTrue(host.waitFor(5000, () -> "Loading failed".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
	}

	@Test
	public void aRankListThatFailsLeavesTheOtherOneWorking() {
		// Only the first rank list's path fails; the second list's requests still succeed.
		ReplacementServer.start().content().failing.add("/app/ranking/list/0");
		tabs.findViewById(R.id.RadioButton1).performClick();
		host.pump(200);
		RadioButton second = (RadioButton) tabs.findViewById(R.id.rank_rbtn_unidentfy1);
		// The second tab's title comes from the server, so a name on it shows that request got
		// through.
		assertTrue(host.waitFor(5000, () -> second.getText().equals("Fresh Picks")));
		host.pump(500);
		second.performClick();
		ViewGroup pager = (ViewGroup) tabs.findViewById(R.id.rank_viewpager);
		// The failed list never gets an adapter, so loaded() finds the second list by its adapter;
		// it holds header, three tracks and the trailing row.
		assertTrue(host.waitFor(5000, () -> loaded(pager) != null && loaded(pager).getAdapter().getCount() == 1 + 3 + 1));
		assertEquals("Last Summer", text(loaded(pager).getAdapter().getView(1, null, loaded(pager)), R.id.rank_item_song));
	}

	/** The pager's list that has its tracks. */
	private static ListView loaded(ViewGroup pager) {
		// Looks through each pager page for a listview with an adapter set, and returns the first
		// one found or null.
		for (int i = 0; i < pager.getChildCount(); i++) {
			ListView list = (ListView) pager.getChildAt(i).findViewById(R.id.listview);
			if (list != null && list.getAdapter() != null) {
				return list;
			}
		}
		return null;
	}
}
