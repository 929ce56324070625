/*
 * Callback run on MemoryWatchDog's handler when its periodic memory check exceeds the limit.
 */
package com.brirebex.musicclient.services;

/**
 * 内存不足回调接口
 */
public interface MemoryListener {
    public void onLowMemory();
    }
