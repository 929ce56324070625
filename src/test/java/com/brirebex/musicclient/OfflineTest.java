/*
 * Robolectric tests for recordings made without a network. Before each test, the shadow
 * connectivity manager loses its network and a tone is recorded. The test checks the no-result
 * screen and the single unidentified row in the database, then opens History's second page. Each
 * test turns the network back on before touching that row. A tap resends the recording: the result
 * opens, and the row moves from unidentified to history. A long press asks to delete, and the
 * negative button removes the row without sending anything.
 */
package com.brirebex.musicclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.brirebex.musicclient.adapter.MyUnidentifyAdapter;
import com.brirebex.musicclient.api.MusicTrack;
import com.brirebex.musicclient.db.SQLiteDatebase;
import com.brirebex.musicclient.fkcg.NoResultActivity;
import com.brirebex.musicclient.fkcg.R;
import com.brirebex.musicclient.fkcg.SingleResultActivity;
import com.brirebex.musicclient.wxapi.WXEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * J3: without a network the recording is kept as unidentified; History's second page lists it,
 * a tap sends it again and opens the result, a long press deletes it.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineTest {
	private Host host;
	private Activity tabs;

	@Before
	public void recordOffline() {
		host = Host.start(false);
		assertTrue(host.waitFor(8000, () -> host.top() instanceof WXEntryActivity));
		tabs = host.top();
		// With no active network the recording cannot be sent, so the app keeps it for later.
		network(false);
		IdentifyTest.record(host, tabs, 659.25);
		assertTrue(host.waitFor(5000, () -> host.top() instanceof NoResultActivity));
		// The no-result screen must be opened with the extra "noresult" set to "2".
		assertEquals("2", host.top().getIntent().getStringExtra("noresult"));
		assertEquals(1, new SQLiteDatebase(tabs).getCountUnidentity());
		host.top().onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertTrue(host.waitFor(3000, () -> host.top() == tabs));
		tabs.findViewById(R.id.RadioButton0).performClick();
		host.pump(100);
		// History's second radio button shows the unidentified page.
		tabs.findViewById(R.id.history_rbtn_unidentfy1).performClick();
		host.pump(100);
	}

	private void network(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) tabs.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null active network info means offline; otherwise a connected Wi-Fi network is set.
		shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	private static ListView unidentified(View view) {
		// A list counts only if its adapter is a HeaderViewListAdapter wrapping
		// MyUnidentifyAdapter; the cast assumes the list has a header.
		if (view instanceof ListView && ((ListView) view).getAdapter() != null
				&& ((android.widget.HeaderViewListAdapter) ((ListView) view).getAdapter()).getWrappedAdapter() instanceof MyUnidentifyAdapter) {
			return (ListView) view;
		}
		// Depth-first search of the view tree; returns the first match or null.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ListView found = unidentified(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void aTapSendsTheRecordingAgain() {
		ListView list = unidentified(tabs.findViewById(R.id.history_viewpager));
		// The header plus the one kept recording.
		assertEquals(2, list.getAdapter().getCount());
		network(true);
		View row = list.getAdapter().getView(1, null, list);
		list.performItemClick(row, 1, list.getAdapter().getItemId(1));
		assertTrue(host.waitFor(8000, () -> host.top() instanceof SingleResultActivity));
		assertEquals("Paper Boats", ((MusicTrack) host.top().getIntent().getSerializableExtra("track")).getTitle());
		// The resent recording leaves the unidentified table and becomes one history record.
		assertEquals(0, new SQLiteDatebase(tabs).getCountUnidentity());
		assertEquals(1, new SQLiteDatebase(tabs).getHistoryCursor().getCount());
		// The answer ends the wait: the 15-second give-up no longer says there was no result.
		host.backTo(tabs);
		// 16 s passes the 15-second limit; no "No song matched" toast may appear after the answer
		// has come.
		host.pump(16000);
		assertFalse("No song matched".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void aLongPressDeletesTheRecording() {
		ListView list = unidentified(tabs.findViewById(R.id.history_viewpager));
		network(true);
		// The long press asks to delete and sends nothing: the row keeps its text, no result opens.
		View row = list.getChildAt(1);
		// Text is taken before the long press so it can be compared afterwards.
		String text = ((TextView) row.findViewById(R.id.history_unidentfy_item_text)).getText().toString();
		host.longPress(row);
		assertEquals(text, ((TextView) row.findViewById(R.id.history_unidentfy_item_text)).getText().toString());
		assertEquals("Delete this record?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		host.pump(1000);
		assertEquals(tabs, host.top());
		assertEquals(0, new SQLiteDatebase(tabs).getCountUnidentity());
		// Only the header is left.
		assertEquals(1, list.getAdapter().getCount());
	}
}
