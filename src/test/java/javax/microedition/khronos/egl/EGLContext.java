package javax.microedition.khronos.egl;

import javax.microedition.khronos.opengles.GL;

/**
 * Test double for the platform's EGLContext, whose EGL and GL are native and cannot load under
 * Robolectric: getEGL and getGL hand out what a test sets. The GL is held as an Object because
 * Robolectric loads the GL type apart from the rest of this package.
 */
public abstract class EGLContext {
    public static EGL egl;
    public static Object gl;

    public static EGL getEGL() {
        return egl;
    }

    public GL getGL() {
        return (GL) gl;
    }
}
