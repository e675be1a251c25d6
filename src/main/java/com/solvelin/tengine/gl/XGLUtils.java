/*
 * Each method forwards its arguments unchanged to the GLUtils method of the same shape, then
 * builds a text form of the call and passes it to XGLH.post, which drains GL errors and throws a
 * GLException on the first. The description is built only when checking is on, so the pixel
 * sampling in argbmp costs nothing when checking is off. Only the border overload names the target
 * via arge; the others print raw integers.
 */
package com.solvelin.tengine.gl;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

/**
 * Wrappers around {@link GLUtils} that check for GL errors after each call
 * when {@link XGLH#CHECK_ALL_ERRORS} is enabled.
 */
public class XGLUtils {

    public static void texImage2D(int target, int level, int internalformat,
                                  Bitmap bitmap, int type) {
        GLUtils.texImage2D(target, level, internalformat, bitmap, type);
        // Checked here as well as in post, so the string is not built when checking is off.
        if (XGLH.CHECK_ALL_ERRORS)
            XGLH.post("GLUtils.texImage2D(" + target + ", " + level + ", " + internalformat + ", " +
                XGLH.argbmp(bitmap) + ", " + type + ")");
    }

    public static void texImage2D(int target, int level, int internalformat,
                                  Bitmap bitmap, int format, int type) {
        GLUtils.texImage2D(target, level, internalformat, bitmap, format, type);
        if (XGLH.CHECK_ALL_ERRORS)
            XGLH.post("GLUtils.texImage2D(" + target + ", " + level + ", " + internalformat + ", " +
                XGLH.argbmp(bitmap) + ", " + format + ", " + type + ")");
    }

    public static void texImage2D(int target, int level, Bitmap bitmap, int border) {
        GLUtils.texImage2D(target, level, bitmap, border);
        if (XGLH.CHECK_ALL_ERRORS)
            XGLH.post("GLUtils.texImage2D(target: " + XGLH.arge(target) +
                ", level: " + level + ", bitmap: " + XGLH.argbmp(bitmap) +
                ", border: " + border + ")");
    }

    public static void texSubImage2D(int target, int level, int xoffset, int yoffset,
                                     Bitmap bitmap) {
        GLUtils.texSubImage2D(target, level, xoffset, yoffset, bitmap);
        if (XGLH.CHECK_ALL_ERRORS)
            XGLH.post("GLUtils.texSubImage2D(" + target + ", " + level + ", " + xoffset +
                ", " + yoffset + ", " + XGLH.argbmp(bitmap) + ")");
    }

    public static void texSubImage2D(int target, int level, int xoffset, int yoffset,
                                     Bitmap bitmap, int format, int type) {
        GLUtils.texSubImage2D(target, level, xoffset, yoffset, bitmap, format, type);
        if (XGLH.CHECK_ALL_ERRORS)
            XGLH.post("GLUtils.texSubImage2D(" + target + ", " + level + ", " + xoffset +
                ", " + yoffset + ", " + XGLH.argbmp(bitmap) + ", " + format + ", " + type + ")");
    }

}
