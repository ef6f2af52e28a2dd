/*
 * Runs the app's main screen: it shows a wallpaper preview view and handles ads, ad consent and
 * the launch prompts around it. onCreate stores the default user text on first launch and reads
 * the ad flags. It then either asks the consent SDK for the user's EEA status, which can lead to a
 * consent form before any ad loads, or calls loadAds directly. onResume resumes the view and
 * banners and runs handleLaunchPrompts, unless the instance was started by restartActivity. It
 * then preloads an interstitial, and the settings menu shows that interstitial before opening
 * Preferences. State is shared through static AppConfig flags (adsEnabled, bannerFailed,
 * mainInterstitialFailed, settingsAdAllowed, promptMinute, consentStatus) and through default
 * SharedPreferences keys ("userText", "rateIt", "minutoEntry", "mostrarAnunciosUE", "estaEnUE").
 */
package com.cybera.vintage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog.Builder;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Surface;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Random;

public class DesktopActivity extends Activity {
	/**
	 * Set in onCreate, so it always refers to the most recently created instance. Dialog builders,
	 * interstitial listeners, consent callbacks and restartActivity calls use it as their context.
	 */
	private static DesktopActivity activeInstance = null;
    /**
     * Shown from the settings menu. It is built only while null, and after a failure before
     * Android M it is replaced by loadInterstitialFallback's ad.
     */
    private InterstitialAd mainInterstitial;
    private InterstitialAd secondaryInterstitial;
	WallpaperView wallpaperView;
	/**
	 * Date parts captured in onCreate. isDateAllowed overwrites dayOfYear and year on every call,
	 * and the more-apps menu branch reads them.
	 */
	int hour;
	int dayOfYear;
	int dayOfMonth;
	int month;
	int year;
	public boolean initialized = false;
	/**
	 * Cached "minutoEntry" value. When it equals Preferences.minuteEntryDefault, this is a first
	 * launch.
	 */
	int minuteEntry = 1;
	/**
	 * Mirrors the stored "rateIt" counter. It picks the rate dialog at 1, 3 and 7 and the share
	 * dialog at 2, 4 and 10. Rating writes -100, so a rated user needs 101 more increments before
	 * the count reaches 1 again.
	 */
	int rateCount = 0;
	boolean adsLoadedFlag = false;
	boolean enabledFlag = true;
	int delayMillis = 3000;
	String packageName;
	/**
	 * While true, a loaded apps interstitial is not shown. It is set by dialogs, pause, back, exit
	 * and destroy, and cleared in onResume.
	 */
	boolean suppressAds = false;
	/**
	 * True when the intent that started this instance carries restartActivity's extra. Recomputed
	 * on each onResume.
	 */
	boolean noInterstitialOnRestart = false;
	/**
	 * Minute of the hour (0 to 59) taken in onResume. It is compared with AppConfig.promptMinute
	 * to throttle the launch prompts.
	 */
	int currentMinute =1;
	/**
	 * Cleared when a rate or share dialog is cancelled (subject to the date gate). After that,
	 * this instance stops calling handleLaunchPrompts.
	 */
	boolean promptEnabled = true;
	private EditText userTextInput = null;
	String autoAd;
	ConsentInformation consentInformation;
	ConsentForm consentForm;	
    private InterstitialAd appsInterstitial;
    /**
     * Counts fallbacks caused by banners that loaded but are not visible, with a cap of 7. It is
     * reset in onResume and after a visible load.
     */
    int bannerRetryCount = 0;
	/**
	 * Current step of the banner chain: BANNER_FILTRO, then BANNER_SIN, then BANNER_320, then
	 * BANNER_TEXT. Each listener reads it to choose the next step.
	 */
	String bannerFilter = "BANNER_FILTRO";
	/**
	 * Compared in the main interstitial's failure handler. Nothing shown reassigns it, so that
	 * handler's branch always runs.
	 */
	String interstitialFilter = "INTERSTITIAL_FILTRO";
    public LinearLayout adContainer;
    AdView mainBanner;
    /**
     * Set only when the secondary banner is attached. From then on loadBanner builds no main
     * banners and showDelayedBanner does not add a second one.
     */
    boolean bannerAdded = false;
    /**
     * Stays true until a main banner loads and passes the visibility check. The delayed task shows
     * the secondary banner only while it is still true.
     */
    boolean bannerPending = true;
    RelativeLayout rootLayout;
    /**
     * Bottom-centred wrap_content params, created in loadBanner and reused by showDelayedBanner,
     * so a main banner must have been started first.
     */
    RelativeLayout.LayoutParams bannerLayoutParams;
    AdView secondaryBanner;
    /**
     * Set by the secondary banner's listener. It gates showDelayedBanner and cuts the main chain
     * before its last step on newer Android versions.
     */
    boolean secondaryBannerLoaded = false;

    /**
	 * Restarts the activity
	 * @param activity The current main activity
	 */
    public static void restartActivity(Activity activity) {
        Intent mIntent = new Intent();
        // onResume of the new instance looks for this key and value pair, so a restart after
        // editing the text skips the normal launch prompts.
        mIntent.putExtra("NO_INTERTITIALS_AL_REINICIAR_TEXTO", "NO_INTERTITIALS_AL_REINICIAR_TEXTO");
        // The new instance is started before this one finishes, so the task keeps an activity on
        // screen throughout.
        mIntent.setClass(activity, activity.getClass());
        activity.startActivity(mIntent);
        activity.finish();
    }

    
	/**
	 * Shows a dialog to enter the user text
	 */
    private void showUserTextDialog() {
        
        // The cursor is placed at the end of the old text, so this relies on
        // Preferences.getUserText returning non-null.
        String oldText = Preferences.getUserText(this);
        // Set while the dialog is open. The OK button and cancelling clear it; Enter or Done
        // restarts the activity, and onResume clears it there.
        suppressAds = true;
        Builder bld = new Builder(this);
        	
            bld.setTitle(R.string.dialog_text);

            userTextInput = new EditText(this);
            userTextInput.setInputType(InputType.TYPE_CLASS_TEXT);
            userTextInput.setText(oldText);
            userTextInput.setSelection(oldText.length());
            // Input length is capped at AppConfig.maxTextLength characters.
            userTextInput.setFilters(new InputFilter[] {new InputFilter.LengthFilter(AppConfig.maxTextLength)});

            // saves the text and restarts on enter or done
            try
            {
            	// Any exception while setting the editor listener is swallowed, and the dialog
            	// still opens with the OK button.
            	userTextInput.setOnEditorActionListener(new OnEditorActionListener() {
	            	
	                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	
	                    // This fires for an Enter key event or for the IME Done action, whether or
	                    // not an event is present. Returning false lets the default handling
	                    // continue.
	                    if (event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || (actionId == EditorInfo.IME_ACTION_DONE)) {
	                    	InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	                        imm.hideSoftInputFromWindow(userTextInput.getWindowToken(), 0);
                
		                    // Saves new value
		                    SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		                    SharedPreferences.Editor sharedEditor = sharedPrefs.edit();
		                    sharedEditor.putString("userText",userTextInput.getText().toString());
		                    // commit writes synchronously, so the restarted instance reads the new
		                    // text when it builds its view.
		                    sharedEditor.commit();
	                        
	                    	DesktopActivity.restartActivity(DesktopActivity.activeInstance);
	                    }
	                    return false;
	                }
            	});
            }
            catch (Exception e)
            {
            	
            }
            InputMethodManager imgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Forces the soft keyboard open as the dialog appears. onPause and both save paths
            // hide it again.
            imgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            
            bld.setView(userTextInput);

