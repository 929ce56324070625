/*
 * Checks that a reader blocked on an empty RecordQueue gets the records once they are added, in
 * the order added, and that taking both leaves the queue empty.
 */
package com.brirebex.musicclient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.brirebex.musicclient.thread.RecordQueue;

import org.junit.Test;

public class RecordQueueTest {

	@Test
	public void readerWaitsForTheWriterAndGetsRecordsInOrder() throws Exception {
		final RecordQueue queue = new RecordQueue();
		final byte[][] got = new byte[2][];
		Thread reader = new Thread() {
			public void run() {
				got[0] = queue.getHeadRecord();
				got[1] = queue.getHeadRecord();
			}
		};
		reader.start();
		// The pause lets the reader reach getHeadRecord on the empty queue first, so the test
		// exercises the wait.
		Thread.sleep(100);
		queue.addRecord(new byte[] { 1 });
		queue.addRecord(new byte[] { 2, 3 });
		reader.join(5000);
		assertArrayEquals(new byte[] { 1 }, got[0]);
		assertArrayEquals(new byte[] { 2, 3 }, got[1]);
		assertEquals(0, queue.getRecordSize());
	}
}
