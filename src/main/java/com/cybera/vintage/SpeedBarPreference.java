/*
 * Stores a 0 to 100 int from a SeekBar as a settings item. onCreateView stacks the standard title
 * view above a new SeekBar. onBindView finds that bar as child 1 and pushes the held value into
 * it. User moves pass through callChangeListener before they update the field and are persisted,
 * so the field and the stored int stay equal.
 */
package com.cybera.vintage;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * Settings item that shows its title over a SeekBar from 0 to 100 and stores the chosen int under
 * its key. The renderer reads it through Preferences.getSpeedBar.
 */
public class SpeedBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener {
    private int value;

    public SpeedBarPreference ( Context context, AttributeSet attrs ) {
        super ( context, attrs );
    }

    @Override
    protected Object onGetDefaultValue ( TypedArray a, int index ) {
        return a.getInt ( index, 0 );
    }

    @Override
    protected void onSetInitialValue ( boolean restorePersistedValue, Object defaultValue ) {
        // On restore, the current field, 0 before anything is set, is the fallback for
        // getPersistedInt; otherwise the XML default read by onGetDefaultValue is used.
        value = restorePersistedValue ? getPersistedInt ( value ) : ( Integer ) defaultValue;
    }

    @Override
    protected View onCreateView ( ViewGroup parent ) {
        LinearLayout layout = new LinearLayout ( getContext ( ) );
        layout.setOrientation ( LinearLayout.VERTICAL );
        layout.addView ( super.onCreateView ( parent ) );
        SeekBar bar = new SeekBar ( getContext ( ) );
        bar.setMax ( 100 );
        layout.addView ( bar );
        return layout;
    }

    @Override
    protected void onBindView ( View view ) {
        super.onBindView ( view );
        // Index 1 depends on the order in onCreateView: title first, bar second.
        SeekBar bar = ( SeekBar ) ( ( ViewGroup ) view ).getChildAt ( 1 );
        // The listener is detached while the bar is set, so restoring the held value on a reused
        // view reports to no one.
        bar.setOnSeekBarChangeListener ( null );
        bar.setProgress ( value );
        bar.setOnSeekBarChangeListener ( this );
    }

    @Override
    public void onProgressChanged ( SeekBar seekBar, int progress, boolean fromUser ) {
        // Only moves made by the user are kept, and only when the change listener accepts them.
        if ( fromUser && callChangeListener ( progress ) ) {
            value = progress;
            persistInt ( progress );
        }
    }

    @Override
    public void onStartTrackingTouch ( SeekBar seekBar ) {
    }

    @Override
    public void onStopTrackingTouch ( SeekBar seekBar ) {
    }
}
