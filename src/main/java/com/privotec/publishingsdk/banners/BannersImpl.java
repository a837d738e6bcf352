/*
 * Mediates banner ads across a waterfall of providers that always ends with house ads. The
 * constructor reads configuration, builds a waterfall holding only house ads, and registers a
 * connectivity receiver; later configuration updates rebuild the waterfall on the UI thread when
 * the provider list or the smart banner flag changes. show posts displayAd, which shows the first
 * ready service in priority order. After that, provider callbacks onBannerReady and onBannerFailed
 * swap the visible service, move to the next service or fall back to house ads, and
 * scheduleNewRequest restarts the waterfall from index 0 on a timer. The shown flag, the current
 * service and the rotation timer are shared state, and pause and resume suspend and restart that
 * timer.
 */
package com.privotec.publishingsdk.banners;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;

import com.privotec.publishingsdk.core.Analytics;
import com.privotec.publishingsdk.core.AppLifeCycleDelegate;
import com.privotec.publishingsdk.core.AppLifeCycleMgr;
import com.privotec.publishingsdk.core.AppLifeCycleResumeState;
import com.privotec.publishingsdk.core.Language;
import com.privotec.publishingsdk.core.PublishingSDKAppInfo;
import com.privotec.publishingsdk.core.utils.Utils;
import com.privotec.publishingsdk.services.Banners;
import com.privotec.publishingsdk.services.BannersDelegate;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the lifecycle delegate, the configuration listener and the callback target for every ad
 * service it creates, passing itself to each service's initialize.
 */
public class BannersImpl extends AppLifeCycleDelegate implements BannersConfigurationDelegate, BannersInternalDelegate, Language, Banners {
    private static final String TAG = BannersImpl.class.getSimpleName();
    /**
     * The service whose banner is on screen, or null; only showAd sets it, and hide clears it on
     * the UI thread.
     */
    AdsService mCurrentlyShownAdsService;
    BannersDelegate mDelegate;
    protected HouseAdsService mHouseAdsService;
    PublishingSDKAppInfo mAppInfo = null;
    /**
     * A one-element array, so the same mutable online flag is handed by reference to every ad
     * service; the connectivity receiver writes index 0.
     */
    protected boolean[] mConnectivity = {false};
    /**
     * Rotation interval in milliseconds; 0 means no timed rotation, which
     * onConfigurationUpdateReadConfiguration allows only when AdMob alone is configured.
     */
    private long mAdDisplayTime = 0;
    private Timer mDisplayAdTimer = null;
    /**
     * True when onPaused cancelled a pending rotation timer; while it is set, ready and failed
     * callbacks are ignored until onResume reschedules.
     */
    private boolean mResumeScheduler = false;
    private String mStore = null;
    private String mOrientation = null;
    private ViewGroup mLayout = null;
    private String mLocalAdMobKey = null;
    private int mAdHeight = 0;
    private boolean mShowBannerAds;
    private boolean mUseSmartBanners = false;
    /**
     * The provider list the current waterfall was built from; it is compared against the new list
     * on each configuration update.
     */
    private JSONArray mBannersProvidersConfiguration = null;
    protected List<AdsService> mAdsServices = null;
    protected BannersConfiguration mBannersConfiguration = null;
    /**
     * Static, so the flag is shared by all instances; the constructor resets it to false.
     */
    private static boolean mBannerIsShown = false;

