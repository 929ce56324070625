/*
 * Declares the Java side of a native recognition client: integer status codes (zero for success,
 * positive for no result or timeout, negative for errors) and native methods that take setup
 * parameters and raw audio buffers and return a result string.
 */
package com.brirebex.musicclient.nativemethod;

public class NativeMusichunterClient {

	public static final int ASRCLIENT_OK = 0;
	public static final int ASRCLIENT_NO_RESULT = 1;
	public static final int ASRCLIENT_ERROR = -1;
	public static final int ASRCLIENT_COMMUNICATION_ERROR = -2;
	public static final int ASRCLIENT_COMPRESS_ERROR = -3;
	public static final int ASRCLIENT_VAD_TIMEOUT = 3;

	public native int init(String url, short port, byte is_real_time,
			String userDataPath);

	public native int start();

	public native int stop();

	public native int cancel();

	public native void release();

	public native int recognize(byte[] buffer, int num_sample);

	public native String getResult();
}
