/*
 * Applies an affine transform (scale, rotation and translation about an origin) to layer textures.
 * Changes holds these parameters and builds the 4×4 matrix; getInfo derives a padded, rescaled
 * copy of it together with the integer bounds of the result. applyLog rasterizes each target
 * layer, computes that info using the document as renderer, and renders through apply. apply wraps
 * the layer in TransformLayer and draws it into a texture sized to the final bounds.
 * TransformLayer builds the full view matrix and feeds the padded copy of the changes to a
 * TransformFilter.
 */
package com.solvelin.TextureEditor.commands;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.Matrix;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.Size;
import android.support.annotation.WorkerThread;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.commands.abstracts.Command;
import com.solvelin.TextureEditor.documents.Document;
import com.solvelin.TextureEditor.documents.layers.ImageLayer;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.TextureEditor.documents.layers.abstracts.TextureLayer;
import com.solvelin.TextureEditor.filters.tools.TransformFilter;
import com.solvelin.TextureEditor.helpers.GeomHelper;
import com.solvelin.appsupport.helper.OH;
import com.solvelin.tengine.gl.GLThread;
import com.solvelin.tengine.renderer.TRenderer;
import com.solvelin.tengine.textures.TTexture;

import java.io.Serializable;

public class TransformCommand extends Command {

    private static final long serialVersionUID = -450139301771670770L;

    /**
     * Result of getInfo: the padded copy of the changes to render with, and the integer area the
     * result covers.
     */
    public static class AntiAliasedInfo {
        /**
         * Copy whose scale is multiplied so the content fills the padded bounds.
         */
        public Changes changes;

        private Rect finalBounds;
        /** The bounds used in the filter (before applying the transform), expanded on each side */
        RectF scaledBounds;

        public Rect getFinalBounds() {
            return finalBounds;
        }
    }

    /**
     * Maps a point as p' = origin + translate + R·S·(p − origin), where the rotation is about the
     * z axis and given in degrees.
     */
    public static class Changes implements Serializable {
        private static final long serialVersionUID = 6286446315478442058L;

        private static final float CHANGES_ROUNDING_ACCURACY_DIV = 1000f;


        float originX_cc, originY_cc;


        public float scaleX = 1f, scaleY = 1f;
        public float rotationDeg = 0, translateX_c = 0, translateY_c = 0;


        public Changes(float transformOriginX, float transformOriginY) {
            this.originX_cc = transformOriginX;
            this.originY_cc = transformOriginY;
        }

        /**
         * The origin is not compared, because with unit scale and no rotation or translation its
         * two shifts cancel out.
         */
        public boolean isIdentity() {
            return scaleX == 1f && scaleY == 1f && rotationDeg == 0f && translateX_c == 0 && translateY_c == 0;
        }


        /**
         * Example: origin 10,10, scale 2 and translate 5,0 map point 12,10 to 10+5+2·2 = 19,10.
         */
        @NonNull
        public PointF getTransformedPoint(float pointX, float pointY) {
            float[] ret = new float[4];
            float[] vect = new float[]{ pointX, pointY, 0, 1 };
            Matrix.multiplyMV(ret, 0, getMatrix(), 0, vect, 0);
            return new PointF(ret[0], ret[1]);
        }

        @NonNull
        public RectF getTransformedBoundsF(@NonNull Rect bounds) {
            return getTransformedBoundsF(bounds.left, bounds.top, bounds.right, bounds.bottom);
        }


        /**
         * Transforms all four corners and takes their min and max, giving the axis-aligned box of
         * a rotated rectangle; e.g. 0,0,10,10 rotated 45° about 5,5 spans about -2.071..12.071 on
         * both axes.
         */
        @NonNull
        RectF getTransformedBoundsF(float left, float top, float right, float bottom) {
            float[] transform = getMatrix();

            float[] ret_v = new float[4];
            float[] old_v = new float[]{ 0, 0, 0, 1 };
            float minX = Float.POSITIVE_INFINITY;
            float minY = Float.POSITIVE_INFINITY;
            float maxX = Float.NEGATIVE_INFINITY;
            float maxY = Float.NEGATIVE_INFINITY;

            for(int x = 0; x <= 1; x++)
                for(int y = 0; y <= 1; y++) {
                old_v[0] = x == 0 ? left : right;
                old_v[1] = y == 0 ? top : bottom;
                Matrix.multiplyMV(ret_v, 0, transform, 0, old_v, 0);
                minX = Math.min(minX, ret_v[0]);
                minY = Math.min(minY, ret_v[1]);
                maxX = Math.max(maxX, ret_v[0]);
                maxY = Math.max(maxY, ret_v[1]);
            }
            // Rounding to thousandths removes float noise, such as cos 90° not being exactly zero.
            return new RectF(
                    roundToThousandths(minX), roundToThousandths(minY),
                    roundToThousandths(maxX), roundToThousandths(maxY));
        }


