/*
 * Runs a home-screen widget whose settings button broadcasts back to this provider. The provider
 * then opens the Preferences screen in a fresh task. A second action, WIDGET_CHANGE_IMAGE, raises
 * the stored font number the same way a double tap does in WallpaperView.
 */
package com.cybera.vintage;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

public class Widget1x1Provider extends AppWidgetProvider {

    boolean enabled = false;

    /**
     * Targets this class explicitly, so the broadcast returns to the same provider. Request code 0
     * is shared, and PendingIntents differ only by action, which Intent equality includes.
     */
    protected PendingIntent buildActionIntent ( Context context, String action ) {
        Intent widgetContainer = new Intent ( context, this.getClass ( ) );
        widgetContainer.setAction ( action );
        return PendingIntent.getBroadcast ( context, 0, widgetContainer, 0 );
    }

    @Override
    public void onReceive (Context context, Intent intent) {
        // The base class dispatches the standard widget broadcasts, such as updates, to onUpdate.
        super.onReceive ( context, intent );

        if ( WIDGET_CHANGE_IMAGE.equals ( intent.getAction ( ) ) ) {

            int font = Integer.parseInt(Preferences.getFont(context)) ;

            font += 1;

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences ( context );
            SharedPreferences.Editor editor = preferences.edit ( );

            editor.putString ( "changeFont", font +"" );
            editor.commit ( );
        }

        if ( WIDGET_SETTINGS.equals ( intent.getAction ( ) ) ) {
            // Activities started from a broadcast need FLAG_ACTIVITY_NEW_TASK. CLEAR_TASK,
            // available from API 11, empties any existing task so settings opens at its root.
            Intent intetSettings = new Intent ( Intent.ACTION_MAIN ).setClass(context, Preferences.class);
            intetSettings.putExtra ( "DOUBLE_CLICK_ACCESS", "DOUBLE_CLICK_ACCESS" );
            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ) {
                intetSettings.addFlags ( Intent.FLAG_ACTIVITY_CLEAR_TASK );
            }
            intetSettings.addFlags ( Intent.FLAG_ACTIVITY_CLEAR_TOP );
            intetSettings.addFlags ( Intent.FLAG_ACTIVITY_NEW_TASK );
            context.startActivity ( intetSettings );
        }
    }

    @Override
    public void onUpdate ( Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Builds one RemoteViews and applies it to every instance through the ComponentName, so
        // appWidgetIds is not consulted.
        RemoteViews rvs = new RemoteViews ( context.getPackageName ( ), R.layout.widget_1x1 );
        ComponentName comp = new ComponentName ( context, Widget1x1Provider.class );

        // capture input
        rvs.setOnClickPendingIntent ( R.id.widget_settings, buildActionIntent ( context, WIDGET_SETTINGS ) );

        appWidgetManager.updateAppWidget ( comp, rvs );
    }

    /**
     * These action strings must match between buildActionIntent and the checks in onReceive.
     */
    public static final String WIDGET_SETTINGS = "widget_settings";
    public static final String WIDGET_CHANGE_IMAGE = "widget_change_image";

}
