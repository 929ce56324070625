package com.brirebex.musicclient.media;

import com.brirebex.musicclient.api.PlaylistEntry;

/**
 * What a player engine tells the screen about playback.
 */
public interface PlayerEngineListener {

	/**
	 * The entry is about to be loaded.
	 */
	public void onPreparing(PlaylistEntry playlistEntry);

	/**
	 * The loaded entry is ready and starts playing.
	 */
	public void onPrepared();

	/**
	 * Playback starts; false tells the engine not to play.
	 */
	public boolean onTrackStart();

	public void onTrackChanged(PlaylistEntry playlistEntry);

	/**
	 * The position in milliseconds while playing.
	 */
	public void onTrackProgress(long miliSeconds);

	/**
	 * Percent of the stream buffered.
	 */
	public void onTrackBuffering(int percent);

	public void onTrackPause();

	public void onTrackResume(PlaylistEntry playlistEntry);

	public void onTrackStop();

	public void onTrackStreamError();
}
