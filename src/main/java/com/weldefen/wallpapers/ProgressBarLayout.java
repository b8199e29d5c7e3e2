/*
 * A LinearLayout that paints a translucent grey rectangle over its full measured size before
 * drawing its children; Preview uses it as its loading overlay.
 */
package com.weldefen.wallpapers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ProgressBarLayout extends LinearLayout
{
  public ProgressBarLayout(Context context)
  {
    super(context);
  }

  public ProgressBarLayout(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  @Override
  protected void dispatchDraw(Canvas canvas)
  {
    // translucent grey background behind the children
    Paint paint = new Paint();
    // Alpha 125 out of 255 leaves the fill about half transparent.
    paint.setARGB(125, 75, 75, 75);
    paint.setAntiAlias(true);
    RectF rect = new RectF(0.0F, 0.0F, getMeasuredWidth(), getMeasuredHeight());
    // Corner radii of zero give square corners.
    canvas.drawRoundRect(rect, 0.0F, 0.0F, paint);
    // Children are drawn after the fill, so they appear on top of it.
    super.dispatchDraw(canvas);
  }
}
