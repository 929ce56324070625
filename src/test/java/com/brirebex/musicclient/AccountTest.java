/*
 * Robolectric tests that drive the running app through Host against a replacement server whose
 * Content records posts, requests and favourites. Each test starts once the WXEntryActivity tabs
 * are on top, signs in through signIn where needed, and checks both what the screens show and what
 * reached the server. serverUp clears the server's down flag after each test, so a test that made
 * the server unreachable doesn't affect the next one.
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
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brirebex.musicclient.api.MusicTrack;
import com.brirebex.musicclient.api.impl.MusicHunterGet2ApiImpl;
import com.brirebex.musicclient.db.SQLiteDatebase;
import com.brirebex.musicclient.fkcg.Doreso;
import com.brirebex.musicclient.fkcg.DoresoApp;
import com.brirebex.musicclient.fkcg.LoginActivity;
import com.brirebex.musicclient.fkcg.MyLoveActivity;
import com.brirebex.musicclient.fkcg.R;
import com.brirebex.musicclient.fkcg.ShareEditActivity;
import com.brirebex.musicclient.fkcg.SingleResultActivity;
import com.brirebex.musicclient.wxapi.WXEntryActivity;

import java.io.InputStream;
import java.net.URL;
import java.util.Base64;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import replacement.Content;
import replacement.ReplacementServer;

/**
 * J8 favourites (login first, kept on the server, offline marks resent at the next start), J9
 * log in and out on My music, J10 sharing, J14 the favourites list from the server.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	private Host host;
	private Activity tabs;
	/**
	 * Shared server content: down makes the server unreachable, posts holds each share's fields in
	 * order, and favouritesOf gives a user's favourite md5s.
	 */
	private final Content server = ReplacementServer.start().content();

	@Before
	public void start() {
		host = Host.start(false);
		assertTrue(host.waitFor(8000, () -> host.top() instanceof WXEntryActivity));
		tabs = host.top();
	}

	@After
	public void serverUp() {
		server.down = false;
	}

	/** On the login screen, signs in with the service's button, then taps the screen closed. */
	private void signIn(int button) {
		assertTrue(host.waitFor(2000, () -> host.top() instanceof LoginActivity));
		Activity login = host.top();
		login.findViewById(button).performClick();
		// Login_name turning non-empty is taken as the sign-in having finished.
		assertTrue(host.waitFor(5000, () -> !Doreso.Login_name.isEmpty()));
		// Tapping login_linear closes the login screen; the wait holds until some other activity
		// is on top.
		login.findViewById(R.id.login_linear).performClick();
		assertTrue(host.waitFor(3000, () -> host.top() != login));
	}

	private Set<String> serverFavourites() {
		// Favourites are looked up under the saved login's sort and uid; the tests add md5s to
		// this set to seed the server.
		return server.favouritesOf(Doreso.Login_sort, Doreso.Login_uid);
	}

	@Test
	public void markingLogsInFirstKeepsItOnTheServerAndResendsOfflineMarks() throws Exception {
		SingleResultActivity single = PlayerTest.openFromRank(host, tabs, 1);
		// The track's url serves as its md5 throughout these tests.
		String md5 = ((MusicTrack) single.getIntent().getSerializableExtra("track")).getUrl();
		single.findViewById(R.id.single_album_mark).performClick();
		host.pump(100);
		// Marking while logged out opens the login screen with "from" set to "favourite".
		assertEquals("favourite", host.top().getIntent().getStringExtra("from"));
		signIn(R.id.btn_fav_sina);
		assertTrue(host.waitFor(3000, () -> serverFavourites().contains(md5)));
		// After the sign-in the pending mark is sent, and the local database records it both as
		// uploaded and as a favourite.
		assertTrue(new SQLiteDatebase(tabs).isUploadingFromMd5(md5));
		assertTrue(new SQLiteDatebase(tabs).isFavoriteExistViaMd5(md5));
		// The login posted its text to Sina.
		assertEquals("I am finding songs with Doreso", server.posts.get(server.posts.size() - 1).get("content"));

		// Logged in, the mark toggles: off, then on again while the server can't be reached.
		single.findViewById(R.id.single_album_mark).performClick();
		assertTrue(host.waitFor(3000, () -> !serverFavourites().contains(md5)));
		server.down = true;
		single.findViewById(R.id.single_album_mark).performClick();
		// With the server down the mark stays local only: it is not on the server and not flagged
		// as uploaded.
		host.pump(1000);
		assertFalse(serverFavourites().contains(md5));
		assertFalse(new SQLiteDatebase(tabs).isUploadingFromMd5(md5));

		// The next start resends it.
		server.down = false;
		// Calling the application's onCreate again stands for the next start, which resends the
		// unsent mark.
		DoresoApp.getInstance().onCreate();
		assertTrue(host.waitFor(3000, () -> serverFavourites().contains(md5)));
		assertTrue(host.waitFor(3000, () -> new SQLiteDatebase(tabs).isUploadingFromMd5(md5)));
	}

	@Test
	public void myMusicShowsTheLoggedInUserAndLogsOut() throws Exception {
		tabs.findViewById(R.id.RadioButton3).performClick();
		host.pump(200);
		TextView name = (TextView) tabs.findViewById(R.id.login_text);
		assertEquals("Tap to log in", name.getText().toString());
		tabs.findViewById(R.id.mymusic_loginout).performClick();
		host.pump(100);
		signIn(R.id.btn_fav_qq);
		// Signing in from My music returns to the tab activity, whose header then shows the user's
		// name.
		assertEquals(tabs, host.top());
		assertEquals(Doreso.Login_name, name.getText().toString());
		assertTrue(Doreso.Login_name.startsWith("qq user"));
		// Seeding one favourite and switching tabs away and back makes the screen fetch the count
		// again.
		serverFavourites().add(server.dailyPick().getString("md5"));
		tabs.findViewById(R.id.RadioButton2).performClick();
		tabs.findViewById(R.id.RadioButton3).performClick();
		host.pump(200);
		TextView count = (TextView) tabs.findViewById(R.id.mymusic_text_fav_num);
		assertTrue(host.waitFor(3000, () -> "1".equals(count.getText().toString())));
		// The avatar is requested under the user's uid.
		assertTrue(host.waitFor(3000, () -> server.requests.toString().contains("/avatar/" + Doreso.Login_uid)));

		// Tapping logout again asks for confirmation; its negative button confirms here, after
		// which the saved login is empty.
		tabs.findViewById(R.id.mymusic_loginout).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		host.pump(100);
		assertEquals("", Doreso.Login_sort);
		assertEquals("Tap to log in", ((TextView) tabs.findViewById(R.id.login_text)).getText().toString());
	}

	@Test
	public void aShareReachesTheServerWithItsTextAndCover() throws Exception {
		SingleResultActivity single = PlayerTest.openFromRank(host, tabs, 2);
		single.findViewById(R.id.single_more).performClick();
		shadowOf(single.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.single_share).performClick();
		host.pump(100);
		Activity share = host.top();
		assertTrue(share instanceof ShareEditActivity);
		EditText text = (EditText) share.findViewById(R.id.shareedit_edittext);
		// The share text is prefilled with the artist and title of the second ranked song.
		assertEquals("Listening to Chen Ming - Paper Boats, found with Doreso", text.getText().toString());

		// Typing past 140 characters takes the extra character back out.
		StringBuilder longer = new StringBuilder(text.getText());
		// Pads the text to exactly 140 characters, then inserts one more at the cursor; the field
		// rejects it and stays as padded.
		while (longer.length() < 140) {
			longer.append('!');
		}
		text.setText(longer);
		text.setSelection(text.length());
		text.getText().insert(text.getSelectionStart(), "?");
		assertEquals(longer.toString(), text.getText().toString());

		ImageView shown = (ImageView) share.findViewById(R.id.shareedit_img);
		// The cover must be shown before posting, since the post's picture is compared with it
		// below.
		assertTrue(host.waitFor(3000, () -> shown.getDrawable() != null));
		// before indexes the first new post, so posts.get(before) is the Sina share and before + 1
		// the Tencent one.
		int before = server.posts.size();
		text.setText("Listen to this");
		share.findViewById(R.id.shareedit_sina).performClick();
		assertTrue(host.waitFor(5000, () -> server.posts.size() > before));
		Map<String, String> post = server.posts.get(before);
		assertEquals("weibo", post.get("service"));
		assertEquals("Listen to this", post.get("content"));
		// The picture is the song's cover as the server serves it, the one the share screen shows.
		String cover = MusicHunterGet2ApiImpl.buildSmallImageUrl(((MusicTrack) share.getIntent().getSerializableExtra("track")).getUrl());
		try (InputStream in = new URL(cover).openStream()) {
			assertEquals(Base64.getEncoder().encodeToString(in.readAllBytes()), post.get("picture"));
		}

		// Tencent Weibo signs in on its own screen, then the post goes through TAPI.
		share.findViewById(R.id.shareedit_tencent).performClick();
		assertTrue(host.waitFor(5000, () -> server.posts.size() > before + 1));
		assertEquals("tencent", server.posts.get(before + 1).get("service"));
		assertEquals("Listen to this", server.posts.get(before + 1).get("content"));
		// After posting to Tencent Weibo the share screen finishes.
		assertTrue(share.isFinishing());
	}

	@Test
	public void favouritesListShowsTheServersFavouritesAndDeletes() throws Exception {
		tabs.findViewById(R.id.RadioButton3).performClick();
		host.pump(200);
		tabs.findViewById(R.id.mymusic_linear_favourite).performClick();
		host.pump(100);
		// Logged out, the favourites entry leaves the tabs on top instead of opening the list.
		assertEquals(tabs, host.top());
		tabs.findViewById(R.id.login_img).performClick();
		host.pump(100);
		signIn(R.id.btn_fav_renren);
		// Seeds the server with the songs at indices 1 to 3 of its list, which makes three
		// favourites.
		for (int i = 1; i <= 3; i++) {
			serverFavourites().add(server.song(server.songs().get(i).getString("md5")).getString("md5"));
		}
		tabs.findViewById(R.id.mymusic_linear_favourite).performClick();
		host.pump(100);
		Activity love = host.top();
		assertTrue(love instanceof MyLoveActivity);
		ListView list = (ListView) love.findViewById(R.id.mylove_listview);
		// The adapter counts a header row plus one row per favourite, hence 1 + 3.
		assertTrue(host.waitFor(5000, () -> list.getAdapter() != null && list.getAdapter().getCount() == 1 + 3));
		host.pump(100);
		assertFalse(love.findViewById(R.id.linear_progress).isShown());
		ListsTest.assertHeaderFits(list, R.dimen.history_radiogroup_height);
		// Position 2 is the second favourite, after the header at 0.
		View row = list.getAdapter().getView(2, null, list);
		assertEquals("Paper Boats", ((TextView) row.findViewById(R.id.mylove_item_song)).getText().toString());

		row.findViewById(R.id.mylove_item_rbarr).performClick();
		View pop = shadowOf(love.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals("Paper Boats", ((TextView) pop.findViewById(R.id.mylove_pop_text_songname)).getText().toString());
		pop.findViewById(R.id.mylove_item_btn_del).performClick();
		// Deleting from the popup removes the favourite on the server, leaving two, and the list
		// shrinks to 1 + 2.
		assertTrue(host.waitFor(3000, () -> serverFavourites().size() == 2));
		assertEquals(1 + 2, list.getAdapter().getCount());

		// Sharing from row 1 opens the share screen with that row's track.
		list.getAdapter().getView(1, null, list).findViewById(R.id.mylove_item_rbarr).performClick();
		shadowOf(love.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.mylove_item_btn_share).performClick();
		host.pump(100);
		assertTrue(host.top() instanceof ShareEditActivity);
		assertEquals("Harbour Wind", ((MusicTrack) host.top().getIntent().getSerializableExtra("track")).getTitle());
	}
}
