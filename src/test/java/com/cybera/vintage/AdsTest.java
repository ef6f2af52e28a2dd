/*
 * Robolectric tests of the ad flow on the desktop and settings screens: banner placement, the
 * step-down chain when banners fail or stay hidden, the npa extra in ad requests, and the consent
 * form by region. Each test starts from freshProcess, so AppConfig statics and stored settings are
 * reset first. launch and openSettings build and idle the activities. Region cases are chosen
 * through locale qualifiers on the test.
 */
package com.cybera.vintage;

import static com.cybera.vintage.TestSupport.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.widget.RelativeLayout;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Before
    public void setUp() {
        freshProcess();
    }

    /**
     * Passes only when the banner is a direct child of the root and its RelativeLayout rules pin
     * it to the bottom edge and the horizontal centre.
     */
    private static void assertBottomCentre(AdView banner, RelativeLayout root) {
        assertSame(root, banner.getParent());
        int[] rules = ((RelativeLayout.LayoutParams) banner.getLayoutParams()).getRules();
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.CENTER_HORIZONTAL]);
    }

    @Test
    public void bannersLoadBottomCentreBesideADelayedBanner() {
        DesktopActivity desktop = launch();
        assertBottomCentre(desktop.mainBanner, desktop.rootLayout);
        assertNotNull(desktop.secondaryBanner);

        Preferences settings = openSettings();
        assertBottomCentre(settings.bannerAd, settings.rootLayout);
        assertTrue(settings.bottomBannerLoaded);
    }

    @Test
    public void failedBannersStepDownTheChainToText() {
        // With no active network the desktop's filter ends at BANNER_TEXT and its main banner is
        // detached. The settings screen ends on the same type.
        offline();
        DesktopActivity desktop = launch();
        assertEquals("BANNER_TEXT", desktop.bannerFilter);
        assertTrue(AppConfig.bannerFailed);
        assertNull(desktop.mainBanner.getParent());
        assertEquals("BANNER_TEXT", openSettings().adType);
    }

    @Test
    public void hiddenBannersStepDownThenTheDelayedBannersShow() throws Exception {
        // Both screens are resumed but never made visible. After idling, each has stepped down to
        // BANNER_320 with three retries counted.
        ActivityController<DesktopActivity> desktopController = Robolectric.buildActivity(DesktopActivity.class).create().start().resume();
        ActivityController<Preferences> settingsController = Robolectric.buildActivity(Preferences.class).create().start().resume();
        idle();
        DesktopActivity desktop = desktopController.get();
        Preferences settings = settingsController.get();
        assertEquals("BANNER_320", desktop.bannerFilter);
        assertEquals(3, desktop.bannerRetryCount);
        assertEquals("BANNER_320", settings.adType);
        assertEquals(3, settings.failCount);

        // visible() attaches the windows. The five and a half second sleep lets the delayed
        // secondary banners come due, and idle runs what they posted to the main looper.
        desktopController.visible();
        settingsController.visible();
        Thread.sleep(5500);
        idle();
        assertTrue(desktop.bannerAdded);
        assertBottomCentre(desktop.secondaryBanner, desktop.rootLayout);
        assertTrue(settings.bannerShown);
        assertBottomCentre(settings.bottomBannerAd, settings.rootLayout);
    }

    @Test
    public void onlyNonPersonalisedConsentAddsNpa() {
        DesktopActivity desktop = launch();
        Preferences settings = openSettings();
        // consentStatus is read on each request: NON_PERSONALIZED puts npa "1" in the AdMob
        // extras, while PERSONALIZED leaves no extras bundle at all.
        AppConfig.consentStatus = ConsentStatus.NON_PERSONALIZED;
        assertEquals("1", desktop.buildAdRequest().getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
        assertEquals("1", settings.buildAdRequest().getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
        AppConfig.consentStatus = ConsentStatus.PERSONALIZED;
        assertNull(desktop.buildAdRequest().getNetworkExtrasBundle(AdMobAdapter.class));
        assertNull(settings.buildAdRequest().getNetworkExtrasBundle(AdMobAdapter.class));
    }

    /**
     * The de-rDE qualifier puts the device in the EEA, so launch shows the consent form and holds
     * back the main banner until a choice is made.
     */
    @Test
    @Config(qualifiers = "de-rDE")
    public void consentFormInTheEeaStoresTheChoiceAndLoadsAds() {
        DesktopActivity desktop = launch();
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(form.isShowing());
        assertNull(desktop.mainBanner);
        assertFalse(Preferences.showAdsInEu(desktop));

        // The neutral button stores the non-personalised choice in both AppConfig and the consent
        // SDK, then turns on EU ads and builds the main banner.
        form.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertEquals(ConsentStatus.NON_PERSONALIZED, AppConfig.consentStatus);
        assertEquals(ConsentStatus.NON_PERSONALIZED, ConsentInformation.getInstance(desktop).getConsentStatus());
        assertTrue(Preferences.showAdsInEu(desktop));
        assertTrue(Preferences.isInEu(desktop));
        assertNotNull(desktop.mainBanner);
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void adFreeChoiceKeepsAdsOff() {
        DesktopActivity desktop = launch();
        // The negative button chooses no ads: adsEnabled goes false and no banner is built.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(AppConfig.adsEnabled);
        assertFalse(Preferences.showAdsInEu(desktop));
        assertNull(desktop.mainBanner);
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void knownConsentInTheEeaLoadsAdsWithoutTheForm() {
        // A consent status stored before launch means no form is shown and the banner loads at
        // once.
        ConsentInformation.getInstance(context()).setConsentStatus(ConsentStatus.PERSONALIZED);
        DesktopActivity desktop = launch();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(Preferences.isInEu(desktop));
        assertTrue(Preferences.showAdsInEu(desktop));
        assertNotNull(desktop.mainBanner);
    }

    /**
     * With en-rGB the consent update still runs, since consentInformation is set. isInEu stays
     * false and ads load without a form.
     */
    @Test
    @Config(qualifiers = "en-rGB")
    public void outsideTheEeaAdsLoadAfterTheUpdate() {
        DesktopActivity desktop = launch();
        assertNotNull(desktop.consentInformation);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(Preferences.isInEu(desktop));
        assertTrue(Preferences.showAdsInEu(desktop));
        assertNotNull(desktop.mainBanner);
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void failedConsentUpdateStoresAdsOff() {
        // Offline in the EEA the consent update fails, and ads are stored as off.
        offline();
        DesktopActivity desktop = launch();
        assertFalse(Preferences.showAdsInEu(desktop));
        assertNull(desktop.mainBanner);
    }

    /**
     * Under the default test qualifiers isConsentFreeRegion holds, so consentInformation is never
     * created and the banner loads without a form.
     */
    @Test
    public void listedCountryLoadsAdsAtOnce() {
        DesktopActivity desktop = launch();
        assertTrue(desktop.isConsentFreeRegion());
        assertNull(desktop.consentInformation);
        assertNotNull(desktop.mainBanner);
    }

    /**
     * A language with no country makes isConsentFreeRegion false, so the consent form shows.
     */
    @Test
    @Config(qualifiers = "en")
    public void unknownCountryIsAskedForConsent() {
        DesktopActivity desktop = launch();
        assertFalse(desktop.isConsentFreeRegion());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
