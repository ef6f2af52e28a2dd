/*
 * Creates a 1x1 widget through Robolectric's AppWidgetManager shadow and checks that its layout
 * has a settings button. It then delivers the broadcast the widget registered for that button to a
 * new provider. That broadcast must open Preferences in a new task with the DOUBLE_CLICK_ACCESS
 * extra.
 */
package com.cybera.vintage;

import static com.cybera.vintage.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    @Test
    public void settingsButtonOpensPreferencesWithDoubleClickAccess() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context()));
        int id = widgets.createWidget(Widget1x1Provider.class, R.layout.widget_1x1);
        assertNotNull(widgets.getViewFor(id).findViewById(R.id.widget_settings));

        Intent button = new Intent(context(), Widget1x1Provider.class).setAction(Widget1x1Provider.WIDGET_SETTINGS);
        // With FLAG_NO_CREATE, getBroadcast returns an existing matching PendingIntent or null, so
        // a non-null result shows the widget registered an equal intent.
        PendingIntent sent = PendingIntent.getBroadcast(context(), 0, button, PendingIntent.FLAG_NO_CREATE);
        assertNotNull(sent);
        new Widget1x1Provider().onReceive(context(), shadowOf(sent).getSavedIntent());

        Intent started = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Preferences.class.getName(), started.getComponent().getClassName());
        assertEquals("DOUBLE_CLICK_ACCESS", started.getStringExtra("DOUBLE_CLICK_ACCESS"));
        // An activity started from a broadcast receiver's context, not from an activity, must
        // carry FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
