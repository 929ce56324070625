/*
 * Fixed endpoint addresses. Several of them end in a query key or "?" so that callers append the
 * value directly, for example GET_LRC_BR_MD5 + md5.
 */
package com.brirebex.musicclient.util;

public class DoresoUrl {

	/**
	 * CheckVersionAsync reads the versionName, versionInfo and url keys from this response.
	 */
	public static final String GET_VERSION_UPDATE = "http://music.provider.example/appData/getVersion.php";

	public static final String GET_RECOMMEND_OF_ARTIST = "http://music.provider.example/appRec/recArtist.php?rec_input=";

	public static final String GET_HOT_BY_MD5_OR_ARTISTID = "http://music.provider.example/app/music/artist_music?";

	public static final String GET_ARTIST_INFO_BY_MD5 = "http://music.provider.example/app/music/artist?md5=";

	public static final String GET_LRC_BR_MD5 = "http://music.provider.example/appData/getlyrics.php?md5=";

	public static final String GET_MOREINFO_BANNER = "http://www.provider.example/app/view/pic_info?type=moreinfo";
}
