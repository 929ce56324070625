/*
 * Unbounded FIFO that passes PCM chunks from the recording thread to a reader. One ReentrantLock
 * guards the LinkedList, and its condition wakes a reader that is blocked on an empty queue.
 */
package com.brirebex.musicclient.thread;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

//Record 的 run 里调用 addRecord 方法，将边录边缓存的 record 加入到队列中去，
// 读取方调用 getHeadRecord 读取队头元素
public class RecordQueue {
    final Lock lock = new ReentrantLock();
    final Condition empty = lock.newCondition();
    private Queue<byte[]> recordQueue;

    public RecordQueue() {
        recordQueue = new LinkedList<byte[]>();
    }
    //入队并且唤醒空队列
    public void addRecord(byte[] buffer) {
        lock.lock();
        try{
            recordQueue.offer(buffer);
            empty.signal();
        } finally {
            lock.unlock();
        }
    }
    //出队，队列为空时读取线程进入等待
    public byte[] getHeadRecord() {
        byte[] b = null;
        lock.lock();
        try {
            // Rechecks the size after each wakeup, so a reader never polls an empty queue.
            while(this.getRecordSize() == 0)
                 empty.await();
            b = recordQueue.poll();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            lock.unlock();
        }
        return b;
    }

    /**
     * getHeadRecord calls this while holding the lock.
     */
    public int getRecordSize() {
        return recordQueue.size();
    }
}
