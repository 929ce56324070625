/*
 * Background task that fetches a JSON banner description from url and reads the image name and
 * address from it. It then takes the bitmap from the SD cache or downloads and caches it, and
 * fades it into the ImageView on the UI thread. Network and JSON errors are only printed.
 */
package com.brirebex.musicclient.api.util;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ImageView;

import com.brirebex.musicclient.api.Banner;
import com.brirebex.musicclient.api.WSError;
import com.brirebex.musicclient.util.SDCache;
import com.brirebex.musicclient.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadBannerImg extends AsyncTask<Void, Void, Void> {
	private Bitmap bmp;
	String url = "";
	String key = "";
	private ImageView img;

	public LoadBannerImg(ImageView img, String urlStr) {
		this.img = img;
		this.url = urlStr;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// bmp stays null when the fetch, parse or download gave nothing, and the view then keeps
		// its current content.
		if (bmp != null) {
			Utils.fadeInDisplay(img, bmp);
		}
	}

	@Override
	protected Void doInBackground(Void... params) {
		String jsonString = "";
		try {
			jsonString = Caller.doGet(url);
		} catch (WSError e) {
			e.printStackTrace();
		}
		
		if (!TextUtils.isEmpty(jsonString)) {
			try {
				JSONObject object = new JSONObject(jsonString);
				Banner banner = new Banner();
				banner.setName(object);
				banner.setUrl(object);
				String name = banner.getName();// 获得图片名称
				// This local url shadows the field: it holds the image address from the JSON, not
				// the request address.
				String url = banner.getUrl();// 获得图片地址

				// The image name is the cache key, so a cached banner skips the download.
				if (SDCache.getIntance().isExistImg(name)) {// 本地缓存
					bmp = SDCache.getIntance().getBitmapFromSd(name);
				} else {// 去网络获取图片并缓存于本地
					bmp = Utils.getBitmapFormHttp(url);
					SDCache.getIntance().saveBitmapaToSd(bmp, name);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
