/*
 * Contract for the music backend lookups, returning the api package's model types. WSError signals
 * a request that failed or gave no usable reply, and JSONException signals a reply that could not
 * be parsed.
 */
package com.brirebex.musicclient.api;

import java.util.HashMap;

import org.json.JSONException;

/**
 * The music backends' API, implemented by api.impl.MusicHunterGet2ApiImpl.
 */
public interface MusicHunterGet2Api {
	public Album[] getPopularAlbumsWeek() throws JSONException, WSError;
	public Track[] getAlbumTracks(Album album, String streaming_encoding) throws JSONException, WSError;
	public Album[] searchForAlbumsByArtist(String search) throws JSONException, WSError;
	public Album[] searchForAlbumsByTag(String tag) throws JSONException, WSError;
	public Album[] searchForAlbumsByArtistName(String search) throws JSONException, WSError;
	public Artist getArtist(String name) throws JSONException, WSError;
	/**
	 * The ids it returns fit the int[] parameters of getAlbumsByTracksId and getTracksByTracksId.
	 */
	public int[] getTop100Listened() throws WSError;
	public Album[] getAlbumsByTracksId(int[] id) throws JSONException, WSError;
	public Track[] getTracksByTracksId(int[] id, String streaming_encoding) throws JSONException, WSError;
	public License getAlbumLicense(Album album) throws WSError;
	public Album getAlbumById(int id) throws JSONException, WSError;
	public Album[] getUserStarredAlbums(String userIdStr) throws JSONException, WSError;
	public Album[] getQBHAlbums(String str) throws JSONException, WSError;
	public Album[] getSpeechAlbums(String str) throws JSONException, WSError;
	/**
	 * There are three overloads. The one-argument form returns results keyed by string, the other
	 * two narrow the search to one searchType, and the last also takes a startId.
	 */
	public HashMap<String, MusicTrack[]> getTextSearch(String str) throws JSONException, WSError;
	public MusicTrack[] getTextSearch(String str,String searchType) throws JSONException, WSError;
	public MusicTrack[] getTextSearch(String str, String searchType, int startId) throws JSONException, WSError;
	/**
	 * Looks up by md5, the same key that MusicTrack keeps in its url field.
	 */
	public String getMp3Url(String md5) throws WSError;
}
