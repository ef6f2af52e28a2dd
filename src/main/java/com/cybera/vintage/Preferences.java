/*
 * Settings screen for a live wallpaper: it shows the preference list from R.xml.settings, offers
 * static getters that other code can use to read those settings from the default
 * SharedPreferences, and reacts to row taps by opening a name dialog, the wallpaper picker, a
 * share chooser, the store page or an interstitial ad. Around the list it shows banner ads:
 * loadBanner walks a chain of ad formats while its listener steps down after failures or unseen
 * loads, and loadBottomBanner may add a second banner a few seconds later. Ad and rate-dialog work
 * runs only when isWithinTrial and AppConfig.adsEnabled allow it. That work shares rootLayout,
 * adLayoutParams, the flags bannerShown, bannerVisible and bottomBannerLoaded, and the static
 * instance, so onCreate must set these before any ad or dialog is started.
 */
package com.cybera.vintage;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.InputFilter;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Random;

public class Preferences extends PreferenceActivity {
    /**
     * Defaults returned by showAdsInEu and isInEu when their keys have never been written; they
     * are boxed Boolean because those getters return Boolean.
     */
    private static final Boolean showAdsInEuDefault = true;
    private static final Boolean inEuDefault = false;
    /**
     * Reads "transparent"; a missing key counts as true, so a fresh install starts transparent.
     */
    public static boolean isTransparent(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("transparent", true);
    }

    /**
     * Reads "interactive", which is also true when absent.
     */
    public static boolean isInteractive(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("interactive", true);
    }
    /**
     * Reads "speedBar", which is 40 until a value is stored.
     */
    public static int getSpeedBar(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getInt("speedBar", 40);
    }
    public static int initialLimit=100;
    /**
     * Value getMinuteEntry returns when "minutoEntry" is absent; onResume treats minuteEntry equal
     * to this as "never stored" and skips the settingsPromptMinute refresh.
     */
    public static int minuteEntryDefault = 100;
    public static int defaultCount=100;
    public static int dayLimit=367;
    /**
     * Filled once in onCreate; dayOfYear and year are also overwritten by every isWithinTrial
     * call.
     */
    Calendar calendar;
    int seconds;
    int hour;
    int dayOfYear;
    int month;
    int year;
    int screenWidth;
    /**
     * Static handle used as the Context of the delayed rate dialog; onCreate sets it and onDestroy
     * clears it only while it still points at this screen.
     */
    private static Preferences instance = null;
    AdView bannerAd;
    private InterstitialAd interstitialAd;
    /**
     * Loaded from "minutoEntry" in onCreate and again in onResume so onResume compares against the
     * current stored value.
     */
    int minuteEntry = 1;
    public static boolean firstAccessDefault = true;
        /**
         * When true, the next loaded interstitial is shown even while paused, and the flag is
         * cleared.
         */
        boolean pendingInterstitial = false;
    boolean enabled = true;
    /**
     * Set when the screen is opened with the DOUBLE_CLICK_ACCESS extra.
     */
    boolean doubleClickAccess = false;
    boolean shown = false;
    /**
     * Written by scheduleRateDialog just before its worker thread starts and reads it as the sleep
     * length.
     */
    int delayMillis=3000;
    /**
     * True from onPause, onBackPressed or onDestroy until the next onResume; an interstitial that
     * loads while this is true is not shown unless pendingInterstitial is set.
     */
    boolean paused = false;
    /**
     * Set from getPackageName in onCreate and used to build the store link for rating.
     */
    String packageName = "";
    /**
     * Set once the bottom banner is added; after that loadBanner and showBottomBanner do nothing
     * for the rest of this screen's life.
     */
    boolean bannerShown = false;
    /**
     * Cleared by the main banner's onAdLoaded path; once false, the delayed step in
     * loadBottomBanner does not show the bottom banner.
     */
    boolean bannerVisible = true;
    /**
     * Kept in a field so onPause can hide the keyboard for the dialog's input field.
     */
    private EditText textInput = null;
    /**
     * Current minute of the hour (0 to 59), refreshed in onResume for the cool-down test.
     */
    int minute = 1;

