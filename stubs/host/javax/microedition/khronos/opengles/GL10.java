/*
 * Stand-in for the GPU's GL10 (host part, test class path only): a GL10 that is not a GL. Robolectric loads GL inside
 * its sandbox but GL10 and the EGL stand-in outside it; the platform's GL10 would load a second GL outside, and then
 * no GL code in the sandbox could call EGLContext.getGL(). The engine draws through GLES20, so GL10 stays empty here.
 */
package javax.microedition.khronos.opengles;

public interface GL10 {
}
