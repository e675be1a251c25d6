/*
 * Draws a round drag handle at a point in document (canvas) coordinates and moves it by touch.
 * draw divides the handle's size by the renderer zoom, so the circle keeps one on-screen size at
 * any zoom. onTouchEvent hit-tests a press in view pixels, then adds each move's canvas-space
 * offset to the drag position and passes it to onDragged, whose default moves the handle. A NaN
 * anchorLastX is the shared flag for no drag in progress.
 */
package com.solvelin.TextureEditor.tools.drawables;

import android.graphics.PointF;
import android.support.annotation.CallSuper;
import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.MotionEvent;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.activities.app.TEApplication;
import com.solvelin.TextureEditor.documents.Document;
import com.solvelin.TextureEditor.filters.FilterProgram;
import com.solvelin.TextureEditor.filters.shapes.EllipseShapeFilter;
import com.solvelin.appsupport.helper.AH;
import com.solvelin.tengine.drawables.TDrawable;
import com.solvelin.tengine.renderer.TRenderer;

public class Handle extends TDrawable<FilterProgram> {
  public static final long serialVersionUID = 8212726476088472303L;

  protected static final float OUTER_RADIUS_DP = 16f;

  /**
   * setup overwrites these, so only handles built afterwards get the new initial fill and stroke;
   * after setup the dragging colours equal the normal ones.
   */
  private static int INNER_COLOR = 0xff33b5e5, INNER_COLOR_DRAGGING = 0xff348ce5, OUTER_COLOR = 0x4433b5e5, OUTER_COLOR_DRAGGING = 0x8833b5e5;

  /** Document coords (canvas, not view) */
  private float x, y;

  @FloatRange(from = 0, fromInclusive = false)
  private float radius_v;

  /**
   * Only anchorLastX is tested for NaN; anchorLastY may keep a stale value between drags.
   */
  private float anchorLastX = Float.NaN, anchorLastY;
  private float dragX, dragY;

  private EllipseShapeFilter shapeFilter = new EllipseShapeFilter(INNER_COLOR);

  public Handle(@FloatRange float x, @FloatRange float y, @FloatRange(from = 0, fromInclusive = false) float radius_v) {
    shapeFilter.setStrokeColor(OUTER_COLOR);
    // The stroke is three quarters of the radius, and the ellipse area is the rounded diameter:
    // radius_v 16 gives a 32 by 32 area with a 12 pixel stroke.
    shapeFilter.setStrokeSize(radius_v * .75f);
    float sz = Math.round(radius_v + radius_v);
    shapeFilter.setResAlias(0, 0, sz, sz);
    setLocation(x, y);
    this.radius_v = radius_v;
  }

  public static void setup() {
    INNER_COLOR = INNER_COLOR_DRAGGING = 0xffffffff;
    OUTER_COLOR = OUTER_COLOR_DRAGGING = AH.getCurrentThemeAttrColor(TEApplication.getActiveActivity(), R.attr.colorPrimary);
  }

  public float getX() {
    return x;
  }

  public float getY() {
    return y;
  }

  public void setLocation(float x, float y) {
    this.x = x;
    this.y = y;
  }

  @Override
  public void draw(@Nullable TRenderer r) {
    // radius_v is in view pixels, and dividing by zoom turns it into document units: at zoom 2 a
    // radius of 16 becomes 8, so the quad spans x-8 to x+8 canvas units.
    float w = radius_v, h = radius_v;
    if (r != null) {
      w /= r.getViewZoomX();
      h /= r.getViewZoomY();
    }
    synchronized (shapeFilter) {
      shapeFilter.setVertexTransform(_createViewMatrix(r, x - w, y - h, w + w, h + h));
      shapeFilter.draw();
    }
  }

  public boolean onTouchEvent(Document document, MotionEvent ev) {
    float x = ev.getX();
    float y = ev.getY();
    float docX = document.getCanvasX(x);
    float docY = document.getCanvasY(y);

    switch (ev.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        // The press distance is measured in view pixels against radius_v; a miss falls through to
        // return false so the event can go elsewhere.
        if (_length(x - document.getViewX_vv(this.x), y - document.getViewY_vv(this.y)) <= radius_v) {
          dragX = this.x;
          dragY = this.y;
          anchorLastX = docX;
          anchorLastY = docY;
          shapeFilter.setFillColor(INNER_COLOR_DRAGGING);
          shapeFilter.setStrokeColor(OUTER_COLOR_DRAGGING);
          onDragStart();
          return true;
        }
        break;

      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        if (!Float.isNaN(anchorLastX)) {
          dragX = dragY = anchorLastX = Float.NaN;
          shapeFilter.setFillColor(INNER_COLOR);
          shapeFilter.setStrokeColor(OUTER_COLOR);
          onDragEnd();
          return true;
        }
        break;

      case MotionEvent.ACTION_MOVE:
        if (!Float.isNaN(anchorLastX)) {
          // Offsets come from the last event in canvas coordinates and start from the handle's own
          // location, so a grab off centre keeps its offset.
          dragX += docX - anchorLastX;
          dragY += docY - anchorLastY;
          anchorLastX = docX;
          anchorLastY = docY;
          onDragged(dragX, dragY);
          return true;
        }
        break;
    }
    return false;
  }

  // Interface
  @CallSuper
  public void onDragged(float x, float y) {
    setLocation(x, y);
  }

  public void onDragStart() {
  }

  public void onDragEnd() {
  }

  // Utils
  protected void _setXY(@NonNull PointF xy) {
    _setXY(xy.x, xy.y);
  }

  protected void _setXY(float x, float y) {
    this.x = x;
    this.y = y;
  }

  private float _length(float x, float y) {
    return (float) Math.sqrt(x * x + y * y);
  }

}
