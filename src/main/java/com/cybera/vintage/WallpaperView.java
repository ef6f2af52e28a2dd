/*
 * Shows a WallpaperRenderer inside an ordinary view. Drags become deltas on the renderer's fields,
 * and a double tap raises the stored font number in the default SharedPreferences.
 */
package com.cybera.vintage;

import android.content.Context;
import android.content.SharedPreferences;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.GestureDetector;
import android.view.MotionEvent;

class WallpaperView extends GLSurfaceView {
    private final WallpaperRenderer renderer;
    private Bundle touchState;
    GestureDetector gestureDetector;
    Context context;

    WallpaperView ( Context context ) {
        super ( context );
        this.context = context;
        touchState = new Bundle ( );
        gestureDetector = new GestureDetector ( context, new DoubleTapListener ( ) );
        renderer = new WallpaperRenderer ( context );
        setRenderer ( renderer );
    }

    @Override
    public boolean onTouchEvent (MotionEvent event) {
        // Every event goes to the gesture detector, but drag deltas are set only while
        // Wallpaper.touchLocked is false.
        int action = event.getAction ( );
        float x = event.getX ( );
        float y = event.getY ( );

        gestureDetector.onTouchEvent ( event );

        if ( ! Wallpaper.touchLocked ) {
            switch ( action ) {
                case MotionEvent.ACTION_DOWN:
                    touchState.putFloat ( "anteriorX", x );
                    touchState.putFloat ( "anteriorY", y );
                    renderer.touchIdle = true;
                    break;

                case MotionEvent.ACTION_MOVE:
                    float anteriorX = touchState.getFloat ( "anteriorX" );
                    float anteriorY = touchState.getFloat ( "anteriorY" );
                    // The delta is measured from the ACTION_DOWN point, not from the previous
                    // move, so it grows during one drag.
                    renderer.touchDeltaX = x - anteriorX;
                    renderer.touchDeltaY = y - anteriorY;
                    renderer.touchIdle = false;
                    break;

                case MotionEvent.ACTION_UP:
                    renderer.touchIdle = true;
                    break;
            }
        }
        // Returns true even when locked, so the view keeps getting the rest of the gesture and
        // double taps can be detected.
        return true;
    }

    // A double tap switches to the next font
    private class DoubleTapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap ( MotionEvent me ) {

            // parseInt throws NumberFormatException if the stored font is not a number.
            int font = Integer.parseInt(Preferences.getFont(context));

            font += 1;

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences ( context );
            SharedPreferences.Editor editor = preferences.edit ( );

            // Increments the font with no wrap-around, and commit() writes synchronously on the UI
            // thread.
            editor.putString ( "changeFont", font +"" );
            editor.commit ( );
            return true;
        }
    }
}
