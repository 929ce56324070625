package com.brirebex.musicclient.media;

import com.brirebex.musicclient.api.Playlist;

/**
 * Interface that should represent the processing required of an player engine.
 */
public interface PlayerEngine {
	/**  repeat modes  */
	public static final int REPEAT_NONE = 0;
	/**
	 * REPEAT_NONE, REPEAT_CURRENT and REPEAT_ALL are the int codes for setRepeatMode and
	 * getRepeatMode.
	 */
	public static final int REPEAT_CURRENT = 1;
	/**
	 * These are plain int constants, so setRepeatMode's signature accepts any int. Callers should
	 * pass one of these three values, since no other value is defined here.
	 */
	public static final int REPEAT_ALL = 2;

	/**
	 * Attempt to begin playback.
	 */
	public void play();

	/**
	 * Stops playback of the current track.
	 */
	public void stop();

	/**
	 * Pause the player.
	 */
	public void pause();

	/**
	 * Moves the player engine to the next track of the {@link Playlist}.
	 * 
	 * @param bForce
	 */
	public void next(boolean bForce);

	/**
	 * Moves the player engine to the previous track of the {@link Playlist}.
	 */
	public void prev();

	/**
	 * Skips to the specified track based on the position within the
	 * {@link Playlist}.
	 * 
	 * @param trackIndex
	 *            the position of the track.
	 */
	public void skipTo(int trackIndex);

	/**
	 * Seek operations for use with a scrubber or search bar.
	 * 
	 * @param pos
	 */
	public void seek(long pos);

	/**
	 * @return current track postion.
	 */
	public long position();

	/**
	 * @return track duration.
	 */
	public long duration();

	/**
	 * return unique id of the track.
	 */
	public long getAudioId();

	/**
	 * return unique id of the album.
	 */
	public long getAlbumId();

	/**
	 * return unique id of the artist.
	 */
	public long getArtistId();

	/**
	 * @return current playback time.
	 */
	public int getCurrentTime();
	
	/**
	 * @return the playlist of this player engine.
	 */
	public Playlist getPlaylist();
	
	/**
	 * Sets the listener for this player engine.
	 * 
	 * @param listener
	 */
	public void setListener(PlayerEngineListener listener);

	/**
	 * 
	 * @return true if we are in a playing state - otherwise false.
	 */
	public boolean isPlaying();

	/**
	 * Sets the repeat mode of the player engine.
	 * 
	 * @param mode
	 */
	public void setRepeatMode(int mode);
	
	/**
	 * @return the repeat mode of the player.
	 */
	public int getRepeatMode();

	/**
	 * Opens the specified playlist for playback by the player.
	 * 
	 * @param list
	 */
	public void openPlaylist(Playlist list);

}
