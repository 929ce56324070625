/*
 * Drives the app under Robolectric through Host, waiting on conditions with waitFor and letting
 * queued work run with pump between clicks. Both tests share one route to the service: ringBack
 * opens a song's More popup and taps its ring-back entry, and offered and toast read the latest
 * dialog and toast from Robolectric's shadows. The first test marks one IMSI as paid on the
 * replacement server between attempts, then swaps the SIM's subscriber id to show that the server
 * ties payment to the IMSI. The second test starts with an absent SIM and checks the messages
 * shown in the tone box and on a song.
 */
package com.brirebex.musicclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.widget.ListView;
import android.widget.TextView;

import com.brirebex.musicclient.fkcg.BuyCringActivity;
import com.brirebex.musicclient.fkcg.Doreso;
import com.brirebex.musicclient.fkcg.MyToneActivity;
import com.brirebex.musicclient.fkcg.R;
import com.brirebex.musicclient.fkcg.SingleResultActivity;
import com.brirebex.musicclient.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import replacement.ReplacementServer;

/**
 * J15: a song's ring-back tone is looked up; the unpaid user is offered the service with its
 * price and is refused opening and ordering; paid by the test, the user opens, orders, finds the
 * tone in the tone box and makes it the default; without a SIM the code's own message shows.
 */
@RunWith(RobolectricTestRunner.class)
public class RingbackTest {
	/**
	 * This is the IMSI the server is told has paid. The order step briefly swaps in a different
	 * IMSI so that the order is refused.
	 */
	private static final String IMSI = "460001234567890";

	private static TelephonyManager sim(String operator, String imsi) {
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		// A null operator stands for no SIM, so the state becomes absent. Otherwise the state
		// becomes ready, and the SDK initialisation reads that state along with the operator.
		shadowOf(tm).setSimState(operator == null ? TelephonyManager.SIM_STATE_ABSENT : TelephonyManager.SIM_STATE_READY);
		shadowOf(tm).setSimOperator(operator);
		shadowOf(tm).setSubscriberId(imsi);
		return tm;
	}

	private static void ringBack(Host host, SingleResultActivity single) {
		single.findViewById(R.id.single_more).performClick();
		// The ring-back entry lives in the popup the More button opens, so it is found through the
		// latest popup window's content view rather than the activity.
		shadowOf(single.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.single_cring).performClick();
		// Lets queued work run before the caller starts waiting for a dialog, toast or screen.
		host.pump(100);
	}

	/** Whether the latest dialog, other than before, offers to open the service. */
	private static boolean offered(AlertDialog before) {
		AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
		// Comparing against before separates a fresh offer from one already shown, which would
		// otherwise still match the title.
		return latest != null && latest != before && "Open the ring-back service".equals(shadowOf(latest).getTitle());
	}

	private static boolean toast(String text) {
		// String.valueOf turns a missing toast into the text "null", so the comparison does not
		// throw before any toast has shown.
		return text.equals(String.valueOf(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void unpaidUserIsRefusedAndAPaidOneOrdersAndSetsTheDefault() {
		TelephonyManager tm = sim("46000", IMSI);
		Host host = Host.start(false);
		// Waits for both the tab screen and the SDK initialisation flag to reach 0 before any
		// ring-back step.
		assertTrue(host.waitFor(8000, () -> host.top() instanceof WXEntryActivity && Doreso.CMCCINIT == 0));
		Activity tabs = host.top();
		SingleResultActivity single = PlayerTest.openFromRank(host, tabs, 1);

		ringBack(host, single);
		// After the lookup's progress dialog, the offer.
		assertTrue(host.waitFor(3000, () -> offered(null)));
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("The ring-back service is not open yet. Monthly fee: 5.0 元", shadowOf(offer).getMessage());
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(host.waitFor(3000, () -> toast("Opening refused: this account has not paid")));

		// Only IMSI is marked paid, so the next attempts differ from the refused one solely by
		// that mark.
		ReplacementServer.start().content().ringback.markPaid(IMSI);
		ringBack(host, single);
		// Passing the first offer makes the wait ignore it and hold until a new dialog appears.
		assertTrue(host.waitFor(3000, () -> offered(offer)));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(host.waitFor(3000, () -> toast("The ring-back service is open")));
		ringBack(host, single);
		assertTrue(host.waitFor(3000, () -> host.top() instanceof BuyCringActivity));
		Activity buy = host.top();
		assertTrue(host.waitFor(3000, () -> ((TextView) buy.findViewById(R.id.content)).getText().toString().contains("Morning Light")));
		assertTrue(((TextView) buy.findViewById(R.id.content)).getText().toString().contains("11234567890"));

		// Another SIM's user has paid nothing: the order is refused.
		shadowOf(tm).setSubscriberId("460009999999999");
		buy.findViewById(R.id.buycring_ok).performClick();
		assertTrue(host.waitFor(3000, () -> toast("The ring-back service is not open")));
		// Restoring the paid IMSI makes the same click succeed, so the refusal above depends only
		// on the subscriber id.
		shadowOf(tm).setSubscriberId(IMSI);
		buy.findViewById(R.id.buycring_ok).performClick();
		assertTrue(host.waitFor(3000, () -> toast("Ordered")));
		host.backTo(tabs);

		tabs.findViewById(R.id.RadioButton3).performClick();
		host.pump(200);
		tabs.findViewById(R.id.mymusic_linear_myring).performClick();
		host.pump(100);
		Activity tone = host.top();
		assertTrue(tone instanceof MyToneActivity);
		ListView box = (ListView) tone.findViewById(R.id.mytonelist);
		// The list fills asynchronously. One row means the ordered tone is the only entry in the
		// box.
		assertTrue(host.waitFor(3000, () -> box.getAdapter() != null && box.getAdapter().getCount() == 1));
		// Passing a null convertView builds a fresh row, which is built again after the click to
		// read the changed label.
		TextView set = (TextView) box.getAdapter().getView(0, null, box).findViewById(R.id.setcring);
		assertEquals("Set as ringtone", set.getText().toString());
		set.performClick();
		assertTrue(host.waitFor(3000, () -> toast("Default tone set")));
		assertEquals("Default tone: ",
				((TextView) box.getAdapter().getView(0, null, box).findViewById(R.id.setcring)).getText().toString());
	}

	@Test
	public void withoutAChinaMobileSimTheCodesOwnMessageShows() {
		// No operator gives an absent SIM, and the subscriber id is null as well.
		sim(null, null);
		Host host = Host.start(false);
		// Waits for the flag to settle at 2, the value this SIM-less start leads to, before
		// touching the tabs.
		assertTrue(host.waitFor(8000, () -> host.top() instanceof WXEntryActivity && Doreso.CMCCINIT == 2));
		Activity tabs = host.top();
		tabs.findViewById(R.id.RadioButton3).performClick();
		host.pump(200);
		tabs.findViewById(R.id.mymusic_linear_myring).performClick();
		// The toast is checked right after the click with no pump, so the tone box shows its text
		// at once.
		assertTrue(toast("非中国移动用户"));
		SingleResultActivity single = PlayerTest.openFromRank(host, tabs, 1);
		ringBack(host, single);
		// The ring-back entry on a song gives its own message, different from the tone box's.
		assertTrue(toast("Not a China Mobile SIM"));
	}
}
