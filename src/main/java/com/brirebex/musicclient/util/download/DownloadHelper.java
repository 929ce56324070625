package com.brirebex.musicclient.util.download;

import com.brirebex.musicclient.api.PlaylistEntry;
import com.brirebex.musicclient.util.Utils;

/**
 * Where downloads are written and under what names.
 */
public class DownloadHelper {

	public static String getDownloadPath() {
		return Utils.getDownloadPath();
	}

	/**
	 * "artist - title.ext", ext being the format without its quality digit ("mp31" gives mp3).
	 * Characters a file name can't hold become "_".
	 */
	public static String getFileName(PlaylistEntry entry, String format) {
		String name = entry.getAlbum().getArtistName() + " - " + entry.getTrack().getName();
		return name.replaceAll("[/\\\\:*?\"<>|]", "_") + "." + format.substring(0, 3);
	}

	/**
	 * The folder the entry's file lies in under destination.
	 */
	public static String getAbsolutePath(PlaylistEntry entry, String destination) {
		return destination;
	}
}
