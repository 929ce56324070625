/*
 * Draws a filled light-blue disc at the view's centre, then strokes a ring of the same radius over
 * it with a vertical two-colour gradient. The radius comes from set_grayRoundSize, which posts a
 * redraw, so stepping that value from an animation grows or shrinks the circle. The ring's
 * thickness is read once from a dimension resource in the constructor.
 */
package com.brirebex.musicclient.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.brirebex.musicclient.fkcg.R;

public class CircleBottomView extends View {

	/**
	 * Radius in pixels for both the disc and the ring; it is zero until set, so nothing shows
	 * before the first call to set_grayRoundSize.
	 */
	private int _grayRoundSize;

	private Bitmap bitmap;
	private LinearGradient shader;

	int sweep = 0;

	private int start = 0xff92ecf4;
	private int end = 0xffafd4f9;

	private int x = 0, y = 0;
	private int width;

	private boolean isAnimation;

	public CircleBottomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		width = context.getResources().getDimensionPixelSize(R.dimen.bottom_width);  
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Recomputed on every draw so that the centre and the gradient follow any change in view
		// size.
		x = getWidth() / 2;
		y = getHeight() / 2;

		Paint paint = new Paint();
		paint.setStrokeWidth(1);
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
		paint.setColor(0xffd5edfe);
		canvas.drawCircle(getWidth() / 2, getHeight() / 2, _grayRoundSize, paint);

		// gradient ring drawn over the filled circle
		Paint paint_line = new Paint();
		paint_line.setStrokeWidth(width);
		paint_line.setStyle(Paint.Style.STROKE);
		paint_line.setAntiAlias(true);
		// The gradient spans the ring's vertical diameter; for example, radius 100 at centre y 200
		// runs from 100 to 300, and MIRROR reflects the colours beyond that range.
		shader = new LinearGradient(x, y - _grayRoundSize, x, y + _grayRoundSize, start, end, Shader.TileMode.MIRROR);
		paint_line.setShader(shader);
		canvas.drawCircle(getWidth() / 2, getHeight() / 2, _grayRoundSize, paint_line);

	}

	public int get_grayRoundSize() {
		return _grayRoundSize;
	}

	public void set_grayRoundSize(int _grayRoundSize) {
		this._grayRoundSize = _grayRoundSize;
		// postInvalidate may be called off the UI thread, so an animator or worker thread can
		// drive the radius.
		postInvalidate();
	}

	public boolean isAnimation() {
		return isAnimation;
	}

	public void setAnimation(boolean isAnimation) {
		this.isAnimation = isAnimation;
	}

	public void recyle() {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

}
