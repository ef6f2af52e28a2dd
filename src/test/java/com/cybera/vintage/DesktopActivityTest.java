package com.cybera.vintage;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DesktopActivityTest {

    @Test
    public void firstLaunch() {
        ActivityController<DesktopActivity> controller = Robolectric.buildActivity(DesktopActivity.class).setup();
        DesktopActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        LinearLayout events = activity.findViewById(R.id.desktopeventsview);
        assertSame(activity.lifecycleHelper, events.getChildAt(0));
        assertEquals(activity.getString(R.string.initialText), Preferences.getUserText(activity));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertNotEquals(100, Preferences.getMinuteEntry(activity));
    }
}
