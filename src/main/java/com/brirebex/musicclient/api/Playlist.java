package com.brirebex.musicclient.api;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An ordered list of entries with one selected. Entries are told apart by their album image, the
 * md5 that MusicTrack.getUrl() carries.
 */
public class Playlist implements Serializable {
	private static final long serialVersionUID = 1L;

	private ArrayList<PlaylistEntry> entries = new ArrayList<PlaylistEntry>();
	private int selected = -1;

	public void clear() {
		entries.clear();
		selected = -1;
	}

	/**
	 * An entry already in the list (same md5) is not added twice.
	 */
	public void addPlaylistEntry(PlaylistEntry entry) {
		if (indexOf(entry.getAlbum().getImage()) < 0) {
			entries.add(entry);
		}
		if (selected < 0) {
			selected = 0;
		}
	}

	public ArrayList<PlaylistEntry> getEntryList() {
		return entries;
	}

	public int getSelectedIndex() {
		return selected;
	}

	public PlaylistEntry getSelectedTrack() {
		return selected >= 0 && selected < entries.size() ? entries.get(selected) : null;
	}

	/**
	 * An index outside the list leaves the selection as it is.
	 */
	public void select(int index) {
		if (index >= 0 && index < entries.size()) {
			selected = index;
		}
	}

	/**
	 * The position of the track in this list, or -1.
	 */
	public int getIndex(MusicTrack track) {
		return indexOf(track.getUrl());
	}

	private int indexOf(String md5) {
		for (int i = 0; i < entries.size(); i++) {
			String image = entries.get(i).getAlbum().getImage();
			if (image != null && image.equals(md5)) {
				return i;
			}
		}
		return -1;
	}
}
