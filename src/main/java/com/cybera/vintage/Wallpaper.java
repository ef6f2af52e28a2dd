package com.cybera.vintage;

import android.os.Bundle;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGL11;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

/**
 * Live wallpaper service whose engine drives a WallpaperRenderer through an EGL context it creates
 * itself, not through GLSurfaceView.
 */
public class Wallpaper extends WallpaperService {
    /**
     * While true, touches never reach the renderer. WallpaperView reads this same flag.
     */
    public static boolean touchLocked = true;

    @Override
    public Engine onCreateEngine ( ) {
        return new GlEngine ( );
    }

    /**
     * Every EGL and renderer call is queued on one single-thread executor, so these calls run in
     * submission order on the thread where the context was made current.
     */
    private class GlEngine extends Engine {
        private Bundle state;
        // Set on the GL thread and read by touches on the UI thread
        private volatile WallpaperRenderer renderer;
        private EGL10 egl;
        private EGLDisplay eglDisplay;
        private EGLSurface eglSurface;
        private EGLContext eglContext;
        private GL10 gl;
        private Runnable frameRunnable;
        // True while a frame is queued and has not started
        private final AtomicBoolean frameQueued = new AtomicBoolean ( );
        private ExecutorService executor;
        SurfaceHolder holder;
        /**
         * -1 means onSurfaceChanged has not run yet. onVisibilityChanged replays the size only
         * when width and height are both positive.
         */
        private int width = -1, height = -1, format = -1;

        private GlEngine ( ) {
            state = new Bundle ( );
        }

        @Override
        public void onCreate (SurfaceHolder surfaceHolder) {
            super.onCreate ( surfaceHolder );
            holder = surfaceHolder;

            if ( isPreview ( ) ) {
                WallpaperRenderer.preview = true;
            } else {
                WallpaperRenderer.preview = false;
            }

            // The EGL context is current only on the thread that called eglMakeCurrent, so all GL
            // work must go through this one thread.
            executor = Executors.newSingleThreadExecutor ( );

            // Draws one frame and schedules the next while the wallpaper is visible
            frameRunnable = new Runnable ( ) {
                @Override
                public void run ( ) {
                    frameQueued.set ( false );
                    // The surface teardown has run: the loop ends here, and onSurfaceCreated
                    // starts it again.
                    if ( eglSurface == null ) {
                        return;
                    }
                    // Fetches gl again if the context appeared after an earlier frame ran without
                    // it.
                    if ( gl == null && eglContext != null ) {
                        gl = ( GL10 ) eglContext.getGL ( );
                    }
                    renderer.onDrawFrame ( gl );
                    egl.eglSwapBuffers ( eglDisplay, eglSurface );

                    // The loop requeues itself only while visible and while the context is not
                    // lost, and only when no other frame is queued. Otherwise it stops until
                    // onVisibilityChanged or onSurfaceCreated queues it again. Execute
                    // is rejected after shutdown, and that is ignored so a frame running during
                    // destroy ends quietly.
                    if ( isVisible ( ) && egl.eglGetError ( ) != EGL11.EGL_CONTEXT_LOST ) {
                        try {
                            queueFrame ( );
                        } catch ( Exception ignored ) {}
                    }
                }
            };
        }

        // Queues a frame unless one is already waiting, so only one frame loop runs
        private void queueFrame ( ) {
            if ( frameQueued.compareAndSet ( false, true ) ) {
                executor.execute ( frameRunnable );
            }
        }

        @Override
        public void onDestroy ( ) {
            // Queued tasks still run, so a pending surface teardown releases EGL. No task is
            // accepted after this, so the frame loop ends.
            executor.shutdown ( );
            super.onDestroy ( );
        }

        @Override
        public void onSurfaceChanged (SurfaceHolder holder, int format, final int width, final int height) {
            super.onSurfaceChanged ( holder, format, width, height );
            this.format = format;
            this.holder = holder;
            this.width = width;
            this.height = height;

            // Queued, so it runs after the surface-creation task that sets gl and renderer.
            Runnable r = new Runnable ( ) {
                @Override
                public void run ( ) {
                    renderer.onSurfaceChanged ( gl, width, height );
                }
            };

            executor.execute ( r );
        }

