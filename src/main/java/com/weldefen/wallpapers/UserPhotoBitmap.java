/*
 * Holds a chosen photo together with its zoom ratio, rotation angle and on-screen offset, and
 * turns them into a Matrix for drawing. setImage loads the bitmap and computes a fitting ratio
 * from the screen size. The zoom and rotate methods then change ratio and rotAngle by fixed steps.
 * getMatrix combines the scale, a rotation about the scaled image's center and a translation to
 * the rect given by setRect, and clear recycles the bitmap and resets the sizes.
 */
package com.weldefen.wallpapers;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;

import java.io.FileNotFoundException;
import java.io.IOException;

/*
 * This class holds control information about the Bitmant image the user selected
 * to ues a background. It holds also info aboutthe rotation and the save space on screen
 * parameters
 * using the screen information.
 */
public class UserPhotoBitmap {
	
	public final static String TAG = UserPhotoBitmap.class.getName();
	
	private Bitmap fullSizeImg;;
	private int origWidth;
	private int origHeight;
	private int screenWidth;
	private int screenHeight;
	private float ratio; // the ratio of zoom
	private float rotAngle;  // description of rotation. Default = 0: no rotation
	private float centerX;
	private float centerY;
	private RectF rect = new RectF();
	
	public static final float ZOOM_STEP = (float) 0.001;
	public static final float ZOOM_STEP_DISCRETE = (float) 0.01;
	
	public static final float ROTATION_STEP = (float) 0.5;
	public static final float ROTATION_STEP_DISCRETE = (float) 0.9;
	
	private void scale(){
		
		// Fits the side that exceeds the screen more. Example: a 2000x1000 image on a 1000x2000
		// screen gives 2.0 against 0.5, so ratio = 1000/2000 = 0.5 and the image becomes 1000x500.
		if (((float)origWidth/(float)(screenWidth)) > ((float)origHeight/(float)(screenHeight))){
			// try to match highest zoom - width fits, height - crop
			ratio = (float)screenWidth/origWidth;
			
		} else {
			ratio = (float)screenHeight/origHeight;
		}
		
	}
	
	public void clear(){
		// The reset runs only for a loaded, unrecycled bitmap; otherwise every field keeps its
		// value.
		if ( (fullSizeImg != null) && (!fullSizeImg.isRecycled())){
			fullSizeImg.recycle();
			fullSizeImg = null;
			ratio = 0;
			rotAngle = 0;
			screenHeight = 0;
			screenWidth = 0; 
			origHeight = 0;
			origWidth = 0;
		}		
	}
	
	public Bitmap getFullSizeImg() {
		return fullSizeImg;
	}
	
	public Matrix getMatrix() {
		Matrix m = new Matrix();
		
		m.postScale(ratio, ratio);
		MyLog.logd(TAG, "Ratio of resized image is " + ratio);
		// The pivot is the center of the scaled image, because scaling is applied first; the
		// rotation turns about it before the translation moves the result.
		centerX = (float) (ratio * origWidth)/2;
		centerY = (float) (ratio * origHeight)/2;
		MyLog.logd(TAG, "Center X, Y " + centerX + "," + centerY);
		m.postRotate(rotAngle, centerX, centerY);
		m.postTranslate(rect.left, rect.top);
		
		return m;
	}
	
	public float getRotation(){
		return rotAngle;
	}
	
	public float getZoom(){
		return ratio;
	}
	
	public void rotateCCW(boolean discrete){
		rotAngle = rotAngle - (discrete? ROTATION_STEP_DISCRETE: ROTATION_STEP);
	}
	
	public void rotateCW(boolean discrete){
		rotAngle = rotAngle + (discrete? ROTATION_STEP_DISCRETE: ROTATION_STEP);
	}
	
	public void setImage(ContentResolver cr, Uri photoUri, DisplayMetrics metrics) { // set the full size image
		try {
			fullSizeImg = MediaStore.Images.Media.getBitmap(cr, photoUri);
			origWidth = fullSizeImg.getWidth();
			origHeight = fullSizeImg.getHeight();
			screenWidth = metrics.widthPixels;
			screenHeight = metrics.heightPixels;
			scale();
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void setRect(RectF rect) {
		this.rect = rect;
	}
	
	public void zoomin(boolean discrete){
		ratio = ratio + (discrete? ZOOM_STEP_DISCRETE: ZOOM_STEP);
	}
	
	public void zoomout(boolean discrete){
		if (ratio > 0){
			ratio = ratio - (discrete? ZOOM_STEP_DISCRETE: ZOOM_STEP);
		} 
	}

}
