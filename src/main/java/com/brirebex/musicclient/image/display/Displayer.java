package com.brirebex.musicclient.image.display;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.brirebex.musicclient.image.core.BitmapDisplayConfig;

/**
 * @类名: Displayer
 * @功能描述: 显示图片，对图片效果进行扩展
 */
public interface Displayer {
	
	/**
	 * 加载成功之后，对主线程中的ImageView进行图片显示和效果显示
	 * @param imageView
	 * @param bitmap
	 * @param displayConfig
	 */
	   void loadCompletedisplay(ImageView imageView, Bitmap bitmap, BitmapDisplayConfig displayConfig);
	    /**
	     * 加载失败之后，对主线程中的ImageView进行图片设置
	     * @param imageView
	     * @param bitmap
	     */
	   void loadFailDisplay(ImageView imageView, Bitmap bitmap);
}
