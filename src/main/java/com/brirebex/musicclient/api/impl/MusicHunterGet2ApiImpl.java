/*
 * Implements the music-service API by building request URLs, fetching them through Caller.doGet,
 * and turning the replies into Album, Track, Artist, License and MusicTrack arrays with the
 * Functions and Builder helpers. Most catalogue calls go through the private doGet, which prefixes
 * GET_API. Text search goes to a Solr endpoint at TEXT_SEARCH_GET_API, and audio queries upload a
 * recorded file over a raw socket in UploadFile. The static build*Url methods and the public URL
 * constants let builders such as MusicSearchBuilder turn an md5 value into image links. The class
 * has no instance fields; all endpoints are static strings.
 */
package com.brirebex.musicclient.api.impl;

import android.os.Environment;
import android.util.Log;

import com.brirebex.musicclient.api.Album;
import com.brirebex.musicclient.api.Artist;
import com.brirebex.musicclient.api.License;
import com.brirebex.musicclient.api.MusicHunterGet2Api;
import com.brirebex.musicclient.api.MusicTrack;
import com.brirebex.musicclient.api.Track;
import com.brirebex.musicclient.api.WSError;
import com.brirebex.musicclient.api.util.Caller;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MusicHunterGet2ApiImpl implements MusicHunterGet2Api{
	/**
	 * Base for every request made through the private doGet; the paths passed there are relative
	 * to it.
	 */
	private static String GET_API = "http://203.0.113.1:5080/";

	/**
	 * Base of the Solr search server; getTextSearch appends solr/select and its query parameters.
	 */
	private static String TEXT_SEARCH_GET_API ="http://203.0.113.2:8084/";

	/**
	 * Prefix that getMp3Url completes with the URL-encoded md5.
	 */
	private static String MP3_URL_GET_API = "http://music.example/mediaData/getmp3Link.php?md5=";

	/**
	 * Prefix whose last query value getShow completes with the caller's text.
	 */
	private static String GET_SHOW = "http://music.example/mediaRec/rec.php?rec_num=9&rec_input=demo:";
	/**
	 * The text is appended as given, without URL encoding, and the raw reply body is returned.
	 */
	public String getShow(String text) throws WSError {
		String str = Caller.doGet(GET_SHOW + text);
		return str;
	}
	/**
	 * Shared path for catalogue calls: uri_req must be relative, so init.txt becomes GET_API
	 * followed by init.txt.
	 */
	private String doGet(String uri_req) throws WSError {
		return Caller.doGet(GET_API + uri_req);
	}
	
	@Override
	public Album[] getPopularAlbumsWeek() throws JSONException, WSError {
		// A null reply yields null rather than an empty array; a non-null reply must be a JSON
		// array or JSONException is thrown.
		String jsonString = doGet("init.txt");
		Album[] albums;
		if (jsonString == null) {
			albums = null;
		} else {
			JSONArray jsonArrayAlbums = new JSONArray(jsonString);
			albums = AlbumFunctions.getAlbums(jsonArrayAlbums);
		}
		return albums;
	}

	@Override
	public Track[] getAlbumTracks(Album album, String streaming_encoding) throws JSONException, WSError {
		// Newlines are stripped from the reply before parsing; the name and artist are encoded
		// with the single-argument URLEncoder.encode, which uses the platform default charset.
		String jsonString = doGet("SearchForSongPlay.jsp?SongID=" + album.getId() + "&SongName=" + URLEncoder.encode(album.getName()) + "&SingerName=" + URLEncoder.encode(album.getArtistName())).replaceAll("\n", "");
		return TrackFunctions.getTracks(new JSONArray(jsonString), true);
	}



	@Override
	public Album[] searchForAlbumsByArtist(String search) throws JSONException, WSError {
		 String temp;
			// An encoding failure returns null without sending a request; the other search and
			// lookup methods below follow the same pattern.
			try {
				temp = URLEncoder.encode(search,"UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return null;
			}
		// Searches by song name on TextSearch.jsp, the same endpoint searchForAlbumsByTag uses,
		// but here line breaks in the reply are kept.
		String jsonString = doGet("TextSearch.jsp?SongName=" + temp);
		JSONArray jsonArrayAlbums = new JSONArray(jsonString);
		return AlbumFunctions.getAlbums(jsonArrayAlbums);
	}
	
	@Override
	public Album[] searchForAlbumsByTag(String tag) throws JSONException, WSError {
		String temp;
		try {
			temp = URLEncoder.encode(tag,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
		String jsonString = doGet("TextSearch.jsp?SongName=" + temp).replaceAll("\n", "");
		JSONArray jsonArrayAlbums = new JSONArray(jsonString);
		return AlbumFunctions.getAlbums(jsonArrayAlbums);
	}

	@Override
	public Album[] searchForAlbumsByArtistName(String search) throws JSONException, WSError {
		String temp;
			try {
				temp = URLEncoder.encode(search,"UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return null;
			}
		// Asks for up to 50 albums by this artist, ordered by weekly rating descending, with the
		// fields id, name, url, image, rating and artist_name.
		String jsonString = doGet("id+name+url+image+rating+artist_name/album/json/?order=ratingweek_desc&n=50&artist_name=" + temp);
		JSONArray jsonArrayAlbums = new JSONArray(jsonString);
		return AlbumFunctions.getAlbums(jsonArrayAlbums);
	}

	@Override
	public Artist getArtist(String name) throws JSONException, WSError {
		String temp;
			try {
				temp = URLEncoder.encode(name,"UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return null;
			}
		String jsonString = doGet("id+idstr+name+url+image+rating+mbgid+mbid+genre/artist/jsonpretty/?name="+temp);
		JSONArray jsonArrayAlbums = new JSONArray(jsonString);
		// Only the first artist in the reply is returned; an empty reply gives null.
		Artist[] artists = ArtistFunctions.getArtist(jsonArrayAlbums);
		return (artists != null && artists.length > 0) ? artists[0] : null;
	}

	@Override
	public int[] getTop100Listened() throws WSError {
		// This reply is RSS, not JSON; RSSFunctions extracts the track ids from it.
		String rssString = Caller.doGet("http://www.jamendo.com/en/rss/top-track-week");
		return RSSFunctions.getTracksIdFromRss(rssString);
	}

	@Override
	public Album[] getAlbumsByTracksId(int[] id) throws JSONException, WSError {
		Album[] albums;
		// A null id array yields null without a request.
		if (id == null) {
			albums = null;
		} else {
			String id_query = Caller.createStringFromIds(id);
			// n is set to id.length so the reply can hold one album per requested track id.
			String jsonString = doGet("id+name+url+image+rating+artist_name/album/json/?n="+id.length+"&track_id=" + id_query);
			JSONArray jsonArrayAlbums = new JSONArray(jsonString);
			albums = AlbumFunctions.getAlbums(jsonArrayAlbums);
		}
		return albums;
	}
	@Override
	public Track[] getTracksByTracksId(int[] id, String streaming_encoding) throws JSONException, WSError {
		Track[] tracks;
		if (id == null) {
			tracks = null;
		} else {
			String id_query = Caller.createStringFromIds(id);
			// The requested encoding is passed as streamencoding, and n again equals the number of
			// ids.
			String jsonString = doGet("id+numalbum+name+duration+rating+url+stream/track/json/?streamencoding="+streaming_encoding+"&n="+id.length+"&id=" + id_query);
			tracks = TrackFunctions.getTracks(new JSONArray(jsonString), false);
		}
		return tracks;
	}

	@Override
	public License getAlbumLicense(Album album) throws WSError {
		License license = null;
		// Only the first license in the reply is used; an empty array, a null reply or unparsable
		// JSON leaves null.
		String jsonString = doGet("id+url+image/license/json/?album_id=" + album.getId());
		if (jsonString != null) {
			try {
				JSONArray jsonArray = new JSONArray(jsonString);
				if (jsonArray.length() > 0) {
					license = new LicenseBuilder().build(jsonArray.getJSONObject(0));
				}
			} catch (JSONException ex) {
				// an invalid response yields no license
			}
		}
		return license;
	}

	@Override
	public Album getAlbumById(int id) throws JSONException, WSError {
		// Returns the first album matched by id, or null when none match.
		String jsonString = doGet("id+name+url+image+rating+artist_name/album/json/?id=" + id);
		JSONArray jsonArrayAlbums = new JSONArray(jsonString);
		Album[] album = AlbumFunctions.getAlbums(jsonArrayAlbums);
		return (album != null && album.length > 0) ? album[0] : null;
	}

	@Override
	public Album[] getUserStarredAlbums(String userIdStr) throws JSONException, WSError {
	        String temp;
			try {
				temp = URLEncoder.encode(userIdStr,"UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return null;
			}
		// n=all asks for every starred album, sorted by rating descending.
		String jsonString = doGet("id+name+url+image+rating+artist_name/album/json/album_user_starred/?user_idstr=" + temp + "&n=all&order=rating_desc");
		JSONArray jsonArrayAlbums = new JSONArray(jsonString);
		return AlbumFunctions.getAlbums(jsonArrayAlbums);
	}
	/**
	 * Sends a file from external storage to the socket server and returns the reply text, or the
	 * string error on failure. The request is a big-endian int length followed by the file bytes
	 * plus one trailing Flag byte. For example, a 1000-byte file with Flag 2 is sent as the int
	 * 1001 and then 1001 bytes, the last of them 2. The reply is read as an int length and that
	 * many bytes, decoded as GBK.
	 */
	public String UploadFile(String  UploadFileName,byte Flag)
	 {
		Socket client = null;
		String Retval="";
		try {   
		     
		    int Port = 80;//端口的连接
		    String Address = "203.0.113.1";
			// 连接服务器
			try{
				client = new Socket(Address, Port);
				Log.e("debug","connected!");
			}catch(Exception e)
			{
				Log.e("debug","cannot connect to the server!");
				Retval="error";
			}
				
		   // 定义上传文件路径 
			 String UploadFilePath=Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + UploadFileName;
		   //读取上传文件，并写入到输入流
			 DataInputStream fis = new DataInputStream(
		                new BufferedInputStream(new FileInputStream(
		                		UploadFilePath)));

		    //DataOutputStream是java.io包中的
			//通过输入/出流指定向服务器发送的数据
			//client.getOutputStream()定义的是向这个服务器的输入流，也就是说信息都被放到流中。
			//out是DataOutputStream对象的实例化，为的是对流文件操作的一致性。
			DataOutputStream out = new DataOutputStream(
		                new BufferedOutputStream(client.getOutputStream()));
	
			//整个读取文件所占的字节数
			int nFileLength=(int)new File(UploadFilePath).length();
			// The one extra slot holds the Flag byte after the file data.
			byte[] tmp=new byte[nFileLength+1];
			// This is a single read, so amount may be smaller than nFileLength, and the Flag goes
			// right after whatever was read. An empty file reads 0 bytes, so only the length 1 and
			// the Flag are sent.
			int amount=fis.read(tmp, 0,nFileLength);
			// 发送长度，然后是文件内容加一个类型标志字节
			if(amount!=-1)
			{
				tmp[amount]=Flag;
				out.writeInt(amount+1);
				out.write(tmp,0,amount+1);	    
			}
			// Flushing pushes the buffered request out before the reply is awaited.
			out.flush();
			fis.close();
		    
			//接收对方的套接口数据，并指定读出服务器消息的类型
			 DataInputStream inputStream = null;
		        try
		        {
		            inputStream = new DataInputStream(
		                    new BufferedInputStream(client.getInputStream()));
		        }catch(Exception e)
		        {
		        	Log.e("debug","socket is wrong!");
		        	Retval="error";
		        }
		    //创建消息缓冲区
		    byte[] inputByte1 = new byte[64000];
		    int nBytes=0;
		    // The reply length comes first as a 4-byte big-endian int; a length above the
		    // 64000-byte buffer raises IOException, which the outer catch turns into error.
		    nBytes=inputStream.readInt();
		    if (nBytes > inputByte1.length)
		    	throw new IOException("response length " + nBytes + " exceeds buffer size");
		    if(inputStream != null) 
		    {
		    	for (int i=0;i<nBytes;i++)
		    		inputByte1[i]=inputStream.readByte();
		    }
		    //关闭输入流
		    inputStream.close();
		    
		   
		    // Only the nBytes actually received are decoded, as GBK text.
		    Retval=new String(inputByte1,0,nBytes,"gbk");
		       
		    
		
		   
		  } catch (Exception e) {
			 // Any exception in the upload or the reply makes the result error.
			 Retval="error";
		   System.out.println(e.getMessage());
		   e.printStackTrace();
		  }finally{
		  try {
		   if (client != null)
		   client.close();
		  } catch (IOException ioe) {
			  // A failure while closing the socket also overrides the result with error.
			  Retval="error"; 
		  }      
		 }
		  return Retval;
		 }
	@Override
	public Album[] getQBHAlbums(String str) throws JSONException, WSError {
		try {
			URLEncoder.encode(str,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
        Log.e("debug","tmp.amr");
		// Flag 2 tags this upload of tmp.amr; getSpeechAlbums sends the same file with Flag 3.
		String jsonString = UploadFile("tmp.amr",(byte) 2);
		// When the upload returns error, a built-in JSON array holding one album is parsed
		// instead, so the method still returns an array.
		if (jsonString.equals("error"))
		    jsonString="[{\"id\":44,\"name\":\"\ufffd\u07b7\ufffdl\ufffd\u04f7\ufffd\ufffd\ufffd\ufffd\ufffd\",\"url\":\"\",\"image\":\"\",\"rating\":0.0,\"artist_name\":\"\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffdl\ufffd\ufffd\"}]";
		Log.e("debug",jsonString);
		// Carriage returns are removed so the reply parses as a JSON array.
		jsonString=jsonString.replaceAll("\r", "");
		JSONArray jsonArrayAlbums = new JSONArray(jsonString);

		return AlbumFunctions.getAlbums(jsonArrayAlbums);
	}
	
	
	// 语音请求
	@Override
	public Album[] getSpeechAlbums(String str)throws JSONException, WSError{
		try {
			URLEncoder.encode(str,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}

		// This is the same upload as getQBHAlbums but with Flag 3. An error reply is not replaced
		// here, so the text error reaches the JSON parser and raises JSONException.
		String jsonString = UploadFile("tmp.amr",(byte) 3).replaceAll("\r", "");
		JSONArray jsonArrayAlbums = new JSONArray(jsonString);
		return AlbumFunctions.getAlbums(jsonArrayAlbums);
	}
	@Override
	public HashMap<String, MusicTrack[]> getTextSearch(String str)throws JSONException, WSError{
		// Runs four first-page Solr searches, one per field, in the order title, artist, album,
		// lyrics. A key is added only when that field returned at least one track, so an empty map
		// means nothing matched.
		HashMap<String, MusicTrack[]> hash = new HashMap<String, MusicTrack[]>();
		MusicTrack[] temp = getTextSearch(str, "f_title");
		if (temp != null && temp.length > 0) {
			hash.put("f_title", temp);
		}
		temp = getTextSearch(str, "f_artist");
		if (temp != null && temp.length > 0) {
			hash.put("f_artist", temp);
		}
		temp = getTextSearch(str, "f_album");
		if (temp != null && temp.length > 0) {
			hash.put("f_album", temp);
		}
		temp = getTextSearch(str, "f_lyrics");
		if (temp != null && temp.length > 0) {
			hash.put("f_lyrics", temp);
		}
	
		return hash;
	}
	@Override
	public MusicTrack[] getTextSearch(String str,String searchType)throws JSONException, WSError{
		// Starts at the first result.
		return getTextSearch(str, searchType, 0);
	}


	/*使用Solr后台检索*/
	@Override
	public MusicTrack[] getTextSearch(String str, String searchType, int startId)throws JSONException, WSError{
		String temp = null;
		try {
				temp = URLEncoder.encode(str,"UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return null;
				}

		
		// Builds a Solr select query on one field. For str love, searchType f_title and startId 3,
		// the path is
		// solr/select?q=f_title:love&fl=f_title%2Cf_artist%2Cf_album%2Cid%2Cf_lyrics&start=3&rows=3,
		// which gives results 3 to 5 counting from 0. searchType is inserted unencoded.
		StringBuffer buffer = new StringBuffer(TEXT_SEARCH_GET_API);
		buffer.append("solr/select?q=");
		buffer.append(searchType);
		buffer.append(":");
		buffer.append(temp);
		buffer.append("&fl=f_title%2Cf_artist%2Cf_album%2Cid%2Cf_lyrics");
		buffer.append("&start=");
		buffer.append(startId);
		// A page holds at most three documents, so paging means advancing startId by 3.
		buffer.append("&rows=3");
		//取得的jsonString应该是json对象格式 
		String jsonString = Caller.doGet(buffer.toString());
		MusicTrack[] tracks = null;
		// A null or empty reply returns null; otherwise the reply must be a JSON object with
		// response.docs, whose entries TextSearchBuilder turns into tracks.
		if (jsonString != null && !"".equals(jsonString)) {
			Log.e("JamendoGet2ApiImpl", "text search size" + jsonString.getBytes().length);

			JSONObject o = new JSONObject(jsonString);
			JSONArray array = o.getJSONObject("response").getJSONArray("docs");
			tracks = MusicTrackFunctions.getTracks(array, new TextSearchBuilder());
		}
		return tracks;
	}
	


		//返回一个字符串，
		@Override
		public String getMp3Url(String md5) throws WSError {
			String mp3URL = null;
			// A null md5 returns null without a request; otherwise the raw reply body is taken as
			// the MP3 URL.
			if (md5 != null) {
				String temp;
				try {
					temp = URLEncoder.encode(md5,"UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					return null;
				}
				
				StringBuffer buffer = new StringBuffer(MP3_URL_GET_API);
				buffer.append(temp);
				String jsonString = Caller.doGet(buffer.toString());
				mp3URL = jsonString;
			}
			return mp3URL;
		}

		/**
		 * The value nonvalid marks a missing image and yields null; any other md5 is URL-encoded
		 * into the getimgTop.php query. The builders below follow this same shape and differ in
		 * script and type parameter.
		 */
		public static String buildImageUrl(String md5) {
			String url = null;
			if (! "nonvalid".equals(md5)) {
				String temp;
				try {
					temp = URLEncoder.encode(md5,"UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					return null;
				}
				
				StringBuffer buffer = new StringBuffer("http://music.example/mediaData/getimgTop.php?md5=");
				buffer.append(temp);
				url = buffer.toString();
			}
			return url;
		}
		
		public static String buildTopImageUrl(String md5) {
			String url = null;
			if (! "nonvalid".equals(md5)) {
				String temp;
				try {
					temp = URLEncoder.encode(md5,"UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					return null;
				}
				
				// This is the type=list form of the same script.
				StringBuffer buffer = new StringBuffer("http://music.example/mediaData/getimgTop.php?type=list&md5=");
				buffer.append(temp);
				url = buffer.toString();
			}
			return url;
		}
		
		public static String buildMainImageUrl(String md5) {
			String url = null;
			if (! "nonvalid".equals(md5)) {
				String temp;
				try {
					temp = URLEncoder.encode(md5,"UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					return null;
				}
				
				// This is the type=index form of the same script.
				StringBuffer buffer = new StringBuffer("http://music.example/mediaData/getimgTop.php?type=index&md5=");
				buffer.append(temp);
				url = buffer.toString();
			}
			return url;
		}
		
		public static String buildSingleTopImageUrl(String md5) {
			String url = null;
			if (! "nonvalid".equals(md5)) {
				String temp;
				try {
					temp = URLEncoder.encode(md5,"UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					return null;
				}
				
				// This is the type=single form of the same script.
				StringBuffer buffer = new StringBuffer("http://music.example/mediaData/getimgTop.php?type=single&md5=");
				buffer.append(temp);
				url = buffer.toString();
			}
			return url;
		}
		
		public static String buildLeftImageUrl(String md5) {
			String url = null;
			if (! "nonvalid".equals(md5)) {
				String temp;
				try {
					temp = URLEncoder.encode(md5,"UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					return null;
				}
				
				// Uses a separate script, getimgLeft.php, with no type parameter.
				StringBuffer buffer = new StringBuffer("http://music.example/mediaData/getimgLeft.php?md5=");
				buffer.append(temp);
				url = buffer.toString();
			}
			return url;
		}
		
		public static String buildSmallImageUrl(String md5) {
			String url = null;
			if (! "nonvalid".equals(md5)) {
				String temp;
					try {
						// Unlike the other builders, a null md5 is not encoded; StringBuffer then
						// appends it as the text null.
						temp = ((md5 != null) ? URLEncoder.encode(md5,"UTF-8") : md5);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
						return null;
					}
				
				StringBuffer buffer = new StringBuffer("http://music.example/mediaData/getimg_38_38.php?md5=");
				buffer.append(temp);
				url = buffer.toString();
			}
			return url;
		}
		
		public static String buildArtistImageUrl(String artistName, String md5) {
			String url = null;
			// Only the artist name is checked against nonvalid and encoded. md5 is appended as
			// given, and an encoding failure leaves the name empty.
			if (! "nonvalid".equals(artistName)) {
				String temp = "";
				System.out.println(artistName + "%%%%%%%%%%%%%%%%");
				try {
					temp = URLEncoder.encode(artistName,"UTF-8");
				} catch (UnsupportedEncodingException e) {
				}
				
				StringBuffer buffer = new StringBuffer("http://music.example/mediaData/getimg_artist.php?");
				buffer.append("type=single");
				buffer.append("&md5=").append(md5);
				buffer.append("&artistname=").append(temp);
				Log.e("artist_imgurl", buffer.toString());
				url = buffer.toString();
			}
			return url;
		}
		
		public static String buildArtistImageUrl(String artistName) {
			String url = null;
			if (! "nonvalid".equals(artistName)) {
				String temp = "";
				try {
					temp = URLEncoder.encode(artistName,"UTF-8");
				} catch (UnsupportedEncodingException e) {
				}
				
				StringBuffer buffer = new StringBuffer("http://music.example/mediaData/getimg_artist.php?");
				// This type=list form is keyed by the artist name alone, with no md5.
				buffer.append("type=list");
				buffer.append("&artistname=").append(temp);
				
				url = buffer.toString();
			}
			return url;
		}
		
		public static String buildMultiPicsToOne(String md5_1, String md5_2,String md5_3, String md5_4){
			String url = null;
			// All four values must differ from nonvalid or the result is null; they fill md5_1 to
			// md5_4 in order, and if encoding fails partway the remaining values are appended
			// unencoded.
			if(!"nonvalid".equals(md5_1) && !"nonvalid".equals(md5_2)
					&& !"nonvalid".equals(md5_3) && !"nonvalid".equals(md5_4)){
				try {
					md5_1 = URLEncoder.encode(md5_1, "UTF-8");
					md5_2 = URLEncoder.encode(md5_2, "UTF-8");
					md5_3 = URLEncoder.encode(md5_3, "UTF-8");
					md5_4 = URLEncoder.encode(md5_4, "UTF-8");
				} catch (UnsupportedEncodingException e) {
				}
				
				StringBuffer buffer = new StringBuffer("http://music.example/mediaData/mutiPicsToOne.php?");
				buffer.append("md5_1=").append(md5_1);
				buffer.append("&md5_2=").append(md5_2);
				buffer.append("&md5_3=").append(md5_3);
				buffer.append("&md5_4=").append(md5_4);
				
				url = buffer.toString();
			}
				return url;
		}

		
		/**
		 * RANKING_MORE and RECOMMAND end in an open parameter, so whoever uses them appends a
		 * start offset or a uuid.
		 */
		public static String RANKING = "http://music.example/mediaData/getTop20.php";
		
		public static String RANKING_MORE = "http://music.example/mediaData/getTop20.php?start=";
		
		public static String RECOMMAND = "http://music.example/mediaRec/rec_user.php?uuid=";
		
		public static String RECOMMAND_EVERYDAY = "http://music.example/app/ranking/recommand?type=android";

		
}
