/*
 * A SeekBar whose thumb also works as a play/pause button. onTouchEvent splits touches on the
 * thumb into taps, which notify OnThumbClickListener and swap the icon, and drags, which reach
 * SeekBar only after 400 ms of holding; touches elsewhere on the track are not forwarded at all.
 * setThumb keeps the old thumb's bounds so that swapping drawables does not move it. onDraw
 * stretches the progress levels so the filled part reaches under the thumb, and reports progress
 * to OnSeekbarChangeListener on each draw.
 */
package com.brirebex.musicclient.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.brirebex.musicclient.fkcg.R;
import com.brirebex.musicclient.interfaces.OnSeekbarChangeListener;
import com.brirebex.musicclient.interfaces.OnThumbClickListener;

import java.lang.reflect.Field;

public class MySeekbar extends SeekBar {

	private boolean isPress;
	/**
	 * Drawable last passed to setThumb; its width and bounds drive both the touch hit test and the
	 * progress stretching.
	 */
	private Drawable thumb;
	private OnSeekbarChangeListener listener;
	private OnThumbClickListener mListener;
	private boolean isPlaying = false;
	/**
	 * x holds the ACTION_DOWN position, and the tap test measures against it.
	 */
	private float x, upx = 0;
	private long downtime = 0, movetime = 0, uptime = 0;

	public MySeekbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MySeekbar(Context context) {
		super(context);
		init(context);
	}

	void init(Context context) {

	}

	public void setOnSeekbarChangedListener(OnSeekbarChangeListener l) {
		this.listener = l;
	}

	public void setOnThumbClickListener(OnThumbClickListener listener) {
		this.mListener = listener;
	}

	/**
	 * true shows the single_player_play drawable and false shows single_player_pause; resetThumb
	 * and changeThumb use the same mapping.
	 */
	private void play(boolean play) {
		isPlaying = play;
		setThumb(getContext().getResources().getDrawable(play ? R.drawable.single_player_play : R.drawable.single_player_pause));
	}

	public void play() {
		play(true);
	}

	public void pause() {
		play(false);
	}

	public void setPlaying(boolean playing) {
	}

	public int getThumbWidth() {
		return thumb.getIntrinsicWidth();
	}

	// reads the private mThumb field of AbsSeekBar
	@Override
	public Drawable getThumb() {
		Drawable thumb = null;
		try {
			// From MySeekbar, two steps up reaches AbsSeekBar, which declares mThumb; this holds
			// only when the runtime class is MySeekbar itself. Any failure returns null.
			Field declaredField = getClass().getSuperclass().getSuperclass().getDeclaredField("mThumb");
			declaredField.setAccessible(true);
			thumb = (Drawable) declaredField.get(this);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return thumb;
	}

	private void resetThumb() {
		if (isPlaying) {
			setThumb(getContext().getResources().getDrawable(R.drawable.single_player_play));

		} else {
			setThumb(getContext().getResources().getDrawable(R.drawable.single_player_pause));
		}
	}

	/**
	 * The listener runs before isPlaying is read, so a listener that calls play() or pause()
	 * decides which icon is shown.
	 */
	private void changeThumb() {
		if (mListener != null) {
			mListener.onThumbClick();
		}
		if (isPlaying) {
			setThumb(getContext().getResources().getDrawable(R.drawable.single_player_play));

		} else {
			setThumb(getContext().getResources().getDrawable(R.drawable.single_player_pause));
		}
	}

	@Override
	public void setProgressDrawable(Drawable paramDrawable) {
		super.setProgressDrawable(paramDrawable);
	}

	@Override
	public void setThumb(Drawable thumb) {
		// Bounds are captured before super.setThumb and restored after, so the new drawable
		// appears exactly where the old one was; setThumbOffset(0) then drops the default inset.
		Rect bounds = null;
		if (this.thumb != null) {
			bounds = this.thumb.getBounds();
		}
		super.setThumb(thumb);
		this.thumb = thumb;
		if (bounds != null) {
			this.thumb.setBounds(bounds);
		}
		setThumbOffset(0);
	}

	@Override
	synchronized protected void onDraw(Canvas canvas) {
		LayerDrawable d = (LayerDrawable) this.getProgressDrawable();

		if (getMax() > 0) {
			// stretch the progress layers so they reach under the thumb
			float progress1 = (float) (getProgress() + (thumb.getIntrinsicWidth() * 1.0 * getMax() / getWidth()) * (1 - getProgress() * 1.0 / getMax()));
			progress1 = progress1 / getMax();
			int progressNum1 = (int) (progress1 * 10000.0);
			Drawable progressLayer = d.findDrawableByLayerId(android.R.id.progress);
			progressLayer.setLevel(progressNum1);

			float progress2 = (float) (getSecondaryProgress() + (thumb.getIntrinsicWidth() * 1.0 * getMax() / getWidth())
					* (1 - getSecondaryProgress() * 1.0 / getMax()));
			progress2 = progress2 / getMax();
			int progressNum2 = (int) (progress2 * 10000.0f);
			Drawable secondaryLayer = d.findDrawableByLayerId(android.R.id.secondaryProgress);
			secondaryLayer.setLevel(progressNum2);
			Drawable backgroundLayer = d.findDrawableByLayerId(android.R.id.background);
			// The background layer is always filled to the full level of 10000.
			backgroundLayer.setLevel(10000);
			// This fires on every redraw, not only when progress changes, so listeners may receive
			// the same value repeatedly.
			if (listener != null) {
				listener.onProgressChanged(getProgress());
			}

		}

		super.onDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float X = event.getX();
		float Y = event.getY();
		boolean doSomething = true;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			x = X;
			downtime = System.currentTimeMillis();
			Rect trackRect = thumb.getBounds();
			int offset = getThumbOffset();
			// The hit area is the thumb's bounds widened by half a thumb width on each side,
			// limited vertically to the bounds; while the thumb is pressed it shows the focus
			// drawable.
			if (offset + X >= trackRect.left - getThumbWidth() / 2 && offset + X <= trackRect.right + getThumbWidth() / 2
					&& Y >= trackRect.top && Y <= trackRect.bottom) {
				isPress = true;
				setThumb(getResources().getDrawable(R.drawable.single_player_thumb_focus));
				if (listener != null) {
					listener.onStartTrackTouch();
				}
			} else {
				isPress = false;
			}
			break;
		case MotionEvent.ACTION_UP:
			upx = event.getX();
			uptime = System.currentTimeMillis();
			float deltadistance = Math.abs(upx - x);
			long deltatime = uptime - downtime;
			if (isPress) {
				if (listener != null) {
					listener.onStopTrackTouch();
				}
				// a short tap on the thumb counts as a click
				if (deltadistance < getThumbWidth() / 2 && deltatime < 500) {
					changeThumb();
				} else {
					resetThumb();
					// Only presses that move far or last long reach SeekBar's own up handling,
					// which ends the seek.
					doSomething = super.onTouchEvent(event);
				}

			} else {
				resetThumb();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancel restores the icon and calls onStopTrackTouch even when the touch did not
			// start on the thumb.
			resetThumb();
			if (listener != null) {
				listener.onStopTrackTouch();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (isPress) {
				if (x != event.getX()) {
					movetime = System.currentTimeMillis();
					// Moves are ignored for the first 400 ms after the press, so jitter during a
					// tap does not seek.
					if (movetime - downtime >= 400) {
						doSomething = super.onTouchEvent(event);
					}

				}
			}
			break;
		default:
			break;
		}
		return doSomething;
	}
}