        @Override
        public void onSurfaceCreated (final SurfaceHolder holder) {
            super.onSurfaceCreated ( holder );
            Runnable r = new Runnable ( ) {
                @Override
                public void run ( ) {
                    // The order matters: initialize, choose a config, create the context and
                    // window surface, then make them current. gl is valid only after that.
                    egl = ( EGL10 ) EGLContext.getEGL ( );
                    eglDisplay = egl.eglGetDisplay ( EGL10.EGL_DEFAULT_DISPLAY );
                    int[] version = new int[2];
                    egl.eglInitialize ( eglDisplay, version );
                    // Asks for RGB 5-6-5 with a 16-bit depth buffer. Only the first matching
                    // config is used.
                    int[] configSpec = {
                            EGL10.EGL_RED_SIZE, 5,
                            EGL10.EGL_GREEN_SIZE, 6,
                            EGL10.EGL_BLUE_SIZE, 5,
                            EGL10.EGL_DEPTH_SIZE, 16,
                            EGL10.EGL_NONE
                    };
                    EGLConfig[] configs = new EGLConfig[1];
                    int[] num_config = new int[1];
                    egl.eglChooseConfig ( eglDisplay, configSpec, configs, 1, num_config );
                    EGLConfig config = configs[0];

                    eglContext = egl.eglCreateContext ( eglDisplay, config, EGL10.EGL_NO_CONTEXT, null );
                    eglSurface = egl.eglCreateWindowSurface ( eglDisplay, config, holder, null );
                    egl.eglMakeCurrent ( eglDisplay, eglSurface, eglSurface, eglContext );

                    if ( eglContext != null ) {
                        gl = ( GL10 ) eglContext.getGL ( );
                    }

                    // A new renderer is built on the GL thread at each surface creation. Later
                    // frame and size tasks use it.
                    renderer = new WallpaperRenderer ( Wallpaper.this );
                    renderer.onSurfaceCreated ( gl, config );
                }
            };
            executor.execute ( r );
            // Restarts the loop that the last surface teardown ended, if still visible
            if ( isVisible ( ) ) {
                queueFrame ( );
            }
        }

        @Override
        public void onSurfaceDestroyed (SurfaceHolder holder) {
            // Queued behind pending frames so none draws after teardown. The context is detached
            // before the surface and context are destroyed.
            Runnable r = new Runnable ( ) {
                @Override
                public void run ( ) {
                    egl.eglMakeCurrent ( eglDisplay, EGL10.EGL_NO_SURFACE,
                            EGL10.EGL_NO_SURFACE,
                            EGL10.EGL_NO_CONTEXT );
                    egl.eglDestroySurface ( eglDisplay, eglSurface );
                    egl.eglDestroyContext ( eglDisplay, eglContext );
                    egl.eglTerminate ( eglDisplay );
                    eglSurface = null;
                }
            };
            executor.execute ( r );
            super.onSurfaceDestroyed ( holder );
        }

        @Override
        public void onTouchEvent (MotionEvent event) {
            super.onTouchEvent ( event );
            int action = event.getAction ( );

            float x = event.getX ( );
            float y = event.getY ( );

            // Deltas are measured from the touch-down point, not the previous move. Down at x=100,
            // moves to 130 then 160 give deltaX 30 then 60.
            if ( ! touchLocked && renderer != null ) {
                switch ( action ) {
                    case MotionEvent.ACTION_DOWN:
                        state.putFloat ( "anteriorX", x );
                        state.putFloat ( "anteriorY", y );
                        renderer.touchIdle = true;
                        break;

                    case MotionEvent.ACTION_MOVE:
                        float anteriorX = state.getFloat ( "anteriorX" );
                        float anteriorY = state.getFloat ( "anteriorY" );
                        renderer.touchDeltaX = x - anteriorX;
                        renderer.touchDeltaY = y - anteriorY;
                        renderer.touchIdle = false;
                        break;

                    case MotionEvent.ACTION_UP:
                        renderer.touchIdle = true;
                        break;
                }
            }
        }

        @Override
        public void onVisibilityChanged (boolean visible) {
            super.onVisibilityChanged ( visible );
            if ( visible ) {
                // Restarts the frame loop unless a frame is already queued, and replays the last
                // size so the renderer sets up its view again. Failures in the replay are ignored.
                queueFrame ( );

                try {
                    if ( width > 0 && height > 0 ) {
                        onSurfaceChanged ( holder, format, width, height );
                    }
                } catch ( Exception ignored ) {}
            }
        }
    }
}
