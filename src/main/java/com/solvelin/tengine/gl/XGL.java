/*
 * Wraps the Android GLES20 entry points one for one as static methods that pass every argument
 * through unchanged and return the GL result unchanged. After each GLES20 call returns, the
 * wrapper may build a text of the form name(arg: value, ...) -> result and hand it to XGLH.post.
 * This happens only while XGLH.CHECK_ALL_ERRORS is set, or, in six wrappers (both create calls and
 * the int[] forms of the four gen calls), when a zero name comes back. Values are turned into text
 * through the XGLH helpers arge, arga, argb, args and argh.
 */
package com.solvelin.tengine.gl;

import android.annotation.TargetApi;
import android.opengl.GLES20;
import android.os.Build;

/**
 * Has no state of its own; the only shared input is the static XGLH.CHECK_ALL_ERRORS flag, read
 * again on every call. Callers can switch a GLES20 call to XGL without changing its arguments or
 * return type. The same calling rules as GLES20 apply, including running on a thread with a
 * current GL context.
 */
public class XGL {
    /**
     * The texture argument is a unit enum such as GL_TEXTURE0 plus an index, not a texture name,
     * so it goes through arge like other enum values.
     */
    public static void glActiveTexture(int texture) {
        GLES20.glActiveTexture(texture);
        // The message is only concatenated inside the if, so when the flag is false no string is
        // built.
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glActiveTexture(texture: " + XGLH.arge(texture) + ")");
    }
    /**
     * Attaching records the shader in the program; the link that consumes it happens later in
     * glLinkProgram.
     */
    public static void glAttachShader(int program, int shader) {
        GLES20.glAttachShader(program, shader);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glAttachShader(program: " + program + ", shader: " + shader + ")");
    }
    /**
     * A binding set here only takes effect at the next glLinkProgram of this program, so callers
     * bind before linking.
     */
    public static void glBindAttribLocation(int program, int index, java.lang.String name) {
        GLES20.glBindAttribLocation(program, index, name);
        // The attribute name is formatted through args rather than concatenated directly.
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glBindAttribLocation(program: " + program + ", index: " + index + ", name: " + XGLH.args(name) + ")");
    }
    /**
     * The buffer name is printed as a plain int, while the target goes through arge like other GL
     * enum arguments.
     */
    public static void glBindBuffer(int target, int buffer) {
        GLES20.glBindBuffer(target, buffer);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glBindBuffer(target: " + XGLH.arge(target) + ", buffer: " + buffer + ")");
    }
    /**
     * Binding name 0 selects the default framebuffer, so a 0 in the message is a valid call.
     */
    public static void glBindFramebuffer(int target, int framebuffer) {
        GLES20.glBindFramebuffer(target, framebuffer);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glBindFramebuffer(target: " + XGLH.arge(target) + ", framebuffer: " + framebuffer + ")");
    }
    /**
     * The renderbuffer name is printed as a plain int, while the target goes through arge like
     * other enum arguments.
     */
    public static void glBindRenderbuffer(int target, int renderbuffer) {
        GLES20.glBindRenderbuffer(target, renderbuffer);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glBindRenderbuffer(target: " + XGLH.arge(target) + ", renderbuffer: " + renderbuffer + ")");
    }
    public static void glBindTexture(int target, int texture) {
        GLES20.glBindTexture(target, texture);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glBindTexture(target: " + XGLH.arge(target) + ", texture: " + texture + ")");
    }
    /**
     * Float colour components are concatenated directly with Java's float formatting, so 1 prints
     * as 1.0.
     */
    public static void glBlendColor(float red, float green, float blue, float alpha) {
        GLES20.glBlendColor(red, green, blue, alpha);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glBlendColor(red: " + red + ", green: " + green + ", blue: " + blue + ", alpha: " + alpha + ")");
    }
    public static void glBlendEquation(int mode) {
        GLES20.glBlendEquation(mode);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glBlendEquation(mode: " + XGLH.arge(mode) + ")");
    }
    /**
     * Both the RGB and alpha equations are formatted through arge because each is an enum.
     */
    public static void glBlendEquationSeparate(int equationRGB, int modeAlpha) {
        GLES20.glBlendEquationSeparate(equationRGB, modeAlpha);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glBlendEquationSeparate(equationRGB: " + XGLH.arge(equationRGB) + ", modeAlpha: " + XGLH.arge(modeAlpha) + ")");
    }
    /**
     * Both factors are enums and go through arge.
     */
    public static void glBlendFunc(int sfactor, int dfactor) {
        GLES20.glBlendFunc(sfactor, dfactor);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glBlendFunc(sfactor: " + XGLH.arge(sfactor) + ", dfactor: " + XGLH.arge(dfactor) + ")");
    }
    /**
     * The same four enum arguments as glBlendFunc, separated into colour and alpha factors, each
     * formatted through arge.
     */
    public static void glBlendFuncSeparate(int srcRGB, int dstRGB, int srcAlpha, int dstAlpha) {
        GLES20.glBlendFuncSeparate(srcRGB, dstRGB, srcAlpha, dstAlpha);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glBlendFuncSeparate(srcRGB: " + XGLH.arge(srcRGB) + ", dstRGB: " + XGLH.arge(dstRGB) + ", srcAlpha: " + XGLH.arge(srcAlpha) + ", dstAlpha: " + XGLH.arge(dstAlpha) + ")");
    }
    /**
     * The size is a byte count under the GL rules, and with a null data buffer GL only allocates
     * storage; the buffer itself goes through argb.
     */
    public static void glBufferData(int target, int size, java.nio.Buffer data, int usage) {
        GLES20.glBufferData(target, size, data, usage);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glBufferData(target: " + XGLH.arge(target) + ", size: " + size + ", data: " + XGLH.argb(data) + ", usage: " + XGLH.arge(usage) + ")");
    }
    /**
     * Writes size bytes starting at offset into the store already allocated by glBufferData; the
     * message keeps offset and size as plain ints.
     */
    public static void glBufferSubData(int target, int offset, int size, java.nio.Buffer data) {
        GLES20.glBufferSubData(target, offset, size, data);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glBufferSubData(target: " + XGLH.arge(target) + ", offset: " + offset + ", size: " + size + ", data: " + XGLH.argb(data) + ")");
    }
    /**
     * The status is captured first so it can be both logged and returned. The status value is
     * formatted through arge like other enums so the message shows it the same way as the target.
     */
    public static int glCheckFramebufferStatus(int target) {
        int result = GLES20.glCheckFramebufferStatus(target);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glCheckFramebufferStatus(target: " + XGLH.arge(target) + ") -> " + XGLH.arge(result));
        return result;
    }
    /**
     * The mask is a bitfield of buffer bits, formatted through argh rather than arge used
     * elsewhere for single enum values.
     */
    public static void glClear(int mask) {
        GLES20.glClear(mask);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glClear(mask: " + XGLH.argh(mask) + ")");
    }
    public static void glClearColor(float red, float green, float blue, float alpha) {
        GLES20.glClearColor(red, green, blue, alpha);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glClearColor(red: " + red + ", green: " + green + ", blue: " + blue + ", alpha: " + alpha + ")");
    }
    /**
     * GLES 2.0 uses the float variant glClearDepthf; the depth is logged with Java's float
     * formatting.
     */
    public static void glClearDepthf(float depth) {
        GLES20.glClearDepthf(depth);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glClearDepthf(depth: " + depth + ")");
    }
    /**
     * The stencil clear value is printed as a plain int.
     */
    public static void glClearStencil(int s) {
        GLES20.glClearStencil(s);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glClearStencil(s: " + s + ")");
    }
    /**
     * Booleans are concatenated as true or false.
     */
    public static void glColorMask(boolean red, boolean green, boolean blue, boolean alpha) {
        GLES20.glColorMask(red, green, blue, alpha);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glColorMask(red: " + red + ", green: " + green + ", blue: " + blue + ", alpha: " + alpha + ")");
    }
    /**
     * Compilation success is not checked here; it has to be read afterwards with glGetShaderiv and
     * the compile status parameter.
     */
    public static void glCompileShader(int shader) {
        GLES20.glCompileShader(shader);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glCompileShader(shader: " + shader + ")");
    }
    /**
     * imageSize is the byte length of the compressed data, separate from width and height, and the
     * buffer goes through argb.
     */
    public static void glCompressedTexImage2D(int target, int level, int internalformat, int width, int height, int border, int imageSize, java.nio.Buffer data) {
        GLES20.glCompressedTexImage2D(target, level, internalformat, width, height, border, imageSize, data);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glCompressedTexImage2D(target: " + XGLH.arge(target) + ", level: " + level + ", internalformat: " + XGLH.arge(internalformat) + ", width: " + width + ", height: " + height + ", border: " + border + ", imageSize: " + imageSize + ", data: " + XGLH.argb(data) + ")");
    }
    /**
     * Like the full upload but into a sub-rectangle at xoffset and yoffset; format is an enum
     * formatted through arge.
     */
    public static void glCompressedTexSubImage2D(int target, int level, int xoffset, int yoffset, int width, int height, int format, int imageSize, java.nio.Buffer data) {
        GLES20.glCompressedTexSubImage2D(target, level, xoffset, yoffset, width, height, format, imageSize, data);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glCompressedTexSubImage2D(target: " + XGLH.arge(target) + ", level: " + level + ", xoffset: " + xoffset + ", yoffset: " + yoffset + ", width: " + width + ", height: " + height + ", format: " + XGLH.arge(format) + ", imageSize: " + imageSize + ", data: " + XGLH.argb(data) + ")");
    }
    /**
     * Copies from the current read framebuffer; GLES 2.0 requires border to be 0, and the value is
     * logged as passed.
     */
    public static void glCopyTexImage2D(int target, int level, int internalformat, int x, int y, int width, int height, int border) {
        GLES20.glCopyTexImage2D(target, level, internalformat, x, y, width, height, border);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glCopyTexImage2D(target: " + XGLH.arge(target) + ", level: " + level + ", internalformat: " + XGLH.arge(internalformat) + ", x: " + x + ", y: " + y + ", width: " + width + ", height: " + height + ", border: " + border + ")");
    }
    /**
     * Copies a region of the read framebuffer into an existing texture image at xoffset and
     * yoffset.
     */
    public static void glCopyTexSubImage2D(int target, int level, int xoffset, int yoffset, int x, int y, int width, int height) {
        GLES20.glCopyTexSubImage2D(target, level, xoffset, yoffset, x, y, width, height);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glCopyTexSubImage2D(target: " + XGLH.arge(target) + ", level: " + level + ", xoffset: " + xoffset + ", yoffset: " + yoffset + ", x: " + x + ", y: " + y + ", width: " + width + ", height: " + height + ")");
    }
    /**
     * GL returns 0 when no program object could be created.
     */
    public static int glCreateProgram() {
        int result = GLES20.glCreateProgram();
        // The zero test lets a failed creation be posted even when the global flag is off, and e
        // travels to XGLH.post as the second argument.
        boolean e = result == 0;
        if (XGLH.CHECK_ALL_ERRORS || e) XGLH.post("glCreateProgram() -> " + result, e);
        return result;
    }
    /**
     * GL returns 0 for a failed shader creation, including when the type enum is not a shader
     * type.
     */
    public static int glCreateShader(int type) {
        int result = GLES20.glCreateShader(type);
        // As in glCreateProgram, a zero result forces the post and is flagged through e.
        boolean e = result == 0;
        if (XGLH.CHECK_ALL_ERRORS || e) XGLH.post("glCreateShader(type: " + XGLH.arge(type) + ") -> " + result, e);
        return result;
    }
    /**
     * The face mode only matters while GL_CULL_FACE is enabled through glEnable.
     */
    public static void glCullFace(int mode) {
        GLES20.glCullFace(mode);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glCullFace(mode: " + XGLH.arge(mode) + ")");
    }
    /**
     * Deletes n names starting at buffers[offset]; GL ignores 0 and names that are not buffers.
     */
    public static void glDeleteBuffers(int n, int[] buffers, int offset) {
        GLES20.glDeleteBuffers(n, buffers, offset);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glDeleteBuffers(n: " + n + ", buffers: " + XGLH.arga(buffers) + ", offset: " + offset + ")");
    }
    /**
     * The IntBuffer form reads the names from the buffer's position, and the buffer is shown
     * through argb.
     */
    public static void glDeleteBuffers(int n, java.nio.IntBuffer buffers) {
        GLES20.glDeleteBuffers(n, buffers);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glDeleteBuffers(n: " + n + ", buffers: " + XGLH.argb(buffers) + ")");
    }
    /**
     * Deletes n framebuffer names read from framebuffers starting at offset.
     */
    public static void glDeleteFramebuffers(int n, int[] framebuffers, int offset) {
        GLES20.glDeleteFramebuffers(n, framebuffers, offset);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glDeleteFramebuffers(n: " + n + ", framebuffers: " + XGLH.arga(framebuffers) + ", offset: " + offset + ")");
    }
    public static void glDeleteFramebuffers(int n, java.nio.IntBuffer framebuffers) {
        GLES20.glDeleteFramebuffers(n, framebuffers);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glDeleteFramebuffers(n: " + n + ", framebuffers: " + XGLH.argb(framebuffers) + ")");
    }
    /**
     * The program is only flagged for deletion while it is still in use by the current rendering
     * state.
     */
    public static void glDeleteProgram(int program) {
        GLES20.glDeleteProgram(program);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glDeleteProgram(program: " + program + ")");
    }
    /**
     * Deletes n renderbuffer names read from the array starting at offset.
     */
    public static void glDeleteRenderbuffers(int n, int[] renderbuffers, int offset) {
        GLES20.glDeleteRenderbuffers(n, renderbuffers, offset);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glDeleteRenderbuffers(n: " + n + ", renderbuffers: " + XGLH.arga(renderbuffers) + ", offset: " + offset + ")");
    }
    public static void glDeleteRenderbuffers(int n, java.nio.IntBuffer renderbuffers) {
        GLES20.glDeleteRenderbuffers(n, renderbuffers);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glDeleteRenderbuffers(n: " + n + ", renderbuffers: " + XGLH.argb(renderbuffers) + ")");
    }
    /**
     * A shader still attached to a program is only flagged for deletion until it is detached.
     */
    public static void glDeleteShader(int shader) {
        GLES20.glDeleteShader(shader);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glDeleteShader(shader: " + shader + ")");
    }
    /**
     * Deletes n texture names read from the array starting at offset.
     */
    public static void glDeleteTextures(int n, int[] textures, int offset) {
        GLES20.glDeleteTextures(n, textures, offset);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glDeleteTextures(n: " + n + ", textures: " + XGLH.arga(textures) + ", offset: " + offset + ")");
    }
    public static void glDeleteTextures(int n, java.nio.IntBuffer textures) {
        GLES20.glDeleteTextures(n, textures);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glDeleteTextures(n: " + n + ", textures: " + XGLH.argb(textures) + ")");
    }
    /**
     * The comparison enum only takes effect while GL_DEPTH_TEST is enabled.
     */
    public static void glDepthFunc(int func) {
        GLES20.glDepthFunc(func);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glDepthFunc(func: " + XGLH.arge(func) + ")");
    }
    /**
     * False stops depth writes while depth testing can still run.
     */
    public static void glDepthMask(boolean flag) {
        GLES20.glDepthMask(flag);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glDepthMask(flag: " + flag + ")");
    }
    /**
     * Both range ends are floats, logged with Java's float formatting.
     */
    public static void glDepthRangef(float zNear, float zFar) {
        GLES20.glDepthRangef(zNear, zFar);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glDepthRangef(zNear: " + zNear + ", zFar: " + zFar + ")");
    }
    public static void glDetachShader(int program, int shader) {
        GLES20.glDetachShader(program, shader);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glDetachShader(program: " + program + ", shader: " + shader + ")");
    }
    /**
     * cap is a capability enum formatted through arge, the same as in glEnable and glIsEnabled.
     */
    public static void glDisable(int cap) {
        GLES20.glDisable(cap);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glDisable(cap: " + XGLH.arge(cap) + ")");
    }
    /**
     * index is an attribute slot number, not an enum, so it is printed as a plain int.
     */
    public static void glDisableVertexAttribArray(int index) {
        GLES20.glDisableVertexAttribArray(index);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glDisableVertexAttribArray(index: " + index + ")");
    }
    /**
     * Draws count vertices starting at index first from the enabled attribute arrays.
     */
    public static void glDrawArrays(int mode, int first, int count) {
        GLES20.glDrawArrays(mode, first, count);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glDrawArrays(mode: " + XGLH.arge(mode) + ", first: " + first + ", count: " + count + ")");
    }
    /**
     * This int offset form reads indices from the element array buffer currently bound, at that
     * byte offset.
     */
    public static void glDrawElements(int mode, int count, int type, int offset) {
        GLES20.glDrawElements(mode, count, type, offset);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glDrawElements(mode: " + XGLH.arge(mode) + ", count: " + count + ", type: " + XGLH.arge(type) + ", offset: " + offset + ")");
    }
    /**
     * This form reads indices from a client Buffer instead of a bound element array buffer; type
     * is the index type enum.
     */
    public static void glDrawElements(int mode, int count, int type, java.nio.Buffer indices) {
        GLES20.glDrawElements(mode, count, type, indices);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glDrawElements(mode: " + XGLH.arge(mode) + ", count: " + count + ", type: " + XGLH.arge(type) + ", indices: " + XGLH.argb(indices) + ")");
    }
    /**
     * Turns on a capability such as depth or scissor testing; the cap goes through arge.
     */
    public static void glEnable(int cap) {
        GLES20.glEnable(cap);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glEnable(cap: " + XGLH.arge(cap) + ")");
    }
    /**
     * Until an index is enabled here, draws use the constant value set by glVertexAttrib for that
     * attribute.
     */
    public static void glEnableVertexAttribArray(int index) {
        GLES20.glEnableVertexAttribArray(index);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glEnableVertexAttribArray(index: " + index + ")");
    }
    /**
     * glFinish blocks until earlier GL commands have completed, so the message is only built after
     * all queued work is done.
     */
    public static void glFinish() {
        GLES20.glFinish();
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glFinish()");
    }
    /**
     * Unlike glFinish, glFlush returns without waiting for the queued commands to complete.
     */
    public static void glFlush() {
        GLES20.glFlush();
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glFlush()");
    }
    /**
     * Attaches a renderbuffer to the framebuffer bound at target; completeness can then be checked
     * with glCheckFramebufferStatus.
     */
    public static void glFramebufferRenderbuffer(int target, int attachment, int renderbuffertarget, int renderbuffer) {
        GLES20.glFramebufferRenderbuffer(target, attachment, renderbuffertarget, renderbuffer);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glFramebufferRenderbuffer(target: " + XGLH.arge(target) + ", attachment: " + XGLH.arge(attachment) + ", renderbuffertarget: " + XGLH.arge(renderbuffertarget) + ", renderbuffer: " + renderbuffer + ")");
    }
    /**
     * Attaches a mip level of a texture; the target, attachment and textarget enums all go through
     * arge.
     */
    public static void glFramebufferTexture2D(int target, int attachment, int textarget, int texture, int level) {
        GLES20.glFramebufferTexture2D(target, attachment, textarget, texture, level);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glFramebufferTexture2D(target: " + XGLH.arge(target) + ", attachment: " + XGLH.arge(attachment) + ", textarget: " + XGLH.arge(textarget) + ", texture: " + texture + ", level: " + level + ")");
    }
    public static void glFrontFace(int mode) {
        GLES20.glFrontFace(mode);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glFrontFace(mode: " + XGLH.arge(mode) + ")");
    }
    /**
     * Only the first slot, buffers[offset], is checked, so with n greater than one a zero in a
     * later slot is not detected.
     */
    public static void glGenBuffers(int n, int[] buffers, int offset) {
        // Clearing the slot first means a value left over in the caller's array cannot look like a
        // generated name, so a zero afterwards means GL wrote nothing usable. An offset outside
        // the array throws before any GL call is made.
        buffers[offset] = 0;
        GLES20.glGenBuffers(n, buffers, offset);
        // For example, if GL writes 5 the test is false and the post depends only on the flag; if
        // the slot is still 0 it is posted with e true.
        boolean e = buffers[offset] == 0;
        // Both the argument part and the result part format the same array after the call, so they
        // show the same contents.
        if (XGLH.CHECK_ALL_ERRORS || e) XGLH.post("glGenBuffers(n: " + n + ", buffers: " + XGLH.arga(buffers) + ", offset: " + offset + ") -> " + XGLH.arga(buffers), e);
    }
    /**
     * The IntBuffer form has no zero test, so a failure is only posted when the flag is set.
     */
    public static void glGenBuffers(int n, java.nio.IntBuffer buffers) {
        GLES20.glGenBuffers(n, buffers);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glGenBuffers(n: " + n + ", buffers: " + XGLH.argb(buffers) + ")");
    }
    /**
     * Generates mip levels for the texture bound at target from its base level.
     */
    public static void glGenerateMipmap(int target) {
        GLES20.glGenerateMipmap(target);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glGenerateMipmap(target: " + XGLH.arge(target) + ")");
    }
    /**
     * Uses the same clear, generate and test sequence as glGenBuffers: slot offset is zeroed,
     * filled by GL, then tested for zero.
     */
    public static void glGenFramebuffers(int n, int[] framebuffers, int offset) {
        framebuffers[offset] = 0;
        GLES20.glGenFramebuffers(n, framebuffers, offset);
        boolean e = framebuffers[offset] == 0;
        // Unlike glGenBuffers, the message has no result part, but the array is formatted after
        // the call and so already shows the new name.
        if (XGLH.CHECK_ALL_ERRORS || e) XGLH.post("glGenFramebuffers(n: " + n + ", framebuffers: " + XGLH.arga(framebuffers) + ", offset: " + offset + ")", e);
    }
    /**
     * No zero test in the IntBuffer form; the buffer is formatted through argb.
     */
    public static void glGenFramebuffers(int n, java.nio.IntBuffer framebuffers) {
        GLES20.glGenFramebuffers(n, framebuffers);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glGenFramebuffers(n: " + n + ", framebuffers: " + XGLH.argb(framebuffers) + ")");
    }
    /**
     * Same zero-first check on renderbuffers[offset] as the other int[] gen wrappers, so a stale
     * array value cannot mask a failure.
     */
    public static void glGenRenderbuffers(int n, int[] renderbuffers, int offset) {
        renderbuffers[offset] = 0;
        GLES20.glGenRenderbuffers(n, renderbuffers, offset);
        boolean e = renderbuffers[offset] == 0;
        if (XGLH.CHECK_ALL_ERRORS || e) XGLH.post("glGenRenderbuffers(n: " + n + ", renderbuffers: " + XGLH.arga(renderbuffers) + ", offset: " + offset + ")", e);
    }
    /**
     * No zero test in the IntBuffer form; a failure is only posted if the flag is set.
     */
    public static void glGenRenderbuffers(int n, java.nio.IntBuffer renderbuffers) {
        GLES20.glGenRenderbuffers(n, renderbuffers);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glGenRenderbuffers(n: " + n + ", renderbuffers: " + XGLH.argb(renderbuffers) + ")");
    }
    /**
     * textures[offset] is reset to 0, filled by GL and tested, and only that first slot decides e.
     */
    public static void glGenTextures(int n, int[] textures, int offset) {
        textures[offset] = 0;
        GLES20.glGenTextures(n, textures, offset);
        boolean e = textures[offset] == 0;
        if (XGLH.CHECK_ALL_ERRORS || e) XGLH.post("glGenTextures(n: " + n + ", textures: " + XGLH.arga(textures) + ", offset: " + offset + ")", e);
    }
    /**
     * No zero test in the IntBuffer form; the buffer is formatted through argb.
     */
    public static void glGenTextures(int n, java.nio.IntBuffer textures) {
        GLES20.glGenTextures(n, textures);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glGenTextures(n: " + n + ", textures: " + XGLH.argb(textures) + ")");
    }
    /**
     * TargetApi only silences the lint API-level check and adds no runtime check. GL writes the
     * name length, array size, type and name bytes into the given arrays at their offsets, and
     * arga formats them after the call.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static void glGetActiveAttrib(int program, int index, int bufsize, int[] length, int lengthOffset, int[] size, int sizeOffset, int[] type, int typeOffset, byte[] name, int nameOffset) {
        GLES20.glGetActiveAttrib(program, index, bufsize, length, lengthOffset, size, sizeOffset, type, typeOffset, name, nameOffset);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glGetActiveAttrib(program: " + program + ", index: " + index + ", bufsize: " + bufsize + ", length: " + XGLH.arga(length) + ", lengthOffset: " + lengthOffset + ", size: " + XGLH.arga(size) + ", sizeOffset: " + sizeOffset + ", type: " + XGLH.arga(type) + ", typeOffset: " + typeOffset + ", name: " + XGLH.arga(name) + ", nameOffset: " + nameOffset + ")");
    }
    /**
     * Returns the attribute name as a String and writes its size and type into the arrays. The
     * message prints both arrays and typeOffset; sizeOffset appears only as a label, without its
     * value.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static java.lang.String glGetActiveAttrib(int program, int index, int[] size, int sizeOffset, int[] type, int typeOffset) {
        String result = GLES20.glGetActiveAttrib(program, index, size, sizeOffset, type, typeOffset);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glGetActiveAttrib(program: " + program + ", index: " + index + ", size/bufsize: " + XGLH.arga(size) + ", sizeOffset/length, type/size: " + XGLH.arga(type) + ", typeOffset: " + typeOffset + ") -> " + result);
        return result;
    }
    /**
     * In this IntBuffer form the size buffer is concatenated through its own toString, while the
     * type buffer goes through argb, and the returned name is appended after the arrow.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static java.lang.String glGetActiveAttrib(int program, int index, java.nio.IntBuffer size, java.nio.IntBuffer type) {
        String result = GLES20.glGetActiveAttrib(program, index, size, type);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glGetActiveAttrib(program: " + program + ", index: " + index + ", size/bufsize: " + size + ", type/length: " + XGLH.argb(type) + ") -> " + result);
        return result;
    }
    /**
     * Same output parameters as the byte[] glGetActiveAttrib, but for active uniforms, and without
     * the TargetApi annotation.
     */
    public static void glGetActiveUniform(int program, int index, int bufsize, int[] length, int lengthOffset, int[] size, int sizeOffset, int[] type, int typeOffset, byte[] name, int nameOffset) {
        GLES20.glGetActiveUniform(program, index, bufsize, length, lengthOffset, size, sizeOffset, type, typeOffset, name, nameOffset);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glGetActiveUniform(program: " + program + ", index: " + index + ", bufsize: " + bufsize + ", length: " + XGLH.arga(length) + ", lengthOffset: " + lengthOffset + ", size: " + XGLH.arga(size) + ", sizeOffset: " + sizeOffset + ", type: " + XGLH.arga(type) + ", typeOffset: " + typeOffset + ", name: " + XGLH.arga(name) + ", nameOffset: " + nameOffset + ")");
    }
    /**
     * Returns the uniform name; as in the matching attribute overload, sizeOffset is named in the
     * message but its value is not printed.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static java.lang.String glGetActiveUniform(int program, int index, int[] size, int sizeOffset, int[] type, int typeOffset) {
        String result = GLES20.glGetActiveUniform(program, index, size, sizeOffset, type, typeOffset);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glGetActiveUniform(program: " + program + ", index: " + index + ", size/bufsize: " + XGLH.arga(size) + ", sizeOffset/length, type/size: " + XGLH.arga(type) + ", typeOffset: " + typeOffset + ") -> " + result);
        return result;
    }
    /**
     * size is appended through its toString and type through argb; the returned name is
     * concatenated directly.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static java.lang.String glGetActiveUniform(int program, int index, java.nio.IntBuffer size, java.nio.IntBuffer type) {
        String result = GLES20.glGetActiveUniform(program, index, size, type);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glGetActiveUniform(program: " + program + ", index: " + index + ", size/bufsize: " + size + ", type/length: " + XGLH.argb(type) + ") -> " + result);
        return result;
    }
    /**
     * GL writes the number of attached shaders into count at countOffset and up to maxcount shader
     * names into shaders.
     */
    public static void glGetAttachedShaders(int program, int maxcount, int[] count, int countOffset, int[] shaders, int shadersOffset) {
        GLES20.glGetAttachedShaders(program, maxcount, count, countOffset, shaders, shadersOffset);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glGetAttachedShaders(program: " + program + ", maxcount: " + maxcount + ", count: " + XGLH.arga(count) + ", countOffset: " + countOffset + ", shaders: " + XGLH.arga(shaders) + ", shadersOffset: " + shadersOffset + ")");
    }
    /**
     * IntBuffer form of the attached-shader query; both buffers are formatted through argb after
     * the call.
     */
    public static void glGetAttachedShaders(int program, int maxcount, java.nio.IntBuffer count, java.nio.IntBuffer shaders) {
        GLES20.glGetAttachedShaders(program, maxcount, count, shaders);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glGetAttachedShaders(program: " + program + ", maxcount: " + maxcount + ", count: " + XGLH.argb(count) + ", shaders: " + XGLH.argb(shaders) + ")");
    }
    /**
     * GL returns -1 when the name is not an active attribute, and that value is returned unchanged
     * without forcing a post.
     */
    public static int glGetAttribLocation(int program, java.lang.String name) {
        int result = GLES20.glGetAttribLocation(program, name);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glGetAttribLocation(program: " + program + ", name: " + XGLH.args(name) + ") -> " + result);
        return result;
    }
    /**
     * Fills params from offset with the boolean state for pname; how many entries are written
     * depends on pname.
     */
    public static void glGetBooleanv(int pname, boolean[] params, int offset) {
        GLES20.glGetBooleanv(pname, params, offset);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glGetBooleanv(pname: " + XGLH.arge(pname) + ", params: " + XGLH.arga(params) + ", offset: " + offset + ")");
    }
    /**
     * GLES20 takes an IntBuffer for boolean results, with each value stored as an int.
     */
    public static void glGetBooleanv(int pname, java.nio.IntBuffer params) {
        GLES20.glGetBooleanv(pname, params);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glGetBooleanv(pname: " + XGLH.arge(pname) + ", params: " + XGLH.argb(params) + ")");
    }
    /**
     * Reads a property such as size or usage of the buffer bound at target into params.
     */
    public static void glGetBufferParameteriv(int target, int pname, int[] params, int offset) {
        GLES20.glGetBufferParameteriv(target, pname, params, offset);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glGetBufferParameteriv(target: " + XGLH.arge(target) + ", pname: " + XGLH.arge(pname) + ", params: " + XGLH.arga(params) + ", offset: " + offset + ")");
    }
    public static void glGetBufferParameteriv(int target, int pname, java.nio.IntBuffer params) {
        GLES20.glGetBufferParameteriv(target, pname, params);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glGetBufferParameteriv(target: " + XGLH.arge(target) + ", pname: " + XGLH.arge(pname) + ", params: " + XGLH.argb(params) + ")");
    }
    /**
     * Reading the error through here consumes it like GLES20.glGetError does, so a later
     * glGetError call will not see it again. The code is printed as a plain int.
     */
    public static int glGetError() {
        int result = GLES20.glGetError();
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glGetError() -> " + result);
        return result;
    }
    /**
     * The number of floats written depends on pname; the array is formatted after the call so it
     * shows the fetched values.
     */
    public static void glGetFloatv(int pname, float[] params, int offset) {
        GLES20.glGetFloatv(pname, params, offset);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glGetFloatv(pname: " + XGLH.arge(pname) + ", params: " + XGLH.arga(params) + ", offset: " + offset + ")");
    }
    public static void glGetFloatv(int pname, java.nio.FloatBuffer params) {
        GLES20.glGetFloatv(pname, params);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glGetFloatv(pname: " + XGLH.arge(pname) + ", params: " + XGLH.argb(params) + ")");
    }
    /**
     * Queries one property of an attachment of the framebuffer bound at target; all three
     * selectors are enums.
     */
    public static void glGetFramebufferAttachmentParameteriv(int target, int attachment, int pname, int[] params, int offset) {
        GLES20.glGetFramebufferAttachmentParameteriv(target, attachment, pname, params, offset);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glGetFramebufferAttachmentParameteriv(target: " + XGLH.arge(target) + ", attachment: " + XGLH.arge(attachment) + ", pname: " + XGLH.arge(pname) + ", params: " + XGLH.arga(params) + ", offset: " + offset + ")");
    }
    public static void glGetFramebufferAttachmentParameteriv(int target, int attachment, int pname, java.nio.IntBuffer params) {
        GLES20.glGetFramebufferAttachmentParameteriv(target, attachment, pname, params);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glGetFramebufferAttachmentParameteriv(target: " + XGLH.arge(target) + ", attachment: " + XGLH.arge(attachment) + ", pname: " + XGLH.arge(pname) + ", params: " + XGLH.argb(params) + ")");
    }
    /**
     * The number of ints written depends on pname, and arga shows the array after GL has filled
     * it.
     */
    public static void glGetIntegerv(int pname, int[] params, int offset) {
        GLES20.glGetIntegerv(pname, params, offset);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glGetIntegerv(pname: " + XGLH.arge(pname) + ", params: " + XGLH.arga(params) + ", offset: " + offset + ")");
    }
    public static void glGetIntegerv(int pname, java.nio.IntBuffer params) {
        GLES20.glGetIntegerv(pname, params);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glGetIntegerv(pname: " + XGLH.arge(pname) + ", params: " + XGLH.argb(params) + ")");
    }
    /**
     * The appended params[offset] is the single value GL wrote, for example 1 for a successful
     * link status and 0 for a failed one. It is only read while the flag is set.
     */
    public static void glGetProgramiv(int program, int pname, int[] params, int offset) {
        GLES20.glGetProgramiv(program, pname, params, offset);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glGetProgramiv(program: " + program + ", pname: " + XGLH.arge(pname) + ", params: " + XGLH.arga(params) + ", offset: " + offset + ") -> " + params[offset]);
    }
    /**
     * The IntBuffer form has no appended result, so the value is visible only through argb.
     */
    public static void glGetProgramiv(int program, int pname, java.nio.IntBuffer params) {
        GLES20.glGetProgramiv(program, pname, params);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glGetProgramiv(program: " + program + ", pname: " + XGLH.arge(pname) + ", params: " + XGLH.argb(params) + ")");
    }
    /**
     * The log string is concatenated directly, not through args; it is the usual place to read why
     * glLinkProgram failed.
     */
    public static java.lang.String glGetProgramInfoLog(int program) {
        String result = GLES20.glGetProgramInfoLog(program);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glGetProgramInfoLog(program: " + program + ") -> " + result);
        return result;
    }
    /**
     * Reads a property such as width or internal format of the renderbuffer bound at target.
     */
    public static void glGetRenderbufferParameteriv(int target, int pname, int[] params, int offset) {
        GLES20.glGetRenderbufferParameteriv(target, pname, params, offset);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glGetRenderbufferParameteriv(target: " + XGLH.arge(target) + ", pname: " + XGLH.arge(pname) + ", params: " + XGLH.arga(params) + ", offset: " + offset + ")");
    }
    public static void glGetRenderbufferParameteriv(int target, int pname, java.nio.IntBuffer params) {
        GLES20.glGetRenderbufferParameteriv(target, pname, params);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glGetRenderbufferParameteriv(target: " + XGLH.arge(target) + ", pname: " + XGLH.arge(pname) + ", params: " + XGLH.argb(params) + ")");
    }
    /**
     * As in glGetProgramiv, the written value params[offset] is appended after the arrow, which
     * makes compile status checks readable in the message.
     */
    public static void glGetShaderiv(int shader, int pname, int[] params, int offset) {
        GLES20.glGetShaderiv(shader, pname, params, offset);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glGetShaderiv(shader: " + shader + ", pname: " + XGLH.arge(pname) + ", params: " + XGLH.arga(params) + ", offset: " + offset + ") -> " + params[offset]);
    }
    public static void glGetShaderiv(int shader, int pname, java.nio.IntBuffer params) {
        GLES20.glGetShaderiv(shader, pname, params);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glGetShaderiv(shader: " + shader + ", pname: " + XGLH.arge(pname) + ", params: " + XGLH.argb(params) + ")");
    }
    /**
     * The log is concatenated directly into the message; it holds compiler output after
     * glCompileShader.
     */
    public static java.lang.String glGetShaderInfoLog(int shader) {
        String result = GLES20.glGetShaderInfoLog(shader);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glGetShaderInfoLog(shader: " + shader + ") -> " + result);
        return result;
    }
    /**
     * GL writes two range values from rangeOffset and one precision value at precisionOffset for
     * the given shader and precision type.
     */
    public static void glGetShaderPrecisionFormat(int shadertype, int precisiontype, int[] range, int rangeOffset, int[] precision, int precisionOffset) {
        GLES20.glGetShaderPrecisionFormat(shadertype, precisiontype, range, rangeOffset, precision, precisionOffset);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glGetShaderPrecisionFormat(shadertype: " + XGLH.arge(shadertype) + ", precisiontype: " + XGLH.arge(precisiontype) + ", range: " + XGLH.arga(range) + ", rangeOffset: " + rangeOffset + ", precision: " + XGLH.arga(precision) + ", precisionOffset: " + precisionOffset + ")");
    }
    public static void glGetShaderPrecisionFormat(int shadertype, int precisiontype, java.nio.IntBuffer range, java.nio.IntBuffer precision) {
        GLES20.glGetShaderPrecisionFormat(shadertype, precisiontype, range, precision);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glGetShaderPrecisionFormat(shadertype: " + XGLH.arge(shadertype) + ", precisiontype: " + XGLH.arge(precisiontype) + ", range: " + XGLH.argb(range) + ", precision: " + XGLH.argb(precision) + ")");
    }
    /**
     * bufsize limits how many bytes GL writes into source, and the actual length goes into length
     * at lengthOffset.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static void glGetShaderSource(int shader, int bufsize, int[] length, int lengthOffset, byte[] source, int sourceOffset) {
        GLES20.glGetShaderSource(shader, bufsize, length, lengthOffset, source, sourceOffset);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glGetShaderSource(shader: " + shader + ", bufsize: " + bufsize + ", length: " + XGLH.arga(length) + ", lengthOffset: " + lengthOffset + ", source: " + XGLH.arga(source) + ", sourceOffset: " + sourceOffset + ")");
    }
    /**
     * Returns the whole source as one String, appended to the message after the arrow.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static java.lang.String glGetShaderSource(int shader) {
        String result = GLES20.glGetShaderSource(shader);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glGetShaderSource(shader: " + shader + ") -> " + result);
        return result;
    }
    /**
     * The result is concatenated as is; for an invalid name GL produces no string.
     */
    public static java.lang.String glGetString(int name) {
        String result = GLES20.glGetString(name);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glGetString(name: " + XGLH.arge(name) + ") -> " + result);
        return result;
    }
    /**
     * Reads float texture parameters of the texture bound at target into params from offset.
     */
    public static void glGetTexParameterfv(int target, int pname, float[] params, int offset) {
        GLES20.glGetTexParameterfv(target, pname, params, offset);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glGetTexParameterfv(target: " + XGLH.arge(target) + ", pname: " + XGLH.arge(pname) + ", params: " + XGLH.arga(params) + ", offset: " + offset + ")");
    }
    public static void glGetTexParameterfv(int target, int pname, java.nio.FloatBuffer params) {
        GLES20.glGetTexParameterfv(target, pname, params);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glGetTexParameterfv(target: " + XGLH.arge(target) + ", pname: " + XGLH.arge(pname) + ", params: " + XGLH.argb(params) + ")");
    }
    /**
     * Integer form of the texture parameter query; the array is formatted after GL has filled it.
     */
    public static void glGetTexParameteriv(int target, int pname, int[] params, int offset) {
        GLES20.glGetTexParameteriv(target, pname, params, offset);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glGetTexParameteriv(target: " + XGLH.arge(target) + ", pname: " + XGLH.arge(pname) + ", params: " + XGLH.arga(params) + ", offset: " + offset + ")");
    }
    public static void glGetTexParameteriv(int target, int pname, java.nio.IntBuffer params) {
        GLES20.glGetTexParameteriv(target, pname, params);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glGetTexParameteriv(target: " + XGLH.arge(target) + ", pname: " + XGLH.arge(pname) + ", params: " + XGLH.argb(params) + ")");
    }
    /**
     * location must belong to program, and program must have been linked for GL to return a value.
     */
    public static void glGetUniformfv(int program, int location, float[] params, int offset) {
        GLES20.glGetUniformfv(program, location, params, offset);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glGetUniformfv(program: " + program + ", location: " + location + ", params: " + XGLH.arga(params) + ", offset: " + offset + ")");
    }
    public static void glGetUniformfv(int program, int location, java.nio.FloatBuffer params) {
        GLES20.glGetUniformfv(program, location, params);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glGetUniformfv(program: " + program + ", location: " + location + ", params: " + XGLH.argb(params) + ")");
    }
    /**
     * Integer uniform query; params is written from offset and then formatted through arga.
     */
    public static void glGetUniformiv(int program, int location, int[] params, int offset) {
        GLES20.glGetUniformiv(program, location, params, offset);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glGetUniformiv(program: " + program + ", location: " + location + ", params: " + XGLH.arga(params) + ", offset: " + offset + ")");
    }
    public static void glGetUniformiv(int program, int location, java.nio.IntBuffer params) {
        GLES20.glGetUniformiv(program, location, params);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glGetUniformiv(program: " + program + ", location: " + location + ", params: " + XGLH.argb(params) + ")");
    }
    /**
     * GL returns -1 for a name that is not an active uniform, and uniform calls with -1 are
     * ignored by GL, so a misspelt name can go unnoticed. The -1 is only posted when the flag is
     * set.
     */
    public static int glGetUniformLocation(int program, java.lang.String name) {
        int result = GLES20.glGetUniformLocation(program, name);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glGetUniformLocation(program: " + program + ", name: " + XGLH.args(name) + ") -> " + result);
        return result;
    }
    /**
     * Reads a float property of attribute index, such as its current value, into params.
     */
    public static void glGetVertexAttribfv(int index, int pname, float[] params, int offset) {
        GLES20.glGetVertexAttribfv(index, pname, params, offset);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glGetVertexAttribfv(index: " + index + ", pname: " + XGLH.arge(pname) + ", params: " + XGLH.arga(params) + ", offset: " + offset + ")");
    }
    public static void glGetVertexAttribfv(int index, int pname, java.nio.FloatBuffer params) {
        GLES20.glGetVertexAttribfv(index, pname, params);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glGetVertexAttribfv(index: " + index + ", pname: " + XGLH.arge(pname) + ", params: " + XGLH.argb(params) + ")");
    }
    /**
     * Integer form of the attribute query, with pname formatted through arge.
     */
    public static void glGetVertexAttribiv(int index, int pname, int[] params, int offset) {
        GLES20.glGetVertexAttribiv(index, pname, params, offset);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glGetVertexAttribiv(index: " + index + ", pname: " + XGLH.arge(pname) + ", params: " + XGLH.arga(params) + ", offset: " + offset + ")");
    }
    public static void glGetVertexAttribiv(int index, int pname, java.nio.IntBuffer params) {
        GLES20.glGetVertexAttribiv(index, pname, params);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glGetVertexAttribiv(index: " + index + ", pname: " + XGLH.arge(pname) + ", params: " + XGLH.argb(params) + ")");
    }
    /**
     * Both target and mode are enums and go through arge.
     */
    public static void glHint(int target, int mode) {
        GLES20.glHint(target, mode);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glHint(target: " + XGLH.arge(target) + ", mode: " + XGLH.arge(mode) + ")");
    }
    /**
     * Each glIs wrapper returns the GL boolean unchanged and appends it after the arrow.
     */
    public static boolean glIsBuffer(int buffer) {
        boolean result = GLES20.glIsBuffer(buffer);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glIsBuffer(buffer: " + buffer + ") -> " + result);
        return result;
    }
    /**
     * Reports whether a capability is on; the cap goes through arge as in glEnable.
     */
    public static boolean glIsEnabled(int cap) {
        boolean result = GLES20.glIsEnabled(cap);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glIsEnabled(cap: " + XGLH.arge(cap) + ") -> " + result);
        return result;
    }
    public static boolean glIsFramebuffer(int framebuffer) {
        boolean result = GLES20.glIsFramebuffer(framebuffer);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glIsFramebuffer(framebuffer: " + framebuffer + ") -> " + result);
        return result;
    }
    public static boolean glIsProgram(int program) {
        boolean result = GLES20.glIsProgram(program);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glIsProgram(program: " + program + ") -> " + result);
        return result;
    }
    public static boolean glIsRenderbuffer(int renderbuffer) {
        boolean result = GLES20.glIsRenderbuffer(renderbuffer);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glIsRenderbuffer(renderbuffer: " + renderbuffer + ") -> " + result);
        return result;
    }
    public static boolean glIsShader(int shader) {
        boolean result = GLES20.glIsShader(shader);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glIsShader(shader: " + shader + ") -> " + result);
        return result;
    }
    public static boolean glIsTexture(int texture) {
        boolean result = GLES20.glIsTexture(texture);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glIsTexture(texture: " + texture + ") -> " + result);
        return result;
    }
    /**
     * Width is logged as a float with Java's formatting.
     */
    public static void glLineWidth(float width) {
        GLES20.glLineWidth(width);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glLineWidth(width: " + width + ")");
    }
    /**
     * Linking does not report failure by itself; success has to be read back through
     * glGetProgramiv, with details in glGetProgramInfoLog.
     */
    public static void glLinkProgram(int program) {
        GLES20.glLinkProgram(program);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glLinkProgram(program: " + program + ")");
    }
    /**
     * param is printed as a plain int even though pname goes through arge.
     */
    public static void glPixelStorei(int pname, int param) {
        GLES20.glPixelStorei(pname, param);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glPixelStorei(pname: " + XGLH.arge(pname) + ", param: " + param + ")");
    }
    public static void glPolygonOffset(float factor, float units) {
        GLES20.glPolygonOffset(factor, units);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glPolygonOffset(factor: " + factor + ", units: " + units + ")");
    }
    /**
     * The pixels buffer is formatted through argb after GL has written into it.
     */
    public static void glReadPixels(int x, int y, int width, int height, int format, int type, java.nio.Buffer pixels) {
        GLES20.glReadPixels(x, y, width, height, format, type, pixels);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glReadPixels(x: " + x + ", y: " + y + ", width: " + width + ", height: " + height + ", format: " + XGLH.arge(format) + ", type: " + XGLH.arge(type) + ", pixels: " + XGLH.argb(pixels) + ")");
    }
    /**
     * Frees compiler resources; later glCompileShader calls stay valid under GL rules.
     */
    public static void glReleaseShaderCompiler() {
        GLES20.glReleaseShaderCompiler();
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glReleaseShaderCompiler()");
    }
    /**
     * Allocates storage for the renderbuffer bound at target; the internal format goes through
     * arge.
     */
    public static void glRenderbufferStorage(int target, int internalformat, int width, int height) {
        GLES20.glRenderbufferStorage(target, internalformat, width, height);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glRenderbufferStorage(target: " + XGLH.arge(target) + ", internalformat: " + XGLH.arge(internalformat) + ", width: " + width + ", height: " + height + ")");
    }
    public static void glSampleCoverage(float value, boolean invert) {
        GLES20.glSampleCoverage(value, invert);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glSampleCoverage(value: " + value + ", invert: " + invert + ")");
    }
    /**
     * The box only affects drawing while GL_SCISSOR_TEST is enabled.
     */
    public static void glScissor(int x, int y, int width, int height) {
        GLES20.glScissor(x, y, width, height);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glScissor(x: " + x + ", y: " + y + ", width: " + width + ", height: " + height + ")");
    }
    /**
     * Loads a binary for n shaders named in shaders from offset; length is the byte length of
     * binary.
     */
    public static void glShaderBinary(int n, int[] shaders, int offset, int binaryformat, java.nio.Buffer binary, int length) {
        GLES20.glShaderBinary(n, shaders, offset, binaryformat, binary, length);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glShaderBinary(n: " + n + ", shaders: " + XGLH.arga(shaders) + ", offset: " + offset + ", binaryformat: " + XGLH.arge(binaryformat) + ", binary: " + XGLH.argb(binary) + ", length: " + length + ")");
    }
    /**
     * IntBuffer form of the binary load, with the shader names and the binary both formatted
     * through argb.
     */
    public static void glShaderBinary(int n, java.nio.IntBuffer shaders, int binaryformat, java.nio.Buffer binary, int length) {
        GLES20.glShaderBinary(n, shaders, binaryformat, binary, length);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glShaderBinary(n: " + n + ", shaders: " + XGLH.argb(shaders) + ", binaryformat: " + XGLH.arge(binaryformat) + ", binary: " + XGLH.argb(binary) + ", length: " + length + ")");
    }
    /**
     * Replaces any earlier source of the shader; the text is formatted through args and only used
     * at the next glCompileShader.
     */
    public static void glShaderSource(int shader, java.lang.String string) {
        GLES20.glShaderSource(shader, string);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glShaderSource(shader: " + shader + ", string: " + XGLH.args(string) + ")");
    }
    /**
     * ref and mask are printed as signed ints, so a mask of all ones shows as -1.
     */
    public static void glStencilFunc(int func, int ref, int mask) {
        GLES20.glStencilFunc(func, ref, mask);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glStencilFunc(func: " + XGLH.arge(func) + ", ref: " + ref + ", mask: " + mask + ")");
    }
    public static void glStencilFuncSeparate(int face, int func, int ref, int mask) {
        GLES20.glStencilFuncSeparate(face, func, ref, mask);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glStencilFuncSeparate(face: " + XGLH.arge(face) + ", func: " + XGLH.arge(func) + ", ref: " + ref + ", mask: " + mask + ")");
    }
    /**
     * Printed as a signed int, so 0xFF shows as 255 and all 32 bits set shows as -1.
     */
    public static void glStencilMask(int mask) {
        GLES20.glStencilMask(mask);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glStencilMask(mask: " + mask + ")");
    }
    public static void glStencilMaskSeparate(int face, int mask) {
        GLES20.glStencilMaskSeparate(face, mask);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glStencilMaskSeparate(face: " + XGLH.arge(face) + ", mask: " + mask + ")");
    }
    /**
     * Each of the three actions is an enum formatted through arge.
     */
    public static void glStencilOp(int fail, int zfail, int zpass) {
        GLES20.glStencilOp(fail, zfail, zpass);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glStencilOp(fail: " + XGLH.arge(fail) + ", zfail: " + XGLH.arge(zfail) + ", zpass: " + XGLH.arge(zpass) + ")");
    }
    public static void glStencilOpSeparate(int face, int fail, int zfail, int zpass) {
        GLES20.glStencilOpSeparate(face, fail, zfail, zpass);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glStencilOpSeparate(face: " + XGLH.arge(face) + ", fail: " + XGLH.arge(fail) + ", zfail: " + XGLH.arge(zfail) + ", zpass: " + XGLH.arge(zpass) + ")");
    }
    /**
     * With a null pixels buffer GL allocates the level without filling it; internalformat, format
     * and type are enums.
     */
    public static void glTexImage2D(int target, int level, int internalformat, int width, int height, int border, int format, int type, java.nio.Buffer pixels) {
        GLES20.glTexImage2D(target, level, internalformat, width, height, border, format, type, pixels);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glTexImage2D(target: " + XGLH.arge(target) + ", level: " + level + ", internalformat: " + XGLH.arge(internalformat) + ", width: " + width + ", height: " + height + ", border: " + border + ", format: " + XGLH.arge(format) + ", type: " + XGLH.arge(type) + ", pixels: " + XGLH.argb(pixels) + ")");
    }
    /**
     * The float comes through unchanged; the cast exists only in the message. For example, 2.0f
     * casts to 2, compares equal and goes through arge, while 0.5f casts to 0, is unequal and
     * prints as 0.5. NaN and 3.0e9f also fail the test, since NaN equals nothing and the large
     * value saturates to Integer.MAX_VALUE, so they print as floats.
     */
    public static void glTexParameterf(int target, int pname, float param) {
        GLES20.glTexParameterf(target, pname, param);
        // whole-number values are usually GL enums, so they are logged by name
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glTexParameterf(target: " + XGLH.arge(target) + ", pname: " + XGLH.arge(pname) + ", param: " + (param == (int) param ? XGLH.arge((int) param) : param) + ")");
    }
    /**
     * Array form of the float texture parameter setter, reading values from params at offset.
     */
    public static void glTexParameterfv(int target, int pname, float[] params, int offset) {
        GLES20.glTexParameterfv(target, pname, params, offset);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glTexParameterfv(target: " + XGLH.arge(target) + ", pname: " + XGLH.arge(pname) + ", params: " + XGLH.arga(params) + ", offset: " + offset + ")");
    }
    public static void glTexParameterfv(int target, int pname, java.nio.FloatBuffer params) {
        GLES20.glTexParameterfv(target, pname, params);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glTexParameterfv(target: " + XGLH.arge(target) + ", pname: " + XGLH.arge(pname) + ", params: " + XGLH.argb(params) + ")");
    }
    /**
     * Unlike glTexParameterf, the int param is printed as a number, not passed through arge.
     */
    public static void glTexParameteri(int target, int pname, int param) {
        GLES20.glTexParameteri(target, pname, param);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glTexParameteri(target: " + XGLH.arge(target) + ", pname: " + XGLH.arge(pname) + ", param: " + param + ")");
    }
    public static void glTexParameteriv(int target, int pname, int[] params, int offset) {
        GLES20.glTexParameteriv(target, pname, params, offset);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glTexParameteriv(target: " + XGLH.arge(target) + ", pname: " + XGLH.arge(pname) + ", params: " + XGLH.arga(params) + ", offset: " + offset + ")");
    }
    public static void glTexParameteriv(int target, int pname, java.nio.IntBuffer params) {
        GLES20.glTexParameteriv(target, pname, params);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glTexParameteriv(target: " + XGLH.arge(target) + ", pname: " + XGLH.arge(pname) + ", params: " + XGLH.argb(params) + ")");
    }
    /**
     * Updates a sub-rectangle of an existing level; the texture must already have storage at that
     * level.
     */
    public static void glTexSubImage2D(int target, int level, int xoffset, int yoffset, int width, int height, int format, int type, java.nio.Buffer pixels) {
        GLES20.glTexSubImage2D(target, level, xoffset, yoffset, width, height, format, type, pixels);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glTexSubImage2D(target: " + XGLH.arge(target) + ", level: " + level + ", xoffset: " + xoffset + ", yoffset: " + yoffset + ", width: " + width + ", height: " + height + ", format: " + XGLH.arge(format) + ", type: " + XGLH.arge(type) + ", pixels: " + XGLH.argb(pixels) + ")");
    }
    /**
     * The uniform setters change the program currently installed by glUseProgram, not the one a
     * location was read from.
     */
    public static void glUniform1f(int location, float x) {
        GLES20.glUniform1f(location, x);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glUniform1f(location: " + location + ", x: " + x + ")");
    }
    /**
     * count is the number of values, read from v starting at offset.
     */
    public static void glUniform1fv(int location, int count, float[] v, int offset) {
        GLES20.glUniform1fv(location, count, v, offset);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glUniform1fv(location: " + location + ", count: " + count + ", v: " + XGLH.arga(v) + ", offset: " + offset + ")");
    }
    public static void glUniform1fv(int location, int count, java.nio.FloatBuffer v) {
        GLES20.glUniform1fv(location, count, v);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glUniform1fv(location: " + location + ", count: " + count + ", v: " + XGLH.argb(v) + ")");
    }
    /**
     * For sampler uniforms, x is a texture unit index, such as 0 for GL_TEXTURE0, not a texture
     * name.
     */
    public static void glUniform1i(int location, int x) {
        GLES20.glUniform1i(location, x);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glUniform1i(location: " + location + ", x: " + x + ")");
    }
    public static void glUniform1iv(int location, int count, int[] v, int offset) {
        GLES20.glUniform1iv(location, count, v, offset);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glUniform1iv(location: " + location + ", count: " + count + ", v: " + XGLH.arga(v) + ", offset: " + offset + ")");
    }
    public static void glUniform1iv(int location, int count, java.nio.IntBuffer v) {
        GLES20.glUniform1iv(location, count, v);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glUniform1iv(location: " + location + ", count: " + count + ", v: " + XGLH.argb(v) + ")");
    }
    public static void glUniform2f(int location, float x, float y) {
        GLES20.glUniform2f(location, x, y);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glUniform2f(location: " + location + ", x: " + x + ", y: " + y + ")");
    }
    /**
     * Reads count two-float vectors, 2 × count floats, from v at offset.
     */
    public static void glUniform2fv(int location, int count, float[] v, int offset) {
        GLES20.glUniform2fv(location, count, v, offset);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glUniform2fv(location: " + location + ", count: " + count + ", v: " + XGLH.arga(v) + ", offset: " + offset + ")");
    }
    public static void glUniform2fv(int location, int count, java.nio.FloatBuffer v) {
        GLES20.glUniform2fv(location, count, v);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glUniform2fv(location: " + location + ", count: " + count + ", v: " + XGLH.argb(v) + ")");
    }
    public static void glUniform2i(int location, int x, int y) {
        GLES20.glUniform2i(location, x, y);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glUniform2i(location: " + location + ", x: " + x + ", y: " + y + ")");
    }
    public static void glUniform2iv(int location, int count, int[] v, int offset) {
        GLES20.glUniform2iv(location, count, v, offset);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glUniform2iv(location: " + location + ", count: " + count + ", v: " + XGLH.arga(v) + ", offset: " + offset + ")");
    }
    public static void glUniform2iv(int location, int count, java.nio.IntBuffer v) {
        GLES20.glUniform2iv(location, count, v);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glUniform2iv(location: " + location + ", count: " + count + ", v: " + XGLH.argb(v) + ")");
    }
    public static void glUniform3f(int location, float x, float y, float z) {
        GLES20.glUniform3f(location, x, y, z);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glUniform3f(location: " + location + ", x: " + x + ", y: " + y + ", z: " + z + ")");
    }
    /**
     * Reads 3 × count floats from v at offset.
     */
    public static void glUniform3fv(int location, int count, float[] v, int offset) {
        GLES20.glUniform3fv(location, count, v, offset);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glUniform3fv(location: " + location + ", count: " + count + ", v: " + XGLH.arga(v) + ", offset: " + offset + ")");
    }
    public static void glUniform3fv(int location, int count, java.nio.FloatBuffer v) {
        GLES20.glUniform3fv(location, count, v);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glUniform3fv(location: " + location + ", count: " + count + ", v: " + XGLH.argb(v) + ")");
    }
    public static void glUniform3i(int location, int x, int y, int z) {
        GLES20.glUniform3i(location, x, y, z);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glUniform3i(location: " + location + ", x: " + x + ", y: " + y + ", z: " + z + ")");
    }
    public static void glUniform3iv(int location, int count, int[] v, int offset) {
        GLES20.glUniform3iv(location, count, v, offset);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glUniform3iv(location: " + location + ", count: " + count + ", v: " + XGLH.arga(v) + ", offset: " + offset + ")");
    }
    public static void glUniform3iv(int location, int count, java.nio.IntBuffer v) {
        GLES20.glUniform3iv(location, count, v);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glUniform3iv(location: " + location + ", count: " + count + ", v: " + XGLH.argb(v) + ")");
    }
    public static void glUniform4f(int location, float x, float y, float z, float w) {
        GLES20.glUniform4f(location, x, y, z, w);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glUniform4f(location: " + location + ", x: " + x + ", y: " + y + ", z: " + z + ", w: " + w + ")");
    }
    /**
     * Reads 4 × count floats from v at offset; for example, count 2 uses 8 floats.
     */
    public static void glUniform4fv(int location, int count, float[] v, int offset) {
        GLES20.glUniform4fv(location, count, v, offset);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glUniform4fv(location: " + location + ", count: " + count + ", v: " + XGLH.arga(v) + ", offset: " + offset + ")");
    }
    public static void glUniform4fv(int location, int count, java.nio.FloatBuffer v) {
        GLES20.glUniform4fv(location, count, v);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glUniform4fv(location: " + location + ", count: " + count + ", v: " + XGLH.argb(v) + ")");
    }
    public static void glUniform4i(int location, int x, int y, int z, int w) {
        GLES20.glUniform4i(location, x, y, z, w);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glUniform4i(location: " + location + ", x: " + x + ", y: " + y + ", z: " + z + ", w: " + w + ")");
    }
    public static void glUniform4iv(int location, int count, int[] v, int offset) {
        GLES20.glUniform4iv(location, count, v, offset);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glUniform4iv(location: " + location + ", count: " + count + ", v: " + XGLH.arga(v) + ", offset: " + offset + ")");
    }
    public static void glUniform4iv(int location, int count, java.nio.IntBuffer v) {
        GLES20.glUniform4iv(location, count, v);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glUniform4iv(location: " + location + ", count: " + count + ", v: " + XGLH.argb(v) + ")");
    }
    /**
     * count is the number of 2×2 matrices; in GLES 2.0 transpose must be false, and it is logged
     * as passed.
     */
    public static void glUniformMatrix2fv(int location, int count, boolean transpose, float[] value, int offset) {
        GLES20.glUniformMatrix2fv(location, count, transpose, value, offset);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glUniformMatrix2fv(location: " + location + ", count: " + count + ", transpose: " + transpose + ", value: " + XGLH.arga(value) + ", offset: " + offset + ")");
    }
    public static void glUniformMatrix2fv(int location, int count, boolean transpose, java.nio.FloatBuffer value) {
        GLES20.glUniformMatrix2fv(location, count, transpose, value);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glUniformMatrix2fv(location: " + location + ", count: " + count + ", transpose: " + transpose + ", value: " + XGLH.argb(value) + ")");
    }
    /**
     * Reads 9 × count floats from value at offset.
     */
    public static void glUniformMatrix3fv(int location, int count, boolean transpose, float[] value, int offset) {
        GLES20.glUniformMatrix3fv(location, count, transpose, value, offset);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glUniformMatrix3fv(location: " + location + ", count: " + count + ", transpose: " + transpose + ", value: " + XGLH.arga(value) + ", offset: " + offset + ")");
    }
    public static void glUniformMatrix3fv(int location, int count, boolean transpose, java.nio.FloatBuffer value) {
        GLES20.glUniformMatrix3fv(location, count, transpose, value);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glUniformMatrix3fv(location: " + location + ", count: " + count + ", transpose: " + transpose + ", value: " + XGLH.argb(value) + ")");
    }
    /**
     * Reads 16 × count floats from value at offset; for example, one matrix at offset 16 uses
     * value[16] to value[31].
     */
    public static void glUniformMatrix4fv(int location, int count, boolean transpose, float[] value, int offset) {
        GLES20.glUniformMatrix4fv(location, count, transpose, value, offset);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glUniformMatrix4fv(location: " + location + ", count: " + count + ", transpose: " + transpose + ", value: " + XGLH.arga(value) + ", offset: " + offset + ")");
    }
    public static void glUniformMatrix4fv(int location, int count, boolean transpose, java.nio.FloatBuffer value) {
        GLES20.glUniformMatrix4fv(location, count, transpose, value);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glUniformMatrix4fv(location: " + location + ", count: " + count + ", transpose: " + transpose + ", value: " + XGLH.argb(value) + ")");
    }
    /**
     * Program 0 leaves no program installed; later uniform calls go to the program chosen here.
     */
    public static void glUseProgram(int program) {
        GLES20.glUseProgram(program);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glUseProgram(program: " + program + ")");
    }
    /**
     * The validation result is not returned here and has to be read through glGetProgramiv.
     */
    public static void glValidateProgram(int program) {
        GLES20.glValidateProgram(program);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glValidateProgram(program: " + program + ")");
    }
    /**
     * Sets the constant value used while the attribute array at indx is disabled.
     */
    public static void glVertexAttrib1f(int indx, float x) {
        GLES20.glVertexAttrib1f(indx, x);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glVertexAttrib1f(indx: " + indx + ", x: " + x + ")");
    }
    public static void glVertexAttrib1fv(int indx, float[] values, int offset) {
        GLES20.glVertexAttrib1fv(indx, values, offset);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glVertexAttrib1fv(indx: " + indx + ", values: " + XGLH.arga(values) + ", offset: " + offset + ")");
    }
    public static void glVertexAttrib1fv(int indx, java.nio.FloatBuffer values) {
        GLES20.glVertexAttrib1fv(indx, values);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glVertexAttrib1fv(indx: " + indx + ", values: " + XGLH.argb(values) + ")");
    }
    public static void glVertexAttrib2f(int indx, float x, float y) {
        GLES20.glVertexAttrib2f(indx, x, y);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glVertexAttrib2f(indx: " + indx + ", x: " + x + ", y: " + y + ")");
    }
    public static void glVertexAttrib2fv(int indx, float[] values, int offset) {
        GLES20.glVertexAttrib2fv(indx, values, offset);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glVertexAttrib2fv(indx: " + indx + ", values: " + XGLH.arga(values) + ", offset: " + offset + ")");
    }
    public static void glVertexAttrib2fv(int indx, java.nio.FloatBuffer values) {
        GLES20.glVertexAttrib2fv(indx, values);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glVertexAttrib2fv(indx: " + indx + ", values: " + XGLH.argb(values) + ")");
    }
    public static void glVertexAttrib3f(int indx, float x, float y, float z) {
        GLES20.glVertexAttrib3f(indx, x, y, z);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glVertexAttrib3f(indx: " + indx + ", x: " + x + ", y: " + y + ", z: " + z + ")");
    }
    public static void glVertexAttrib3fv(int indx, float[] values, int offset) {
        GLES20.glVertexAttrib3fv(indx, values, offset);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glVertexAttrib3fv(indx: " + indx + ", values: " + XGLH.arga(values) + ", offset: " + offset + ")");
    }
    public static void glVertexAttrib3fv(int indx, java.nio.FloatBuffer values) {
        GLES20.glVertexAttrib3fv(indx, values);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glVertexAttrib3fv(indx: " + indx + ", values: " + XGLH.argb(values) + ")");
    }
    public static void glVertexAttrib4f(int indx, float x, float y, float z, float w) {
        GLES20.glVertexAttrib4f(indx, x, y, z, w);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glVertexAttrib4f(indx: " + indx + ", x: " + x + ", y: " + y + ", z: " + z + ", w: " + w + ")");
    }
    public static void glVertexAttrib4fv(int indx, float[] values, int offset) {
        GLES20.glVertexAttrib4fv(indx, values, offset);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glVertexAttrib4fv(indx: " + indx + ", values: " + XGLH.arga(values) + ", offset: " + offset + ")");
    }
    public static void glVertexAttrib4fv(int indx, java.nio.FloatBuffer values) {
        GLES20.glVertexAttrib4fv(indx, values);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glVertexAttrib4fv(indx: " + indx + ", values: " + XGLH.argb(values) + ")");
    }
    /**
     * In this form offset is a byte offset into the array buffer bound at the time of the call.
     */
    public static void glVertexAttribPointer(int indx, int size, int type, boolean normalized, int stride, int offset) {
        GLES20.glVertexAttribPointer(indx, size, type, normalized, stride, offset);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glVertexAttribPointer(indx: " + indx + ", size: " + size + ", type: " + XGLH.arge(type) + ", normalized: " + normalized + ", stride: " + stride + ", offset: " + offset + ")");
    }
    /**
     * In this form the data comes from a client Buffer; stride 0 means tightly packed values.
     */
    public static void glVertexAttribPointer(int indx, int size, int type, boolean normalized, int stride, java.nio.Buffer ptr) {
        GLES20.glVertexAttribPointer(indx, size, type, normalized, stride, ptr);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glVertexAttribPointer(indx: " + indx + ", size: " + size + ", type: " + XGLH.arge(type) + ", normalized: " + normalized + ", stride: " + stride + ", ptr: " + XGLH.argb(ptr) + ")");
    }
    /**
     * The viewport maps normalized device coordinates to window pixels; the values are logged as
     * plain ints.
     */
    public static void glViewport(int x, int y, int width, int height) {
        GLES20.glViewport(x, y, width, height);
        if (XGLH.CHECK_ALL_ERRORS) XGLH.post("glViewport(x: " + x + ", y: " + y + ", width: " + width + ", height: " + height + ")");
    }
}
