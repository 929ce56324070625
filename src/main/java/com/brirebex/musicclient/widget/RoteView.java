/*
 * Draws a white arc of fixed radius around the view's centre, starting at 12 o'clock, with a sweep
 * in degrees set by setSweeprote. Each set posts a redraw, so an animator can grow the arc into a
 * progress ring. The radius and stroke width come from dimension resources read in the
 * constructor.
 */
package com.brirebex.musicclient.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.brirebex.musicclient.fkcg.R;

public class RoteView extends View {

	private int sweeprote;
	/**
	 * Reused on every draw so that onDraw allocates no new bounds object.
	 */
	RectF rect = new RectF();;
	private int xy, stroke_width;
	private Bitmap bitmap;

	public RoteView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;
		xy = context.getResources().getDimensionPixelSize(R.dimen.roteview_xy);
		stroke_width = context.getResources().getDimensionPixelSize(
				R.dimen.roteview_strokewidth);
	}

	private Context context;

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int x = getWidth() / 2;
		int y = getHeight() / 2;

		// A square of side 2*xy around the centre; for example, xy 60 at centre (100,100) spans 40
		// to 160 on both axes.
		rect.set(x - xy, y - xy, x + xy, y + xy);
		Paint mPaintRote = new Paint();
		mPaintRote.setStrokeWidth(stroke_width);
		mPaintRote.setStyle(Paint.Style.STROKE);
		mPaintRote.setAntiAlias(true);
		mPaintRote.setColor(0xffffffff);

		// arc starts at the top and runs clockwise
		canvas.drawArc(rect, -90, sweeprote, false, mPaintRote);

	}

	public int getSweeprote() {
		return sweeprote;
	}

	public void setSweeprote(int sweeprote) {
		// 360 closes the ring; a negative sweep draws counterclockwise from the top.
		this.sweeprote = sweeprote;
		postInvalidate();
	}

	public void clearBitmap() {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	/**
	 * Divides by screen density and adds 0.5 before truncating, which rounds positive values to
	 * the nearest integer; for example, 100 px at density 3.0 gives 33.33 + 0.5, which truncates
	 * to 33.
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

}