        /**
         * Builds a fresh identity matrix on each call, so callers may modify the result freely.
         */
        @NonNull
        @Size(16)
        public float[] getMatrix() {
            float[] m = new float[16];
            Matrix.setIdentityM(m, 0);
            applyToMatrix(m);
            return m;
        }
        

        /**
         * The Matrix calls post-multiply m, so a point goes through them in reverse: shift by
         * -origin, scale, rotate, then shift to origin plus translate. Rotation and scale are
         * skipped when they would have no effect.
         */
        void applyToMatrix(@NonNull @Size(16) float m[]) {
            Matrix.translateM(m, 0, originX_cc + translateX_c, originY_cc + translateY_c, 0);
            if(rotationDeg != 0f)
                Matrix.rotateM(m, 0, rotationDeg, 0, 0, 1);
            if(!(scaleX == 1f && scaleY == 1f))
                Matrix.scaleM(m, 0, scaleX, scaleY, 1);
            Matrix.translateM(m, 0, -originX_cc, -originY_cc, 0);
        }

        /**
         * Copies every field, including the origin, so scaling the copy in getInfo leaves this
         * instance unchanged.
         */
        @NonNull
        public Changes copy() {
            Changes ret = new Changes(originX_cc, originY_cc);
            ret.scaleX = scaleX;
            ret.scaleY = scaleY;
            ret.rotationDeg = rotationDeg;
            ret.translateX_c = translateX_c;
            ret.translateY_c = translateY_c;
            return ret;
        }

        @NonNull
        public AntiAliasedInfo getInfo(@NonNull Rect originalBounds, @Nullable TRenderer renderer) {

            AntiAliasedInfo ret = new AntiAliasedInfo();

            // The padded rectangle depends only on the size, not the position, of originalBounds.
            int w = originalBounds.width(),
                    h = originalBounds.height();


            // during rotation, image dimensions need to increase to eliminate edge aliasing
            ret.scaledBounds = _getScaledOffsetBounds(w, h, renderer);

            // scaledBounds scale factor
            float kW = ret.scaledBounds.width() / (w * scaleX),
                    kH = ret.scaledBounds.height() / (h * scaleY);

            // the content scaling is applied through the copied changes
            ret.changes = copy();
            // The copy's scale becomes scaledBounds.width / w. For example, w 100, scaleX 2 and no
            // rotation give width 200.98, kW 1.0049 and a new scaleX of 2.0098. Because kW has the
            // sign of scaleX, the copy's scale is positive for a non-empty width; TransformLayer
            // applies mirroring from the original changes instead.
            ret.changes.scale(kW, kH);


            // apply the final transformation to calculate bounds
            ret.finalBounds = GeomHelper.round(ret.changes.getTransformedBoundsF(originalBounds));

            return ret;
        }

        /**
         * Multiplies onto the current scale, so calls compound: 2 and then 1.5 give 3.
         */
        public void scale(float scale) {
            scale(scale, scale);
        }

        public void scale(float scaleX, float scaleY) {
            this.scaleX *= scaleX;
            this.scaleY *= scaleY;
        }

        /**
         * Adds to the current translation; apply relies on this to shift an offset in and then
         * back out.
         */
        public void translate(float translateX, float translateY) {
            this.translateX_c += translateX;
            this.translateY_c += translateY;
        }

        @Override
        public String toString() {
            return OH.format(this,
                        "o=%.3f,%.3f, s=%.3f,%.3f, r=%.3f, t=%.3f,%.3f",
                    originX_cc, originY_cc, scaleX, scaleY, rotationDeg, translateX_c, translateY_c);
        }

        /**
         * Rounds half up to three decimals in double precision, e.g. 3.14159 becomes 3.142.
         */
        float roundToThousandths(double v) {
            return Math.round(v * CHANGES_ROUNDING_ACCURACY_DIV) / CHANGES_ROUNDING_ACCURACY_DIV;
        }

