package com.cybera.vintage;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * The in-app config screen, opened when no live wallpaper chooser can be: it tells the user how to
 * pick the live wallpaper by hand.
 */
public class DesktopWallpaperConfig extends Activity {

    @Override
    protected void onCreate ( Bundle savedInstanceState ) {
        super.onCreate ( savedInstanceState );
        TextView instructions = new TextView ( this );
        instructions.setText ( R.string.wallpaper_instructions );
        setContentView ( instructions );
    }
}