    protected BannersImpl(PublishingSDKAppInfo appInfo, Map<String, Object> pluginConfiguration, AppLifeCycleMgr appLifeCycleMgr, ViewGroup layout, String language, String orientation, String store, BannersDelegate delegate) {
        mBannerIsShown = false;
        mBannersConfiguration = new BannersConfiguration(pluginConfiguration, appInfo, store, language, orientation, this);
        appLifeCycleMgr.register(this);
        appLifeCycleMgr.register(mBannersConfiguration);
        this.mStore = store;
        this.mDelegate = delegate;
        this.mAppInfo = appInfo;
        this.mOrientation = orientation;
        // Default rotation of 30 s until configuration supplies adDisplayTime.
        this.mAdDisplayTime = 30000L;
        this.mResumeScheduler = false;
        this.mLayout = layout;
        this.mShowBannerAds = mBannersConfiguration.getBool("showBannerAds", true);
        this.mUseSmartBanners = mBannersConfiguration.getBool("useSmartBanners", false);
        // An empty array rather than null, so initializePriority builds a waterfall with only
        // house ads until onConfigurationUpdateLoadWaterfall reads the real list.
        this.mBannersProvidersConfiguration = new JSONArray();
        // Must run before initAdsServices so addProvider can fall back to the local AdMob key.
        initLocalAdMobKey(pluginConfiguration);
        initAdsServices();
        initConnectivityManager();
    }

    /**
     * Scans the plugin's bannersProviders only when it is a JSONArray, and keeps the adKey of the
     * first entry whose provider is admob in any case and that has an adKey. Entries without a
     * provider are logged and skipped, and a JSON error stops the scan with the key still null.
     */
    private void initLocalAdMobKey(Map<String, Object> pluginConfiguration) {
        try {
            Object rawArray = pluginConfiguration.get("bannersProviders");
            if (rawArray != null && (rawArray instanceof JSONArray)) {
                JSONArray jsonarray = (JSONArray) rawArray;
                for (int i = 0; i < jsonarray.length(); i++) {
                    JSONObject item = jsonarray.getJSONObject(i);
                    if (!item.has("provider")) {
                        Log.e(TAG, "the provider at index: " + i + " is missing the key: provider");
                    } else if (item.getString("provider").equalsIgnoreCase("admob") && item.has("adKey")) {
                        this.mLocalAdMobKey = item.getString("adKey");
                        return;
                    }
                }
            }
        } catch (JSONException je) {
            Log.e(TAG, "failed to parse banners providers, exception: " + je.getMessage());
        }
    }

    /**
     * Rebuilds the waterfall, fixes the banner height, initializes each service and then schedules
     * the house ads load.
     */
    private void initAdsServices() {
        initializePriority();
        // The measured dimension is used only for a single AdMob provider in portrait with smart
        // banners; every other case uses a fixed height by size class.
        if (onlyAdMobIsConfigured() && this.mOrientation.compareTo("portrait") == 0 && this.mUseSmartBanners) {
            this.mAdHeight = Utils.calculateBannerDimension(this.mAppInfo.getActivity(), this.mOrientation).second;
        } else {
            switch (calculateBannerSize()) {
                case BannerSizeLarge:
                    this.mAdHeight = 90;
                    break;
                case BannerSizeMedium:
                    this.mAdHeight = 60;
                    break;
                default:
                    this.mAdHeight = 50;
                    break;
            }
        }
        // Each service gets its own new BlockingView from createBlockingView, all over the same
        // layout.
        for (AdsService ads : this.mAdsServices) {
            ads.initialize(this, this.mBannersConfiguration, this.mAppInfo, createBlockingView(), this.mLayout);
        }
        loadHouseAds();
    }

    protected BlockingView createBlockingView() {
        return new BlockingView(this.mAppInfo.getActivity(), this.mLayout, this.mOrientation, this.mUseSmartBanners);
    }

    protected Utils.BannerSize calculateBannerSize() {
        return Utils.calculateBannerSize(this.mAppInfo.getActivity(), this.mOrientation);
    }

