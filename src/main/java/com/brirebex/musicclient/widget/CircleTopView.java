/*
 * Draws a filled disc with a vertical gradient that turns as the disc is resized. set_roundSize
 * stores the radius, adds 10 degrees to sweep and posts a redraw. onDraw then rotates the canvas
 * by sweep around the centre before painting, so stepping the radius both pulses the disc and
 * spins its colours.
 */
package com.brirebex.musicclient.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public class CircleTopView extends View {

	private float _scale = 0;
	private int _roundSize;
	private LinearGradient shader;
	private int start = 0xff92ecf4;
	private int end = 0xffafd4f9;

	/**
	 * Accumulated rotation in degrees; only its value modulo 360 changes the picture, so 370 looks
	 * the same as 10.
	 */
	int sweep = 0;

	private int x = 0, y = 0;

	private boolean isAnimation;

	public CircleTopView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);

		x = getWidth() / 2;
		y = getHeight() / 2;

		shader = new LinearGradient(x, y - _roundSize, x, y + _roundSize, start, end, Shader.TileMode.MIRROR);
		paint.setShader(shader);

		// Rotating about the centre leaves the disc in place and turns only the gradient
		// direction.
		canvas.rotate(sweep, x, y);
		canvas.drawCircle(x, y, _roundSize, paint);

	}

	public int get_roundSize() {
		return _roundSize;
	}

	public void set_roundSize(int _roundSize) {
		this._roundSize = _roundSize;

		// each size change also turns the gradient a little further
		sweep += 10;
		postInvalidate();
	}

	public boolean isAnimation() {
		return isAnimation;
	}

	public void setAnimation(boolean isAnimation) {
		this.isAnimation = isAnimation;
	}

}
