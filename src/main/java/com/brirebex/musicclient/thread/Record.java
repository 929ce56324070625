/*
 * Captures 8 kHz mono 16-bit PCM from the microphone in 640-byte reads until finish becomes true,
 * then stops and releases the recorder. Each non-empty read is appended to the app-wide
 * last-record stream, pushed as its own array onto the shared RecordQueue, and followed by a
 * loudness message to myhandler. When the network flag was passed at construction, run first
 * starts an EncodeAndSend consumer on the same queue, handler and type. The cancel, finish and
 * iscancel setters forward their flag to that consumer once it exists.
 */
package com.brirebex.musicclient.thread;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;

import com.brirebex.musicclient.fkcg.Doreso;
import com.brirebex.musicclient.fkcg.DoresoApp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class Record extends Thread {
	private static final String TAG = Record.class.getSimpleName();

	private static int FREQUENCE = 8000;
	private static int CHANNELCONFIGURATION = AudioFormat.CHANNEL_CONFIGURATION_MONO;
	private static int AUDIOENCODING = AudioFormat.ENCODING_PCM_16BIT;

	private boolean isNetAvalible = false;
	public boolean connectionError = false;

	private boolean finish;

	private final RecordQueue recordQueue;
	public Handler myhandler;
	private int type;
	private int smalllenth;

	public String SearchResult;
	private EncodeAndSend encodeAndSend;
	private float vol[] = new float[5];
	private boolean iscancel = true;

	public boolean isIscancel() {
		return iscancel;
	}

	public void setIscancel(boolean iscancel) {
		this.iscancel = iscancel;
		if (encodeAndSend != null) {
			encodeAndSend.setIscancel(iscancel);
		}
	}

	private Context mContext;

	public boolean isFinish() {
		return finish;
	}

	public void setCancel(boolean isCancel) {
		finish = isCancel;
		if (encodeAndSend != null) {
			encodeAndSend.setCancel(isCancel);
		}
	}

	public void setFinish(boolean finish) {
		this.finish = finish;
		if (encodeAndSend != null) {
			encodeAndSend.setFinish(finish);
		}
	}

	public boolean getConnectionError() {
		return connectionError;
	}

	public Record(RecordQueue recordQueue) {
		this.recordQueue = recordQueue;
	}

	public Record(RecordQueue recordQueue, Handler myhandler,
			boolean isnetAvalible, int type, Context context) {
		this.recordQueue = recordQueue;
		this.myhandler = myhandler;
		this.isNetAvalible = isnetAvalible;
		this.type = type;
		mContext = context;
		// Clears audio left by an earlier session so the shared stream holds only this recording.
		DoresoApp.getInstance().getLastRecordStream().reset();
	}

	@Override
	public void run() {
		// 是否网络可用
		finish = false;
		// The consumer is started before recording begins, so it is already blocked on the queue
		// when the first chunk arrives.
		if (isNetAvalible) {
			encodeAndSend = new EncodeAndSend(recordQueue, myhandler, type,
					mContext);
			encodeAndSend.start();
			setIscancel(true);
		}

		// Asks for a 6400-byte recorder buffer, raised to the platform minimum when that minimum
		// is larger.
		int lenRecord = 51200 / 8;
		int minBufferSize = AudioRecord.getMinBufferSize(FREQUENCE,
				CHANNELCONFIGURATION, AUDIOENCODING);
		if (lenRecord < minBufferSize) {
			lenRecord = minBufferSize;
		}
		AudioRecord audioRecord = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
					FREQUENCE, CHANNELCONFIGURATION, AUDIOENCODING, lenRecord);
			if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
				// 640 bytes is 320 samples, which is 40 ms of audio at 8000 Hz.
				byte[] buffer = new byte[640];
				audioRecord.startRecording();
				while (finish == false) {
					int len;

					len = audioRecord.read(buffer, 0, buffer.length);
					// Byte offset that ends the first quarter of this read, for example 160 when
					// len is 640; the loop below moves it forward one quarter at a time.
					smalllenth = len / 4;
					if (len > 0) {
							DoresoApp.getInstance().getLastRecordStream()
									.write(buffer, 0, len);
								baos.write(buffer, 0, len);
								// toByteArray returns a fresh array, so a queued chunk is not
								// overwritten by the next read into buffer.
								recordQueue.addRecord(baos.toByteArray());
								baos.reset();
							// 按四段累加音量，取最大的一段通知界面
						    float v = 0;
							for (int i = 0; i < len; i = i + 2) {
								// Builds a little-endian sample as an unsigned value from 0 to
								// 65535.
								int rt = (buffer[i] & 0xff)
										+ ((buffer[i + 1] & 0xff) << 8);
								// Folds negative samples to a magnitude, for example 65535 (sample
								// -1) becomes 0 and 32768 becomes 32767.
								if (rt >= 32768) {
									rt = 65535 - rt;
								}
								v = v + Math.abs(rt);
								// At each quarter boundary the running sum is stored and reset;
								// for len 640 the boundaries are 160, 320, 480 and 640, which fill
								// vol[0] to vol[3] while vol[4] keeps its earlier value.
								if (i + 2 == smalllenth) {
									smalllenth = smalllenth + len / 4;
									vol[(i + 2) / (len / 4) - 1] = v;
									v = 0;
								}

							}
							// Bubble sort in descending order, so vol[0] ends as the loudest
							// quarter.
							for (int i = 0; i < vol.length; i++) {
								for (int j = 0; j < vol.length - 1; j++) {
									if (vol[j] < vol[j + 1]) {
										float z = vol[j];
										vol[j] = vol[j + 1];
										vol[j + 1] = z;
									}
								}
							}
							v = vol[0];
							// For len 640 this reduces to v / 16384; a quarter of 80 samples each
							// of magnitude 16384 sums to 1310720 and yields 80.
							v = ((v * 2) / (len / 10) / 32768) * 8 * 8;
							Message message = new Message();
							message.what = Doreso.MSG_VOL_CHANGE;
							message.obj = (double) v;
							myhandler.sendMessage(message);
						
					}

				}
			}
		} catch (IllegalArgumentException e) {
			if (audioRecord != null
					&& audioRecord.getState() == audioRecord.STATE_INITIALIZED) {
				audioRecord.stop();
				audioRecord.release();
			}
		} finally {
			if (audioRecord != null
					&& audioRecord.getState() == audioRecord.STATE_INITIALIZED) {
				audioRecord.stop();
				audioRecord.release();
			}
			try {
				baos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
