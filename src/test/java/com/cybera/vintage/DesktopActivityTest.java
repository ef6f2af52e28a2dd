/*
 * Robolectric tests of the desktop screen: first launch, the text dialog, the rate and share
 * prompt schedule counted in "rateIt", and the intent each menu item starts. menu clicks an item
 * and returns the next started activity. assertRestarted checks the restart that follows a saved
 * text. Each test begins from freshProcess, and launch presets minutoEntry so that no first-launch
 * text dialog is forced.
 */
package com.cybera.vintage;

import static com.cybera.vintage.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Parcelable;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DesktopActivityTest {
    private static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=com.cybera.vintage";

    @Before
    public void setUp() {
        freshProcess();
    }

    /**
     * Clicks the item, runs pending main-looper work, then returns the intent the click started,
     * or null if it started none.
     */
    private static Intent menu(DesktopActivity activity, int item) {
        shadowOf(activity).clickMenuItem(item);
        idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static AlertDialog latestDialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * After a saved text, the next started activity is DesktopActivity carrying the
     * NO_INTERTITIALS_AL_REINICIAR_TEXTO extra, whose value is its own name. The old instance must
     * be finishing.
     */
    private static void assertRestarted(DesktopActivity activity) {
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(DesktopActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals("NO_INTERTITIALS_AL_REINICIAR_TEXTO", restart.getStringExtra("NO_INTERTITIALS_AL_REINICIAR_TEXTO"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void firstLaunch() {
        // The package manager's launcher intent must resolve to DesktopActivity. Building from it
        // walks the real first-launch path, without the minutoEntry preset.
        Intent launcher = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        assertEquals(DesktopActivity.class.getName(), launcher.getComponent().getClassName());
        DesktopActivity activity = Robolectric.buildActivity(DesktopActivity.class, launcher).setup().get();
        idle();
        // The wallpaper view must be the first child of the events layout.
        LinearLayout events = activity.findViewById(R.id.desktopeventsview);
        assertSame(activity.wallpaperView, events.getChildAt(0));
        assertEquals(activity.getString(R.string.initialText), Preferences.getUserText(activity));
        assertTrue(latestDialog().isShowing());
        assertEquals(activity.getString(R.string.dialog_text), latestDialogTitle());
        assertNotEquals(100, Preferences.getMinuteEntry(activity));
    }

    @Test
    public void enterTextOkStoresItCappedAndRestarts() {
        DesktopActivity activity = launch();
        shadowOf(activity).clickMenuItem(R.id.desktopenteryourname);
        EditText input = (EditText) shadowOf(latestDialog()).getView();
        // Sixty characters are typed and the stored text is cut to AppConfig.maxTextLength. This
        // check only means something while that cap is below sixty.
        input.setText("x".repeat(60));
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("x".repeat(AppConfig.maxTextLength), Preferences.getUserText(activity));
        assertRestarted(activity);
    }

    @Test
    public void enterTextCancelCountsAPromptStepAndDoneSaves() {
        DesktopActivity activity = launch();
        int count = Preferences.getRateIt(activity);
        // The second menu id opens the same text dialog.
        shadowOf(activity).clickMenuItem(R.id.desktopenteryournamemenu);
        EditText input = (EditText) shadowOf(latestDialog()).getView();
        // Cancelling the dialog counts one step of the prompt schedule in rateIt.
        latestDialog().cancel();
        idle();
        assertEquals(count + 1, Preferences.getRateIt(activity));

        // The same EditText is still usable after the cancel. The IME Done action saves without a
        // button and then restarts the desktop.
        input.setText("done");
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("done", Preferences.getUserText(activity));
        assertRestarted(activity);
    }

    @Test
    public void rateDialogOpensTheStorePageAndStoresMinusHundred() {
        // A rateIt of 1 makes launch show the rate dialog and count up to 2. Its positive button
        // opens the store page and sets the count to -100, a negative count.
        prefs().edit().putInt("rateIt", 1).commit();
        DesktopActivity activity = launch();
        assertEquals(activity.getString(R.string.rate_it_tittle), latestDialogTitle());
        assertEquals(2, Preferences.getRateIt(activity));
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(STORE_PAGE, shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals(-100, Preferences.getRateIt(activity));
    }

    @Test
    public void promptScheduleFollowsTheCount() {
        // Each launch adds one to a non-negative count and shows the prompt the old count picks: 3
        // and 7 give rate, 2, 4 and 10 give share, and 5 gives none. A negative count such as -5
        // shows nothing and does not move.
        int[] counts = {3, 7, 2, 4, 10, 5, -5};
        String rate = context().getString(R.string.rate_it_tittle);
        String share = context().getString(R.string.share_it_tittle);
        String[] titles = {rate, rate, share, share, share, null, null};
        int[] after = {4, 8, 3, 5, 11, 6, -5};
        for (int i = 0; i < counts.length; i++) {
            // Dialog history and promptMinute are cleared each round, so one round's dialog or
            // prompt minute cannot mask the next round's prompt.
            ShadowAlertDialog.reset();
            AppConfig.promptMinute = -1;
            prefs().edit().putInt("rateIt", counts[i]).commit();
            launch();
            assertEquals("count " + counts[i], titles[i], latestDialogTitle());
            assertEquals(after[i], Preferences.getRateIt(context()));
        }
    }

    @Test
    public void promptsWaitOutTheMinuteUnlessBackResetIt() {
        // Setting minutoEntry to -1 skips the forced first-launch dialog, and setup counts rateIt
        // from 5 to 6.
        prefs().edit().putInt("rateIt", 5).putInt("minutoEntry", -1).commit();
        ActivityController<DesktopActivity> controller = Robolectric.buildActivity(DesktopActivity.class).setup();
        assertEquals(6, Preferences.getRateIt(context()));
        // A pause and resume while the prompt minute is still set leaves the count at 6.
        controller.pause().resume();
        assertEquals(6, Preferences.getRateIt(context()));

        // Back finishes the activity and clears promptMinute to -1, so the next resume counts
        // again, to 7.
        controller.get().onBackPressed();
        assertTrue(controller.get().isFinishing());
        assertEquals(-1, AppConfig.promptMinute);
        controller.pause().resume();
        assertEquals(7, Preferences.getRateIt(context()));
    }

    @Test
    public void settingsOpenThroughALoadedInterstitialThenDirectly() {
        DesktopActivity activity = launch();
        // The first settings open goes through the interstitial and leaves settingsAdAllowed
        // false. The second opens settings directly and sets it true again.
        Intent first = menu(activity, R.id.desktopsettings);
        assertEquals(Preferences.class.getName(), first.getComponent().getClassName());
        assertFalse(AppConfig.settingsAdAllowed);

        Intent second = menu(activity, R.id.desktopsettingsmenu);
        assertEquals(Preferences.class.getName(), second.getComponent().getClassName());
        assertTrue(AppConfig.settingsAdAllowed);
    }

    @Test
    public void setWallpaperOpensThePreviewThenTheChooserThenTheConfigScreen() {
        DesktopActivity activity = launch();
        // With no activity checks, the first choice is the live-wallpaper preview intent, with
        // this app's Wallpaper service as its component extra.
        Intent live = menu(activity, R.id.desktopwallpaperconfig);
        assertEquals("android.service.wallpaper.CHANGE_LIVE_WALLPAPER", live.getAction());
        assertEquals(new ComponentName(activity, Wallpaper.class), live.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));

        // checkActivities makes starts that resolve to nothing fail. The preview intent is
        // therefore refused, and the fallback is the in-app config screen, whose only content is
        // the instructions TextView.
        shadowOf(activity.getApplication()).checkActivities(true);
        Intent config = menu(activity, R.id.desktopwallpaperconfig);
        assertEquals(DesktopWallpaperConfig.class.getName(), config.getComponent().getClassName());
        ViewGroup content = Robolectric.buildActivity(DesktopWallpaperConfig.class, config).setup().get().findViewById(android.R.id.content);
        assertEquals(activity.getString(R.string.wallpaper_instructions), ((TextView) content.getChildAt(0)).getText().toString());

        // Once an activity answers ACTION_LIVE_WALLPAPER_CHOOSER in the default category, the
        // chooser intent is the one started.
        ComponentName chooser = new ComponentName("com.android.wallpaper", "LiveWallpaperChooser");
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        pm.addActivityIfNotPresent(chooser);
        IntentFilter filter = new IntentFilter(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(chooser, filter);
        assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER, menu(activity, R.id.desktopwallpaperconfig).getAction());
    }

    /**
     * Registers a text/plain ACTION_SEND target in the shadow package manager, named and labelled
     * after the package, so that the share item can find it.
     */
    static void offerSendTarget(String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Send";
        info.nonLocalizedLabel = packageName;
        shadowOf(context().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), info);
    }

    @Test
    public void shareOffersTheMailIntentWithTheListedApps() {
        // Three targets are offered. The mail package becomes the package of the message/rfc822
        // intent, the first target becomes the only initial intent, and the second is left out.
        offerSendTarget("com.whatsapp");
        offerSendTarget("com.example.notes");
        offerSendTarget("com.android.email");
        DesktopActivity activity = launch();
        Intent chooser = menu(activity, R.id.action_share);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertEquals("com.android.email", mail.getPackage());
        // The shared text must end with the store page link.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith(STORE_PAGE));
        Parcelable[] initial = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        assertEquals(1, initial.length);
        assertEquals("com.whatsapp", ((Intent) initial[0]).getComponent().getPackageName());
    }

    @Test
    public void rateOpensTheStorePageAndStopsPrompts() {
        DesktopActivity activity = launch();
        // The rate item opens the store page and stops prompts by setting rateIt to -100.
        assertEquals(STORE_PAGE, menu(activity, R.id.action_rate).getDataString());
        assertEquals(-100, Preferences.getRateIt(activity));
    }

    @Test
    public void privacyPolicyOpensInTheBrowser() {
        Intent browser = menu(launch(), R.id.transparency_to_users_tittle_menu_id);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.appmaker.example/privacypolicy.html", browser.getDataString());
    }

    @Test
    public void ourAppsOpensTheDeveloperPage() {
        Intent page = menu(launch(), R.id.desktopour_apps);
        assertEquals("https://play.google.com/store/apps/developer?id=Example+Studio", page.getDataString());
    }

    @Test
    public void newAppsShowsTheInterstitialOnceLoadedButNotWhilePaused() {
        // The first desktop shows its interstitial, so the held ad no longer reports loaded.
        DesktopActivity activity = launch();
        menu(activity, R.id.desktopnewapps);
        InterstitialAd shown = ReflectionHelpers.getField(activity, "appsInterstitial");
        assertFalse(shown.isLoaded());

        // A second desktop is paused before the load is delivered, so its interstitial stays
        // loaded instead of being shown.
        ActivityController<DesktopActivity> controller = Robolectric.buildActivity(DesktopActivity.class).setup();
        shadowOf(controller.get()).clickMenuItem(R.id.desktopdayapp);
        controller.pause();
        idle();
        InterstitialAd held = ReflectionHelpers.getField(controller.get(), "appsInterstitial");
        assertTrue(held.isLoaded());
    }

    @Test
    public void exitFinishes() {
        DesktopActivity activity = launch();
        shadowOf(activity).clickMenuItem(R.id.desktopexit);
        assertTrue(activity.isFinishing());
    }
}
