package com.cybera.vintage;

import android.content.Context;
import android.content.SharedPreferences;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.preference.PreferenceManager;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the user text on a turning TextQuad cube. WallpaperView runs it through GLSurfaceView, and
 * the Wallpaper engine calls it on its own EGL thread.
 */
class WallpaperRenderer implements GLSurfaceView.Renderer {
    /**
     * Set by the engine when it runs as a preview.
     */
    static boolean preview = false;

    /**
     * Written by the touch handlers. While touchIdle is false a drag is under way, and the deltas
     * are measured from the touch-down point.
     */
    volatile boolean touchIdle = true;
    volatile float touchDeltaX;
    volatile float touchDeltaY;

    /**
     * Degrees turned per frame for each step of "speedBar", and per pixel of drag.
     */
    static final float SPEED_STEP = 0.025f;
    static final float DRAG_STEP = 0.5f;

    private final Context context;
    private final TextQuad cube = new TextQuad ( 2 );
    private final int[] textures = new int[1];
    private String shownFont;
    private String shownText;
    private int speed;
    private float angleX, angleY;
    // The rotation the cube had when the current drag began
    private float dragStartX, dragStartY;
    private boolean dragging = false;

    WallpaperRenderer ( Context context ) {
        this.context = context;
    }

    @Override
    public void onSurfaceCreated ( GL10 gl, EGLConfig config ) {
        gl.glClearColor ( 0f, 0f, 0f, 1f );
        gl.glShadeModel ( GL10.GL_SMOOTH );
        applySettings ( gl );

        gl.glGenTextures ( 1, textures, 0 );
        loadText ( gl );
    }

    @Override
    public void onSurfaceChanged ( GL10 gl, int width, int height ) {
        // Settings are read again here, so a change made in the settings screen shows when the
        // wallpaper shows again.
        applySettings ( gl );

        gl.glViewport ( 0, 0, width, height );
        gl.glMatrixMode ( GL10.GL_PROJECTION );
        gl.glLoadIdentity ( );
        GLU.gluPerspective ( gl, 45f, ( float ) width / Math.max ( height, 1 ), 1f, 100f );
        gl.glMatrixMode ( GL10.GL_MODELVIEW );
        gl.glLoadIdentity ( );
    }

    @Override
    public void onDrawFrame ( GL10 gl ) {
        if ( ! Preferences.getFont ( context ).equals ( shownFont )
                || ! Preferences.getUserText ( context ).equals ( shownText ) ) {
            loadText ( gl );
        }

        if ( touchIdle ) {
            dragging = false;
            angleX += speed * SPEED_STEP / 2;
            angleY += speed * SPEED_STEP;
        } else {
            if ( ! dragging ) {
                dragging = true;
                dragStartX = angleX;
                dragStartY = angleY;
            }
            angleX = dragStartX + touchDeltaY * DRAG_STEP;
            angleY = dragStartY + touchDeltaX * DRAG_STEP;
        }

        gl.glClear ( GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT );
        gl.glLoadIdentity ( );
        gl.glTranslatef ( 0f, 0f, - 5f );
        gl.glRotatef ( angleX, 1f, 0f, 0f );
        gl.glRotatef ( angleY, 0f, 1f, 0f );

        gl.glEnableClientState ( GL10.GL_VERTEX_ARRAY );
        gl.glEnableClientState ( GL10.GL_TEXTURE_COORD_ARRAY );
        gl.glBindTexture ( GL10.GL_TEXTURE_2D, textures[0] );
        cube.draw ( gl );
        gl.glDisableClientState ( GL10.GL_TEXTURE_COORD_ARRAY );
        gl.glDisableClientState ( GL10.GL_VERTEX_ARRAY );
    }

    /**
     * Reads "transparent", "interactive" and "speedBar". A transparent cube is blended so that the
     * black of its texture vanishes; an opaque one is drawn with the depth test.
     */
    private void applySettings ( GL10 gl ) {
        Wallpaper.touchLocked = ! Preferences.isInteractive ( context );
        speed = Preferences.getSpeedBar ( context );

        if ( Preferences.isTransparent ( context ) ) {
            gl.glDisable ( GL10.GL_DEPTH_TEST );
            gl.glEnable ( GL10.GL_BLEND );
            gl.glBlendFunc ( GL10.GL_ONE, GL10.GL_ONE );
        } else {
            gl.glDisable ( GL10.GL_BLEND );
            gl.glEnable ( GL10.GL_DEPTH_TEST );
        }
    }

    /**
     * Renders the stored text in the stored font into the texture. A font with no glyph set, as
     * after a raise past the last one, goes back to font 1.
     */
    private void loadText ( GL10 gl ) {
        shownFont = Preferences.getFont ( context );
        if ( context.getResources ( ).getIdentifier ( "tipo" + shownFont + "a", "drawable", context.getPackageName ( ) ) == 0 ) {
            shownFont = "1";
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences ( context ).edit ( );
            editor.putString ( "changeFont", shownFont );
            editor.commit ( );
        }
        shownText = Preferences.getUserText ( context );

        gl.glBindTexture ( GL10.GL_TEXTURE_2D, textures[0] );
        TextQuad.loadTextTexture ( gl, context, shownText );
    }
}