        /**
         * The offset factor is min(|tan|, 1/|tan|): 0 at 0° and 90°, 1 at 45°, about 0.577 at 30°.
         * Negative angles use the magnitude, so -45° matches 45°. For example, stretch
         * 3 at 45° gives 3 × 0.49 = 1.47 on each side. With no renderer the stretch is 1.
         */
        RectF _getScaledOffsetBounds(int dW, int dH, @Nullable TRenderer renderer) {

            // stretch in canvas units
            float stretchX = renderer != null ? renderer.getCanvasSizeX(1f) : 1;
            float stretchY = renderer != null ? renderer.getCanvasSizeY(1f) : 1;


            // since no aa is done (always sharp), extra stretching is needed to avoid edges
            float tan = Math.abs((float) Math.tan(Math.toRadians(rotationDeg)));
            float rotationOffsetFactor = Math.min(tan, 1f / tan);
            // The max with 1 keeps at least 0.49 of padding at 0° and 90°, where the factor is
            // zero.
            float aaOffsetX = Math.max(stretchX * rotationOffsetFactor, 1) * 0.49f;
            float aaOffsetY = Math.max(stretchY * rotationOffsetFactor, 1) * 0.49f;  // 0.49 fits between texels

            // Absolute values keep the rectangle ordered under negative scale. Since it starts at
            // the negative offset, its width is the scaled size plus twice the offset.
            float ssw = Math.abs(dW * scaleX);
            float ssh = Math.abs(dH * scaleY);
            return new RectF(
                    // expand
                    -aaOffsetX, -aaOffsetY,
                    ssw + aaOffsetX, ssh + aaOffsetY);
        }
    }

    private static final float SOB_EPSILON = 0.01f;

    /**
     * applyLog passes this same object to apply, which translates it for the length of a draw.
     */
    protected Changes changes;

    public TransformCommand(@NonNull Changes changes) {
        this.changes = changes;
    }

    /**
     * Renders sourceLayer, transformed, into renderOut or into a new texture the size of
     * transformedBounds. The changes are shifted by minus the bounds' top-left so the result
     * starts at texel 0,0, and shifted back before returning; e.g. a bounds left of 30 moves the
     * content 30 units left during the draw. TransformLayer holds the same Changes object, so it
     * sees the shift.
     */
    @NonNull
    @WorkerThread
    @GLThread
    public static TTexture apply(@NonNull TextureLayer sourceLayer, @NonNull Changes changes,
                                 @NonNull Rect transformedBounds,
                                 @Nullable TTexture renderOut) {
        Layer l = (Layer) new TransformLayer(sourceLayer, changes);
        TTexture ret = renderOut != null ? renderOut :
                new TTexture(transformedBounds.width(), transformedBounds.height(), true);
        changes.translate(-transformedBounds.left, -transformedBounds.top);
        l.drawReplaceTo(ret, new RectF(0, 0, transformedBounds.width(), transformedBounds.height()),
                new Rect(0, 0, transformedBounds.width(), transformedBounds.height()));
        changes.translate(transformedBounds.left, transformedBounds.top);
        return ret;
    }

    @Override
    public void applyLog(@NonNull Document doc, @NonNull Log log) {
        Rect canvasRect;
        // With no targets, the canvas is transformed as well: the new canvas is the transformed
        // canvas rect rounded outward. With targets, the canvas stays fixed.
        if(log.targetIds.length == 0)
            canvasRect = GeomHelper.roundOut(changes.getTransformedBoundsF(doc.getCanvasRect()));
        else
            canvasRect = doc.getCanvasRect();
        for(Layer layer : log.getTargets(doc, true)) {
            // Each target is first made into a writable raster layer, whose texture is then
            // replaced by the transformed render.
            ImageLayer l = _makeWritableRasterizedLayer(doc, layer);

            // Bounds come from the original layer, and the document acts as renderer, so the
            // padding follows its canvas stretch.
            AntiAliasedInfo info = changes.getInfo(layer.getBounds(), doc);
            Rect bounds = info.getFinalBounds();

            TTexture tex = apply(l, changes, bounds, null);

            l.setTexture(tex);

            // Final bounds are in canvas coordinates, and the location is stored relative to the
            // canvas, e.g. bounds left 25 with canvas left -5 gives x 30.
            l.setLocation(bounds.left - canvasRect.left, bounds.top - canvasRect.top);
        }

        doc.setCanvasBounds(canvasRect);
    }

    @Override
    @NonNull
    public String getDescription() {
        return Command.getString(R.string.t_command_transform);
    }

    @Override
    public boolean requiresGLContext() {
        return true;
    }


    /**
     * Temporary layer that draws a texture through TransformFilter. It takes the source texture
     * and position at construction and reads the live Changes at draw time.
     */
    private static class TransformLayer extends Layer<Layer.State> {

