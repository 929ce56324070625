package com.brirebex.musicclient.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.brirebex.musicclient.fkcg.Doreso;
import com.brirebex.musicclient.nativemethod.NativeMusichunterClient;

/**
 * Streams the recorded chunks from the queue to the recognition server through the native
 * client, then reports to the handler: 1005 with the result (a JSON array), 1 when nothing
 * matched, 1010 when the server can't be reached and 1011 when the connection broke.
 */
public class EncodeAndSend extends Thread {
	public static final short PORT = 8085;
	private static boolean loaded;

	/**
	 * The client of the running recognition; MainFragment and cancelRecognize cancel it.
	 */
	public static NativeMusichunterClient nmc;

	private final RecordQueue recordQueue;
	private final Handler handler;
	private final int netType;
	private final Context context;
	private volatile boolean finish;
	private volatile boolean cancel;
	private volatile boolean iscancel;

	public EncodeAndSend(RecordQueue recordQueue, Handler handler, int netType, Context context) {
		this.recordQueue = recordQueue;
		this.handler = handler;
		this.netType = netType;
		this.context = context;
	}

	/**
	 * Whether this recognition may be cancelled from the screen.
	 */
	public void setIscancel(boolean iscancel) {
		this.iscancel = iscancel;
	}

	/**
	 * Gives up: no result is reported.
	 */
	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}

	/**
	 * Recording is over: what is queued is sent, then the result is fetched.
	 */
	public void setFinish(boolean finish) {
		this.finish = finish;
	}

	@Override
	public void run() {
		NativeMusichunterClient client = open(netType, context);
		nmc = client;
		if (client == null) {
			handler.sendEmptyMessage(Doreso.MSG_DISCONNECT_SERVER);
			return;
		}
		try {
			while (!cancel) {
				if (recordQueue.getRecordSize() > 0) {
					byte[] chunk = recordQueue.getHeadRecord();
					if (client.recognize(chunk, chunk.length / 2) < 0) {
						if (!cancel) {
							handler.sendEmptyMessage(Doreso.MSG_NOT_CONNECT);
						}
						return;
					}
				} else if (finish) {
					if (!cancel) {
						report(client, handler);
					}
					return;
				} else {
					Thread.sleep(20);
				}
			}
			if (iscancel) {
				client.cancel();
			}
		} catch (InterruptedException e) {
			client.cancel();
		} finally {
			client.release();
		}
	}

	/**
	 * Sends a whole stored recording and reports as run does; with last false the recording is
	 * only sent.
	 */
	public static void recognize(byte[] data, boolean last, Handler handler, int netType, Context context) {
		NativeMusichunterClient client = open(netType, context);
		nmc = client;
		if (client == null) {
			handler.sendEmptyMessage(Doreso.MSG_DISCONNECT_SERVER);
			return;
		}
		try {
			for (int i = 0; i < data.length; i += 640) {
				int len = Math.min(640, data.length - i);
				byte[] chunk = new byte[len];
				System.arraycopy(data, i, chunk, 0, len);
				if (client.recognize(chunk, len / 2) < 0) {
					handler.sendEmptyMessage(Doreso.MSG_NOT_CONNECT);
					return;
				}
			}
			if (last) {
				report(client, handler);
			}
		} finally {
			client.release();
		}
	}

	public static void cancelRecognize() {
		if (nmc != null) {
			nmc.cancel();
		}
	}

	/**
	 * A started client, or null when the server can't be reached.
	 */
	private static NativeMusichunterClient open(int netType, Context context) {
		synchronized (EncodeAndSend.class) {
			if (!loaded) {
				System.loadLibrary("musichunterclient");
				loaded = true;
			}
		}
		NativeMusichunterClient client = new NativeMusichunterClient();
		byte realTime = (byte) (netType == Doreso.WIFI ? 1 : 0);
		if (client.init(Doreso.IP_NAME, PORT, realTime, context.getFilesDir().getPath()) < 0
				|| client.start() < 0) {
			client.release();
			return null;
		}
		return client;
	}

	private static void report(NativeMusichunterClient client, Handler handler) {
		int status = client.stop();
		if (status == NativeMusichunterClient.ASRCLIENT_OK) {
			Message msg = handler.obtainMessage(Doreso.MSG_IDENTIFY_FINISH, client.getResult());
			handler.sendMessage(msg);
		} else if (status == NativeMusichunterClient.ASRCLIENT_NO_RESULT
				|| status == NativeMusichunterClient.ASRCLIENT_VAD_TIMEOUT) {
			handler.sendEmptyMessage(1);
		} else {
			handler.sendEmptyMessage(Doreso.MSG_NOT_CONNECT);
		}
	}
}
