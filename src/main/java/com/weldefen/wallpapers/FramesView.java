/*
 * An ImageView that draws a frame bitmap at the top-left corner with an adjustable alpha. When the
 * frame is wider than the screen it keeps the original, cuts off the left half of the extra width,
 * and exposes both the original and that offset, so Frames can rebuild the full-width image when
 * saving. makeTransparent and removeTransparency switch the alpha while the photo underneath is
 * being adjusted.
 */
package com.weldefen.wallpapers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ImageView;

/** View for image frame.
 */

public class FramesView extends ImageView {
	public static final String TAG = FramesView.class.getName();

	private Bitmap frame;
	private Bitmap origFrame;
	/**
	 * Alpha from 0 to 255 used in onDraw; 255 is opaque, and makeTransparent sets 133.
	 */
	private int transparency= 255;
	private int frameWidthDiff = 0;

	public FramesView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setFocusable(true);
	}

	public FramesView(Context context, AttributeSet attrset) {
		super(context, attrset);
		setFocusable(true);
	}

	public FramesView(Context context) {
		super(context);
		setFocusable(true);
	}

	public void clear(){
		frame = null;
		origFrame = null;
		setImageBitmap(null);
	}
	
	public Bitmap getBitmap() {
		return frame;
	}

	public Bitmap getFrame() {
		return frame;
	}

	public int getFrameWidthDiff() {
		return frameWidthDiff;
	}

	public Bitmap getOrigFrame() {
		return origFrame;
	}

	/**
	 * Drops the alpha to 133 of 255 so the photo shows through while a button is held.
	 */
	public final void makeTransparent() {
		transparency = 133;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Paint paint;
		if (frame != null) {
			paint = new Paint();
			paint.setAntiAlias(true);
			paint.setAlpha(transparency);
			canvas.drawBitmap(frame, 0, 0, paint);
		}
	}

	public final void removeTransparency() {
		transparency = 255;
		invalidate();
	}

	/**
	 * With a 600 px frame and a 480 px screen, frameWidthDiff = (600 - 480) / 2 = 60, and frame
	 * keeps columns 60..599, which is 540 px. It is drawn at x = 0, so its right 60 px run past a
	 * 480 px view.
	 */
	public void setFrame(Bitmap bitmap, DisplayMetrics metrics){
		origFrame = bitmap;
		if(bitmap.getWidth() > metrics.widthPixels){
			frameWidthDiff = (bitmap.getWidth() - metrics.widthPixels)/2;
			frame = Bitmap.createBitmap(origFrame, frameWidthDiff, 0, origFrame.getWidth()- frameWidthDiff, origFrame.getHeight());
		}else{
			frame = bitmap;
		}
		invalidate();
	}
}
