/*
 * Draws the eraser cursor as red circles. A translucent disc of outerRadius sits offset pixels
 * above the centre, and a small solid dot marks the true centre only while offset is positive.
 * Callers move and resize it by writing the public fields and then invalidating.
 */
package com.a4e.imageeditor.editor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import app.media.FileLogger;

public class Brush extends AppCompatImageView {

  DisplayMetrics displayMetrics = getResources().getDisplayMetrics();  
  /**
   * Truncated to int, so a density of 2.75 gives 2. Java field initialisers run before constructor
   * bodies, so this is ready when the constructors use it.
   */
  int density = (int)displayMetrics.density;

  public Brush(Context context, AttributeSet attrs) {
    super(context, attrs);
    centerX = density * 166;
    centerY = density * 200;
    outerRadius = density * 33;
    innerRadius = density * 3;
  }

  public Brush(Context context) {
    super(context);
    centerX = density * 166;
    centerY = density * 200;
    outerRadius = density * 33;
    innerRadius = density * 3;
  }

  /**
   * 200 of 255 keeps the disc see-through.
   */
  int alpha = 200;

  public float centerX, centerY;
  public float outerRadius, innerRadius;
  public float offset = 0;

  @Override
  protected void onDraw(Canvas c) {
    super.onDraw(c);
    
    FileLogger.logError("SAVE_COUNT",c.getSaveCount()+"");


    int saveCount = c.save();

    // The dot shows where the erase actually lands when the disc is lifted above the finger.
    if (offset > 0) {
      Paint p1 = new Paint();
      p1.setColor(Color.argb(255, 255, 0, 0));
      p1.setAntiAlias(true);
      c.drawCircle(centerX, centerY, innerRadius, p1);
    }

    Paint p2 = new Paint();
    p2.setColor(Color.argb(alpha, 255, 0, 0));
    p2.setAntiAlias(true);
    c.drawCircle(centerX, centerY - offset, outerRadius, p2);
    // Undoes the save taken above, so the next draw starts with the same canvas state.
    c.restoreToCount(saveCount);
  }

}
