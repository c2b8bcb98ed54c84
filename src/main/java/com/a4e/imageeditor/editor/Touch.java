package com.a4e.imageeditor.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Shows the edited bitmap through a matrix: screen = bitmap * zoom + translation. Two fingers
 * pinch and drag; one finger drags only when pan is on.
 */
public class Touch extends AppCompatImageView {

  private final Matrix matrix = new Matrix();
  private final float[] values = new float[9];
  private boolean pan;
  /** Pointers (1 or 2) of the last move event, 0 after any other event. */
  private int lastCount;
  private float lastX, lastY, lastDist;

  public Touch(Context context) {
    super(context);
    setScaleType(ScaleType.MATRIX);
  }

  public Touch(Context context, AttributeSet attrs) {
    super(context, attrs);
    setScaleType(ScaleType.MATRIX);
  }

  @Override
  public void setImageBitmap(Bitmap bm) {
    super.setImageBitmap(bm);
    fitImage();
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    fitImage();
  }

  /** Scales the image to fit the view and centres it. */
  private void fitImage() {
    Drawable d = getDrawable();
    if (d == null || getWidth() == 0 || getHeight() == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0)
      return;
    float scale = Math.min((float) getWidth() / d.getIntrinsicWidth(), (float) getHeight() / d.getIntrinsicHeight());
    matrix.setScale(scale, scale);
    matrix.postTranslate((getWidth() - d.getIntrinsicWidth() * scale) / 2, (getHeight() - d.getIntrinsicHeight() * scale) / 2);
    setImageMatrix(matrix);
  }

  public float getCurrentZoom() {
    matrix.getValues(values);
    return values[Matrix.MSCALE_X];
  }

  public PointF getTransForm() {
    matrix.getValues(values);
    return new PointF(values[Matrix.MTRANS_X], values[Matrix.MTRANS_Y]);
  }

  public void setPan(boolean pan) {
    this.pan = pan;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (event.getActionMasked() != MotionEvent.ACTION_MOVE) {
      // A finger landing or lifting restarts the gesture, so the next move only takes its
      // starting point.
      lastCount = 0;
      return true;
    }
    int count = Math.min(event.getPointerCount(), 2);
    float x = count == 2 ? (event.getX(0) + event.getX(1)) / 2 : event.getX();
    float y = count == 2 ? (event.getY(0) + event.getY(1)) / 2 : event.getY();
    float dist = count == 2 ? (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1)) : 0;
    if (count == lastCount && (count == 2 || pan)) {
      matrix.postTranslate(x - lastX, y - lastY);
      if (count == 2 && lastDist > 0 && dist > 0)
        matrix.postScale(dist / lastDist, dist / lastDist, x, y);
      setImageMatrix(matrix);
    }
    lastCount = count;
    lastX = x;
    lastY = y;
    lastDist = dist;
    return true;
  }
}
