/*
 * Orders tracks by getNumAlbum, so sorting puts lower album numbers first. Equal numbers compare
 * as 0.
 */
package com.brirebex.musicclient.api.impl;

import com.brirebex.musicclient.api.Track;

import java.util.Comparator;

public class TrackComparator implements Comparator<Track> {

    @Override
    public int compare(Track track1, Track track2) {
        return track1.getNumAlbum() > track2.getNumAlbum() ? 1 : (track1.getNumAlbum() < track2.getNumAlbum() ? -1 : 0);
    }
}
