package com.brirebex.musicclient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as a user would, under Robolectric, and prints each screen it shows:
 * mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() {
		// What the microphone hears: "Morning Light" of the catalogue.
		Host.microphone(8000, 440);
		Host host = Host.start(true);
		host.pump(Long.getLong("start.ms", 4000));
		System.out.println(Host.describe(host.top()));
	}
}
