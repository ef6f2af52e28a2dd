package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;

/**
 * Test double for the platform's EGLContextImpl, which EGL10's constants build: the platform's
 * one loads native GL, which Robolectric does not have.
 */
public class EGLContextImpl extends EGLContext {
    public EGLContextImpl(long context) {
    }
}
