/*
 * Static vector and rectangle helpers over Android PointF, RectF, Rect and Point. Each method
 * returns a new object or a scalar and leaves its inputs untouched.
 */
package com.solvelin.TextureEditor.helpers;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.NonNull;

public class GeomHelper {

    @NonNull
    public static PointF add(@NonNull PointF v1, @NonNull PointF v2) {
        return new PointF(v1.x + v2.x, v1.y + v2.y);
    }

    @NonNull
    public static PointF sub(@NonNull PointF v1, @NonNull PointF v2) {
        return new PointF(v1.x - v2.x, v1.y - v2.y);
    }

    public static float dot(@NonNull PointF v1, @NonNull PointF v2) {
        return v1.x * v2.x + v1.y * v2.y;
    }

    public static PointF scale(@NonNull PointF p, float scalar) {
        return new PointF(p.x * scalar, p.y * scalar);
    }

    /**
     * A zero-length vector divides 0 by 0, so both components of the result are NaN.
     */
    public static PointF norm(@NonNull PointF p) {
        float l = length(p);
        return new PointF(p.x / l, p.y / l);
    }

    public static float length(@NonNull PointF p) {
        return (float) Math.sqrt(p.x * p.x + p.y * p.y);
    }

    public static float length(float x, float y) {
        return (float) Math.sqrt(x * x + y * y);
    }

    public static float distance(@NonNull PointF a, @NonNull PointF b) {
        float x = b.x - a.x;
        float y = b.y - a.y;
        return (float) Math.sqrt(x * x + y * y);
    }

    @NonNull
    public static Rect round(@NonNull RectF rect) {
        return new Rect(Math.round(rect.left), Math.round(rect.top), Math.round(rect.right), Math.round(rect.bottom));
    }

    /**
     * The product is plain int multiplication, so very large sizes wrap past the int range.
     */
    public static int area(final @NonNull Point size) {
        return size.x * size.y;
    }

    /**
     * Floor and ceil make the result enclose the rect. For left 1.2 and right 3.1 this gives 1 and
     * 4, where round would give 1 and 3.
     */
    public static @NonNull Rect roundOut(@NonNull RectF rect) {
        return new Rect((int)Math.floor(rect.left), (int)Math.floor(rect.top), (int)Math.ceil(rect.right), (int)Math.ceil(rect.bottom));
    }

    /**
     * Modulo that stays non-negative for negative n (with a positive gridSize)
     */
    public static float posMod(float n, float gridSize) {
        // For n = -1 and gridSize 4: -1 % 4 is -1, adding 4 gives 3, and 3 % 4 is 3.
        return ((n % gridSize) + gridSize) % gridSize;
    }

    public static float sqr(float x) {
        return x * x;
    }
}
