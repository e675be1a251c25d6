/*
 * Paints freehand strokes into raster layers. Each Stroke carries its paint settings and a
 * SerializablePath, which records control points next to the Android Path so the path can be
 * rebuilt after deserialization. When the log has targets, applyLog draws the strokes over each
 * target's pixels, shifted by the layer's position. When it has none, it draws them onto a new
 * canvas-sized image layer whose id the Log reserved. The static drawBitmap copies a source bitmap
 * into a target and then draws every stroke on top.
 */
package com.solvelin.TextureEditor.commands;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.commands.abstracts.Command;
import com.solvelin.TextureEditor.documents.Document;
import com.solvelin.TextureEditor.documents.layers.ImageLayer;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.appsupport.helper.OH;
import com.zalvotec.helpers.Str;
import com.zalvotec.utils.MemoryTrimmer;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DrawCommand extends Command<DrawCommand.Log> {

  public static class Log extends Command.Log {
    private static final long serialVersionUID = 7337575554798990941L;

    /**
     * Reserved once when the log is built with no targets, so every application of the same log
     * gives the new layer the same id.
     */
    int newLayerId;

    public Log(@NonNull Layer[] layers) {
      super(layers);

      if (layers.length == 0) {
        newLayerId = Layer.nextId.getAndIncrement();
      }
    }
  }

  public static class Stroke implements Serializable {

    private static final long serialVersionUID = -6517472765686294728L;

    public @ColorInt int color = 0xffec407a;
    public boolean erase = false;
    public float width = 40;
    public boolean smooth = true;
    public @NonNull SerializablePath path = new SerializablePath();

    /**
     * Copies only the paint settings; this() leaves the copy with a fresh empty path.
     */
    public Stroke(@NonNull Stroke original) {
      this();

      color       = original.color;
      erase       = original.erase;
      width       = original.width;
      smooth      = original.smooth;
      // Don't copy path:
    }

    public Stroke() { }

    public void draw(@NonNull Canvas canvas, @NonNull Paint paint, float deltaX, float deltaY) {
      paint.setStrokeWidth(width);
      paint.setColor(color);
      paint.setAntiAlias(smooth);
      // CLEAR makes pixels under the stroke transparent. Resetting to null matters because
      // drawBitmap shares one Paint across all strokes, and an earlier erase stroke's mode would
      // otherwise carry over.
      if (erase)
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
      else
        paint.setXfermode(null);

      // save/restore keeps each stroke's translation from adding onto the next stroke's.
      canvas.save();
      canvas.translate(deltaX, deltaY);
      canvas.drawPath(path, paint);
      canvas.restore();
    }

    @NonNull
    @Override
    public String toString() {
      String s = OH.format(this, "path.points.size=%d", path.getControlPoints().size());
      s = s.replace("DrawCommand$", "$");
      return s;
    }
  }



  private static final long serialVersionUID = 1900473168059414458L;

  private static @NonNull Paint EMPTY_PAINT = new Paint();

  /**
   * The target must be a mutable bitmap for Canvas. The source, if any, is copied at (0, 0) first,
   * then strokes are drawn in order, each shifted by the translation.
   */
  public static void drawBitmap(
          @NonNull Bitmap target, @Nullable Bitmap source,
          @NonNull Collection<Stroke> strokes, float translateX, float translateY) {
    Canvas canvas = new Canvas(target);

    if (source != null)
      canvas.drawBitmap(source, 0, 0, EMPTY_PAINT);

    Paint drawPaint = _generateDrawPaint();

    for (Stroke stroke : strokes)
      stroke.draw(canvas, drawPaint, translateX, translateY);
  }

  /**
   * Round joins and caps give stroke ends and corners a rounded shape. The anti-alias flag set
   * here is overridden per stroke from Stroke.smooth.
   */
  private static Paint _generateDrawPaint() {
    Paint p = new Paint();
    p.setAntiAlias(true);
    p.setDither(false);
    p.setStyle(Paint.Style.STROKE);
    p.setStrokeJoin(Paint.Join.ROUND);
    p.setStrokeCap(Paint.Cap.ROUND);
    return p;
  }

  @NonNull private Collection<Stroke> strokes;

  public DrawCommand(@NonNull Collection<Stroke> strokes) {
    this.strokes = strokes;
  }

  @Override
  public Log createLog(@NonNull Document document, @NonNull Layer[] targets) {
    return new Log(targets);
  }

  @Override
  public void applyLog(@NonNull Document document, @NonNull Log log) {
    if (log.targetIds.length > 0) {

      // Write on each target layer:
      for (Layer layer : log.getTargets(document, false)) {

        ImageLayer raster;
        raster = _makeWritableRasterizedLayer(document, layer);

        Bitmap original = raster.getTexture().readPixels(false);
        Bitmap draw = MemoryTrimmer.createBitmap(original.getWidth(), original.getHeight(), Bitmap.Config.ARGB_8888);

        // Strokes are in document coordinates, so they are shifted by minus the layer's position.
        // A point at (120, 80) on a layer at (100, 50) lands on pixel (20, 30).
        drawBitmap(draw, original, strokes, -layer.getX(), -layer.getY());
        raster.getTexture().setPixels(draw, true);
      }
    } else {
      // With no targets, strokes are drawn untranslated onto a transparent bitmap the size of the
      // canvas.
      Bitmap draw = MemoryTrimmer.createBitmap(document.getCanvasWidth(), document.getCanvasHeight(), Bitmap.Config.ARGB_8888);

      drawBitmap(draw, null, strokes, 0, 0);

      Layer layer = new ImageLayer(draw);
      layer.setId(log.newLayerId);

      document.addLayers(layer);
      log.newSelection = layer;
    }
  }

  @NonNull
  @Override
  public String getDescription() {
    return getString(R.string.t_command_draw);
  }

  @Override
  public boolean requiresGLContext() {
    return true;
  }

  /**
   * controlPoints is the serialized form of the path; every moveTo, lineTo and quadTo is recorded
   * there before the matching Path call.
   */
  public static class SerializablePath extends Path implements Serializable {
    private static final long serialVersionUID = -3063986102829318678L;

    public static class ControlPoint implements Serializable {
      private static final long serialVersionUID = 4781125711295194249L;

      public enum Type {
        LINE_TO,
        MOVE_TO,
        QUAD_TO
      }

      public Type type;
      public float x, y;

      public ControlPoint(float x, float y, Type type) {
        this.x = x;
        this.y = y;
        this.type = type;
      }

      /**
       * @return distance between control points, type doesn't matter
       * */
      public static float distance(@NonNull ControlPoint controlPoint1, @NonNull ControlPoint controlPoint2) {
        float dx = controlPoint1.x - controlPoint2.x;
        float dy = controlPoint1.y - controlPoint2.y;
        return (float) Math.sqrt(dx * dx + dy * dy);
      }

      /**
       * Changes this point's type in place and returns the same object.
       */
      public ControlPoint withType(Type newType) {
        this.type = newType;
        return this;
      }

      @Override
      @SuppressLint("DefaultLocale")
      public String toString() {
        // Line points print with "-", quad points with "^", and move points with no mark.
        return String.format("%s(%.2f, %.2f)", type == Type.LINE_TO ? "-" : (type == Type.QUAD_TO ? "^" : ""), x, y);
      }
    }

    private CopyOnWriteArrayList<ControlPoint> controlPoints = new CopyOnWriteArrayList<>();

    public SerializablePath() { }

    public SerializablePath(SerializablePath original) {
      super(original);
    }

    public List<ControlPoint> getControlPoints() {
      return controlPoints;
    }
    public void setActions(CopyOnWriteArrayList<ControlPoint> controlPoints) {
      this.controlPoints = controlPoints;
      _mapActions();
    }

    @Override
    public void moveTo(float x, float y) {
      controlPoints.add(new ControlPoint(x, y, ControlPoint.Type.MOVE_TO));
      super.moveTo(x, y);
    }

    @Override
    public void lineTo(float x, float y) {
      controlPoints.add(new ControlPoint(x, y, ControlPoint.Type.LINE_TO));
      super.lineTo(x, y);
    }

    /**
     * Uses the last recorded point as the curve control and ends halfway to the new point. With
     * previous (0, 0) and new (10, 4), it calls super.quadTo(0, 0, 5, 2). An empty path records a
     * LINE_TO instead.
     */
    public void quadTo(float x, float y) {
      if (controlPoints.size() == 0) {
        // If you don't have a previous point, create line to control point instead:
        lineTo(x, y);
        return;
      }

      ControlPoint prevCP = controlPoints.get(controlPoints.size() - 1);
      controlPoints.add(new ControlPoint(x, y, ControlPoint.Type.QUAD_TO));
      _quadTo(x, y, prevCP.x, prevCP.y);
    }

    /**
     * Only controlPoints comes back from the stream, so the Path geometry is rebuilt by replaying
     * the points.
     */
    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
      stream.defaultReadObject();
      _mapActions();
    }

    private void _mapActions() {
      for (int cpIndex = 0; cpIndex < controlPoints.size(); cpIndex++) {
        ControlPoint cp = controlPoints.get(cpIndex);

        if (cp.type.equals(ControlPoint.Type.MOVE_TO))
          super.moveTo(cp.x, cp.y);
        else if (cp.type.equals(ControlPoint.Type.LINE_TO))
          super.lineTo(cp.x, cp.y);
        else if (cp.type.equals(ControlPoint.Type.QUAD_TO)) {
          // Relies on a QUAD_TO never being first, which quadTo ensures by recording a LINE_TO on
          // an empty list.
          ControlPoint prevCP = controlPoints.get(cpIndex - 1);
          _quadTo(cp.x, cp.y, prevCP.x, prevCP.y);
        }
      }
    }

    /**
     * Ending each curve at the midpoint joins consecutive quads through the midpoints between
     * recorded points.
     */
    private void _quadTo(float x, float y, float prevX, float prevY) {
      super.quadTo(prevX, prevY, (x + prevX) / 2, (y + prevY) / 2);
    }

    @NonNull
    @Override
    public String toString() {
      return "{Path " + Str.join(" ", controlPoints) + "}";
    }
  }
}
