package com.brirebex.musicclient.image.download;

import java.io.OutputStream;

/**
 * 
 * @类名: Downloader 
 * @功能描述:  用来下载图片
 */
public interface Downloader {
	
	/**
	 * 
	 * @功能描述: 根据参数url去下载图片 ，并把结果保存到参数 outputStream
	 * @参数: @param url , 网络图片的url
	 * @参数: @param outputStream  , 把下载到的结果输出到这个outputstream中，供后续对bitmap的解析使用
	 * @参数: @return  true 下载成功 ，false 下载失败
	 */
	 boolean downloadToLocalStreamByUrl(String url, OutputStream outputStream);
}
