package com.brirebex.musicclient.thread;

import android.content.Context;
import android.content.res.Resources;

import com.brirebex.musicclient.fkcg.R;
import com.brirebex.musicclient.widget.CircleTopView;

/**
 * While recording, moves the inner disc's radius towards the size of the volume section (1 to
 * 10): start plus section times single. It grows by jia1 or jia2 and shrinks by jian1 or jian2,
 * the larger step when far from the target; the disc is cleared when recording stops.
 */
public class Circle_top extends Thread {
	private final CircleTopView view;
	private final int start, single, jian1, jian2, jia1, jia2;
	private boolean isRecord;
	private int section;

	public Circle_top(CircleTopView view, Context context) {
		this.view = view;
		Resources r = context.getResources();
		start = r.getDimensionPixelSize(R.dimen.circle_top_start);
		single = r.getDimensionPixelSize(R.dimen.circle_top_single);
		jian1 = r.getDimensionPixelSize(R.dimen.circle_top_jian1);
		jian2 = r.getDimensionPixelSize(R.dimen.circle_top_jian2);
		jia1 = r.getDimensionPixelSize(R.dimen.circle_top_jia1);
		jia2 = r.getDimensionPixelSize(R.dimen.circle_top_jia2);
	}

	@Override
	public void run() {
		int size = start;
		while (isRecord) {
			int target = start + section * single;
			int diff = target - size;
			if (diff > 0) {
				size += Math.min(diff, diff > single ? jia2 : jia1);
			} else if (diff < 0) {
				size -= Math.min(-diff, -diff > single ? jian2 : jian1);
			}
			view.set_roundSize(size);
			try {
				Thread.sleep(32);
			} catch (InterruptedException e) {
				break;
			}
		}
		view.set_roundSize(0);
	}

	public void setIsRecord(boolean isRecord) {
		this.isRecord = isRecord;
	}

	public void setSection(int section) {
		this.section = section;
	}
}
