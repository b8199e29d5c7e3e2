package com.weldefen.wallpapers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.widget.ImageView;

public class UserPhotoView extends ImageView {

	public static final String TAG = UserPhotoView.class.getName();
	
	// the selected image to be applied
	private UserPhotoBitmap userBitmap;
	
	// The frame and coordinates of the bitmap Current location of the draggable part of the image
	// The draggable part area
		private final Rect mCurrentDragBox = new Rect();
		private final Rect mInitialDragBox = new Rect();
		
		// Current draggable portion's location, after it has been transformed to screen coords
		private final RectF mCurrentDragBoxF = new RectF();
		private final RectF mTransformedDragBoxF = new RectF();

	public UserPhotoView(Context context) {
		super(context);
		init();
	}
	
	public UserPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
	
	public UserPhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

	/*
	 * Create an instance of the main class
	 */
	private void init(){
		userBitmap = new UserPhotoBitmap();
	}
	
	/*
	 * Clear the internal state in order to prhibit memory leaks
	 */
	public void clear(){
		userBitmap.clear();
		mInitialDragBox.set(new Rect(0,0,0,0));
		mCurrentDragBox.set(new Rect(0,0,0,0));
		setImageBitmap(null);
		invalidate();
	}
	
	/**
	 * This bakes the current zoom, rotation and drag offset into a new bitmap. A photo must have
	 * been loaded first.
	 */
	public Bitmap getBitmap(){
		return Bitmap.createBitmap(userBitmap.getFullSizeImg(), 0,0, userBitmap.getFullSizeImg().getWidth(), 
				userBitmap.getFullSizeImg().getHeight(), userBitmap.getMatrix(), false);
	}

	  @Override
	    public void onDraw(Canvas canvas) {
	        super.onDraw(canvas);
	        
	        // Draw bitmap, if any
	        if (userBitmap.getFullSizeImg() != null){
	        	// Update m (current matrix)
	        	Matrix current_m = getImageMatrix();

	        	// Draw a box around the part of the image that will be
		        // draggable, for user feedback.
	        	mCurrentDragBoxF.set(mCurrentDragBox);
	        	// The drag box is mapped into screen coordinates, the same space the touch deltas
	        	// were taken from. Its left/top then becomes the bitmap's translation in
	        	// getMatrix().
	        	current_m.mapRect(mTransformedDragBoxF, mCurrentDragBoxF);
	        	mTransformedDragBoxF.offset(getPaddingLeft(), getPaddingTop());

	        	Paint rectFPaint = new Paint();
		        canvas.drawRect(mTransformedDragBoxF, rectFPaint);
		        // adjust the bitmap rect
		        userBitmap.setRect(mTransformedDragBoxF);
		        // draw the bitmap
		    	Paint initPaint = new Paint();
		        canvas.drawBitmap(userBitmap.getFullSizeImg(), userBitmap.getMatrix(), initPaint);
	        	        
	        }
	  }
	  
	  int mTouchDownX;
	  int mTouchDownY;
	  
	  @Override
	  public boolean onTouchEvent(MotionEvent event) {
	        super.onTouchEvent(event);
	        
	        int action = event.getAction();
	        int translated_x;
	        int translated_y;

	        // Map the current touch point back onto the drawn image,
	        // using the inverse of the image matrix.
	        Matrix current_m = getImageMatrix();
	        Matrix inverse_m = new Matrix();
	        current_m.invert(inverse_m);

	        float[] touchpoint = new float[2];
	        touchpoint[0] = event.getX() - getPaddingLeft();
	        touchpoint[1] = event.getY() - getPaddingTop();

	        inverse_m.mapPoints(touchpoint);

	        translated_x = (int) touchpoint[0];
	        translated_y = (int) touchpoint[1];
	            
	        switch (action) {
	            case MotionEvent.ACTION_DOWN:
	                mTouchDownX = translated_x;
	                mTouchDownY = translated_y;
	                mInitialDragBox.set(mCurrentDragBox);
	                mCurrentDragBox.set(mCurrentDragBox);
	                return true;
	            case MotionEvent.ACTION_MOVE:
	                // The delta is the total distance from the down point, not the change since
	                // the last move, so it is added to the initial box rather than the current
	                // one.
	                int touchx = translated_x - mTouchDownX;
	                int touchy = translated_y - mTouchDownY;
	                mCurrentDragBox.set(mInitialDragBox);
	                mCurrentDragBox.offset(touchx,touchy);
	                invalidate();
	                return true;
	        } 
	        // Returning true for every action keeps this view receiving the rest of the gesture.
	        return true;
	    }
	  
	  public void rorateCCW(boolean discrete) {
	    	userBitmap.rotateCCW(discrete);
	    	this.invalidate();
	    }
	    
	    public void rotateCW(boolean discrete){
	    	userBitmap.rotateCW(discrete);
	    	this.invalidate();
	    }
	    
	    /**
	     * This replaces the bitmap holder with a new one. The view is not redrawn here.
	     */
	    public void setPhoto(Uri photoUri, DisplayMetrics metrics){
	    	userBitmap = new UserPhotoBitmap();
	    	userBitmap.setImage(this.getContext().getContentResolver(), photoUri, metrics);
	    }
	    
	    public void zoomin(boolean discrete){
	    	userBitmap.zoomin(discrete);
	    	this.invalidate();
	    }

	    public void zoomout(boolean discrete){
	    	userBitmap.zoomout(discrete);
	    	this.invalidate();
	    }
	    
}
