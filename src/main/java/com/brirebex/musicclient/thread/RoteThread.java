/*
 * Animates a RoteView by raising its sweep value by one every 32 ms, up to 362, for as long as
 * isRecord stays true, then resets the sweep to 0. setIsRecord(true) must be called before start,
 * or the loop exits at once.
 */
package com.brirebex.musicclient.thread;

import com.brirebex.musicclient.widget.RoteView;

public class RoteThread extends Thread {

	private RoteView roteview;
	private boolean isRecord;
	private int sweeprote;
	
	public RoteThread(RoteView roteview) {
		super();
		this.roteview = roteview;
	}
	
	@Override
	public void run() {
		super.run();
		while (isRecord) {
			if (sweeprote <= 361) {
				sweeprote++;
			}
			try {
				roteview.setSweeprote(sweeprote);
				Thread.sleep(32);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		roteview.setSweeprote(0);
	}
	
public void setIsRecord(boolean isRecord){
	this.isRecord = isRecord;	
	}

}
