package com.brirebex.musicclient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import replacement.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class DebugTest {
	@Test
	public void debug() {
		ShadowLog.stream = System.out;
		Host host = Host.start(true);
		host.waitFor(8000, () -> host.top() instanceof com.brirebex.musicclient.wxapi.WXEntryActivity);
		IdentifyTest.record(host, host.top(), 523.25);
		host.pump(6000);
		System.out.println("TOP " + host.top() + " rec=" + ReplacementServer.start().recognitions + " IP=" + com.brirebex.musicclient.fkcg.Doreso.IP_NAME);
	}
}
