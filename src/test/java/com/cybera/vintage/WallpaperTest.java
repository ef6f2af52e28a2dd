/*
 * Runs the live wallpaper under Robolectric with mocked GL10 and EGL10 and checks touch input,
 * rendering and the engine's frame thread. Touch events go to WallpaperView. Its private renderer
 * is read by reflection and driven by direct onSurfaceCreated and onDrawFrame calls, and each turn
 * is checked through the order of glRotatef calls. The engine tests build the service with
 * startEngine, which hands the mocks out through the EGLContext test double. Latches on
 * eglSwapBuffers then hold or count the frames drawn on the engine's own thread.
 */
package com.cybera.vintage;

import static com.cybera.vintage.TestSupport.*;
import static org.junit.Assert.*;
import static org.mockito.AdditionalMatchers.eq;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.Mockito.*;

import android.content.Intent;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.InOrder;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
    private final GL10 gl = mock(GL10.class);

    @Before
    public void setUp() {
        freshProcess();
    }

    /**
     * The time argument only shifts the event time past the down time. The tests space their
     * events with it, for example 0, 50 and 100 for the double tap below.
     */
    private static void touch(WallpaperView view, int action, float x, float y, long time) {
        long now = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(now, now + time, action, x, y, 0));
    }

    /**
     * Expects a turn of x degrees about the X axis followed by y degrees about the Y axis, each
     * within 0.01. In these tests the X angle follows vertical drags and the Y angle follows
     * horizontal ones.
     */
    private static void verifyTurn(InOrder order, GL10 gl, float x, float y) {
        order.verify(gl).glRotatef(eq(x, 0.01f), eq(1f, 0f), eq(0f, 0f), eq(0f, 0f));
        order.verify(gl).glRotatef(eq(y, 0.01f), eq(0f, 0f), eq(1f, 0f), eq(0f, 0f));
    }

    @Test
    public void doubleTapAndWidgetRaiseTheFontAndTheRendererWrapsToOne() {
        WallpaperView view = launch().wallpaperView;
        touch(view, MotionEvent.ACTION_DOWN, 100, 100, 0);
        touch(view, MotionEvent.ACTION_UP, 100, 100, 50);
        touch(view, MotionEvent.ACTION_DOWN, 100, 100, 100);
        // DOWN, UP, DOWN within 100 ms is taken as a double tap and stores font 2.
        assertEquals("2", Preferences.getFont(context()));

        WallpaperRenderer renderer = ReflectionHelpers.getField(view, "renderer");
        renderer.onSurfaceCreated(gl, null);
        // Building the surface after the tap uploads tipo2 glyphs, so the stored font takes effect
        // when the texture is next built.
        assertTrue(uploadedGlyphs().get(0).startsWith("tipo2"));

        new Widget1x1Provider().onReceive(context(), new Intent(Widget1x1Provider.WIDGET_CHANGE_IMAGE));
        assertEquals("3", Preferences.getFont(context()));
        // The widget broadcast stored 3, yet this frame uploads tipo1 glyphs and stores 1: the
        // renderer wraps the font from 3 back to 1 when it redraws.
        renderer.onDrawFrame(gl);
        assertTrue(uploadedGlyphs().get(0).startsWith("tipo1"));
        assertEquals("1", Preferences.getFont(context()));
    }

    @Test
    public void dragTurnsTheCubeOnlyWhileInteractive() {
        // A speed of 0 adds no idle turn, so the angles checked below come from the drag alone.
        prefs().edit().putInt("speedBar", 0).commit();
        WallpaperView view = launch().wallpaperView;
        WallpaperRenderer renderer = ReflectionHelpers.getField(view, "renderer");
        renderer.onSurfaceCreated(gl, null);
        touch(view, MotionEvent.ACTION_DOWN, 100, 100, 0);
        touch(view, MotionEvent.ACTION_MOVE, 160, 120, 20);
        renderer.onDrawFrame(gl);
        // The drag moved 60 px right and 20 px down. Half of each gives 10 degrees about X (from
        // the 20) and 30 degrees about Y (from the 60).
        verifyTurn(inOrder(gl), gl, 10f, 30f);
        touch(view, MotionEvent.ACTION_UP, 160, 120, 40);

        prefs().edit().putBoolean("interactive", false).commit();
        renderer.onSurfaceChanged(gl, 480, 800);
        touch(view, MotionEvent.ACTION_DOWN, 100, 100, 600);
        touch(view, MotionEvent.ACTION_MOVE, 300, 100, 620);
        // With interactive off, the 200 px move is not recorded: the renderer stays idle and
        // touchDeltaX still holds the 60 from the first drag.
        assertTrue(renderer.touchIdle);
        assertEquals(60f, renderer.touchDeltaX, 0f);
    }

    @Test
    public void dragStartsFromTheCurrentRotationAndIdleTurnsOnFromWhereItLeft() {
        WallpaperRenderer renderer = new WallpaperRenderer(context());
        renderer.onSurfaceCreated(gl, null);
        // One idle frame at the default speed turns 0.5 about X and 1 about Y.
        renderer.onDrawFrame(gl);
        renderer.touchIdle = false;
        renderer.touchDeltaX = 20;
        // Half of touchDeltaX 20, that is 10, is added to the Y angle held when the drag began: 1
        // + 10 = 11.
        renderer.onDrawFrame(gl);
        renderer.touchDeltaX = 40;
        renderer.touchDeltaY = -10;
        // Deltas are totals since the drag began, not per-frame steps. X becomes 0.5 + (-10 / 2) =
        // -4.5 and Y becomes 1 + 40 / 2 = 21.
        renderer.onDrawFrame(gl);
        renderer.touchIdle = true;
        // Back in idle, the frame goes on from (-4.5, 21) by (0.5, 1), giving (-4, 22).
        renderer.onDrawFrame(gl);
        InOrder order = inOrder(gl);
        verifyTurn(order, gl, 0.5f, 1f);
        verifyTurn(order, gl, 0.5f, 11f);
        verifyTurn(order, gl, -4.5f, 21f);
        verifyTurn(order, gl, -4f, 22f);
    }

    /** Creates the engine, its surface and its size the way the wallpaper host does. */
    private WallpaperService.Engine startEngine(EGL10 egl) {
        // An unstubbed mock would return null, so these stubs give the engine a context and a
        // window surface object.
        when(egl.eglCreateContext(any(), any(), any(), any())).thenReturn(EGL10.EGL_NO_CONTEXT);
        when(egl.eglCreateWindowSurface(any(), any(), any(), any())).thenReturn(mock(EGLSurface.class));
        // The EGLContext test double returns these statics from getEGL and getGL, so code on the
        // engine's thread gets the mocks.
        EGLContext.egl = egl;
        EGLContext.gl = gl;
        WallpaperService.Engine engine = Robolectric.setupService(Wallpaper.class).onCreateEngine();
        SurfaceHolder holder = mock(SurfaceHolder.class);
        engine.onCreate(holder);
        engine.onSurfaceCreated(holder);
        engine.onSurfaceChanged(holder, 0, 480, 800);
        return engine;
    }

    /** The first buffer swap waits for the returned latch; swaps counts every swap. */
    private static CountDownLatch holdFirstFrame(EGL10 egl, AtomicInteger swaps) {
        CountDownLatch release = new CountDownLatch(1);
        doAnswer(i -> {
            // getAndIncrement returns the count before it adds one, so only the first swap waits
            // on the latch and later swaps just count.
            if (swaps.getAndIncrement() == 0) {
                release.await();
            }
            return true;
        }).when(egl).eglSwapBuffers(any(), any());
        return release;
    }

    @Test
    public void showingTheWallpaperAgainBeforeItsNextFrameKeepsOneFrameLoop() throws Exception {
        EGL10 egl = mock(EGL10.class);
        AtomicInteger swaps = new AtomicInteger();
        CountDownLatch release = holdFirstFrame(egl, swaps);
        WallpaperService.Engine engine = startEngine(egl);
        ShadowEngine.visibleFrames = 3;
        // The wallpaper is shown, hidden and shown again while the first frame is still held at
        // its swap, so the second show arrives before the loop's next frame.
        engine.onVisibilityChanged(true);
        engine.onVisibilityChanged(false);
        engine.onVisibilityChanged(true);
        release.countDown();
        // One loop draws its first frame and one more per visible check: a second loop adds one.
        verify(egl, timeout(5000).times(4)).eglSwapBuffers(any(), any());
        // The timeout verify passes as soon as four swaps are seen. The pause lets any extra swap
        // from a second loop arrive before the exact count is checked.
        Thread.sleep(300);
        engine.onDestroy();
        assertEquals(4, swaps.get());
    }

    @Test
    public void destroyingTheEngineRightAfterItsSurfaceStillReleasesEgl() {
        EGL10 egl = mock(EGL10.class);
        CountDownLatch release = holdFirstFrame(egl, new AtomicInteger());
        WallpaperService.Engine engine = startEngine(egl);
        ShadowEngine.visibleFrames = 0;
        // The first swap is held by the latch, so the surface and the engine are torn down while
        // the frame thread may still be drawing. Releasing the latch afterwards lets that thread
        // finish.
        engine.onVisibilityChanged(true);
        engine.onSurfaceDestroyed(mock(SurfaceHolder.class));
        engine.onDestroy();
        release.countDown();
        // Waits up to five seconds for eglTerminate from the frame thread, then requires surface,
        // context and terminate to be released in that order.
        verify(egl, timeout(5000)).eglTerminate(any());
        InOrder order = inOrder(egl);
        order.verify(egl).eglDestroySurface(any(), any());
        order.verify(egl).eglDestroyContext(any(), any());
        order.verify(egl).eglTerminate(any());
    }

    @Test
    public void liveWallpaperDrawsTheTextCubeWhileVisibleAtTheSetSpeed() throws Exception {
        prefs().edit().putString("userText", "hi").putInt("speedBar", 80).commit();
        EGL10 egl = mock(EGL10.class);
        CountDownLatch frames = new CountDownLatch(4);
        doAnswer(i -> { frames.countDown(); return true; }).when(egl).eglSwapBuffers(any(), any());
        WallpaperService.Engine engine = startEngine(egl);
        ShadowEngine.visibleFrames = 3;
        engine.onVisibilityChanged(true);
        assertTrue(frames.await(10, TimeUnit.SECONDS));
        // The pause lets any fifth swap show up before times(4) is checked.
        Thread.sleep(200);
        engine.onDestroy();

        // "hi" becomes two glyphs of size 236, with the second placed 236 to the right of the
        // first, at x 256.
        assertEquals(Arrays.asList("tipo1h 236 20,138", "tipo1i 236 256,138"), uploadedGlyphs());
        verify(gl, atLeastOnce()).glEnable(GL10.GL_BLEND);
        verify(egl, times(4)).eglSwapBuffers(any(), any());
        // Six strips of four vertices per frame over four frames gives 6 × 4 = 24 draws.
        verify(gl, times(24)).glDrawArrays(org.mockito.ArgumentMatchers.eq(GL10.GL_TRIANGLE_STRIP), anyInt(), org.mockito.ArgumentMatchers.eq(4));
        InOrder order = inOrder(gl);
        for (int frame = 1; frame <= 4; frame++) {
            // A speed of 80 turns 1 degree about X and 2 about Y per frame, twice the 0.5 and 1
            // seen with the speed unset, so frame n is at (n, 2n).
            verifyTurn(order, gl, frame, 2f * frame);
        }
    }
}
