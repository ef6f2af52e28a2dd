package com.cybera.vintage;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.opengl.GLUtils;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;

import com.google.ads.consent.ConsentStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

/** What the tests share: a fresh process's static state, and GL as the device. */
final class TestSupport {
    private static final Pattern GLYPH = Pattern.compile("drawable/(\\w+) scaled to (\\d+) x \\d+ with filter true at \\((\\d+),(\\d+)\\)");

    static void freshProcess() {
        AppConfig.adsEnabled = true;
        AppConfig.inEu = false;
        AppConfig.consentStatus = ConsentStatus.UNKNOWN;
        AppConfig.mainInterstitialFailed = false;
        AppConfig.bannerFailed = false;
        AppConfig.consentFormShown = false;
        AppConfig.promptMinute = -1;
        AppConfig.settingsPromptMinute = -1;
        AppConfig.reloadNeeded = false;
        AppConfig.settingsAdAllowed = true;
        Wallpaper.touchLocked = true;
        TextQuad.lastWasSpace = false;
        ShadowGLUtils.drawn = null;
        // The settings screen's first-visit rate dialog comes from a thread that can outlive a
        // test: only the test of that dialog lets it come.
        prefs().edit().putBoolean("firstAccessForSettings", false).commit();
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(context());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void offline() {
        shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Starts the desktop after its first launch, so no text dialog is forced. */
    static DesktopActivity launch() {
        prefs().edit().putInt("minutoEntry", -1).commit();
        DesktopActivity activity = Robolectric.buildActivity(DesktopActivity.class).setup().get();
        idle();
        return activity;
    }

    /** Opens the settings screen the way the menu does. */
    static Preferences openSettings() {
        Preferences settings = Robolectric.buildActivity(Preferences.class).setup().get();
        idle();
        return settings;
    }

    static CharSequence latestDialogTitle() {
        return ShadowAlertDialog.getLatestAlertDialog() == null ? null : shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle();
    }

    /** The glyphs of the last uploaded texture, as "name size x,y". */
    static List<String> uploadedGlyphs() {
        List<String> glyphs = new ArrayList<String>();
        Matcher m = GLYPH.matcher(ShadowGLUtils.drawn);
        while (m.find()) {
            glyphs.add(m.group(1) + " " + m.group(2) + " " + m.group(3) + "," + m.group(4));
        }
        return glyphs;
    }

    /** GLUtils is native: the texture upload records what was drawn on the bitmap. */
    @Implements(GLUtils.class)
    public static class ShadowGLUtils {
        static String drawn;
        static int width;

        @Implementation
        protected static void texImage2D(int target, int level, Bitmap bitmap, int border) {
            drawn = shadowOf(bitmap).getDescription();
            width = bitmap.getWidth();
        }
    }

    /** The engine is not attached to a wallpaper host here: it is no preview, and visible for a set number of frames. */
    @Implements(WallpaperService.Engine.class)
    public static class ShadowEngine {
        static volatile int visibleFrames;

        @Implementation
        protected boolean isPreview() {
            return false;
        }

        @Implementation
        protected boolean isVisible() {
            return visibleFrames-- > 0;
        }
    }
}
