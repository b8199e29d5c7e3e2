/*
 * An ImageView that fills its whole canvas with the backround drawable repeated in both
 * directions, on top of whatever ImageView itself draws.
 */
package com.weldefen.wallpapers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader.TileMode;
import android.util.AttributeSet;
import android.widget.ImageView;

/** Empty background for Frames.
 * 
 * Draws tiled picture.
 */

public class FramesEmptyBackgroundView extends ImageView {

	public FramesEmptyBackgroundView(Context context) {
		super(context);
	}

	public FramesEmptyBackgroundView(Context context, AttributeSet attrset) {
		super(context, attrset);
	}

	public FramesEmptyBackgroundView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The drawable is decoded again on each draw; REPEAT on both axes tiles it, and drawPaint
	 * covers the full canvas whatever the view's size.
	 */
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.backround);
		BitmapShader shader = new BitmapShader (bitmap,TileMode.REPEAT,TileMode.REPEAT);
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		paint.setShader(shader);
		canvas.drawPaint(paint);
	}
}
