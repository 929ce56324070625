/*
 * A single boolean callback that reports whether a track is loading.
 */
package com.brirebex.musicclient.interfaces;

public interface OnTrackLoadingListener {
    public void onTrackLoading(boolean loading);
}
