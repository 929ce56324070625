package com.brirebex.musicclient.api.impl;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RSSFunctions {
	private static final Pattern TRACK_LINK = Pattern.compile("<link>[^<]*/track/(\\d+)[^<]*</link>");

	/**
	 * The ids of the tracks the feed's items link to, in feed order; null for no feed.
	 */
	public static int[] getTracksIdFromRss(String rssString) {
		if (rssString == null) {
			return null;
		}
		ArrayList<Integer> ids = new ArrayList<Integer>();
		Matcher m = TRACK_LINK.matcher(rssString);
		while (m.find()) {
			ids.add(Integer.parseInt(m.group(1)));
		}
		int[] result = new int[ids.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = ids.get(i);
		}
		return result;
	}
}