        @NonNull
        private TTexture texture;
        private float x, y;

        public static final long serialVersionUID = -2669664845771534921L;

        private final TransformFilter filter = new TransformFilter();

        @NonNull
        private Changes changes;

        @Nullable
        private AntiAliasedInfo aaInfo;

        @GLThread
        TransformLayer(@NonNull TextureLayer layer, @NonNull Changes changes) {
            super(layer.getState().duplicate(false, null));
            this.texture = layer.getTexture();
            this.x = layer.getX();
            this.y = layer.getY();
            this.changes = changes;
        }

        @Override
        protected void _drawFiltered(@Nullable TRenderer renderer) {
            // A renderer is required because the view size, the view centre and the Y flip all
            // come from it.
            if(renderer == null)
                throw new IllegalArgumentException();

            // Recomputed on every draw, so the padding follows the current renderer and the
            // current, possibly shifted, changes.
            _updateAAInfo(renderer);
            AntiAliasedInfo info = aaInfo;
            int dW = texture.getWidth(),
                    dH = texture.getHeight();

            float[] mat = _getViewMatrixIdentity();

            // The filter's inputs are set and the draw is issued together under the filter's lock.
            synchronized (filter) {
                texture.setProperties(TTexture.Interpolation.LINEAR, TTexture.Interpolation.LINEAR, true);
                filter.setTexture(texture);
                // Size and mirroring come from the original changes, so a negative scale becomes a
                // mirror flag while the padded copy keeps a positive scale.
                filter.u_scaledSize_c.set(Math.abs(dW * changes.scaleX), Math.abs(dH * changes.scaleY));
                filter.u_mirror.set(changes.scaleX < 0, changes.scaleY < 0);
                // Corners of the padded rectangle, in the order left-top, right-top, left-bottom,
                // right-bottom.
                filter.a_coords_cl.set(new float[] {
                        info.scaledBounds.left, info.scaledBounds.top,
                        info.scaledBounds.right, info.scaledBounds.top,
                        info.scaledBounds.left, info.scaledBounds.bottom,
                        info.scaledBounds.right, info.scaledBounds.bottom });

                float canvasSizeX = renderer.getCanvasSizeX(renderer.getViewWidth_v()),
                        canvasSizeY = renderer.getCanvasSizeY(renderer.getViewHeight_v());

                // Post-multiplied like everything below, so points pass through the steps in
                // reverse: unit quad to texture pixels, layer position, transform, view centre,
                // and finally this scale. The scale maps a canvas span to 2 (clip range -1..1) and
                // negates Y when the renderer draws flipped.
                Matrix.scaleM(mat, 0, 2f / canvasSizeX, (renderer.getDrawYFlipped() ? -1 : 1) * 2f / canvasSizeY, 1);
                Matrix.translateM(mat, 0, -renderer.getViewCenterX(), -renderer.getViewCenterY(), 0);

                info.changes.applyToMatrix(mat);

                Matrix.translateM(mat, 0, x, y, 0);
                Matrix.scaleM(mat, 0, dW, dH, 1);
                // A coordinate in -1..1 first maps to 0..1 and then to 0..dW, e.g. -1 to 0 and 1
                // to dW, before the layer position is added.
                Matrix.scaleM(mat, 0, 0.5f, 0.5f, 1);
                Matrix.translateM(mat, 0, 1, 1, 0);

                filter.setResAlias(0, 0, getWidth(), getHeight());
                filter.setVertexTransform(mat);
                filter.draw();
            }
            // Detaches the texture from the filter after drawing.
            filter.setTexture(null);
        }



        @Override
        public int getWidth() {
            // Before any draw, the size is computed with no renderer, i.e. a stretch of 1; after a
            // draw, it reflects the last renderer used.
            if(aaInfo == null)
                _updateAAInfo(null);

            return aaInfo.getFinalBounds().width();
        }

        @Override
        public int getHeight() {
            if(aaInfo == null)
                _updateAAInfo(null);

            return aaInfo.getFinalBounds().height();
        }

        void _updateAAInfo(@Nullable TRenderer renderer) {
            int dW = texture.getWidth(),
                    dH = texture.getHeight();

            // Uses a texture-local rectangle at 0,0; getWidth and getHeight read only the size of
            // its final bounds.
            aaInfo = changes.getInfo(new Rect(0, 0, dW, dH), renderer);
        }

        @Override
        public Layer<State> duplicate(boolean saveState) {
            return this;
        }
    }
}