    AdView bottomBannerAd;
    RelativeLayout rootLayout;
    /**
     * Format of the request in flight; the listeners read it to pick the next step: BANNER_FILTRO,
     * then BANNER_SIN, then BANNER_320, then BANNER_TEXT.
     */
    String adType="BANNER_FILTRO";
    /**
     * Counts step-downs caused by loads that were not visible; the chain stops after 7, and
     * onResume resets it to 0.
     */
    int failCount =0;
    /**
     * Layout rule shared by both banners: centred horizontally and pinned to the bottom of
     * rootLayout.
     */
    RelativeLayout.LayoutParams adLayoutParams;
    /**
     * Container from the settingsads layout; onDestroy empties it.
     */
    public LinearLayout adsContainer;
    /**
     * Set by the bottom banner's listener; it gates showBottomBanner and, above Lollipop, stops
     * the main chain from going on to BANNER_TEXT.
     */
    boolean bottomBannerLoaded = false;
    /**
     * The font choice is stored as a string ("1" by default), so callers must parse it themselves.
     */
    public static String getFont(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString("changeFont", "1");
    }
    /**
     * Returns the stored name text; the placeholder is returned until the dialog saves a value.
     */
    public static String getUserText(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString("userText", "My Name Here");
    }
    /**
     * Reads the key "minutoEntry"; without a stored int it yields minuteEntryDefault (100).
     */
    public static int getMinuteEntry(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getInt("minutoEntry", minuteEntryDefault);
    }
    /**
     * Reads "rateIt", which is 0 until a rate action in this class writes -20 or -100.
     */
    public static int getRateIt(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getInt("rateIt", 0);
    }
    /**
     * Reads "autoAd" as a string, "-1" when absent.
     */
    public static String getAutoAd(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString("autoAd", "-1");
    }
    /**
     * The length filter caps input at AppConfig.maxTextLength characters. The keyboard is forced
     * open here. Only the OK path and onPause hide it again.
     */
    private void showUserTextDialog() {
        // The dialog opens with the saved text and puts the cursor at its end, so the user can
        // append or erase from there.
        String currentText = Preferences.getUserText(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dialog_text);
        textInput = new EditText(this);
        textInput.setInputType(InputType.TYPE_CLASS_TEXT);
        textInput.setText(currentText);
        textInput.setSelection(currentText.length());
        textInput.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(AppConfig.maxTextLength)
        });
        InputMethodManager imm = (InputMethodManager) getSystemService(
                INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        builder.setView(textInput);
        builder.setPositiveButton(R.string.transparency_to_users_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        INPUT_METHOD_SERVICE);
                // Hiding the keyboard before saving, because the forced show at dialog open stays
                // in effect after the dialog closes.
                imm.hideSoftInputFromWindow(textInput.getWindowToken(), 0);

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("userText", textInput.getText().toString());
                // commit writes synchronously, so getUserText sees the new name as soon as the
                // button handler returns.
                editor.commit();
            }
        });
        builder.show();
    }
    /**
     * Null-checked because the container is looked up with findViewById, which returns null when
     * the layout lacks that id.
     */
    private void removeAdViews(){
        if(adsContainer!=null){
            adsContainer.removeAllViews();
        }
    }
    /**
     * Stays true until onResume schedules the rate dialog and writes it false, so that dialog is
     * offered only once per install.
     */
    public static boolean isFirstAccess(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("firstAccessForSettings", firstAccessDefault);
    }

    /**
     * Reads "mostrarAnunciosUE", falling back to showAdsInEuDefault.
     */
    public static Boolean showAdsInEu(final Context context) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("mostrarAnunciosUE", showAdsInEuDefault);
    }

    /**
     * Reads "estaEnUE", falling back to inEuDefault.
     */
    public static Boolean isInEu(final Context context) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("estaEnUE", inEuDefault);
    }

    /**
     * Builds a chooser whose main target is an email-typed send, then adds direct entries for apps
     * found by a plain-text send query. Each resolved package that contains "android.email"
     * becomes the email intent's package. A package that matches one of a fixed list of messaging
     * and social package names becomes its own labelled entry instead.
     */
    public void shareApp() {
        Resources resource = getResources();
        Intent emailIntent = new Intent();
        emailIntent.setAction(Intent.ACTION_SEND);
        // Message body is the localized invite text followed by a store link built from this app's
        // package name.
        String text = getString(R.string.app_test_it_text) + " https://play.google.com/store/apps/details?id=" + getPackageName();
        String subject = getString(R.string.app_test_it_subject) + " " + getString(R.string.app_name) + " ... ";
        emailIntent.putExtra(Intent.EXTRA_TEXT, text);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.setType("message/rfc822");
        PackageManager pm = getPackageManager();
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        Intent openInChooser = Intent.createChooser(emailIntent, resource.getString(R.string.app_name));
        // Queries plain-text send handlers instead of the email intent so that non-email apps
        // appear in the list.
        List<ResolveInfo> resInfo = pm.queryIntentActivities(sendIntent, 0);
        List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();
        for (int i = 0; i < resInfo.size(); i++) {
            ResolveInfo ri = resInfo.get(i);
            String packageName = ri.activityInfo.packageName;
            // Matching uses contains, so any package whose name includes the fragment qualifies.
            if (packageName.contains("android.email")) {
                emailIntent.setPackage(packageName);
            } else if (packageName.contains("com.twitter.android") || packageName.contains("com.facebook.katana") || packageName.contains("com.whatsapp") || packageName.contains("android.gm") || packageName.contains("jp.naver.line.android") || packageName.contains("com.viber.voip") || packageName.contains("com.tencent.mm") || packageName.contains("org.telegram.messenger") || packageName.contains("android.email")) {
                Intent intent = new Intent();
                // Each entry targets the exact resolved activity through its component, so the
                // chooser launches that app directly.
                intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_test_it_subject) + " " + getString(R.string.app_name) + " ... ");
                intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_test_it_text) + " https://play.google.com/store/apps/details?id=" + getPackageName());
                // The resolved label and icon are attached so the extra entry looks like the app's
                // own in the chooser.
                intentList.add(new LabeledIntent(intent, packageName, ri.loadLabel(pm), ri.icon));
            }
        }
        // EXTRA_INITIAL_INTENTS puts the collected entries ahead of the chooser's own targets.
        openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new LabeledIntent[intentList.size()]));
        startActivity(openInChooser);
    }
    /**
     * Shows a rate prompt after delay milliseconds: a worker thread sleeps, then posts dialog
     * creation to rootLayout's UI thread. It runs only when isWithinTrial(0) holds, and any
     * exception is ignored.
     */
    public void scheduleRateDialog(final int delay) {
        try {
            if(isWithinTrial(0)) {
                delayMillis=delay;
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Sleeping happens off the main thread so the settings list stays
                            // responsive during the delay.
                            Thread.sleep(delayMillis);
                        } catch (InterruptedException ex) {
                            ex.printStackTrace();
                        }
                        // Posting to a view runs the block on the main thread, where dialogs must
                        // be built.
                        rootLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                // Uses the static instance as Context because the code runs from a
                                // nested Runnable.
                                AlertDialog ad = new AlertDialog.Builder(instance)
                                        .setTitle(instance.getString(R.string.rate_it_tittle))
                                        .setMessage(instance.getString(R.string.rate_it_message))
                                        .setPositiveButton(instance.getString(R.string.rate_it), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
                                                startActivity(intent);
                                                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                                SharedPreferences.Editor editor = prefs.edit();
                                                // Rating writes -20 to "rateIt"; the "no thanks"
                                                // button and cancelling only close the dialog and
                                                // leave it unchanged.
                                                editor.putInt("rateIt", -20);
                                                editor.commit();
                                            }
                                        }).setNegativeButton(instance.getString(R.string.moreappsnothanks), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        })
                                        .setOnCancelListener(
                                                new DialogInterface.OnCancelListener() {
                                                    public void onCancel(DialogInterface dialog) {
                                                    }
                                                }).show();
                            }
                        });
                    }
                };

                Thread t = new Thread(r);
                t.start();


            }
        }catch(Exception e){

        }

    }
    /**
     * Requests the main banner in the given format and wires the fallback chain. It does nothing
     * once bannerShown is set, when ads are disabled, or when isWithinTrial(1) is false, and it
     * swallows all exceptions.
     */
    public void loadBanner(String type) {
        try {
            if (isWithinTrial(1) && !bannerShown && AppConfig.adsEnabled) {
                // The old view is taken off the layout and destroyed before it is replaced, so its
                // listener cannot keep driving the fallback chain for a stale request.
                if(bannerAd!=null){
                    rootLayout.removeView(bannerAd);
                    bannerAd.removeAllViews();
                    bannerAd.destroy();
                }
                // Stored before the listener is attached, because the listener reads adType to
                // choose the next format.
                adType = type;
                bannerAd = new AdView(this);
                boolean largeScreen = isLargeScreen();
                // Once any banner failure has set AppConfig.bannerFailed, a BANNER_FILTRO request
                // matches no branch and uses the last unit with the standard BANNER size. For
                // example, a second screen opening after a failure goes straight to that unit.
                if (adType.equals("BANNER_FILTRO") && !AppConfig.bannerFailed) {
                    bannerAd.setAdUnitId("ca-app-pub-0000000000000000/0000000001");
                    // isLargeScreen decides between the taller LARGE_BANNER and SMART_BANNER,
                    // which fits the screen width.
                    if (largeScreen) {
                        bannerAd.setAdSize(AdSize.LARGE_BANNER);
                    } else {
                        bannerAd.setAdSize(AdSize.SMART_BANNER);
                    }
                } else if (adType.equals("BANNER_SIN")) {
                    if (largeScreen) {
                        bannerAd.setAdUnitId("ca-app-pub-0000000000000000/0000000002");
                        bannerAd.setAdSize(AdSize.LARGE_BANNER);
                    } else {
                        bannerAd.setAdUnitId("ca-app-pub-0000000000000000/0000000003");
                        bannerAd.setAdSize(AdSize.SMART_BANNER);
                    }
                } else if (adType.equals("BANNER_320")) {
                    bannerAd.setAdUnitId("ca-app-pub-0000000000000000/0000000004");
                    bannerAd.setAdSize(AdSize.BANNER);
                } else {
                    bannerAd.setAdUnitId("ca-app-pub-0000000000000000/0000000005");
                    bannerAd.setAdSize(AdSize.BANNER);
                }

                // Rebuilt on each call and shared with showBottomBanner, which adds the bottom
                // banner with the same bottom-centre rule.
                adLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                adLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                adLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                AdRequest adRequest1 = buildAdRequest();
                bannerAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        try {
                            // Removing first avoids the exception addView throws for a view that
                            // already has a parent.
                            rootLayout.removeView(bannerAd);
                            rootLayout.addView(bannerAd, adLayoutParams);
                            // A load counts as unseen when the view is not shown, not attached to
                            // a display, or has nothing focusable. The chain then steps down. For
                            // example, an unseen BANNER_FILTRO with failCount 0 sets it to 1 and
                            // calls loadBanner("BANNER_SIN").
                            if (!bannerAd.isShown() || bannerAd.getDisplay() == null || !bannerAd.hasFocusable()) {
                                if(failCount<7){
                                    failCount++;
                                    if (adType.equals("BANNER_FILTRO")) {
                                        loadBanner("BANNER_SIN");
                                    }else if (adType.equals("BANNER_SIN")) {
                                        loadBanner("BANNER_320");
                                    }else if (adType.equals("BANNER_320")) {
                                        // BANNER_320 goes on to BANNER_TEXT only if the bottom
                                        // banner has not loaded or the SDK is Lollipop or lower;
                                        // otherwise the chain ends here.
                                        if(!(bottomBannerLoaded && Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP)) {
                                            loadBanner("BANNER_TEXT");
                                        }
                                    }else if(adType.equals("BANNER_TEXT")){
                                    }
                                }else {
                                    // After 7 step-downs the counter is reset and bannerVisible is
                                    // cleared, stopping the chain.
                                    failCount=0;
                                    bannerVisible=false;
                                }
                            }else{
                                // On a visible load the counter resets and bannerVisible is
                                // cleared, which stops the delayed bottom banner from being added.
                                failCount=0;
                                bannerVisible=false;
                            }
                        } catch (Exception ex) {
                        }
                    }
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        try {
                            // The flag is static, so one failure makes every later BANNER_FILTRO
                            // request in the process skip that unit.
                            AppConfig.bannerFailed = true;
                            if (adType.equals("BANNER_FILTRO")) {
                                loadBanner("BANNER_SIN");
                            }else if (adType.equals("BANNER_SIN")) {
                                loadBanner("BANNER_320");
                            }else if (adType.equals("BANNER_320")) {
                                if(!(bottomBannerLoaded && Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP)) {
                                    loadBanner("BANNER_TEXT");
                                }
                            }else if(adType.equals("BANNER_TEXT")){

                            }
                        } catch (Exception e) {

                        }
                    }
                });

                // Start loading the ad.
                bannerAd.loadAd(adRequest1);
                // Only the first step of the chain starts the bottom banner, and only above
                // Lollipop, so step-downs do not request it again.
                if(adType.equals("BANNER_FILTRO")) {
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                        loadBottomBanner();
                    }
                }
            }

        }catch(Exception e){}
    }
    /**
     * Opens the privacy policy page in a browser; failures such as no activity to handle the link
     * are ignored.
     */
    public void openPrivacyPolicy(boolean x){
        try {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.developer.example/apps/privacypolicy.html"));
            startActivity(browserIntent);
        }catch(Exception e){}
    }
    /**
     * Loads a second standard banner once per screen, since bottomBannerLoaded stays true after a
     * load. Five seconds later it tries to show it, but only if the main banner's listener has not
     * cleared bannerVisible in the meantime.
     */
    public void loadBottomBanner(){
        try {
            if (isWithinTrial(1) && Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP && !bottomBannerLoaded && AppConfig.adsEnabled) {
                bottomBannerAd = new AdView(this);
                bottomBannerAd.setAdUnitId("ca-app-pub-0000000000000000/0000000005");
                bottomBannerAd.setAdSize(AdSize.BANNER);
                AdRequest adRequest1 = buildAdRequest();

                bottomBannerAd.setAdListener(new AdListener(){
                    @Override
                    public void onAdLoaded() {
                        // Success and failure only set the flag; the view is added later by
                        // showBottomBanner.
                        bottomBannerLoaded = true;
                    }
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        bottomBannerLoaded=false;
                    }
                });
                bottomBannerAd.loadAd(adRequest1);

                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(5000);
                        } catch (InterruptedException ex) {
                            ex.printStackTrace();
                        }
                        // Posted back to the main thread because adding a view must happen there.
                        rootLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if(bannerVisible){
                                        showBottomBanner();
                                    }
                                } catch (Exception ex) {
                                }
                            }
                        });
                    }
                };

                Thread t = new Thread(r);
                t.start();
            }
        }catch(Exception e){}
    }
    // True in any year other than 2018, or in 2018 from day 299 + days on
    public boolean isWithinTrial(int days){
        // Callers pass 0 for the rate dialog and 1 for ads, so within the year the method tests,
        // ads begin one day after the rate dialog. Both fields below are overwritten on each call.
        GregorianCalendar gc= new GregorianCalendar();
        dayOfYear = gc.get(Calendar.DAY_OF_YEAR);
        year= gc.get(Calendar.YEAR);
        if(year!=2018 || dayOfYear>=299+days) {
            return true;
        }else{
            return false;
        }
    }
    /**
     * Adds the loaded bottom banner once: bannerShown is set before addView, so later calls, and
     * loadBanner, do nothing.
     */
    public void showBottomBanner() {
        try {
            if (isWithinTrial(1) && AppConfig.adsEnabled && Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP && bottomBannerAd != null && !bannerShown && bottomBannerLoaded) {
                bannerShown = true;
                rootLayout.addView(bottomBannerAd, adLayoutParams);
            }
        } catch (Exception ex) {
        }
    }
    /**
     * Treats a screen as large only on Android M or newer, at least 700 pixels tall, and in
     * rotation 0 or 180. For example, a 1080x1920 phone upright gives true, while the same phone
     * turned 90 degrees reports height 1080 and rotation 90 and gives false. Any exception yields
     * false.
     */
    public boolean isLargeScreen() {
        boolean isLargeScreen = false;
        try {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int screenWidth = metrics.widthPixels;
            int screenHeight = metrics.heightPixels;
            int orientation = 0;
            if(Build.VERSION.SDK_INT<Build.VERSION_CODES.M){
                orientation = 0;
                isLargeScreen = false;
            }else {
                if(screenHeight<700){
                    isLargeScreen = false;
                }else {
                    WindowManager window = (WindowManager) getSystemService(WINDOW_SERVICE);
                    Display display = window.getDefaultDisplay();
                    orientation = display.getOrientation();
                    switch (orientation) {
                        case Surface.ROTATION_0:
                            isLargeScreen = true;
                            break;
                        case Surface.ROTATION_90:
                            //surface rotate 90 degrees
                            isLargeScreen = false;
                            break;
                        case Surface.ROTATION_180:
                            isLargeScreen = true;
                            break;
                        case Surface.ROTATION_270:
                            //surface rotate 270 degrees
                            isLargeScreen = false;
                            break;
                        default:
                            isLargeScreen = false;
                            break;
                    }
                }
            }
        }catch(Exception e){

        }
        return isLargeScreen;
    }
    @Override
    public void onBackPressed() {
        // paused is set before finish so an interstitial that finishes loading during shutdown is
        // not shown.
        paused = true;
        finish();
    }
    @SuppressWarnings("deprecation")
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Preference rows come from R.xml.settings; onPreferenceTreeClick matches their keys.
		addPreferencesFromResource(R.xml.settings);
        packageName= getPackageName();
        DisplayMetrics dm = new DisplayMetrics();
        this.screenWidth = dm.widthPixels;

        try{
            calendar = new GregorianCalendar();
            seconds = calendar.get(Calendar.SECOND);
            hour = calendar.get(Calendar.HOUR_OF_DAY);
            dayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
            month = calendar.get(Calendar.MONTH);
            year = calendar.get(Calendar.YEAR);
        }catch(Exception ex) {
            Random ran = new Random();
            seconds = ran.nextInt(60);
            hour = ran.nextInt(365);
            year = 2015;
            month = ran.nextInt(12);
        }

        this.minuteEntry = getMinuteEntry(getApplicationContext());
        // instance must be set before the rate dialog or ad listeners can run, since they use it
        // and rootLayout.
        instance=this;
        // Custom layout that holds the preference list together with the ad containers looked up
        // below.
        setContentView(R.layout.settingsads);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            try {
                // Both the extra's key and its expected value are "DOUBLE_CLICK_ACCESS"; a match
                // also resets "adMobilecoreExitShown" to false.
                if ("DOUBLE_CLICK_ACCESS".equals(extras.getString("DOUBLE_CLICK_ACCESS"))) {
                    doubleClickAccess = true;
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("adMobilecoreExitShown", false);
                    editor.commit();
                }
            }catch(Exception e){

            }
        }

        // Both lookups must come after setContentView and before loadBanner, because the banner
        // listeners add views to rootLayout.
        adsContainer = (LinearLayout)findViewById(R.id.prefsadswiew);
        rootLayout = (RelativeLayout) findViewById(R.id.relative_layout_preferences);
        // The Mobile Ads SDK is initialized with the app id before the first banner request.
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        if(isWithinTrial(1)) {
            adLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            adLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            adLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            try{
                if(isWithinTrial(1)) {
                    if(AppConfig.adsEnabled) {
                        // The first request always starts at BANNER_FILTRO; loadBanner checks
                        // isWithinTrial and adsEnabled again itself.
                        loadBanner("BANNER_FILTRO");
                    }
                }
            }catch(Exception e){}
        }

	}

    @Override
    protected void onDestroy() {
        paused = true;
        // The static reference must not keep this screen alive; the next onCreate sets it again.
        if(instance == this){
            instance = null;
        }
        // Ad views are detached and destroyed here so they release their resources along with the
        // screen.
        removeAdViews();
        try {
            System.gc();
        }catch(Exception e){}
        if(bannerAd != null){
            bannerAd.destroy();
        }
        if(bottomBannerAd!=null){
            bottomBannerAd.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause(){
        // Any forced keyboard from the name dialog is hidden, and both banners are paused until
        // onResume.
        paused=true;
        try {
            if(textInput!=null){
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(textInput.getWindowToken(), 0);
            }
        }catch(Exception e){}
        if(bannerAd != null){
            bannerAd.pause();
        }
        if(bottomBannerAd!=null){
            bottomBannerAd.pause();
        }
        super.onPause();
    }

    /**
     * Creates and loads the interstitial only the first time; while interstitialAd is non-null,
     * later taps do nothing. The ad shows as soon as it loads, so it appears only if the screen is
     * not paused or a show is pending; otherwise that load is not shown.
     */
    public void loadInterstitial() {
        if (isWithinTrial(1) && AppConfig.adsEnabled) {
            try {
                if (interstitialAd == null) {
                    interstitialAd = new InterstitialAd(this);
                    interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000006");
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            try {
                                if (pendingInterstitial && AppConfig.adsEnabled) {
                                    pendingInterstitial = false;
                                    interstitialAd.show();
                                } else if (!paused && AppConfig.adsEnabled) {
                                    interstitialAd.show();
                                }
                            } catch (Exception e1) {
                            }
                        }
                    });
                    interstitialAd.loadAd(buildAdRequest());
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns a plain request unless consent is NON_PERSONALIZED. In that case it attaches the
     * AdMob extras bundle with "npa" set to "1", which asks for non-personalized ads.
     */
    public AdRequest buildAdRequest() {
        AdRequest adRequest = new AdRequest.Builder().build();
        if (AppConfig.consentStatus.equals(ConsentStatus.NON_PERSONALIZED)){
            Bundle bundle = new Bundle();
            bundle.putString("npa", "1");
            adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, bundle)
                    .build();
        }
        return adRequest;
    }

    /**
     * Returning true marks the tap as handled, while false lets PreferenceActivity apply its
     * default handling. The two ad rows are handled only when isWithinTrial(1) holds; otherwise
     * they fall through to the final return false.
     */
    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {

        if (preference.getKey().equals("desktopday_app") && isWithinTrial(1)) {
            loadInterstitial();
            return true;
        } else if (preference.getKey().equals("desktopnew_apps") && isWithinTrial(1)) {
            loadInterstitial();
            return true;
        }else if(preference.getKey().equals("enteryourname")){
            showUserTextDialog();
            return true;
        }else if(preference.getKey().equals("desktopwallpaperconfig")){
            try {
                // On Jelly Bean and newer, the system preview for this app's Wallpaper component
                // opens directly. If that fails, or on older versions, the general live wallpaper
                // chooser opens instead. If that also throws, DesktopWallpaperConfig opens.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    try {
                        Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                        ComponentName component = new ComponentName(this, Wallpaper.class);
                        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, component);
                        startActivity(intent);
                    } catch (Exception exec) {
						startActivity(new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER));
					}
                }else {
					startActivity(new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER));
				}
            } catch (Exception ex) {
                startActivity(new Intent(this, DesktopWallpaperConfig.class));
            }
            return false;
        }else if (preference.getKey().equals("transparency_to_users_tittle_id")){
            openPrivacyPolicy(false);
            return false;
        }else if (preference.getKey().equals("desktopour_apps")) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer")));
            return true;
        }else if (preference.getKey().equals("action_share")) {
            shareApp();
            return true;
        }else if (preference.getKey().equals("action_rate")) {
            // Rating from the settings row writes -100 to "rateIt" and then falls through to the
            // final return false.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("rateIt", -100);
            editor.commit();
        }

		return false;
	}
    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        // failCount is reset so each return to the screen gives the banner chain a fresh set of 7
        // step-downs.
        failCount = 0;
        // Minute of the hour is read now and compared with AppConfig.settingsPromptMinute in the
        // tests below.
        minute=new GregorianCalendar().get(Calendar.MINUTE);
        this.minuteEntry = getMinuteEntry(getApplicationContext());

        if(isWithinTrial(0)) {
            // Shows the rate dialog at most once. The "firstAccessForSettings" flag is written
            // false before scheduling it. The minute test is a rough cool-down: it passes when
            // settingsPromptMinute is unset (-1), more than 2 minutes old, or ahead of the current
            // minute because the hour wrapped. With settingsPromptMinute 58 and minute 1 the
            // difference is -57, so it passes; with 10 and 12 it is 2, so it does not.
            if(isFirstAccess(getApplicationContext()) && (AppConfig.settingsPromptMinute==-1 || minute-AppConfig.settingsPromptMinute>2 || minute-AppConfig.settingsPromptMinute<0)){
                AppConfig.settingsPromptMinute = minute;
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("firstAccessForSettings", false);
                editor.commit();
                scheduleRateDialog(1000);
            }else {
                // settingsPromptMinute is only refreshed once a stored "minutoEntry" differs from
                // the default.
                if(minuteEntry != minuteEntryDefault){
                    if(AppConfig.settingsPromptMinute==-1 || minute-AppConfig.settingsPromptMinute>2 || minute-AppConfig.settingsPromptMinute<0) {
                        AppConfig.settingsPromptMinute = minute;
                    }
                }
            }
        }else{
            // Outside the isWithinTrial(0) period no dialog is offered, but the same cool-down
            // refresh still runs.
            if(minuteEntry != minuteEntryDefault){
                if(AppConfig.settingsPromptMinute==-1 || minute-AppConfig.settingsPromptMinute>2 || minute-AppConfig.settingsPromptMinute<0) {
                    AppConfig.settingsPromptMinute = minute;
                }
            }
        }
        // Resumes the banners paused in onPause, if they were created.
        if(bannerAd != null){
            bannerAd.resume();
        }
        if(bottomBannerAd != null){
            bottomBannerAd.resume();
        }
    }
}
