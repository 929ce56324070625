/*
 * Drives the app through Host from the launcher's tabs to the track screen and checks the artist
 * pages against the replacement server's catalogue. The first test opens a rank row, reads the
 * artist info, follows the hot-songs link, checks that an artist credit containing an ampersand
 * reaches the server whole, then goes from a recommended artist's hot list to another track. The
 * second test makes the recommended-artist request fail for one track and checks that the next
 * track shows those artists again. Both tests pump the main looper only through Host's waitFor,
 * pump and backTo.
 */
package com.brirebex.musicclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brirebex.musicclient.api.MusicTrack;
import com.brirebex.musicclient.fkcg.ArtistHotMusic;
import com.brirebex.musicclient.fkcg.R;
import com.brirebex.musicclient.fkcg.SingleResultActivity;
import com.brirebex.musicclient.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import replacement.Content;
import replacement.ReplacementServer;

/**
 * J7: from the track screen, the recommended artists lead to an artist's hot songs and on to
 * another track; the artist info page shows the artist and its "hot" link.
 */
@RunWith(RobolectricTestRunner.class)
public class ArtistPagesTest {

	/**
	 * Casts without checking, so this is only for ids that name TextViews; any other view type
	 * throws ClassCastException.
	 */
	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	@Test
	public void recommendedArtistLeadsToItsHotSongsAndATrack() {
		Host host = Host.start(false);
		// waitFor keeps pumping the main looper and starting recorded intents until the condition
		// holds or 8 s of real time pass.
		assertTrue(host.waitFor(8000, () -> host.top() instanceof WXEntryActivity));
		Activity tabs = host.top();
		// The rank list sits in this tab; the pump lets its pages attach before the list is looked
		// up.
		tabs.findViewById(R.id.RadioButton1).performClick();
		host.pump(200);
		// Looking up listview inside rank_viewpager picks the list of that pager, not another view
		// with the same id.
		ListView rank = (ListView) tabs.findViewById(R.id.rank_viewpager).findViewById(R.id.listview);
		// More than two rows must have loaded from the server before position 1 can be clicked.
		assertTrue(host.waitFor(5000, () -> rank.getAdapter() != null && rank.getAdapter().getCount() > 2));
		rank.performItemClick(null, 1, 1);
		assertTrue(host.waitFor(5000, () -> host.top() instanceof SingleResultActivity));
		Activity single = host.top();

		// Artist info: the catalogue's text on the artist, and the hot songs link.
		single.findViewById(R.id.rb_singer).performClick();
		// The artist text arrives asynchronously, so the test waits for it rather than asserting
		// at once.
		assertTrue(host.waitFor(5000, () -> text(single.findViewById(R.id.artistinfo)).startsWith("Singer-songwriter")));
		assertEquals("Lin Yue", text(single.findViewById(R.id.single_artist_name)));
		single.findViewById(R.id.single_artist_hot).performClick();
		host.pump(100);
		// Host starts the recorded intent during the pump, so the hot-songs screen is already on
		// top without a wait.
		assertTrue(host.top() instanceof ArtistHotMusic);
		assertEquals("Lin Yue", host.top().getIntent().getStringExtra("artist"));
		host.backTo(single);
		// A credit with an ampersand reaches the server whole.
		host.startActivity(new Intent(single, ArtistHotMusic.class).putExtra("artist", "Lin Yue & Chen Ming"));
		// The expected query form-encodes the credit: spaces become + and the ampersand %26, so it
		// is not split into a second parameter.
		assertTrue(host.waitFor(5000, () -> ReplacementServer.start().content().requests.toString()
				.contains("artist_music?artist=Lin+Yue+%26+Chen+Ming")));
		host.backTo(single);

		// Recommended artists: the others of the catalogue.
		single.findViewById(R.id.rb_recommand).performClick();
		// Waits for a non-empty name, since the recommended artists load after the tab is chosen.
		assertTrue(host.waitFor(5000, () -> text(single.findViewById(R.id.artist1).findViewById(R.id.artist_name)).length() > 0));
		assertEquals("Chen Ming", text(single.findViewById(R.id.artist1).findViewById(R.id.artist_name)));
		assertEquals("Zhou Qing", text(single.findViewById(R.id.artist2).findViewById(R.id.artist_name)));
		// The catalogue has only two other artists, so the third slot stays hidden.
		assertEquals(View.GONE, single.findViewById(R.id.artist3).getVisibility());
		single.findViewById(R.id.artist2).performClick();
		host.pump(100);
		Activity hot = host.top();
		assertTrue(hot instanceof ArtistHotMusic);
		ListView list = (ListView) hot.findViewById(R.id.hotlist);
		// The count is one row plus the artist's two songs, so position 1 is the first song and
		// position 2 the second.
		assertTrue(host.waitFor(5000, () -> list.getAdapter() != null && list.getAdapter().getCount() == 1 + 2));
		assertEquals("Rain on Tin", text(list.getAdapter().getView(1, null, list).findViewById(R.id.hot_title)));
		list.performItemClick(null, 2, 2);
		host.pump(100);
		assertTrue(host.top() instanceof SingleResultActivity);
		// The track extra carries the song at position 2.
		assertEquals("Last Summer", ((MusicTrack) host.top().getIntent().getSerializableExtra("track")).getTitle());
	}

	@Test
	public void recommendedArtistsShowAgainForTheNextTrackAfterAFailedLoad() {
		Host host = Host.start(false);
		assertTrue(host.waitFor(8000, () -> host.top() instanceof WXEntryActivity));
		Activity tabs = host.top();
		PlayerTest.openFromRank(host, tabs, 1);
		host.backTo(tabs);
		Content server = ReplacementServer.start().content();
		// Any request whose path is listed in failing fails on the server, until the list is
		// cleared below.
		server.failing.add("/musicRec/recArtist.php");
		SingleResultActivity single = PlayerTest.openFromRank(host, tabs, 2);
		single.findViewById(R.id.rb_recommand).performClick();
		// After the failed load, the first artist slot is hidden.
		assertTrue(host.waitFor(5000, () -> single.findViewById(R.id.artist1).getVisibility() == View.GONE));
		server.failing.clear();
		single.findViewById(R.id.single_next).performClick();
		// Next moves the same activity to another track; the title and the artists load
		// separately, so each is awaited.
		assertTrue(host.waitFor(5000, () -> "Morning Light".equals(text(single.findViewById(R.id.single_title)))));
		assertTrue(host.waitFor(5000, () -> "Chen Ming".equals(text(single.findViewById(R.id.artist1).findViewById(R.id.artist_name)))));
		// isShown also requires visible ancestors, so this proves the slots are visible again, not
		// only filled.
		assertTrue(single.findViewById(R.id.artist1).isShown());
		assertTrue(single.findViewById(R.id.artist2).isShown());
	}
}
