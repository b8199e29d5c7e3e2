package com.weldefen.wallpapers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class ActionLayout extends RelativeLayout {
  
  public static final String TAG=ActionLayout.class.getName();

  public ActionLayout(Context context) {
    super(context);
  }
  public ActionLayout(Context context, 
			  AttributeSet attrs) {
    super(context, attrs);
  }
  public ActionLayout(Context context, 
			  AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }
      
  /**
   * Relies on at least three children, with the photo at index 1 and the frame at index 2; any
   * other order fails on the casts below. The children first get the event through normal
   * dispatch, then the photo gets DOWN and MOVE a second time.
   */
  @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
    // child 1 is the user photo, child 2 is the frame drawn over it;
    // the photo gets the touch so it can be moved while the frame
    // turns transparent
    super.dispatchTouchEvent(ev);
    int action=ev.getAction();
    UserPhotoView photo=(UserPhotoView)getChildAt(1);
    FramesView frame=(FramesView)getChildAt(2);
    switch (action) {
    case MotionEvent.ACTION_DOWN:
      photo.dispatchTouchEvent(ev);
      frame.makeTransparent();
      break;
    case MotionEvent.ACTION_UP:
      frame.removeTransparency();
      break;
    case MotionEvent.ACTION_MOVE:
      photo.dispatchTouchEvent(ev);
      frame.makeTransparent();
      break;
    }
    this.invalidate();
    // Returning true keeps this layout receiving the rest of the gesture, including UP, whatever
    // the children returned.
    return true;
  }
}