    /**
     * Loads house ads 500 ms later on a new Timer thread, not on the caller's thread; the catch
     * covers scheduling errors only, not failures inside load.
     */
    protected void loadHouseAds() {
        try {
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    BannersImpl.this.mHouseAdsService.load();
                }
            }, 500L);
        } catch (Exception e) {
            Log.e(TAG, "banners: initAdsServices exception: " + e.getMessage());
        }
    }

    /**
     * Each connectivity broadcast rewrites the shared mConnectivity flag, which every ad service
     * sees through the same array.
     */
    protected void initConnectivityManager() {
        this.mAppInfo.getActivity().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                NetworkInfo networkInfo = null;
                try {
                    // A failed lookup leaves networkInfo null, which counts as offline.
                    networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                } catch (Exception e) {
                    Log.e(BannersImpl.TAG, "failed getActiveNetworkInfo: " + e.getMessage());
                }
                BannersImpl.this.mConnectivity[0] = networkInfo != null && networkInfo.isConnectedOrConnecting();
                // Going online before any banner was shown brings up house ads as the first
                // banner.
                if (BannersImpl.this.mConnectivity[0] && !BannersImpl.mBannerIsShown) {
                    BannersImpl.this.showHouseAdsOnUiThread();
                }
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Maps a provider name, matched ignoring case, to a service appended to the waterfall; unknown
     * names are only logged. The order of calls decides priority.
     */
    private void addProvider(String provider, String key) {
        if (provider.equalsIgnoreCase("admob")) {
            // A null AdMob key falls back to the key found by initLocalAdMobKey.
            if (key == null) {
                key = this.mLocalAdMobKey;
            }
            this.mAdsServices.add(createAdMobAdsService(key));
        } else if (provider.equalsIgnoreCase("millennial")) {
            this.mAdsServices.add(createRealAdsService(key, "com.privotec.publishingsdk.adsproviders.millennial.MillennialAdsProviders", "Millennial"));
        } else if (provider.equalsIgnoreCase("inmobi")) {
            this.mAdsServices.add(createRealAdsService(key, "com.privotec.publishingsdk.adsproviders.inmobi.InMobiAdsProviders", "Inmobi"));
        } else if (provider.equalsIgnoreCase("applovin")) {
            this.mAdsServices.add(createRealAdsService(key, "com.privotec.publishingsdk.adsproviders.applovin.AppLovinAdsProviders", "Applovin"));
        } else if (provider.equalsIgnoreCase("startapp")) {
            // StartApp needs two non-empty parts separated by ';'. For example, "abc;def" splits
            // into two parts and is accepted, "abc;" gives one part because split drops trailing
            // empty strings, and "a;b;c" gives three. A rejected key adds no service, while an
            // accepted one is passed on whole.
            if (key != null && !key.isEmpty()) {
                String[] keys = key.split(";");
                System.out.println(keys.length);
                if (keys.length == 2 && keys[0].length() > 0 && keys[1].length() > 0) {
                    this.mAdsServices.add(createRealAdsService(key, "com.privotec.publishingsdk.adsproviders.startapp.StartAppAdsProviders", "StartApp"));
                }
            }
        } else {
            Log.e(TAG, "provider: " + provider + " is unknown");
        }
    }

    /**
     * Protected factory hook so a subclass can substitute the service; it shares mConnectivity and
     * the orientation.
     */
    protected AdMobAdsService createAdMobAdsService(String key) {
        return new AdMobAdsService(this.mConnectivity, key, "Admob", this.mOrientation);
    }

    /**
     * Passes the provider's class name together with a display name, plus the shared connectivity
     * flag and the orientation.
     */
    protected RealAdsService createRealAdsService(String key, String providerName, String providerNameHumanReadable) {
        return new RealAdsService(this.mConnectivity, key, providerName, providerNameHumanReadable, this.mOrientation);
    }

    /**
     * Builds the waterfall fresh in array order, adding only entries with a provider and a
     * non-empty adKey; a JSON error keeps the entries added so far. House ads are always appended
     * last, which onBannerFailed relies on when it reads the entry after a failing provider.
     */
    protected void initializePriority() {
        this.mAdsServices = new ArrayList<AdsService>();
        if (this.mBannersProvidersConfiguration != null) {
            try {
                for (int i = 0; i < this.mBannersProvidersConfiguration.length(); i++) {
                    JSONObject item = this.mBannersProvidersConfiguration.getJSONObject(i);
                    if (!item.has("provider")) {
                        Log.e(TAG, "the provider at index: " + i + " is missing the key: provider");
                    } else {
                        String key = null;
                        if (item.has("adKey")) {
                            key = item.getString("adKey");
                        }
                        if (key != null && !key.isEmpty()) {
                            addProvider(item.getString("provider"), key);
                        }
                    }
                }
            } catch (JSONException je) {
                Log.e(TAG, "failed to parse banners providers, exception: " + je.getMessage());
            }
        }
        createHouseAdsService();
        this.mAdsServices.add(this.mHouseAdsService);
    }

    /**
     * Creates the house ads service once; later rebuilds reuse the same instance, so comparisons
     * against mHouseAdsService stay valid.
     */
    protected void createHouseAdsService() {
        if (this.mHouseAdsService == null) {
            this.mHouseAdsService = new HouseAdsService(this.mStore, this.mOrientation, this.mUseSmartBanners);
        }
    }

    /**
     * Indexes outside the waterfall are ignored; index 0 restarts from the highest-priority
     * provider.
     */
    final void requestNewAd(int adIndex) {
        Log.v(TAG, "banners: requestNewAd, idx: " + adIndex);
        if (adIndex < this.mAdsServices.size()) {
            this.mAdsServices.get(adIndex).requestNewAd();
        }
    }

    /**
     * Timer.schedule throws IllegalStateException on a cancelled timer; that is logged here
     * instead of propagated.
     */
    private void runTimerToRequestNewAd(Timer timer, long delay) {
        try {
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    BannersImpl.this.requestNewAd(0);
                }
            }, delay);
        } catch (Exception ex) {
            Log.e(TAG, "banners: runTimerToRequestNewAd exception: " + ex.getMessage());
        }
    }

    private void scheduleNewRequest() {
        Log.v(TAG, "banners: scheduleNewRequest");
        // With no rotation interval, an offline device retries once after 30 s on a fresh Timer
        // that is not stored, so hide and onPaused cannot cancel it. An online device requests
        // immediately.
        if (this.mAdDisplayTime == 0) {
            if (!this.mConnectivity[0]) {
                runTimerToRequestNewAd(new Timer(), 30000L);
            } else {
                requestNewAd(0);
            }
        } else {
            // Replaces any pending rotation timer so at most one mDisplayAdTimer is pending; it is
            // synchronized with hide and onPaused, which cancel the same field.
            synchronized (this) {
                if (this.mDisplayAdTimer != null) {
                    this.mDisplayAdTimer.cancel();
                    this.mDisplayAdTimer = null;
                }
                this.mDisplayAdTimer = new Timer();
                runTimerToRequestNewAd(this.mDisplayAdTimer, this.mAdDisplayTime);
            }
        }
    }

    /**
     * Returns true when ads is or becomes the visible banner and false when its show fails;
     * showing the current service again only logs another impression. On success the previous
     * service is hidden after the new one appears, and the delegate hears onBannerShown only for
     * the first banner since the last hide.
     */
    private boolean showAd(AdsService ads) {
        Log.v(TAG, "banners: showAd " + ads.getName());
        if (this.mCurrentlyShownAdsService == ads) {
            Log.v(TAG, "banners: showAd " + ads.getName() + ", is already shown");
            ads.logAnalytics(Analytics.ANALYTICS_MEDIATION_PARAM_AD_IMPRESSION);
        } else if (!ads.show()) {
            // When house ads cannot show but houseAdsMode is disable, the slot is still reported
            // as shown once. This keeps onBannerReady and onBannerFailed, which act only while
            // mBannerIsShown is set, working, but the method still returns false.
            if (ads == this.mHouseAdsService) {
                String mode = this.mBannersConfiguration.getString("houseAdsMode");
                if (mode != null && mode.compareToIgnoreCase("disable") == 0 && !mBannerIsShown) {
                    mBannerIsShown = true;
                    this.mDelegate.onBannerShown();
                }
            }
            return false;
        } else {
            ads.logAnalytics(Analytics.ANALYTICS_MEDIATION_PARAM_AD_IMPRESSION);
            Log.v(TAG, "banners: showAd " + ads.getName() + " is shown");
            if (!mBannerIsShown) {
                mBannerIsShown = true;
                Log.v(TAG, "banners: showAd " + ads.getName() + " is shown, notify application");
                this.mDelegate.onBannerShown();
            }
            if (this.mCurrentlyShownAdsService != null) {
                Log.v(TAG, "banners: showAd " + ads.getName() + ", is already shown");
                this.mCurrentlyShownAdsService.hide();
            }
            this.mCurrentlyShownAdsService = ads;
        }
        return true;
    }

    /**
     * Stops at the first ready service that showAd accepts; house ads come last, so reaching the
     * end means even they did not show.
     */
    protected void displayAd() {
        Log.v(TAG, "banners: displayAd");
        for (AdsService ads : this.mAdsServices) {
            if (!ads.isReady()) {
                Log.v(TAG, "banners: displayAd, " + ads.getName() + " is not ready.");
            } else {
                Log.v(TAG, "banners: displayAd, " + ads.getName() + ", is ready");
                if (showAd(ads)) {
                    Log.v(TAG, "banners: displayAd return true, showing: " + ads.getName());
                    return;
                } else {
                    Log.v(TAG, "banners: displayAd, failed to show: " + ads.getName());
                }
            }
        }
        Log.w(TAG, "house ads failed to show");
    }

    /**
     * Reports onBannerFailed to the delegate when house ads cannot be shown; onBannerFailed
     * reaches this method on the UI thread, either directly or through runOnUiThread.
     */
    final void showHouseAdsOnUiThread() {
        if (!showAd(this.mHouseAdsService)) {
            this.mDelegate.onBannerFailed();
        }
    }

    /**
     * Ignored until a banner has been shown, and while a paused rotation waits for resume. A ready
     * provider replaces whatever is visible without any priority check, and with a positive
     * interval the rotation timer restarts from now.
     */
    @Override
    public void onBannerReady(final AdsService adsService) {
        Log.v(TAG, "banners: onBannerReady: " + adsService.getName());
        if (mBannerIsShown && !this.mResumeScheduler) {
            showAd(adsService);
            if (this.mAdDisplayTime > 0) {
                scheduleNewRequest();
            }
        }
    }

    /**
     * Moves down the waterfall from the failing service, and a failing house ads service just
     * schedules the next pass. Otherwise the next service is asked for an ad on the UI thread.
     * When that next service is house ads, they are shown instead and a new pass is scheduled.
     * Reading index plus one relies on house ads being last, so a non-house service is never the
     * final entry.
     */
    @Override
    public void onBannerFailed(final AdsService adsService) {
        Log.v(TAG, "banners: onBannerFailed: " + adsService.getName());
        if (mBannerIsShown && !this.mResumeScheduler) {
            if (adsService == this.mHouseAdsService) {
                scheduleNewRequest();
                return;
            }
            for (int adServiceIdx = 0; adServiceIdx < this.mAdsServices.size(); adServiceIdx++) {
                AdsService currentAdsService = this.mAdsServices.get(adServiceIdx);
                if (currentAdsService == adsService) {
                    Log.v(TAG, "banners: onBannerFailed: " + adsService.getName() + ", try to shown next ad, idx: " + (adServiceIdx + 1));
                    AdsService nextAdsService = this.mAdsServices.get(adServiceIdx + 1);
                    if (nextAdsService == this.mHouseAdsService) {
                        Log.v(TAG, "banners: no ad is ready, show house ads");
                        // Runs directly when already on the main thread and posts otherwise, so
                        // house ads are shown only on the UI thread.
                        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                            showHouseAdsOnUiThread();
                        } else {
                            this.mAppInfo.getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    BannersImpl.this.showHouseAdsOnUiThread();
                                }
                            });
                        }
                        // Scheduled at once on the calling thread, while the posted house ads show
                        // may still be pending.
                        scheduleNewRequest();
                    } else {
                        final int idx = adServiceIdx + 1;
                        this.mAppInfo.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                BannersImpl.this.requestNewAd(idx);
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Reads scalar settings on the calling thread, posts the waterfall rebuild to the UI thread,
     * and notifies the delegate without waiting for that rebuild; the valid flag is not consulted.
     */
    @Override
    public void onConfigurationUpdate(boolean valid) {
        Log.v(TAG, "banners: onConfigurationUpdate");
        onConfigurationUpdateReadConfiguration();
        this.mAppInfo.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BannersImpl.this.onConfigurationUpdateLoadWaterfall();
            }
        });
        this.mDelegate.onBannerConfigurationUpdate();
    }

    protected JSONArray createJSONArray(String data) throws JSONException {
        return new JSONArray(data);
    }

    /**
     * Rebuilds when exactly one of the old and new provider lists is null, when
     * Utils.compareJsonArrays finds that they differ, or when the smart banner flag changed while
     * some list exists; with both lists null nothing happens. A visible banner is hidden first and
     * shown again afterwards. Because this runs on the UI thread, runOnUiThread inside hide and
     * show executes immediately.
     */
    protected void onConfigurationUpdateLoadWaterfall() {
        JSONArray oldJSONArray = this.mBannersProvidersConfiguration;
        this.mBannersProvidersConfiguration = this.mBannersConfiguration.getJSONArray("bannersProviders");
        boolean oldUseSmartBanners = this.mUseSmartBanners;
        this.mUseSmartBanners = this.mBannersConfiguration.getBool("useSmartBanners", oldUseSmartBanners);
        if ((this.mBannersProvidersConfiguration != null || oldJSONArray != null) && (this.mBannersProvidersConfiguration == null || oldJSONArray == null || !Utils.compareJsonArrays(this.mBannersProvidersConfiguration, oldJSONArray) || this.mUseSmartBanners != oldUseSmartBanners)) {
            boolean isAdResumedNow = this.mCurrentlyShownAdsService != null;
            if (isAdResumedNow) {
                hide();
            }
            initAdsServices();
            // Each new BlockingView is configured from the current settings before its service
            // reloads its configuration.
            for (AdsService ads : this.mAdsServices) {
                ads.getBlockingView().configureView(this.mBannersConfiguration);
                ads.reloadConfiguration();
            }
            if (isAdResumedNow) {
                show();
            }
        }
    }

    protected void onConfigurationUpdateReadConfiguration() {
        // adDisplayTime is in seconds with a default of 30, so for example 45 gives 45000 ms.
        this.mAdDisplayTime = this.mBannersConfiguration.getInt("adDisplayTime", 30) * 1000;
        // A negative value becomes 30 s, and 0 becomes 30 s unless AdMob alone is configured,
        // where it stays 0 and turns off timed rotation.
        if (this.mAdDisplayTime <= 0 && (this.mAdDisplayTime < 0 || !onlyAdMobIsConfigured())) {
            this.mAdDisplayTime = 30000L;
        }
        this.mShowBannerAds = this.mBannersConfiguration.getBool("showBannerAds", true);
    }

    /**
     * Only a pending rotation timer is cancelled and remembered for onResume; the offline retry
     * timer from scheduleNewRequest is unaffected.
     */
    @Override
    public void onPaused() {
        synchronized (this) {
            if (this.mDisplayAdTimer != null) {
                this.mResumeScheduler = true;
                this.mDisplayAdTimer.cancel();
                this.mDisplayAdTimer = null;
            }
        }
    }

    /**
     * Restarts rotation only if onPaused cancelled it, clearing the flag first so the ready and
     * failed callbacks act again.
     */
    @Override
    public void onResume(AppLifeCycleResumeState state) {
        if (this.mResumeScheduler) {
            this.mResumeScheduler = false;
            scheduleNewRequest();
        }
    }

    @Override
    public void setLanguage(String language) {
        this.mBannersConfiguration.setLanguage(language);
    }

    @Override
    public boolean shouldScaleScene() {
        // True only when banners are enabled and scaleScene is set.
        return this.mBannersConfiguration.getBool("showBannerAds", true) && this.mBannersConfiguration.getBool("scaleScene", false);
    }

    /**
     * Reads bannersProviders as an array, or as a string parsed into one, and returns false when
     * neither exists. Counts entries with a provider and a non-empty adKey, and once one is
     * counted, any further element returns false even without a key. For example,
     * [{provider:inmobi},{provider:AdMob,adKey:k}] counts one AdMob entry and returns true, while
     * that AdMob entry followed by any entry returns false.
     */
    public boolean onlyAdMobIsConfigured() {
        String jsonStr;
        JSONArray configuredAdsProviders = this.mBannersConfiguration.getJSONArray("bannersProviders");
        if (configuredAdsProviders == null) {
            jsonStr = this.mBannersConfiguration.getString("bannersProviders");
        } else {
            jsonStr = null;
        }
        if (jsonStr == null && configuredAdsProviders == null) {
            return false;
        }
        boolean adMobThere = false;
        int counter = 0;
        try {
            if (configuredAdsProviders == null) {
                configuredAdsProviders = createJSONArray(jsonStr);
            }
            for (int i = 0; i < configuredAdsProviders.length(); i++) {
                if (counter >= 1) {
                    return false;
                }
                JSONObject item = configuredAdsProviders.getJSONObject(i);
                if (item.has("provider")) {
                    String key = null;
                    if (item.has("adKey")) {
                        key = item.getString("adKey");
                    }
                    if (key != null && !key.isEmpty()) {
                        counter++;
                        String provider = item.getString("provider");
                        if (provider != null && provider.equalsIgnoreCase("admob")) {
                            adMobThere = true;
                        }
                    }
                }
            }
        } catch (JSONException je) {
            // decide with what was counted before the parse error
        }
        return counter == 1 && adMobThere;
    }

    @Override
    public boolean isActive() {
        return this.mBannersConfiguration.getBool("showBannerAds", true);
    }

    @Override
    public boolean isShown() {
        return mBannerIsShown;
    }

    @Override
    public boolean isBlockingViewNeeded() {
        // Requires landscape, enabled banners, and the first waterfall entry's BlockingView asking
        // for it; with no providers configured, that entry is house ads.
        return this.mOrientation.compareToIgnoreCase("landscape") == 0 && this.mBannersConfiguration.getBool("showBannerAds", true) && this.mAdsServices.get(0).getBlockingView().showBlockingAdsView();
    }

    @Override
    public float getAdHeight() {
        // The height fixed by initAdsServices: 50, 60 or 90 by size class, or the measured smart
        // banner height.
        return this.mAdHeight;
    }

    @Override
    public boolean show() {
        Log.v(TAG, "banners: show");
        if (!this.mShowBannerAds) {
            Log.v(TAG, "banners: show return false because mShowBannerAds: false");
            return false;
        }
        if (mBannerIsShown) {
            Log.v(TAG, "banners: show return true because banners is already shown");
        } else {
            this.mAppInfo.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BannersImpl.this.displayAd();
                }
            });
        }
        return true;
    }

    @Override
    public void hide() {
        Log.v(TAG, "banners: hide");
        synchronized (this) {
            if (this.mDisplayAdTimer != null) {
                this.mDisplayAdTimer.cancel();
                this.mDisplayAdTimer = null;
            }
        }
        if (this.mCurrentlyShownAdsService != null) {
            this.mAppInfo.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Checked again because the posted runnable may run after another hide or a
                    // showAd call has changed the field.
                    if (BannersImpl.this.mCurrentlyShownAdsService != null) {
                        BannersImpl.this.mCurrentlyShownAdsService.hide();
                        BannersImpl.this.mCurrentlyShownAdsService = null;
                    }
                }
            });
        }
        if (mBannerIsShown) {
            this.mDelegate.onBannerHidden();
        }
        mBannerIsShown = false;
    }

    /**
     * Fills DisplayMetrics from the activity's default display through its WindowManager.
     */
    protected DisplayMetrics getMetrics() {
        DisplayMetrics metrics = new DisplayMetrics();
        Activity activity = this.mAppInfo.getActivity();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }
}
