/*
 * Robolectric tests of the settings screen: its item list, the once-only rate dialog on the first
 * visit, the three settings the renderer reads, and the items that start intents or show an
 * interstitial. position finds an item's adapter index by key. click performs a list click on that
 * index, idles, and returns the started intent. The renderer test reads the same stored settings
 * through a mocked GL10.
 */
package com.cybera.vintage;

import static com.cybera.vintage.TestSupport.*;
import static org.junit.Assert.*;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.Preference;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;

import com.google.android.gms.ads.InterstitialAd;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    @Before
    public void setUp() {
        freshProcess();
    }

    /**
     * Fails with the key as message when no adapter item has that key.
     */
    private static int position(ListView list, String key) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (key.equals(((Preference) adapter.getItem(i)).getKey())) {
                return i;
            }
        }
        throw new AssertionError(key);
    }

    private static Intent click(Preferences settings, String key) {
        ListView list = settings.getListView();
        list.performItemClick(null, position(list, key), 0);
        idle();
        return shadowOf(settings).getNextStartedActivity();
    }

    @Test
    public void settingsScreenShowsItsItemsAndSchedulesTheRateDialogOnce() throws Exception {
        // firstAccessForSettings is set back to true, since freshProcess turns it off, to let the
        // first-visit dialog come. adMobilecoreExitShown is set so the test can see the screen
        // clear it.
        prefs().edit().putBoolean("adMobilecoreExitShown", true).putBoolean("firstAccessForSettings", true).commit();
        Intent widgetAccess = new Intent(context(), Preferences.class).putExtra("DOUBLE_CLICK_ACCESS", "DOUBLE_CLICK_ACCESS");
        Preferences settings = Robolectric.buildActivity(Preferences.class, widgetAccess).setup().get();
        assertFalse(prefs().getBoolean("adMobilecoreExitShown", true));
        // The adapter holds eleven items, so adding or removing an item changes this count.
        assertEquals(11, settings.getListView().getAdapter().getCount());
        assertFalse(Preferences.isFirstAccess(settings));

        // The rate dialog is posted from a thread after a delay. Sleeping 1.3 seconds and then
        // idling lets it reach the main looper.
        Thread.sleep(1300);
        idle();
        assertEquals(settings.getString(R.string.rate_it_tittle), latestDialogTitle());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The positive button on this first-visit dialog sets rateIt to -20.
        assertEquals(-20, Preferences.getRateIt(settings));

        ShadowAlertDialog.reset();
        // On the second visit firstAccess is already false, so no dialog comes even with the
        // prompt minute cleared.
        AppConfig.settingsPromptMinute = -1;
        openSettings();
        Thread.sleep(1300);
        idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void transparentInteractiveAndSpeedAreSetHereAndReadByTheRenderer() {
        Preferences settings = openSettings();
        click(settings, "transparent");
        click(settings, "interactive");
        ListView list = settings.getListView();
        ViewGroup speedItem = (ViewGroup) list.getAdapter().getView(position(list, "speedBar"), null, list);
        SeekBar bar = (SeekBar) speedItem.getChildAt(1);
        // The bar shows 40 before any change.
        assertEquals(40, bar.getProgress());
        // Calling the listener with fromUser true, as a drag would, persists 80.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 80, true);
        assertEquals(80, Preferences.getSpeedBar(settings));

        // Each click toggled its box, so the renderer sees the cube as opaque and not interactive.
        // The mock records the depth test turned on, and touchLocked is true.
        GL10 gl = mock(GL10.class);
        WallpaperRenderer renderer = new WallpaperRenderer(settings);
        renderer.onSurfaceCreated(gl, null);
        verify(gl).glEnable(GL10.GL_DEPTH_TEST);
        assertTrue(Wallpaper.touchLocked);
        renderer.onDrawFrame(gl);
        // One idle frame at speed 80 turns angleY by 80 × 0.025 = 2 degrees.
        verify(gl).glRotatef(2f, 0f, 1f, 0f);
    }

    @Test
    public void settingsItemsReachTheirJobs() {
        Preferences settings = openSettings();
        // The text dialog opened from settings stores what is entered.
        click(settings, "enteryourname");
        EditText input = (EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        input.setText("from settings");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("from settings", Preferences.getUserText(settings));

        assertEquals("android.service.wallpaper.CHANGE_LIVE_WALLPAPER", click(settings, "desktopwallpaperconfig").getAction());
        // One registered send target gives exactly one initial intent.
        DesktopActivityTest.offerSendTarget("org.telegram.messenger");
        Intent chooser = click(settings, "action_share");
        assertEquals("message/rfc822", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        assertEquals(1, chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS).length);
        assertEquals("https://play.google.com/store/apps/details?id=com.cybera.vintage", click(settings, "action_rate").getDataString());
        assertEquals(-100, Preferences.getRateIt(settings));
        assertEquals("http://www.developer.example/apps/privacypolicy.html", click(settings, "transparency_to_users_tittle_id").getDataString());
        assertEquals("https://play.google.com/store/apps/developer?id=Example+Developer", click(settings, "desktopour_apps").getDataString());

        // As on the desktop, once activity checks are on the preview intent fails and the config
        // screen opens instead.
        shadowOf(settings.getApplication()).checkActivities(true);
        assertEquals(DesktopWallpaperConfig.class.getName(), click(settings, "desktopwallpaperconfig").getComponent().getClassName());
    }

    @Test
    public void newAppsAndAppOfTheDayShowTheInterstitialUnlessPaused() {
        Preferences settings = openSettings();
        click(settings, "desktopnew_apps");
        InterstitialAd shown = ReflectionHelpers.getField(settings, "interstitialAd");
        assertFalse(shown.isLoaded());

        // Paused before its load arrives, this second screen keeps its interstitial loaded.
        ActivityController<Preferences> controller = Robolectric.buildActivity(Preferences.class).setup();
        ListView list = controller.get().getListView();
        list.performItemClick(null, position(list, "desktopday_app"), 0);
        controller.pause();
        idle();
        InterstitialAd held = ReflectionHelpers.getField(controller.get(), "interstitialAd");
        assertTrue(held.isLoaded());
    }
}
