package com.brirebex.musicclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.RadioButton;

import com.brirebex.musicclient.fkcg.FeedbackActivity;
import com.brirebex.musicclient.fkcg.HelpActivity;
import com.brirebex.musicclient.fkcg.R;
import com.brirebex.musicclient.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

/**
 * J1: the splash hands over to the tab screen, the radio bar switches the five tabs, the options
 * menu opens Help and Feedback and exits, Back returns to the main tab.
 */
@RunWith(RobolectricTestRunner.class)
public class TabScreenTest {

	private static Activity tabScreen(Host host) {
		assertTrue(host.waitFor(8000, () -> host.top() instanceof WXEntryActivity));
		return host.top();
	}

	private static String currentTab(Activity activity) {
		return ((FragmentTabHost) activity.findViewById(android.R.id.tabhost)).getCurrentTabTag();
	}

	/** The radio bar's bottom is the window's bottom, whichever tab is shown. */
	private static void assertBarAtBottom(Activity activity) {
		View bar = activity.findViewById(R.id.main_radiogroup);
		int[] at = new int[2];
		bar.getLocationInWindow(at);
		assertEquals(activity.getWindow().getDecorView().getHeight(), at[1] + bar.getHeight());
	}

	@Test
	public void splashOpensTheMainTabAndTheRadioBarSwitchesTabs() {
		Host host = Host.start(false);
		Activity tabs = tabScreen(host);
		assertEquals(1, host.activities().size());
		assertEquals("MAIN", currentTab(tabs));
		assertTrue(tabs.findViewById(R.id.btn_record).isShown());
		assertBarAtBottom(tabs);

		int[] buttons = { R.id.RadioButton0, R.id.RadioButton1, R.id.RadioButton3, R.id.RadioButton4 };
		String[] tags = { "HISTORY", "RANK", "FAVOURITE", "MORE" };
		int[] views = { R.id.history_viewpager, R.id.rank_viewpager, R.id.mymusic_loginout, R.id.more_help };
		for (int i = 0; i < buttons.length; i++) {
			((RadioButton) tabs.findViewById(buttons[i])).performClick();
			host.pump(100);
			assertEquals(tags[i], currentTab(tabs));
			assertTrue(tags[i], tabs.findViewById(views[i]).isShown());
			assertBarAtBottom(tabs);
		}

		// Back on another tab returns to the main tab; on the main tab it moves the app back.
		tabs.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
		host.pump(100);
		assertEquals("MAIN", currentTab(tabs));
		assertTrue(((RadioButton) tabs.findViewById(R.id.RadioButton2)).isChecked());
		tabs.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
		assertTrue(shadowOf(tabs).isTaskMovedToBack());
		assertEquals(false, tabs.isFinishing());
	}

	@Test
	public void optionsMenuOpensHelpAndFeedbackAndExits() {
		Host host = Host.start(false);
		Activity tabs = tabScreen(host);
		RoboMenu menu = new RoboMenu(tabs);
		tabs.onCreateOptionsMenu(menu);
		assertEquals("Help", menu.getItem(0).getTitle());
		assertEquals("Feedback", menu.getItem(1).getTitle());
		assertEquals("Exit", menu.getItem(2).getTitle());

		tabs.onOptionsItemSelected(menu.getItem(0));
		host.pump(100);
		assertTrue(host.top() instanceof HelpActivity);
		host.back();
		assertTrue(host.top() instanceof WXEntryActivity);

		tabs.onOptionsItemSelected(menu.getItem(1));
		host.pump(100);
		assertTrue(host.top() instanceof FeedbackActivity);
		host.back();

		tabs.onOptionsItemSelected(menu.getItem(2));
		host.pump(200);
		assertTrue(tabs.isFinishing());
		// ExitActivity ran, released the memory watch and closed: no screen is left.
		assertEquals(0, host.activities().size());
		assertEquals(1, shadowOf(tabs.getApplication()).getUnboundServiceConnections().size());
	}
}
