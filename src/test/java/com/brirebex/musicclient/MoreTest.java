/*
 * Robolectric tests for the More tab: the shake switch, help, feedback, about, clear cache and
 * rate rows, then the update flow. Feedback checks use the replacement server's recorded
 * `feedback` maps and its `down` flag. Outside links are read from the host's `outside` intents.
 * The update test fakes an installed version of 1.9 and publishes 1.10. It first expects the offer
 * at launch, then from the check-version row. It then follows the UpdateService download until the
 * APK check fails, the file is deleted and a failure notification is left.
 */
package com.brirebex.musicclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Environment;
import android.widget.EditText;
import android.widget.TextView;

import com.brirebex.musicclient.fkcg.AboutusActivity;
import com.brirebex.musicclient.fkcg.ContactInfoActivity;
import com.brirebex.musicclient.fkcg.Doreso;
import com.brirebex.musicclient.fkcg.FeedbackActivity;
import com.brirebex.musicclient.fkcg.HelpActivity;
import com.brirebex.musicclient.fkcg.R;
import com.brirebex.musicclient.fkcg.UpdateService;
import com.brirebex.musicclient.wxapi.WXEntryActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import replacement.Content;
import replacement.ReplacementServer;

/**
 * J16: each row of the More tab reaches its result.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreTest {
	/**
	 * The shared server content, used to read what the app sent and to set the server down.
	 */
	private final Content server = ReplacementServer.start().content();

	/**
	 * Waits for the tabs screen, then opens the More tab through RadioButton4.
	 */
	private static Activity moreTab(Host host) {
		assertTrue(host.waitFor(8000, () -> host.top() instanceof WXEntryActivity));
		Activity tabs = host.top();
		tabs.findViewById(R.id.RadioButton4).performClick();
		host.pump(200);
		return tabs;
	}

	private static boolean toast(String text) {
		// String.valueOf turns a missing toast into "null", so the check is false rather than
		// throwing.
		return text.equals(String.valueOf(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void shakeHelpFeedbackAboutCacheAndRate() throws Exception {
		Host host = Host.start(false);
		Activity tabs = moreTab(host);

		// The first click turns shaking off and stores 20 under "SHAKE"; the second click changes
		// the stored value to 10.
		tabs.findViewById(R.id.more_vibrate_switch).performClick();
		assertEquals(Doreso.SHAKE_CLOSE, Doreso.SHAKE_ISOPEN);
		assertEquals(20, tabs.getSharedPreferences("SHAKE", 0).getInt("SHAKE", 0));
		tabs.findViewById(R.id.more_vibrate_switch).performClick();
		assertEquals(10, tabs.getSharedPreferences("SHAKE", 0).getInt("SHAKE", 0));

		tabs.findViewById(R.id.more_help).performClick();
		host.pump(100);
		Activity help = host.top();
		assertTrue(help instanceof HelpActivity);
		// Help sections work like an accordion: opening section 5 hides section 3, and clicking 5
		// again closes it.
		help.findViewById(R.id.help_btn3).performClick();
		assertTrue(help.findViewById(R.id.help_lin3).isShown());
		help.findViewById(R.id.help_btn5).performClick();
		assertTrue(help.findViewById(R.id.help_lin5).isShown());
		assertFalse(help.findViewById(R.id.help_lin3).isShown());
		help.findViewById(R.id.help_btn5).performClick();
		assertFalse(help.findViewById(R.id.help_lin5).isShown());
		host.backTo(tabs);

		tabs.findViewById(R.id.more_feedback).performClick();
		host.pump(100);
		Activity feedback = host.top();
		assertTrue(feedback instanceof FeedbackActivity);
		// Submitting with empty text only shows the toast and sends nothing.
		feedback.findViewById(R.id.idea_sure).performClick();
		assertTrue(toast("Please write your feedback first"));
		((EditText) feedback.findViewById(R.id.edit_idea)).setText("Great app & 好听\nthanks");
		((EditText) feedback.findViewById(R.id.edit_idea_phone)).setText("+86 13800000000");
		int before = server.feedback.size();
		// A server that is down: the screen stays, with the text, and says so.
		server.down = true;
		feedback.findViewById(R.id.idea_sure).performClick();
		assertTrue(host.waitFor(5000, () -> toast("Could not reach the server")));
		server.down = false;
		assertFalse(feedback.isFinishing());
		feedback.findViewById(R.id.idea_sure).performClick();
		// Once the server is back, the same text sends and the screen finishes.
		assertTrue(host.waitFor(5000, feedback::isFinishing));
		assertEquals(before + 1, server.feedback.size());
		Map<String, String> sent = server.feedback.get(before);
		// The whitespace and the newline become commas: "Great app & 好听\nthanks" is sent as
		// "Great,app,&,好听,thanks". The phone number is sent as typed.
		assertEquals("Great,app,&,好听,thanks", sent.get("feedbackInfo"));
		assertEquals("+86 13800000000", sent.get("phone"));
		assertTrue(toast("Thanks for your feedback"));
		host.pump(100);

		tabs.findViewById(R.id.more_aboutus).performClick();
		host.pump(100);
		Activity about = host.top();
		assertTrue(about instanceof AboutusActivity);
		assertEquals("V1.0", ((TextView) about.findViewById(R.id.aboutus_version)).getText().toString());
		about.findViewById(R.id.about_phone).performClick();
		host.pump(100);
		assertTrue(host.top() instanceof ContactInfoActivity);
		host.backTo(about);
		about.findViewById(R.id.about_web).performClick();
		host.pump(100);
		// The web link leaves the app, so it shows up as the last intent the host recorded as
		// going outside.
		assertEquals("http://www.musicsite.example", host.outside.get(host.outside.size() - 1).getDataString());
		host.backTo(tabs);

		// Clear cache empties the image cache and the share images.
		File images = new File(Environment.getExternalStorageDirectory(), "Doreso/image");
		File shared = new File(Environment.getExternalStorageDirectory(), "Doreso/shareimage");
		images.mkdirs();
		shared.mkdirs();
		// One byte in each folder gives the clear something to remove.
		Files.write(new File(images, "cached").toPath(), new byte[] { 1 });
		Files.write(new File(shared, "share_default.png").toPath(), new byte[] { 1 });
		tabs.findViewById(R.id.more_clearcache).performClick();
		// Clearing asks first; the positive button confirms.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.pump(100);
		assertTrue(toast("Cache cleared"));
		assertTrue(host.waitFor(2000, () -> images.list().length == 0 && shared.list().length == 0));

		tabs.findViewById(R.id.more_goodreputation).performClick();
		host.pump(100);
		// Rating opens the market page for the app's package id.
		assertEquals("market://details?id=com.brirebex.musicclient", host.outside.get(host.outside.size() - 1).getDataString());
	}

	@Test
	public void aNewerVersionIsOfferedDownloadedAndCheckedBeforeInstalling() throws Exception {
		// This is 1.9 and the server publishes 1.10, whose APK is not signed like this app.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "1.9";
		// The server offers the built APK as version 1.10.
		server.publish("1.10", Files.readAllBytes(Paths.get("target/app.apk")));
		// A later launch checks at start; declining is remembered.
		RuntimeEnvironment.getApplication().getSharedPreferences("app_first", 0).edit().putInt("first_login", 1).commit();
		Host host = Host.start(false);
		assertTrue(host.waitFor(8000, () -> ShadowAlertDialog.getLatestAlertDialog() != null));
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		// The offer must show, so 1.10 counts as newer than 1.9. The parts compare as numbers, 10
		// against 9, since the text "1.10" sorts below "1.9".
		assertEquals("A new version is available: 1.10", shadowOf(offer).getTitle());
		offer.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		host.pump(100);
		// Declining stores 2 in first_login.
		assertEquals(2, host.top().getSharedPreferences("app_first", 0).getInt("first_login", 0));

		Activity tabs = moreTab(host);
		tabs.findViewById(R.id.more_checkversion).performClick();
		// After the check's progress dialog, the offer.
		assertTrue(host.waitFor(5000, () -> ShadowAlertDialog.getLatestAlertDialog() != offer
				&& "A new version is available: 1.10".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.pump(200);
		assertNotNull(host.service(UpdateService.class));
		NotificationManager nm = (NotificationManager) tabs.getSystemService(Context.NOTIFICATION_SERVICE);
		// Accepting starts UpdateService, which posts its progress as notification 0.
		assertNotNull(shadowOf(nm).getNotification(0));
		assertTrue(host.waitFor(10000, () -> server.requests.contains("http://music.example/apk/doreso-1.10.apk")));
		File apk = new File(Environment.getExternalStorageDirectory(), "doresoupdate/doreso.apk");
		// The download fails the package-and-signature check: deleted, reported, and the service stops.
		assertTrue(host.waitFor(10000, () -> !apk.exists()
				&& "Download failed".equals(String.valueOf(shadowOf(nm).getNotification(0).extras.get("android.text")))));
		assertTrue(shadowOf(host.service(UpdateService.class)).isStoppedBySelf());
	}
}
