/*
 * Shared static helpers for a music client, covering network checks, bitmap capture, scaling,
 * rounding and caching to external storage, image-URL key building, version and time formatting,
 * and track conversion. The login-callback helpers build a query URL from stored credentials or
 * the shared login fields, pass it through rulerString and hand it to Caller.doSend. The two wrap
 * methods convert between MusicTrack and PlaylistEntry, and the track URL travels in the album
 * image field. Most helpers swallow failures and return null, zero or an empty string instead of
 * throwing.
 */
package com.brirebex.musicclient.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.brirebex.musicclient.api.Album;
import com.brirebex.musicclient.api.MusicTrack;
import com.brirebex.musicclient.api.PlaylistEntry;
import com.brirebex.musicclient.api.Track;
import com.brirebex.musicclient.api.util.Caller;
import com.brirebex.musicclient.fkcg.Doreso;

import dalvik.system.VMRuntime;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class Utils {

	/**
	 * True only when an active network exists and reports itself available. With no active network
	 * it is false.
	 */
	public static boolean isNetworkEnable(Context ctx){
		ConnectivityManager cm =(ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE); 
		NetworkInfo nInfo = cm.getActiveNetworkInfo();
		if(nInfo!=null&&nInfo.isAvailable())
			return true;
		else 
			return false;
	}
	
	
	/**
	 * Captures the whole window through the root view's drawing cache. Any exception is swallowed,
	 * so callers must accept a null result.
	 */
	public static Bitmap getBitmap(View v){
		Bitmap bitmap = null;
		try{
			View view = v.getRootView();
			view.setDrawingCacheEnabled(true);
			view.buildDrawingCache();
			bitmap = view.getDrawingCache();
			compressImage(bitmap);
		}catch(Exception e){
			
		}
        return  bitmap;
	}
	
	/**
	 * Round-trips the image through JPEG at quality 50 and decodes a new bitmap from those bytes.
	 * The input bitmap is not modified.
	 */
	public static Bitmap compressImage(Bitmap image) {  

        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        image.compress(Bitmap.CompressFormat.JPEG, 50, baos);//质量压缩方法,把压缩后的数据存放到baos中(这里压缩50%)  

        ByteArrayInputStream isBm =new ByteArrayInputStream(baos.toByteArray());
        
        Bitmap bitmap = BitmapFactory.decodeStream(isBm , null, null);  
        return bitmap;
      
	}
	
	/**
	 * Caches a raw image resource as a PNG under one fixed file name. If that file exists it is
	 * returned as is, whatever pngid is passed. The result is "" when decoding runs out of memory
	 * or the write fails.
	 */
	public static String getLoginPath(Context context, int pngid) {
		String path = Environment.getExternalStorageDirectory().toString()
				+ "/Doreso/shareimage";
		String imgPath = path + "/" + "firstLogin2" + ".png";
		File imgFile = new File(imgPath);
		if (imgFile.exists()) {
			return imgPath;
		} else {
			Bitmap bmp = null;
			try{
				bmp = BitmapFactory.decodeStream(context.getResources().openRawResource(pngid));
			}catch(OutOfMemoryError e){
				
			}
			File file = new File(path);
			if (bmp == null)
				return "";
			if (!file.exists()) {
				file.mkdirs();
			}
			try {
				FileOutputStream out = new FileOutputStream(imgPath);
				bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.flush();
				out.close();
				// The decoded bitmap is only used for this write, so it is recycled here to free
				// its pixels early.
				if (!bmp.isRecycled()) {
					bmp.recycle();
				}
			} catch (Exception e) {
				e.printStackTrace();
				return "";
			}
			return imgPath;
		}
	}

	/**
	 * Caches a bitmap as id plus ".png" in the same share folder. An existing file with that id is
	 * returned without rewriting, so a different bitmap under the same id has no effect. A null
	 * bitmap gives "".
	 */
	public static String getBitmapPath(Context context, Bitmap bitmap,
			String id) {
		String path = Environment.getExternalStorageDirectory().toString()
				+ "/Doreso/shareimage";
		String imgPath = path + "/" + id + ".png";
		File imgFile = new File(imgPath);
		if (imgFile.exists()) {
			return imgPath;
		} else {
			File file = new File(path);
			if (bitmap == null)
				return "";
			if (!file.exists()) {
				file.mkdirs();
			}
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(imgPath);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return "";
			} finally {
				try {
					if (out != null) {
						out.flush();
						out.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return imgPath;
	}
    /**
     * 返回网络状态
     * @param ctx
     * @return 无网络返回0，WIFI返回3000，GPRS、EDGE、CDMA返回3001，其他移动网络返回3002
     */
    public static int getNetworkType(Context ctx) {
	    // The subtype is checked only for non-Wi-Fi networks. Any cellular or other type that is
	    // not GPRS, EDGE or CDMA falls into the last branch.
	    ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE); 
	    NetworkInfo nInfo = cm.getActiveNetworkInfo();
	    if (nInfo == null) {
	        return 0;
	    }
	    else if (nInfo.getType() == ConnectivityManager.TYPE_WIFI) {
	        return Doreso.WIFI;
	    }
	    else {
	        if (nInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_GPRS
	                        || nInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_EDGE
	                        || nInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_CDMA) {
	            return Doreso.PCS;
	        } else {
	            return Doreso.THIRD_G;
	        }
	    }
    }
	/**
	 * Returns the telephony device id, or null if the call throws.
	 */
	public static String getUserid(Context c){
		String s = null;
		try{
			TelephonyManager tm = (TelephonyManager)c.getSystemService(Context.TELEPHONY_SERVICE);
		    s = tm.getDeviceId();
		}catch(Exception e){
			
		}
	    return s;
	}
	
	
	/**
	 * Formats today as yyyyMMdd and parses it as an eight-digit integer. Later days therefore
	 * compare greater as plain ints.
	 */
	public static int getCurrentTime(){
		SimpleDateFormat d = new SimpleDateFormat("yyyyMMdd");
		Timestamp time = new Timestamp(System.currentTimeMillis());
		String dd = d.format(time);
		return Integer.parseInt(dd);
	}
	
	// 由图片地址中的各参数拼出标识字符串，非本站地址返回空串
	public static String getMd5fromUrl(String url) {
		// Pieces are prepended in this order, so the final key reads: six characters before
		// ".php", then the artist, then the type, then the 16-character md5, then any four
		// 8-character parts. Example: a path ending "getpic.php" with query
		// "type=song&md5=0123456789abcdef" gives "getpicsong0123456789abcdef".
		String md5 = "";
		if (TextUtils.isEmpty(url))
			return "";
		int md5_data = -1;
		if (url.contains("md5=")) {
			md5_data = url.indexOf("md5=") + 4;
			int md5_le = 16;
			try {
				// If fewer than 16 characters follow "md5=", substring throws and md5 stays "".
				md5 = url.substring(md5_data, md5_data + md5_le);
			} catch (Exception e) {
			}
		}

		String type = "";
		if (url.contains("type")) {
			int type_data = -1;
			type_data = url.indexOf("type=") + 5;
			try {
				type = url.substring(type_data, type_data + 4);
			} catch (Exception e) {
			}
			md5 = type + md5;
		}

		if (url.contains("artistname")) {
			String artist = "";
			int temp_data = -1;
			int temp_ex = 11;
			temp_data = url.lastIndexOf("artistname=") + temp_ex;
			try {
				// Takes everything after the last "artistname=" up to, but not including, the
				// URL's final character.
				artist = url.substring(temp_data, url.length() - 1);
			} catch (Exception e) {
			}
			md5 = artist + md5;
		}

		if (url.contains("mutiPicsToOne")) {
			int md5_data21 = url.indexOf("md5_1=") + 6;
			int md5_data22 = url.indexOf("md5_2=") + 6;
			int md5_data23 = url.indexOf("md5_3=") + 6;
			int md5_data24 = url.indexOf("md5_4=") + 6;
			int md5_le2 = 8;
			String md5_1 = "";
			String md5_2 = "";
			String md5_3 = "";
			String md5_4 = "";

			// The slices run in order, so one failed slice leaves all four parts empty. md5_4 is
			// only set after the first three succeed.
			try {
				md5_1 = url.substring(md5_data21, md5_data21 + md5_le2);
				md5_2 = url.substring(md5_data22, md5_data22 + md5_le2);
				md5_3 = url.substring(md5_data23, md5_data23 + md5_le2);
				md5_4 = url.substring(md5_data24, md5_data24 + md5_le2);
			} catch (Exception e) {
				md5_1 = "";
				md5_2 = "";
				md5_3 = "";
			}
			md5 = md5 + md5_1 + md5_2 + md5_3 + md5_4;
		}

		// Without ".php" the start index is -7, so substring throws and no prefix is added.
		int temp_php = url.indexOf(".php");
		int temp_data = -1;
		int temp_ex = 6;
		temp_data = temp_php - temp_ex;
		type = "";
		try {
			type = url.substring(temp_data, temp_php);
		} catch (Exception e) {
		}
		md5 = type + md5;

		md5 = (!url.contains("music.example")) ? "" : md5;
		return md5;
	}
	
	/**
	 * Uses the Dalvik VMRuntime API to set a target heap utilisation of 0.75 and a minimum heap of
	 * 24 MiB (24 * 1024 * 1024 bytes).
	 */
	public static void OptimizeOOM() {
		VMRuntime.getRuntime().setTargetHeapUtilization(0.75f);
		VMRuntime.getRuntime().setMinimumHeapSize(24 * 1024 * 1024);
	}
	
	/**
	 * Delegates to the RecordSoftReference singleton for the drawable with this resource id.
	 */
	public static Drawable getDrawable(int id, Context mcontext) {
		return RecordSoftReference.getInstance().getbitmapDrawable(id, mcontext);
	}
	
	/**
	 * Sums the UTF-16 code units of the string. For example, "12" gives 49 + 50 = 99. Null or
	 * empty input gives 0.
	 */
	public static int getXcode(String imsi){
		int imsih = 0;
		if(TextUtils.isEmpty(imsi)){
			imsih = 0;
		}else{
			int imsil = imsi.length();
			for (int i = 0; i < imsil; i++) {
				imsih = imsih + imsi.charAt(i);
			}
		}
		return imsih;
	}

	/**
	 * Root folder on external storage. getDownloadPath below is its "music" subfolder.
	 */
	public static String getDatabasePath(){
		return Environment.getExternalStorageDirectory().getAbsolutePath()+ "/Doreso" ;
	}
	
	public static String getDownloadPath(){
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/Doreso/music";

	}
	
	
	/**
	 * Removes newlines and encodes spaces, so "a b\n" becomes "a%20b". Other characters are left
	 * as they are.
	 */
	public static String rulerString(String s){
		String s2 = "";
		s2 = s.replaceAll("\n", "");
		s2 = s2.replaceAll(" ", "%20");
		return s2;
	}
	
	/**
	 * This is an instance method, unlike the rest. It reinterprets the string's GBK bytes as UTF-8
	 * and returns "" if either charset is unsupported.
	 */
	public String toUtf8(String str) {  
        String result = "";  
        try {  
            result = new String(str.getBytes("GBK"), "UTF-8");  
        } catch (UnsupportedEncodingException e) {  
            e.printStackTrace();  
        }  
        return result;  
    }
	
	/**
	 * Returns 0 for null, empty or non-numeric input, including values outside the long range.
	 * Otherwise it returns the parsed value.
	 */
	public static long stringToLong(String s){
		long l = 0;
		boolean b = false;
		try{
			Long.parseLong(s);
			b = true;
		}catch(NumberFormatException e){
			
		}
		if(b){
			l = Long.parseLong(s);
		}
		return l;
	}
    
	/**
	 * Compares two version names part by part, as numbers where both parts are numbers, so "1.9"
	 * is older than "1.10". Negative when a is older than b.
	 */
	public static int compareVersion(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			// A missing part counts as "0", so "1.2" and "1.2.0" compare equal. If either part is
			// not all digits they are compared as text, so "1.0a" is older than "1.0b".
			String p = i < x.length ? x[i] : "0", q = i < y.length ? y[i] : "0";
			int c = p.matches("\\d+") && q.matches("\\d+") ? Long.compare(Long.parseLong(p), Long.parseLong(q)) : p.compareTo(q);
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}
    
    /**
     * Decodes a raw resource and returns its lossless PNG encoding as bytes.
     */
    public static byte[] getBitmapByte(Context c,int id){
    	Bitmap b = null;
    	try{
    		b = BitmapFactory.decodeStream(c.getResources().openRawResource(id));
    	}catch(OutOfMemoryError e){
    		
    	}
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, baos);
        try {
			baos.flush();
        	baos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return baos.toByteArray();
    }
	
	/**
	 * Same as the full overload, with no Handler and a what-code of 0.
	 */
	public static void oauthServerCallBack(final Context context, String ouid,
			String access_token, String from, String type, String md5) {
		oauthServerCallBack(context, ouid, access_token, from, type, md5, null, 0);
	}
	
	/**
	 * Reads the login source from the "token" preferences, treating "sina" as "weibo". It then
	 * takes the matching token and user id; renren's are kept in a separate preferences file. Any
	 * other source leaves both empty before sending.
	 */
	public static void oauthSendToServer(Context context, String type,
			String md5) {
		String uid = "";
		String token = "";
		SharedPreferences pre = context.getSharedPreferences("token", Context.MODE_PRIVATE);
		String from = pre.getString("login_sort", "");
		if(from.equals("sina"))from = "weibo";
		if (from.equals("weibo")) {
			token = pre.getString("sina_token", "");
			uid = pre.getString("uid", "");
		} else if (from.equals("qq")) {
			token = pre.getString("qq_token", "");
			uid = pre.getString("qq_openid", "");
		} else if (from.equals("renren")) {
			SharedPreferences p = context.getSharedPreferences("renren_sdk_config", Context.MODE_PRIVATE);
			token = p.getString("renren_sdk_config_prop_access_token", "");
			uid = p.getLong("renren_sdk_config_prop_user_id", 0) + "";
		}
		oauthServerCallBack(context, uid, token, from, type, md5);
	}
	
	public static void oauthServerCallBack(final Context context, String ouid,
			String access_token, String from, String type, String md5,Handler mhandler,final int w) {
		// ouid and access_token are URL-encoded, but from, type and md5 are appended raw.
		// rulerString later turns any spaces in them into %20.
		StringBuffer sb = new StringBuffer("http://www.tuneservice.example/user/action.php?");
		sb.append("ouid=" + URLEncoder.encode(ouid) + "&");
		sb.append("access_token=" + URLEncoder.encode(access_token) + "&");
		sb.append("from=" + from + "&");
		DataUtil data = new DataUtil(context);
		sb.append("uuid=" + data.getUserid() + "&");
		sb.append("type=" + type + "&");
		sb.append("md5=" + md5);
		String url = rulerString(sb.toString());
		Caller.doSend(url,mhandler,w,md5);
	}
	
	/**
	 * Sends using the login uid, token and source held in the shared Doreso fields rather than the
	 * preferences.
	 */
	public static void oauthSendToServer(Context context, String type,
			String md5,Handler handler,final int w) {
		oauthServerCallBack(context, Doreso.Login_uid, Doreso.Login_token,
				Doreso.Login_sort, type, md5,handler,w);
	}
	
	/**
	 * Returns null if the URL is malformed, the stream cannot be opened, or decoding runs out of
	 * memory.
	 */
	public static Bitmap getBitmapFormHttp(String url){
		Bitmap bmp = null;
		URL imageUrl = null;
		try {
			imageUrl = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		InputStream stream = null;
		if(imageUrl != null ){
			try {
				stream = imageUrl.openStream();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		BitmapFactory.Options option = new BitmapFactory.Options();    

		option.inPreferredConfig = Bitmap.Config.ARGB_8888;
		option.inJustDecodeBounds = false;
		if(stream != null)
			try{
				bmp = BitmapFactory.decodeStream(stream, null,
						option);
			}catch(OutOfMemoryError e){
				bmp = null;
			}
		return bmp;
	}
	
	/**
	 * Reads the whole file into memory one byte at a time, then decodes it. Returns null on any
	 * I/O failure or on out-of-memory.
	 */
	public static Bitmap getBitmapFromSd(String lrc_content_path){
		Bitmap bmp = null;
		try {
		    InputStream fs = new FileInputStream(lrc_content_path);
		    ByteArrayOutputStream bos=new ByteArrayOutputStream();
		    int len;
		    while ((len=fs.read())!=-1) {
		        bos.write(len);
		    }
		    fs.close();
		    int lenght=bos.toByteArray().length;
		    try{
		    	bmp=BitmapFactory.decodeByteArray(bos.toByteArray(), 0, lenght);
		    }catch(OutOfMemoryError e){
		    	System.gc();
		    }
		} catch (Exception e) {
		    e.printStackTrace();
		}
		return bmp;
	}
	
    /**
     * Replaces each backslash-u escape followed by four hex digits with its character and copies
     * other text unchanged. For example, the escape for hex 0041 becomes "A". A malformed or
     * truncated escape throws inside the try, so the result is null.
     */
    public static String UnicodeToGB2312(String str) {
		String res = null;
		StringBuffer sb = new StringBuffer();
		try {
			while (str.length() > 0) {
				if (str.startsWith("\\u")) {
					int x = Integer.parseInt(str.substring(2, 6), 16);
					sb.append((char) x);
					str = str.substring(6);
				} else {
					int ind = str.indexOf("\\u");
					if (ind >= 0) {
						sb.append(str.substring(0, ind));
						str = str.substring(ind);
					} else {
						sb.append(str);
						str = "";
					}
				}
			}
			res = sb.toString();
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
		return res;
	}
	
    public static PlaylistEntry wrapTrack(MusicTrack musicTrack){
    	PlaylistEntry entry = new PlaylistEntry();
    	
    	Track track = new Track();
    	// The id is the low 32 bits of the current time in milliseconds, so it can be negative.
    	// The audio id keeps the full value.
    	track.setId((int) System.currentTimeMillis());
    	track.setAudioId(System.currentTimeMillis());
    	track.setName(musicTrack.getTitle());
    	
    	entry.setTrack(track);
    	
    	Album album = new Album();
    	// The track's URL is stored as the album image. wrapEntry reads it back from there.
    	album.setImage(musicTrack.getUrl());
    	album.setArtistName(musicTrack.getArtistName());
    	album.setName(musicTrack.getAlbumName());
    	
    	entry.setAlbum(album);
    	
    	return entry;
    }
    
    /**
     * Only title, artist and URL come back. Album name and ids are not copied.
     */
    public static MusicTrack wrapEntry(PlaylistEntry entry){
    	MusicTrack track = new MusicTrack();
    	track.setTitle(entry.getTrack().getName());
    	track.setArtistName(entry.getAlbum().getArtistName());
    	track.setUrl(entry.getAlbum().getImage());
    	return track;
    }
    
    /**
     * Formats seconds as mm:ss, padding each part to two digits. For example, 125 gives "02:05".
     * Minutes are not capped, so 754 gives "12:34".
     */
    public static String secondsToString(int second) {
		String sec1 = "";
		String sec2 = "";
		int zi = (second) / 60;
		if (zi < 10) {
			sec1 = "0" + zi + ":";
		} else {
			sec1 = (second / 60) + ":";
		}
		int yu = (second) % 60;
		sec2 = yu < 10 ? "0" + yu : yu + "";
		return sec1 + sec2 ;
	}
    
    /**
     * Joins artist, title, album and URL with "|". A null field appears as the text "null".
     */
    public static String buildData(MusicTrack track) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(track.getArtistName()).append("|");
		buffer.append(track.getTitle()).append("|");
		buffer.append(track.getAlbumName()).append("|");
		buffer.append(track.getUrl());
		return buffer.toString();
	}
    
    
    /**
     * Draws a rounded rectangle with a 70-pixel corner radius, then draws the bitmap with SRC_IN.
     * Only pixels inside the rounded shape are kept. Any Error, such as out-of-memory, gives null.
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {    
    	if (bitmap == null)
    		return null;
    	try {
    		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
    		Canvas canvas = new Canvas(output);

    		final int color = 0xff424242;
    		final Paint paint = new Paint();
    		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
    		final RectF rectF = new RectF(rect);
    		final float roundPx = 70;

    		paint.setAntiAlias(true);
    		canvas.drawARGB(0, 0, 0, 0);
    		paint.setColor(color); 
    		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

    		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    		canvas.drawBitmap(bitmap, rect, rect, paint);
    		return output;
		} catch (Error e) {
			return null;
		}
    } 
	
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float w) {
		Bitmap output = null;
		try {
			int width = bitmap.getWidth();  
	        int height = bitmap.getHeight();  
	          
	  
	        Matrix matrix = new Matrix();  
	          
	        // The scales are chosen separately for each axis, so the bitmap is stretched to a
	        // w-by-w square whatever its aspect ratio.
	        float scaleWidht = w / width;  
	        float scaleHeight = w / height;  
	  
	        matrix.postScale(scaleWidht, scaleHeight);  
	  
	        Bitmap newbmp = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true); 
	        
			output = Bitmap.createBitmap(newbmp.getWidth(),
					newbmp.getHeight(), Bitmap.Config.ARGB_4444);
			Canvas canvas = new Canvas(output);

			final int color = 0xff424242;
			final Paint paint = new Paint();
			final Rect rect = new Rect(0, 0, newbmp.getWidth(), newbmp.getHeight());
			final RectF rectF = new RectF(rect);
			// The corner radius equals the full side length. The rounding therefore spans the
			// whole square rather than just its corners.
			final float roundPx = newbmp.getWidth();

			paint.setAntiAlias(true);
			canvas.drawARGB(0, 0, 0, 0);
			paint.setColor(color);
			canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(newbmp, rect, rect, paint);
		} catch (Error e) {
			output = null;
		}
		return output;
    } 
    
    public static void show(Context c,String msg) {
		Toast.makeText(c, msg, Toast.LENGTH_SHORT).show();
	}
    
    /**
     * Copies the array into a new ArrayList in the same order.
     */
    public static List<MusicTrack> getList(MusicTrack[] tracks) {
		List<MusicTrack> list = new ArrayList<MusicTrack>();
		for (MusicTrack musicTrack : tracks) {
			list.add(musicTrack);
		}
		return list;
	}
    
    public static void fadeInDisplay(ImageView imageView, Bitmap bitmap) {

		// Fades the view's background from transparent to the bitmap over 300 ms. The bitmap is
		// set as the background, not as the image content.
		final TransitionDrawable transitionDrawable = new TransitionDrawable(
				new Drawable[] {
						new ColorDrawable(Color.TRANSPARENT),
						new BitmapDrawable(imageView.getResources(), bitmap) });
		imageView.setBackgroundDrawable(transitionDrawable);
		transitionDrawable.startTransition(300);

	}
}