            // Sets the custom button
            bld.setPositiveButton(R.string.transparency_to_users_ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dlg, int sumthin) {
                        	InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(userTextInput.getWindowToken(), 0);
                            
                        	// Saves new value
		                    SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		                    SharedPreferences.Editor sharedEditor = sharedPrefs.edit();
		                    sharedEditor.putString("userText",userTextInput.getText().toString());
		                    sharedEditor.commit();
                            suppressAds = false;
		                    DesktopActivity.restartActivity(DesktopActivity.activeInstance);
                        }

                    });

            

            // Sets the cancel listener
            bld.setOnCancelListener (new DialogInterface.OnCancelListener() {

				// Cancelling counts as one prompt step: the in-memory counter is incremented and
				// persisted under "rateIt".
				public void onCancel(DialogInterface arg0) {
					suppressAds = false;
					rateCount += 1;
	                SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	                SharedPreferences.Editor sharedEditor = sharedPrefs.edit();
	                sharedEditor.putInt("rateIt",rateCount);
    	            sharedEditor.commit();        
				}
            	
            }); 
            
    	// show returns at once and the listeners above do the rest, so the caller continues while
    	// the dialog is open.
    	bld.show();

    	
    }

    /**
     * Handles the dialogs triggered at launch
     */
    private void handleLaunchPrompts() {
    	
    	// Every exception in the prompt logic is swallowed. The catch only calls isDateAllowed for
    	// its side effect of refreshing the date fields.
    	try
    	{
	        // Loads the rate count
	        rateCount = Preferences.getRateIt(getApplicationContext());
	    	autoAd = Preferences.getAutoAd(getApplicationContext());
	    	
	    	minuteEntry = Preferences.getMinuteEntry(getApplicationContext());
	    	delayMillis = 1000;
	        
	        // The same first-launch marker. handleLaunchPrompts replaces it in "minutoEntry" with
	        // AppConfig.promptMinute so the text dialog is not forced on the next launch.
	        if (minuteEntry == Preferences.minuteEntryDefault)
	        {
	          	// Lets the instance restarted after the first text entry run the prompts once,
	          	// through the else branch in onResume.
	          	AppConfig.reloadNeeded = true;
	        	
	          	// Disables the auto prompt
		        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		        SharedPreferences.Editor sharedEditor = sharedPrefs.edit();
		        sharedEditor.putInt("minutoEntry", AppConfig.promptMinute);
		        sharedEditor.commit();
		        
	        	showUserTextDialog();
	        	
	        }
	        else
			{
		        // Prompts to rate or share the app
				if ( AppConfig.promptMinute == -1 || (currentMinute - AppConfig.promptMinute > 2 ||  (currentMinute - AppConfig.promptMinute < 0))) 
				{	
					// Recording the minute here means resumes within the next two minutes skip the
					// prompts.
					AppConfig.promptMinute = currentMinute;
		            // Each dialog method increments and persists the count itself, so showing one
		            // moves the count past its trigger value.
		            if (isDateAllowed(0) && (rateCount == 1 || rateCount == 3 || rateCount == 7)) 
		            {
		            	//Displays the rate dialog
		                showRateDialog();
		            } 
		            else 
		            {
		                if (isDateAllowed(0) && (rateCount == 2  || rateCount == 4 || rateCount == 10)) 
		                {
		                	//Displays the share dialog
		                    showShareDialog();
		                } 
		                else 
		                {
		                        // A stored value of -5 freezes the counter; every other value
		                        // advances by one on each launch that passes the throttle.
		                        if (rateCount != -5) {
		                            rateCount += 1;
		                            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		                            Editor sharedEditor = sharedPrefs.edit();
		                            sharedEditor.putInt("rateIt", rateCount);
		                            sharedEditor.commit();
		                        }
		                }
		            }
				}
			}
    	}
    	catch (Exception e)
    	{	
    		isDateAllowed(1);
    	}
    }
    
    /**
     * Loads the initial set of ads
     */
    public void loadAds()
    {
    	// The banner is gated by date. The interstitial follows AppConfig.mainInterstitialFailed.
    	if (AppConfig.adsEnabled)
    	{
    		
	        // The banner is date-gated here, and loadBanner checks the gate again itself.
	        if (isDateAllowed(1))
	        {
	        	loadBanner("BANNER_FILTRO");
	        }
			// Once the main interstitial has failed in this process, every later load goes to the
			// secondary unit.
			if (!AppConfig.mainInterstitialFailed)
			{
				loadMainInterstitial();
			}
			else
			{
				loadSecondaryInterstitial();
			}
    	}
    }
    
    /**
     * Loads the banner
     */
    public void loadBanner(String filterStr) {

        // Exceptions anywhere in building or loading the banner are swallowed, which leaves the
        // previous state in place.
        try {
        	
            // When bannerAdded is true the secondary banner already holds the slot, so no main
            // banner is built.
            if (isDateAllowed(1) && !bannerAdded && AppConfig.adsEnabled) {

                // The previous banner is taken off the layout and emptied before it is replaced, so
                // only one main AdView is live.
                if (mainBanner != null) {
                    rootLayout.removeView(mainBanner);
                    mainBanner.removeAllViews();
                    mainBanner.destroy();
                }
                
                // New banner
                bannerFilter = filterStr;
                mainBanner = new AdView(this);

                // Large screens get LARGE_BANNER for the first two steps. Other screens get
                // SMART_BANNER. The last two steps always use BANNER.
                boolean largeScreen = isLargeScreen();
                // The first step keeps its own unit only until any banner fails. After that,
                // BANNER_FILTRO requests fall to the final else unit.
                if (bannerFilter.equals("BANNER_FILTRO") && !AppConfig.bannerFailed) {
                    mainBanner.setAdUnitId("ca-app-pub-0000000000000000/0000000001");
                    if (largeScreen)
                    	mainBanner.setAdSize(AdSize.LARGE_BANNER);
                    else
                    	mainBanner.setAdSize(AdSize.SMART_BANNER);
                } else if (bannerFilter.equals("BANNER_SIN")) {
                	// Each orientation has its own ad unit and, as in the first step, its own size.
                	if (largeScreen)
                	{
                		mainBanner.setAdUnitId("ca-app-pub-0000000000000000/0000000002");
                		mainBanner.setAdSize(AdSize.LARGE_BANNER);
                	}
                	else
                	{
	                    mainBanner.setAdUnitId("ca-app-pub-0000000000000000/0000000003");
	                    mainBanner.setAdSize(AdSize.SMART_BANNER);
                	}
                } else if (bannerFilter.equals("BANNER_320")) {
                    mainBanner.setAdUnitId("ca-app-pub-0000000000000000/0000000004");
                    mainBanner.setAdSize(AdSize.BANNER);
                } else {
                    // Covers BANNER_TEXT and any unknown filter. It also covers BANNER_FILTRO once
                    // AppConfig.bannerFailed is true.
                    mainBanner.setAdUnitId("ca-app-pub-0000000000000000/0000000005");
                    mainBanner.setAdSize(AdSize.BANNER);
                }
              
                // Fresh params for each banner, centred at the bottom of the root layout.
                bannerLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                bannerLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                bannerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                AdRequest adRequest = buildAdRequest();
                
                mainBanner.setAdListener(new AdListener() {
    						
    						
    						public void onAdLoaded() {
    		                    try {
    		                    	
    		                        // Removing first makes the re-add safe when the same view is
    		                        // already attached, since adding a view that has a parent
    		                        // throws.
    		                        rootLayout.removeView(mainBanner);
    		                        rootLayout.addView(mainBanner, bannerLayoutParams);

    		                        // A banner that loaded but is not shown, has no display or has
    		                        // no focusable content moves the chain one step. Example: an
    		                        // invisible BANNER_FILTRO sets the count to 1 and loads
    		                        // BANNER_SIN; an invisible BANNER_SIN loads BANNER_320.
    		                        // BANNER_TEXT has no next step.
    		                        if ((!mainBanner.isShown() || mainBanner.getDisplay() == null || !mainBanner.hasFocusable()) && bannerRetryCount < 7) {
    		                            bannerRetryCount += 1;
    		                            if (bannerFilter.equals("BANNER_FILTRO")) {
    		                                loadBanner("BANNER_SIN");
    		                            } else {
    		                                if (bannerFilter.equals("BANNER_SIN")) {
    		                                    loadBanner("BANNER_320");
    		                                } else {
    		                                    if (bannerFilter.equals("BANNER_320")) {
    		                                        // On API 22 and above, once the secondary banner has
    		                                        // set secondaryBannerLoaded, the last step is
    		                                        // skipped. The secondary banner uses the same unit
    		                                        // and size as BANNER_TEXT.
    		                                        if (!secondaryBannerLoaded || Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
    		                                            loadBanner("BANNER_TEXT");
    		                                        }
    		                                    } else {
    		                                        if (bannerFilter.equals("BANNER_TEXT")) {
    		                                        }
    		                                    }
    		                                }
    		                            }
    		                        } else {
    		                            // A visible banner ends the chain, and clearing
    		                            // bannerPending stops the delayed secondary banner from
    		                            // being attached.
    		                            bannerRetryCount = 0;
    		                            bannerPending = false;
    		                        }
    		                    } catch (Exception e) {
    		                    }
    		                }
    						
    						
    		                // On failure the same chain is walked without the retry cap. It stops
    		                // after BANNER_TEXT because there is no branch beyond it.
    		                public void onAdFailedToLoad(int errorCode) {
    		                    try {
    		                        // The flag is static, so one failure changes the first step's
    		                        // unit for the rest of the process.
    		                        AppConfig.bannerFailed = true;
    		                        if (bannerFilter.equals("BANNER_FILTRO")) {
    		                            loadBanner("BANNER_SIN");
    		                        } else {
    		                            if (bannerFilter.equals("BANNER_SIN")) {
    		                                loadBanner("BANNER_320");
    		                            } else {
    		                                if (bannerFilter.equals("BANNER_320")) {
    		                                    if (!secondaryBannerLoaded || Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
    		                                        loadBanner("BANNER_TEXT");
    		                                    }
    		                                } else {
    		                                    if (bannerFilter.equals("BANNER_TEXT")) {
    		                                    }
    		                                }
    		                            }
    		                        }
    		                    } catch (Exception e) {
    		                    }
    		                }
    		            });
    		            // Loading is asynchronous. The banner is attached only in onAdLoaded, not
    		            // here.
    		            mainBanner.loadAd(adRequest);

    		            // Loads the secondary seamless banner for newer Android versions
                
    		            if (bannerFilter.equals("BANNER_FILTRO") && Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
    		                loadDelayedBanner();
    		            }
            }}catch (Exception e){}
    }

    /**
     * Displays the privacy policy page
     */
    public void openPrivacyPolicy(boolean firstRun, boolean eu) 
    {
        // Opens the policy page with ACTION_VIEW. If no activity handles it, the exception is
        // swallowed. The two parameters are not read.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.appmaker.example/privacypolicy.html")));

        } catch (Exception e) {
        }
    }

    /**
     * Checks if the current date is allowed to do an action
     * @param type offset added to the threshold day; 1 for ads, 0 for dialogs
     */
    public boolean isDateAllowed(int type) {

        // Returns false only when the current year equals the fixed year in the check and the day
        // of year is below the fixed threshold plus type. Any other year returns true. So on the
        // threshold day itself, dialogs (type 0) are allowed but ads (type 1) are not. As a side
        // effect it overwrites the year and dayOfYear fields.
        boolean allowed = true;

        Calendar calendar = new GregorianCalendar();
        dayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
        year = calendar.get(Calendar.YEAR);
        if (year == 2018 && dayOfYear < 299+type )
        {
        	allowed = false;
        }
        else
        {
        	if (rateCount >= 2)
        	{
        	}
        }

        return allowed;
    } 
    
    /**
     * Prompts to share the app
     */
    public void shareApp()
	{
		final Resources resources = this.getResources(); 
		   // The chooser is built on this intent, and the message/rfc822 type makes the chooser
		   // list mail clients.
		   Intent emailIntent = new Intent();
		   emailIntent.setAction(Intent.ACTION_SEND);
		  
		  emailIntent.putExtra(Intent.EXTRA_TEXT, this.getString(R.string.app_test_it_text) + " https://play.google.com/store/apps/details?id=" + this.getPackageName());
		  emailIntent.putExtra(Intent.EXTRA_SUBJECT, this.getString(R.string.app_test_it_subject) + " " + this.getString(R.string.app_name) + " ... ");
		  emailIntent.setType("message/rfc822");

		PackageManager pm = getPackageManager();
		// Used only to query which activities handle text/plain sends. It is never started.
		Intent sendIntent = new Intent(Intent.ACTION_SEND);  
		sendIntent.setType("text/plain");


		Intent openInChooser = Intent.createChooser(emailIntent, resources.getString(R.string.app_name));
		       

		// Every text/plain handler is checked. Mail packages pin the email intent to that package,
		// and packages from the fixed list get their own direct intent.
		List<ResolveInfo> resInfo = pm.queryIntentActivities(sendIntent, 0);
		List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();        
		for (int i = 0; i < resInfo.size(); i++) {
			// Extract the label, append it, and repackage it in a LabeledIntent
			ResolveInfo ri = resInfo.get(i);
			String packageName = ri.activityInfo.packageName;
			if (packageName.contains("android.email")) 
			{
				emailIntent.setPackage(packageName);
			} 
			else if (packageName.contains("com.twitter.android") || packageName.contains("com.facebook.katana") || packageName.contains("com.whatsapp") || packageName.contains("android.gm") 
					|| packageName.contains("jp.naver.line.android") || packageName.contains("com.viber.voip")  || packageName.contains("com.tencent.mm") 
					|| packageName.contains("org.telegram.messenger") 
					|| packageName.contains("android.email") 
					
					)
			{
				Intent intent = new Intent();
				// Targets the exact activity found, so the chooser entry opens that app directly
				// with the same subject and text.
				intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
				intent.setAction(Intent.ACTION_SEND);
				intent.setType("text/plain");
				
				intent.putExtra(Intent.EXTRA_SUBJECT, this.getString(R.string.app_test_it_subject) + " " + this.getString(R.string.app_name) + " ... ");
				intent.putExtra(Intent.EXTRA_TEXT, this.getString(R.string.app_test_it_text) + " https://play.google.com/store/apps/details?id=" + this.getPackageName());
   
				// Wrapping the intent in LabeledIntent makes the chooser show the app's own label
				// and icon for the extra entry.
				intentList.add(new LabeledIntent(intent, packageName, ri.loadLabel(pm), ri.icon));
			}
		}
		
		
		// Displays the share dialog with a content view that has the major social networks
		openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new LabeledIntent[intentList.size()]));        
		
		this.startActivity(openInChooser);  
	}
    
    /**
     * Displays the rate dialog prompt
     */
    public void showRateDialog() {

        try {
            // Both dialogs are date-gated with type 0, the same gate handleLaunchPrompts uses.
            if (isDateAllowed(0)) {
                // Incremented and saved before the dialog shows, so dismissing it in any way still
                // advances the count.
                rateCount += 1;
                SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                Editor sharedEditor = sharedPrefs.edit();
                sharedEditor.putInt("rateIt", rateCount);
                sharedEditor.commit();
                
                new Builder(activeInstance).setTitle(activeInstance.getString(R.string.rate_it_tittle)).setMessage(activeInstance.getString(R.string.rate_it_message)).setPositiveButton(activeInstance.getString(R.string.rate_ok), new OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Opens the store page for this package. The value -100 marks the user as
                        // having rated, which restarts the count far below the trigger values.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        Editor sharedEditor = sharedPrefs.edit();
                        sharedEditor.putInt("rateIt", -100);
                        sharedEditor.commit();
                    }
                }).setNegativeButton(activeInstance.getString(R.string.cancel), new OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                }).setOnCancelListener(new OnCancelListener() {
                    // A cancel (back or outside tap) turns prompts off for this instance. Pressing
                    // the negative button leaves them on.
                    public void onCancel(DialogInterface dialog) {
                        if (isDateAllowed(1)) {
                        	promptEnabled = false;
                        }
                    }
                }).show();
            }
        } catch (Exception e) {
        }

    }
    
    /**
     * Displays the share dialog
     */
    public void showShareDialog()
    {
    	try {
            if (isDateAllowed(0)) {
                // Same bookkeeping as the rate dialog, but share triggers at counts 2, 4 and 10.
                rateCount += 1;
                SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                Editor sharedEditor = sharedPrefs.edit();
                sharedEditor.putInt("rateIt", rateCount);
                sharedEditor.commit();
                
                new Builder(activeInstance).setTitle(activeInstance.getString(R.string.share_it_tittle)).setMessage(activeInstance.getString(R.string.share_it_message)).setPositiveButton(activeInstance.getString(R.string.share_ok), new OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    	// Opens the share chooser built by shareApp.
                    	shareApp();
                    }
                }).setNegativeButton(activeInstance.getString(R.string.cancel), new OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (isDateAllowed(1)) {
                        }

                    }
                }).setOnCancelListener(new OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        if (isDateAllowed(1)) {
                        	promptEnabled = false;
                        }
                    }
                }).show();

            }
        } catch (Exception e) {
        }
    	
    	
    }

    /**
     * Loads the simultaneous seamless secondary banner for modern versions
     */
    public void loadDelayedBanner() {

        try {
            // Runs only on versions above LOLLIPOP, and only until a secondary banner has loaded.
            // Each earlier call builds a new AdView and starts a new delay thread.
            if (isDateAllowed(1) && Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP && !secondaryBannerLoaded) {
            	
            	if (AppConfig.adsEnabled)
            	{

	                secondaryBanner = new AdView(this);
	                // Uses the same unit and size as the last step of the main banner chain.
	                secondaryBanner.setAdUnitId("ca-app-pub-0000000000000000/0000000005");
	                secondaryBanner.setAdSize(AdSize.BANNER);
	
	                AdRequest adRequest = buildAdRequest();
	                secondaryBanner.setAdListener(new AdListener() {
	
	                    public void onAdLoaded() {
	                        secondaryBannerLoaded = true;
	                    }
	
	
	                    public void onAdFailedToLoad(int errorCode) {
	                        secondaryBannerLoaded = false;
	
	                    }
	                });
	
	                // The load starts at once and the delay below gives it time to finish before
	                // the check.
	                secondaryBanner.loadAd(adRequest);
	
	
	                // Displays secondary seamless banner
	                final Runnable startThread = new Runnable() {
	                    public void run() {
	                        try {
	                                Thread.sleep(5000);
	
	                        } catch (InterruptedException e) {
	                            e.printStackTrace();
	                        }
	                        rootLayout.post(new Runnable() {
	
	                            public void run() {
	                                try {
	
	
	                                    // After 5 seconds the secondary banner is attached only if
	                                    // no main banner has loaded visibly in the meantime.
	                                    if (bannerPending) {
	                                        showDelayedBanner();
	                                    }
	                                } catch (Exception e1) {
	                                }
	
	
	                            }
	                        });
	                    }
	                };
	                new Thread(startThread).start();
            	}
            }
            
            
        } catch (Exception e) {
        }
    }

    /**
     * Shows the secondary seamless banner
     */
	public void showDelayedBanner() {
        try {
            // The check runs once per delayed task, so a secondary banner that finishes loading
            // after the 5 seconds is not attached by this path.
            if (isDateAllowed(1) && AppConfig.adsEnabled && Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP && secondaryBanner != null && !bannerAdded && secondaryBannerLoaded) {
                // Set before adding the view, so both this method and loadBanner refuse to add
                // another banner afterwards.
                bannerAdded = true;
                rootLayout.addView(secondaryBanner, bannerLayoutParams);
            }
        } catch (Exception e) {
        }
    }
	
	
	/**
	 * Chooses the banner size from the screen height and rotation
	 */
	public boolean isLargeScreen()
	{
		boolean largeScreen = false;
    	try
    	{
		    DisplayMetrics metrics = new DisplayMetrics();
		    getWindowManager().getDefaultDisplay().getMetrics(metrics);

		    int widthPixels = metrics.widthPixels;
		    int heightPixels = metrics.heightPixels;

		    // Before Android M the result is always false, so the banner size is SMART_BANNER or
		    // BANNER.
		    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
		    {
		    	largeScreen = false;
		    }
		    else
		    {
		    	// The height is in pixels and depends on the current rotation. Example: a 1080 x
		    	// 1920 screen at ROTATION_0 has height 1920 and returns true. At ROTATION_90 its
		    	// height is 1080, which passes this check, but the rotation case below returns
		    	// false.
		    	if (heightPixels < 700)
		    	{
		    		largeScreen = false;
		    	}
		    	else
		    	{
					
					int orientation = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getOrientation();
					// Only the two upright rotations count as large. Sideways rotations and
					// unknown values fall back to the standard sizes.
					switch (orientation) {
					case Surface.ROTATION_0:
						largeScreen = true;
						break;
					case Surface.ROTATION_180:
						largeScreen = true;
						break;
					case Surface.ROTATION_270:
						largeScreen = false;
						break;
					case Surface.ROTATION_90:
						largeScreen = false;
						break;
					default:
						largeScreen = false;
						break;
					}
										
		    	}
		    }
    	}
    	catch (Exception e)
    	{
    		
    	}
		return largeScreen;
	}

    /**
     * Loads the main interstitial
     */
    public void loadMainInterstitial()
    {
		try
		{
			// Built only while the field is null, so repeated calls from onResume, loadAds and the
			// menu reuse the ad already requested.
			if (mainInterstitial == null && AppConfig.adsEnabled)
			{
				mainInterstitial = new InterstitialAd(this);
				mainInterstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000006");
				mainInterstitial.setAdListener(new AdListener() {
					
					
					public void onAdFailedToLoad(int errorCode) {
						try
						{
							// After one failure AppConfig.mainInterstitialFailed stays true, so later loads in
							// loadAds, onResume and the menu go to the secondary interstitial.
							AppConfig.mainInterstitialFailed = true;
							if (interstitialFilter.equals("INTERSTITIAL_FILTRO"))
							{
								// Before M, the field is cleared and refilled with the fallback
								// unit, so the settings menu still finds an ad through its first
								// branch. From M on, the separate secondary interstitial is loaded
								// instead.
								if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
								{
									// The fallback takes the failed ad's place in the field.
									mainInterstitial = null;
									loadInterstitialFallback();
								}
								else
								{
									loadSecondaryInterstitial();
								}
							}
						}
						catch (Exception e)
						{
							
						}
					}
					
					// Clears AppConfig.settingsAdAllowed and continues to Preferences. The settings
					// menu then skips the ad on the next tap and sets the flag again, so an
					// interstitial appears at most on every other tap.
					public void onAdClosed() {
						AppConfig.settingsAdAllowed = false;
						// Uses activeInstance as the context, so Preferences opens from the most
						// recently created instance.
						startActivity(new Intent(activeInstance, Preferences.class));
                    }
				});
				AdRequest adRequest = buildAdRequest();
				mainInterstitial.loadAd(adRequest);
			}
		}
		catch (Exception e)
		{
			
		}
    }

    /**
     * Loads the secondary interstitial
     */
    public void loadSecondaryInterstitial()
    {
		try
		{
			// Has no failure handler: a failed ad stays in the field and is never rebuilt, because
			// the field is no longer null.
			if (secondaryInterstitial == null && AppConfig.adsEnabled)
			{
				secondaryInterstitial = new InterstitialAd(this);
				secondaryInterstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000007");
				secondaryInterstitial.setAdListener(new AdListener() {

					// Same close behaviour as the main interstitial: it clears the settings flag
					// and opens Preferences.
					public void onAdClosed() {
						try
						{
						AppConfig.settingsAdAllowed = false;
						startActivity(new Intent(activeInstance, Preferences.class));
						}
						catch (Exception e)
						{
							
						}
                    }
				});
				AdRequest adRequest = buildAdRequest();
				secondaryInterstitial.loadAd(adRequest);
			}
		}
		catch (Exception e)
		{
			
		}
    }
    
    /**
     * Loads the fallback Interstitial for old versions of Android
     */
    public void loadInterstitialFallback()
    {
		try
		{
			// Puts the secondary unit into the main field for devices before M. The null check
			// matches the clearing done just before this call in the failure handler.
			if (mainInterstitial == null && AppConfig.adsEnabled)
			{
				mainInterstitial = new InterstitialAd(this);
				mainInterstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000007");
				mainInterstitial.setAdListener(new AdListener() {
					
					public void onAdClosed() {
						try
						{
						AppConfig.settingsAdAllowed = false;
						startActivity(new Intent(activeInstance, Preferences.class));
						}
						catch (Exception e)
						{
							
						}
                    }
				});
				AdRequest adRequest = buildAdRequest();
				mainInterstitial.loadAd(adRequest);
			}
		}
		catch (Exception e)
		{
			
		}
    }
    
    /**
     * Loads the interstitial ad
     */
    public void loadAppsAd()
    {
    	// Tapping either apps menu item only requests an ad. The listener shows it as soon as it
    	// loads, unless suppressAds is set by then.
    	if (isDateAllowed(1) && AppConfig.adsEnabled)
    	{
    		try
    		{
		        // Only the first call creates and loads the ad. Later calls do nothing because the
		        // field stays non-null.
		        if (appsInterstitial == null) 
		        {
		
		            appsInterstitial = new InterstitialAd(this);
		            appsInterstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000007");
		
		            appsInterstitial.setAdListener(new AdListener() {
		
		                public void onAdLoaded() {
		                    try
		                    {
		                        if (!suppressAds && AppConfig.adsEnabled)
		                        {
		                        	appsInterstitial.show();
		                        }	
		                    }
		                    catch (Exception e)
		                    {
		                    	
		                    }
		                }
		            });
		            
		            AdRequest adRequest = buildAdRequest();
		            appsInterstitial.loadAd(adRequest);
		        }
    		}
            catch (Exception e)
            {
            	
            }
    	}
    	
    }
    
    /**
     * Every ad request in this activity passes through here, so the consent choice stored in
     * AppConfig applies to all banners and interstitials.
     */
    public AdRequest buildAdRequest()
    {
        AdRequest adRequest = new AdRequest.Builder().build();
        // AppConfig.consentStatus must be non-null here. For NON_PERSONALIZED, the plain request
        // is replaced by one carrying the AdMob "npa" extra, which asks for non-personalized ads.
        if (AppConfig.consentStatus.equals(ConsentStatus.NON_PERSONALIZED))
        {
	        Bundle extras = new Bundle();
	        extras.putString("npa", "1");
	
	        adRequest  = new AdRequest.Builder()
	                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
	                    .build();
        }
	    
        return adRequest;
    }
    
    /**
     * Returns true for the listed countries, where ads are enabled without the consent form
     */
    public boolean isConsentFreeRegion()
    {
        // Based on the device locale's country code, not on location. An empty country code
        // matches nothing in the list.
        String countryCode = activeInstance.getResources().getConfiguration().locale.getCountry();  
        if (!("BR".equals(countryCode)
        		|| "US".equals(countryCode)
    			|| "ID".equals(countryCode)
    			|| "IN".equals(countryCode)
    			|| "MX".equals(countryCode)
    			|| "AR".equals(countryCode)
    			|| "CO".equals(countryCode)
    			|| "AU".equals(countryCode)
    			|| "CL".equals(countryCode)
    			|| "PE".equals(countryCode)
    			|| "PK".equals(countryCode)
    			|| "BO".equals(countryCode)
    			|| "ZA".equals(countryCode)
    			|| "BY".equals(countryCode)
    			|| "RU".equals(countryCode)
    			|| "EC".equals(countryCode)
    			|| "BD".equals(countryCode)
    			|| "SA".equals(countryCode)
    			|| "TR".equals(countryCode)
    			|| "IQ".equals(countryCode)
    			|| "AF".equals(countryCode)
    			|| "DZ".equals(countryCode)
    			|| "AO".equals(countryCode)
    			|| "BH".equals(countryCode)
    			|| "BD".equals(countryCode)
    			|| "KH".equals(countryCode)
    			|| "CM".equals(countryCode)
    			|| "CA".equals(countryCode)
    			|| "CN".equals(countryCode)
    			|| "GH".equals(countryCode)
    			|| "CG".equals(countryCode)
    			|| "CD".equals(countryCode)
    			|| "DO".equals(countryCode)
    			|| "EG".equals(countryCode)
    			|| "SV".equals(countryCode)
    			|| "ET".equals(countryCode)
    			|| "GT".equals(countryCode)
    			|| "HT".equals(countryCode)
    			|| "HN".equals(countryCode)
    			|| "HK".equals(countryCode)
    			|| "IR".equals(countryCode)
    			|| "JM".equals(countryCode)
    			|| "JP".equals(countryCode)
    			|| "JO".equals(countryCode)
    			|| "KZ".equals(countryCode)
    			|| "KE".equals(countryCode)
    			|| "KG".equals(countryCode)
    			|| "LB".equals(countryCode)
    			|| "MY".equals(countryCode)
    			|| "MR".equals(countryCode)
    			|| "MN".equals(countryCode)
    			|| "MA".equals(countryCode)
    			|| "MM".equals(countryCode)
    			|| "NI".equals(countryCode)
    			|| "NE".equals(countryCode)
    			|| "OM".equals(countryCode)
    			|| "PA".equals(countryCode)
    			|| "PY".equals(countryCode)
    			|| "PH".equals(countryCode)
    			|| "PR".equals(countryCode)
    			|| "QA".equals(countryCode)
    			|| "SN".equals(countryCode)
    			|| "SG".equals(countryCode)
    			|| "TM".equals(countryCode)
    			|| "LK".equals(countryCode)
    			|| "SY".equals(countryCode)
    			|| "TN".equals(countryCode)
    			|| "TJ".equals(countryCode)
    			|| "TW".equals(countryCode)
    			|| "UY".equals(countryCode)
    			|| "UZ".equals(countryCode)
    			|| "VE".equals(countryCode)
    			|| "VN".equals(countryCode)
    			|| "ZM".equals(countryCode)
    			|| "YE".equals(countryCode)
    			|| "ZW".equals(countryCode)
    			))
        {
	        // Returns false without touching AppConfig.adsEnabled, so the stored preference
	        // decides until the consent flow changes it.
	        return false;
        }
        else
        {
        	// Side effect: a listed country turns ads on whatever flag was read from preferences.
        	AppConfig.adsEnabled = true;
        	return true;
        }
    }

    @Override
    public void onBackPressed() {
        // Resetting promptMinute to -1 lets the next launch evaluate prompts without the minute
        // throttle.
        suppressAds = true;
        AppConfig.promptMinute = -1;
        // Finishing here skips the default back handling, and onDestroy follows.
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Initiates the activity and its components
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Created before activeInstance is set and before the layout exists. It is attached to its
        // container after setContentView.
        wallpaperView = new WallpaperView(this);

        // Must be set before any dialog, consent callback or listener uses activeInstance.
        activeInstance = this;
        packageName = this.getPackageName();

        // Reset on each create, so the first settings tap after launch may show an interstitial.
        AppConfig.settingsAdAllowed = true;
        
        // Takes the current date
        try {
            Calendar calendar = new GregorianCalendar();
            hour = calendar.get(Calendar.HOUR_OF_DAY);
            dayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
            dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
            month = calendar.get(Calendar.MONTH);
            year = calendar.get(Calendar.YEAR);
        } catch (Exception e) {
            Random rnd = new Random();
            dayOfMonth = 1;
            hour = rnd.nextInt(24);
            month = rnd.nextInt(12);
            dayOfYear = 365;
            year = 2222;
        }

        
        // Checks if the initial text needs to be set
    	minuteEntry = Preferences.getMinuteEntry(getApplicationContext());
        // getMinuteEntry's default marks the first launch. The default text is stored before the
        // view and dialogs read it.
        if (minuteEntry == Preferences.minuteEntryDefault)
        {
        	String initialText = this.getString(R.string.initialText);
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            SharedPreferences.Editor sharedEditor = sharedPrefs.edit();
            // Sets the user text
            sharedEditor.putString("userText",initialText);
            sharedEditor.commit();
        }
        
        // Both containers are looked up after the layout is set, and the wallpaper view fills the
        // events container.
        setContentView(R.layout.desktopactivity);
		
        LinearLayout desktopEventsView = (LinearLayout) findViewById(R.id.desktopeventsview);
        desktopEventsView.addView(wallpaperView);

        adContainer = (LinearLayout) findViewById(R.id.desktopadView);

        rootLayout = (RelativeLayout) findViewById(R.id.relative_layout_activity);

        
        // The SDK is initialised before any AdView or InterstitialAd is created, including those
        // made by loadAds below.
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        // Ad flags are read before isConsentFreeRegion, because that method may override
        // AppConfig.adsEnabled.
        AppConfig.adsEnabled = Preferences.showAdsInEu(activeInstance);
        AppConfig.inEu = Preferences.isInEu(activeInstance);
        
        
        
        // Requests the consent information where needed
        if (!isConsentFreeRegion() && (minuteEntry == Preferences.minuteEntryDefault || (AppConfig.inEu && !AppConfig.adsEnabled) || AppConfig.consentStatus.equals(ConsentStatus.UNKNOWN)))
        {

		consentInformation = ConsentInformation.getInstance(activeInstance);
		String[] publisherIds = {"pub-0000000000000000"};
		// The callback arrives asynchronously. Until it does, no ads are loaded on this path.
		consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {

		    public void onConsentInfoUpdated(ConsentStatus consentStatus) {
		        // User's consent status successfully updated.
		    	if (ConsentInformation.getInstance(activeInstance).isRequestLocationInEeaOrUnknown())
		    	{
		            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(activeInstance);
		            SharedPreferences.Editor sharedEditor = sharedPrefs.edit();
		            sharedEditor.putBoolean("estaEnUE", true);
		            sharedEditor.commit();
		            AppConfig.inEu = true;
		    		// The old banner is emptied and destroyed before consent is settled, but it is
		    		// not removed from the layout here.
		    		if (mainBanner != null) {
		                mainBanner.removeAllViews();
		                mainBanner.destroy();
		            }

		    		if (consentInformation.getConsentStatus() == ConsentStatus.UNKNOWN)
		    		{

		    	    	// AppConfig.consentFormShown works as a one-shot guard here. The first UNKNOWN
		    	    	// result sets it and shows the form. Later UNKNOWN results return at once
		    	    	// for as long as it stays true, so no second form is stacked.
		    	    	if (AppConfig.consentFormShown == false)
		    	    	{
		    	    		AppConfig.consentFormShown = true;
		    	    	}
		    	    	else
		    	    	{
		    	    		return;
		    	    	}
				    	// Ads stay off and persisted off while the form is pending. Only a choice
				    	// other than ad-free turns them back on.
				    	AppConfig.adsEnabled = false;
	
		                SharedPreferences sharedPrefs2 = PreferenceManager.getDefaultSharedPreferences(activeInstance);
		                SharedPreferences.Editor sharedEditor2 = sharedPrefs2.edit();
		                sharedEditor2.putBoolean("mostrarAnunciosUE", false);
		                sharedEditor2.commit();

		    			// If the URL fails to parse, the builder receives null.
		    			URL privacyUrl = null;
		    	        try {
		    	            privacyUrl = new URL("http://www.appmaker.example/privacypolicy.html");
		    	        } catch (MalformedURLException e) {
		    	            e.printStackTrace();
		    	        }
		    	        // The form offers personalised, non-personalised and ad-free choices. It
		    	        // is shown from onConsentFormLoaded once load finishes.
		    	        consentForm = new ConsentForm.Builder(activeInstance, privacyUrl)
		    	                .withListener(new ConsentFormListener() {
		    	                    public void onConsentFormLoaded() {
		    	                        consentForm.show();
		    	                    }
		
		    	                    public void onConsentFormClosed(ConsentStatus consentStatus1, Boolean userPrefersAdFree) {
		                        		// The status goes both to the SDK and to AppConfig, so
		                        		// buildAdRequest adds the non-personalized extra when that
		                        		// option is chosen.
		                        		ConsentInformation.getInstance(activeInstance).setConsentStatus(consentStatus1);

					            		AppConfig.consentStatus = consentStatus1;
					            		
		    	                    	// The Boolean is auto-unboxed, so a null value would throw
		    	                    	// here.
		    	                    	if (userPrefersAdFree)
		    	                    	{
		    	    				    	AppConfig.adsEnabled = false;

					    	                SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(activeInstance);
					    	                SharedPreferences.Editor sharedEditor = sharedPrefs.edit();
					    	                sharedEditor.putBoolean("mostrarAnunciosUE", false);
					    	                sharedEditor.commit();
		    	                    	}
		    	                    	else
		    	                    	{
		
		        					    	AppConfig.adsEnabled = true;
		        			                SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(activeInstance);
		        			                SharedPreferences.Editor sharedEditor = sharedPrefs.edit();
		        			                sharedEditor.putBoolean("mostrarAnunciosUE", true);
		        			                sharedEditor.commit();
		    	                    		// Ads start only after the user has chosen, using the
		    	                    		// consent just stored.
		    	                    		loadAds();
		    	                    	}
		    	                    }
		
		    	                    public void onConsentFormError(String errorDescription) {
		    	                    }
		
		    	                    public void onConsentFormOpened() {
		    	                    }
						                
		    	                })
		    	                .withPersonalizedAdsOption()
		    	                .withNonPersonalizedAdsOption()
		    	                .withAdFreeOption()
		    	                .build();
		    	        consentForm.load();
		    		
		    		}
		    		else
		    		{
				    	// A known consent status inside the EEA needs no form, so ads are enabled
				    	// and loaded at once.
				    	AppConfig.adsEnabled = true;
		                SharedPreferences sharedPrefs2 = PreferenceManager.getDefaultSharedPreferences(activeInstance);
		                SharedPreferences.Editor sharedEditor2 = sharedPrefs2.edit();
		                sharedEditor2.putBoolean("mostrarAnunciosUE", true);
		                sharedEditor2.commit();
		    	    	loadAds();
		    		}
		    		
		    	}
		    	else
		    	{
		    		
		        	// Remembers the user is not in the EU
		            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(activeInstance);
		            SharedPreferences.Editor sharedEditor = sharedPrefs.edit();
		            sharedEditor.putBoolean("mostrarAnunciosUE", true);
		            sharedEditor.commit();

		            SharedPreferences sharedPrefs2 = PreferenceManager.getDefaultSharedPreferences(activeInstance);
		            SharedPreferences.Editor sharedEditor2 = sharedPrefs2.edit();
		            sharedEditor2.putBoolean("estaEnUE", false);
		            sharedEditor2.commit();
		        	AppConfig.adsEnabled = true;
		        	AppConfig.inEu = false;
		        	loadAds();
		    	}
		    }

		    // Only the stored preference is turned off. AppConfig.adsEnabled is left as it was and
		    // no ads are loaded by this instance on this path.
		    public void onFailedToUpdateConsentInfo(String errorDescription) {

		        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(activeInstance);
		        SharedPreferences.Editor sharedEditor = sharedPrefs.edit();
		        sharedEditor.putBoolean("mostrarAnunciosUE", false);
		        sharedEditor.commit();

		        // User's consent status failed to update.
		    }
		});

        }
        else
        {
        	// Consent-free country or known state: ads load straight away with the flags read
        	// above.
        	loadAds();
        }
        
    }



    
	
    /* Inflates the options menu */
    @SuppressLint("NewApi")
	@Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
      super.onCreateOptionsMenu(menu);

      MenuInflater inflater = getMenuInflater();
      // Item ids from this menu resource are matched in onOptionsItemSelected.
      inflater.inflate(R.menu.menu, menu);
      return true;
    }
    
    @Override
    public void onDestroy() { 

    		// Blocks a pending apps interstitial from showing while the activity is torn down.
    		suppressAds = true;
            try {
                // Both prompt throttles are cleared so the next launch evaluates prompts
                // immediately.
                AppConfig.promptMinute = -1;
                AppConfig.settingsPromptMinute = -1;
                System.gc();
                finish();
            } catch (Exception e) {
            	 finish();
            }

            if (this.mainBanner != null) {
            	// The banners are destroyed to release their resources. The interstitials are left
            	// as they are.
            	mainBanner.destroy();
            }
            
            
            if (this.secondaryBanner != null) {
            	secondaryBanner.destroy();
            }
            super.onDestroy();
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The "desktopourapps" id is found by reflection, so this code still compiles when the
        // resource is absent. In that case moreAppsId keeps -100.
        Field[] fields = com.cybera.vintage.R.id.class.getDeclaredFields();
        com.cybera.vintage.R.id r = new com.cybera.vintage.R.id();

        int moreAppsId = -100;
        // Searches if more apps option exists
        for (Field f : fields) {

            if ("desktopourapps".equals(f.getName())) {

                try {
                    moreAppsId = (Integer) f.get(r);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }

            }
        }
        
        // Branches are checked in order, and the first matching id handles the tap.
        int id = item.getItemId();
        if (id == R.id.desktopsettings || id == R.id.desktopsettingsmenu)
        {        	
            //Go to preferences activity
            if ((mainInterstitial != null && mainInterstitial.isLoaded()) && isDateAllowed(1) && AppConfig.settingsAdAllowed && AppConfig.adsEnabled)
            {
            	// Shows a loaded interstitial only while AppConfig.settingsAdAllowed is true. Storing
            	// the minute throttles launch prompts on return, and the interstitial's listener
            	// opens Preferences afterwards.
            	AppConfig.promptMinute  =currentMinute;
            	mainInterstitial.show();
            }
            else if ((secondaryInterstitial != null && secondaryInterstitial.isLoaded()) && isDateAllowed(1) && AppConfig.settingsAdAllowed && AppConfig.adsEnabled)
            {
            	AppConfig.promptMinute  =currentMinute;
            	secondaryInterstitial.show();
            }
            else
            {
		        // No ad was shown, so the flag is re-armed, an ad is preloaded for the next tap
		        // and Preferences opens directly. Example: the first tap shows an ad, whose close
		        // clears the flag and opens Preferences; the second tap lands here; the third can
		        // show an ad again.
		        AppConfig.settingsAdAllowed = true;
				if (!AppConfig.mainInterstitialFailed)
				{
					loadMainInterstitial();
				}
				else
				{
					loadSecondaryInterstitial();
				}
				startActivity(new Intent(this, Preferences.class));
            }
            return true;
        }
        else if (id == R.id.desktopenteryourname || id == R.id.desktopenteryournamemenu)
        {
            //Asks for the user text
            showUserTextDialog();
            return true;
        }
        else if (id == R.id.desktopwallpaperconfig)
        {
            try {

                // From JELLY_BEAN on, the live wallpaper picker is opened preset to this app's
                // Wallpaper service. If that fails, the generic chooser opens. If even that
                // throws, the in-app config screen opens.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    try {
                        Intent live = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                        live.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(this, Wallpaper.class));
                        startActivity(live);
                    } catch (Exception e2) {
                        startActivity(new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER));
                    }

                } else {
                    startActivity(new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER));
                }

            } catch (Exception e) {
                startActivity(new Intent (this, DesktopWallpaperConfig.class));
            }
            return true;
        }
        else if (id == R.id.desktopnewapps && isDateAllowed(1))
        {
            loadAppsAd();
            return true;
        }
        else if (id == R.id.desktopdayapp && isDateAllowed(1))
        {
            loadAppsAd();
            return true;
        }
        else if (id == R.id.transparency_to_users_tittle_menu_id)
        {
            // Opens the privacy policy
            openPrivacyPolicy(false, false);
            return true;
        }
        else if (id == R.id.action_share || id == R.id.action_sharemenu)
        {
        	shareApp();
            return true;
        }
        else if (id == R.id.action_rate)
        {
            // Rating from the menu also stores -100, which pushes the launch rate and share
            // prompts far away.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            Editor sharedEditor = sharedPrefs.edit();
            sharedEditor.putInt("rateIt", -100);
            sharedEditor.commit();
            return true;
        }
        else if (id == R.id.desktopexit)
        {
            //Closes the activity
            suppressAds = true;
			// Setting suppressAds before finishing stops a late apps interstitial from showing.
			finish();
            return true;
        }
        else if (id == R.id.desktopour_apps)
        {
            // Opens link to the apps
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Example+Studio")));
            return true;
        }
        else if (id == moreAppsId)
        {
        	
            // Opens link to the apps
            if (year > 2018 || (year == 2018 && dayOfYear >= 299))
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Example+Studio")));
            return true;
        }
        else
        {
        	return false;
        }
        
    } 
	
	/**
	 * Hides the keyboard and pauses the view and the banner
	 */
	@Override
    protected void onPause() {
        suppressAds = true;
        try {
        	// The field is non-null only once the text dialog has been opened, and the keyboard is
        	// hidden only then.
        	if (userTextInput != null)
        	{
	        	InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	            imm.hideSoftInputFromWindow(userTextInput.getWindowToken(), 0);
        	}
            wallpaperView.onPause();
        } catch (Exception e) {
        }
        
        if (mainBanner != null) {
            // Only the main banner is paused here. onResume resumes both banners.
            mainBanner.pause();
        }
        super.onPause();
    }
	
	/**
	 * Loads ads when app returns in focus
	 */
	@Override
    protected void onResume() {

        super.onResume();
        // Reset so that a resumed activity can walk the full visibility retry chain again.
        bannerRetryCount = 0;
        suppressAds = false;

        wallpaperView.onResume();
    	
        // Taken before handleLaunchPrompts, which compares it with AppConfig.promptMinute.
        currentMinute = new GregorianCalendar().get(Calendar.MINUTE);

        // getIntent returns the intent that started this instance, so a restarted instance sees
        // the restart extra on every resume, not just the first.
        Bundle extras = getIntent().getExtras();
        noInterstitialOnRestart = false;
        try {
            if (extras != null && "NO_INTERTITIALS_AL_REINICIAR_TEXTO".equals(extras.getString("NO_INTERTITIALS_AL_REINICIAR_TEXTO"))) {

                noInterstitialOnRestart = true;
            }

            if (mainBanner != null) {
            	mainBanner.resume();
            }
            if (secondaryBanner != null) {
            	secondaryBanner.resume();
            }
        } catch (Exception e) {
        	// If reading the extras or resuming a banner throws, the resume is treated as a normal
        	// launch.
        	noInterstitialOnRestart = false;
        }

        if (!noInterstitialOnRestart)
        {
        	// A normal launch runs the prompts unless a cancelled dialog turned them off.
        	if (promptEnabled)
        	{
        		handleLaunchPrompts();
        	}
        }
        else
        {
        	// AppConfig.reloadNeeded is set on the first-launch path and consumed here, so a
        	// restarted instance runs the launch prompts at most once.
        	if (isDateAllowed(1) && AppConfig.reloadNeeded)
        	{
        		AppConfig.reloadNeeded = false;
        	    if (promptEnabled)
        	    {
		    		handleLaunchPrompts();
        	    }
        	}
        }
        
		//First ads.
		if (!AppConfig.mainInterstitialFailed)
		{
			loadMainInterstitial();
		}
		else
		{
			loadSecondaryInterstitial();
		}

    }
	
 }
